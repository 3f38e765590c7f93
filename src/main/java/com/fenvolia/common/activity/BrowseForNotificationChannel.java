/*
 * Offers notification channels through DialogRx.notificationChannel and stores the chosen channel
 * in the preference for BrowseForRx.
 */
package com.fenvolia.common.activity;

import android.app.NotificationChannel;
import android.preference.EditTextPreference;

import com.fenvolia.common.R;
import com.fenvolia.common.tasker.PreferenceActivitySingle;
import com.fenvolia.reactive.rx.util.DialogRx;

import io.reactivex.Single;

public class BrowseForNotificationChannel extends BrowseForRx<NotificationChannel> {

    public BrowseForNotificationChannel(PreferenceActivitySingle activity, int requestCodeBrowseForFile, EditTextPreference pref) {
        super(activity, requestCodeBrowseForFile, pref);
    }

    @Override
    public Single<NotificationChannel> get() {
        return DialogRx.notificationChannel(context);
    }

    @Override
    public String getQuestionTitle() {
        return context.getString(R.string.notification_channel);
    }

    @Override
    public String getQuestionText() {
        return context.getString(R.string.do_you_want_help_notification_channel);
    }

    @Override
    public String getFromObject(NotificationChannel notificationChannel) {
        // The stored value is the id that identifies the channel, not its user-visible name.
        return notificationChannel.getId();
    }
}
