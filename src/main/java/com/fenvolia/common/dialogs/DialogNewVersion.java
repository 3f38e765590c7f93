/*
 * Passes Util.doForNewVersion a callback that shows a two-choice "updated" dialog naming the
 * current app; one choice does nothing and the other opens the changelog page in a web view
 * dialog.
 */
package com.fenvolia.common.dialogs;

import android.app.Activity;

import com.fenvolia.common.R;
import com.fenvolia.common.Util;

import java.text.MessageFormat;

public class DialogNewVersion {

    public static void show(Activity a) {
        Util.doForNewVersion(a, () -> {
            Dialog2Choices.show(a, a.getString(R.string.updated_exclamation), MessageFormat.format(a.getString(R.string.x_has_been_updated), Util.getCurrentAppName()), a.getString(R.string.got_it), a.getString(R.string.whatsnew), new Runnable() {
                @Override
                public void run() {

                }
            }, new Runnable() {

                @Override
                public void run() {
                    // The what's-new choice reuses its own label as the changelog dialog's title.
                    showChangelogDialog(a, a.getString(R.string.whatsnew));
                }
            });
        });

    }

    public static void showChangelogDialog(Activity a, String title) {
        // Appends the "#latest" fragment to the changelog address from Util and shows it with the
        // last argument false.
        DialogWebView.show(a, title, Util.getAppJoaoAppsWebsite("changelog") + "#latest", false);
    }
}
