/*
 * Offers icon packs through DialogRx.iconPack, giving BrowseForRx a Single of the user's choice
 * and the text to store for the chosen pack.
 */
package com.fenvolia.common.activity;

import android.preference.EditTextPreference;

import com.fenvolia.common.R;
import com.fenvolia.common.iconpack.IconPack;
import com.fenvolia.common.tasker.PreferenceActivitySingle;
import com.fenvolia.reactive.rx.util.DialogRx;

import io.reactivex.Single;

public class BrowseForIconPack extends BrowseForRx<IconPack> {

    public BrowseForIconPack(PreferenceActivitySingle activity, int requestCodeBrowseForFile, EditTextPreference pref) {
        super(activity, requestCodeBrowseForFile, pref);
    }

    @Override
    public Single<IconPack> get() {
        return DialogRx.iconPack(context);
    }

    @Override
    public String getQuestionTitle() {
        return context.getString(R.string.icon_pack);
    }

    @Override
    public String getQuestionText() {
        return context.getString(R.string.do_you_want_help_icon_pack);
    }

    @Override
    public String getFromObject(IconPack iconPack) {
        // Only the pack's package name is stored in the preference.
        return iconPack.packageName;
    }
}
