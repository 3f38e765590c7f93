package com.fenvolia.common.adapter;

import com.fenvolia.common.entities.ArrayListAdapterItem;

/**
 * One advertised app read by Ads.fromJson: name, description, package and icon URL.
 */
public class Ad extends ArrayListAdapterItem<Ads, Ad, AdControl> {

    private String desc;
    private String packageName;
    private String icon;

    /**
     * An ad is known by its package.
     */
    @Override
    public Object getAdapterItemId() {
        return packageName;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
