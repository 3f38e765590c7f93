/*
 * Hands one activity result to every BrowseForColor in the list; each ignores request codes other
 * than its own.
 */
package com.fenvolia.common.activity;

import android.content.Intent;

import java.util.ArrayList;

public class BrowseForColorsMultiple extends ArrayList<BrowseForColor> {
    public void handleBrowseColors(int requestCode, int resultCode, Intent data) {
        for (BrowseForColor browseForColor : this) {
            browseForColor.handleBrowseFiles(requestCode, resultCode, data);
        }
    }
}
