package com.fenvolia.common;

import android.net.Uri;

/**
 * An installed app: the name the launcher shows and its package.
 */
public class InstalledApp {
    private String name;
    private String pck;

    public InstalledApp(String name, String pck) {
        this.name = name;
        this.pck = pck;
    }

    public String getName() {
        return name;
    }

    public String getPck() {
        return pck;
    }

    /**
     * The app's icon as an "app-icon:&lt;package&gt;" image URL, the form AppIconRequestHandler
     * builds and ImageManager loads.
     */
    public String getIconUrl() {
        return Uri.fromParts("app-icon", pck, null).toString();
    }

    @Override
    public String toString() {
        return name + " (" + pck + ")";
    }
}
