/*
 * Root object for Gson parsing, holding the app list under the "apps" key.
 */
package com.fenvolia.autoapps;

import com.google.gson.annotations.SerializedName;

public class AutoAppsContainer {
    /**
     * Linear search by getPackage; returns null when no entry matches.
     */
    public AutoApp getByPackage(String packageName) {
        for (AutoApp app : apps) {
            if (app.getPackage().equals(packageName)) {
                return app;
            }
        }
        return null;
    }

    public AutoApps getApps() {
        return apps;
    }

    public void setApps(AutoApps apps) {
        this.apps = apps;
    }

    @SerializedName("apps")
    private AutoApps apps;
}
