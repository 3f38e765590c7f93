package com.fenvolia.common;

import java.util.ArrayList;
import java.util.Collection;

public class InstalledApps extends ArrayList<InstalledApp> {

    public InstalledApps() {
    }

    public InstalledApps(Collection<InstalledApp> apps) {
        super(apps);
    }

    /**
     * The app with exactly this package, or null.
     */
    public InstalledApp getByPackage(String pck) {
        if (pck == null) return null;
        for (InstalledApp app : this) {
            if (pck.equals(app.getPck())) return app;
        }
        return null;
    }

    /**
     * The first app with exactly this name, or null.
     */
    public InstalledApp getByName(String name) {
        if (name == null) return null;
        for (InstalledApp app : this) {
            if (name.equals(app.getName())) return app;
        }
        return null;
    }

    /**
     * The first app whose package contains every part of any one of the groups, or null: with
     * {"luckypatch"} and {".LUCK", "BillingService"}, a package matches if it contains
     * "luckypatch", or both ".LUCK" and "BillingService".
     */
    public InstalledApp getByPartialPackage(String[]... groups) {
        for (InstalledApp app : this) {
            String pck = app.getPck();
            if (pck == null) continue;
            for (String[] parts : groups) {
                if (parts == null || parts.length == 0) continue;
                boolean containsAll = true;
                for (String part : parts) {
                    if (!pck.contains(part)) {
                        containsAll = false;
                        break;
                    }
                }
                if (containsAll) return app;
            }
        }
        return null;
    }
}
