/*
 * Forwards one activity result to every BrowseForFiles in the list, so a single onActivityResult
 * can serve several file preferences.
 */
package com.fenvolia.common.activity;

import android.content.Intent;

import java.util.ArrayList;

public class BrowseForFilesMultiple extends ArrayList<BrowseForFiles> {
    public void handleBrowseFiles(final int requestCode, final int resultCode, final Intent data) {
        for (final BrowseForFiles browseForFiles : this) {
            browseForFiles.handleBrowseFiles(requestCode, resultCode, data);
        }
    }
}
