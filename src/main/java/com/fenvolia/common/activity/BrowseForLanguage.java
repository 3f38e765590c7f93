/*
 * Offers text-to-speech locales through DialogRx.ttsLocale and turns the chosen Locale into the
 * tag that is stored in the preference.
 */
package com.fenvolia.common.activity;

import android.preference.EditTextPreference;

import com.fenvolia.common.R;
import com.fenvolia.common.tasker.PreferenceActivitySingle;
import com.fenvolia.common8.Api;
import com.fenvolia.reactive.rx.util.DialogRx;

import io.reactivex.Single;

import java.util.Locale;

public class BrowseForLanguage extends BrowseForRx<Locale> {

    public BrowseForLanguage(PreferenceActivitySingle activity, int requestCodeBrowseForFile, EditTextPreference pref) {
        super(activity, requestCodeBrowseForFile, pref);
    }

    @Override
    public Single<Locale> get() {
        return DialogRx.ttsLocale(context);
    }

    @Override
    public String getQuestionTitle() {
        return context.getString(R.string.language);
    }

    @Override
    public String getQuestionText() {
        return context.getString(R.string.do_you_want_help_language);
    }

    @Override
    public String getFromObject(Locale language) {
        // Locale.toLanguageTag only exists from API 21, so older devices build the tag by hand: en
        // with country US gives en-US either way, but a locale with no country gives en- on the
        // old path and en on the new one.
        if (Api.isBelow(21))
            return language.getLanguage() + "-" + language.getCountry();
        else
            return language.toLanguageTag();
    }
}
