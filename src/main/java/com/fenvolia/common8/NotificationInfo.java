/*
 * Builds and posts Android notifications from one mutable settings object, configured through
 * chained setters, the long constructor, or JSON read with Gson. notifyAutomaticType picks a
 * layout (media buttons, big picture, inbox list, big text or basic) from which fields are set.
 * Each layout calls getNotifificationBuilder, which resolves a large-icon bitmap and hands it to
 * getNotificationBuilderAction, where the fields are copied onto a Notification.Builder; notify
 * then posts the result through NotificationManager. Transient fields such as intents, pending
 * intents, bitmaps and the context are left out of JSON, so fromJson calls init to restore the
 * context and the self reference. Static helpers manage channels, pending-intent request codes
 * drawn from a persisted counter, companion-device association and foreground-service
 * notifications.
 */
package com.fenvolia.common8;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.app.Service;
import android.companion.AssociationRequest;
import android.companion.CompanionDeviceManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.media.session.MediaSession;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Html;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fenvolia.common.Advertisement;
import com.fenvolia.common.App;
import com.fenvolia.common.FileImage;
import com.fenvolia.common.Preferences;
import com.fenvolia.common.R;
import com.fenvolia.common.Util;
import com.fenvolia.common.UtilFile;
import com.fenvolia.common.UtilKt;
import com.fenvolia.common.UtilList;
import com.fenvolia.common.UtilScreen;
import com.fenvolia.common.action.Action;
import com.fenvolia.common.action.Action2;
import com.fenvolia.common.action.Func2;
import com.fenvolia.common.dialogs.DialogProgress;
import com.fenvolia.common.genericactions.ActivityGenericActions;
import com.fenvolia.common.genericactions.GenericAction;
import com.fenvolia.common.genericactions.ServiceGenericActions;
import com.fenvolia.common.services.ServiceDeletePicture;
import com.fenvolia.common.web.ImageManager;
import com.fenvolia.common8.activity.ActivityRunIntentWithUnlockedScreen;
import com.fenvolia.log.ActivityLogTabs;
import com.fenvolia.reactive.rx.util.DialogRx;
import com.fenvolia.reactive.rx.util.UtilRx;
import com.fenvolia.systemicons.SystemIcon;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Gson serializes instances field by field: every non-transient field below round-trips through
 * toJson and fromJson. Transient ones (intents, pending intents, bitmaps, remote views, context,
 * sound, public version) exist only in memory and must be set again after deserialization.
 */
public class NotificationInfo {

    /**
     * RemoteInput stores the typed reply under this key in its results bundle, so any code that
     * reads the reply text must use the same key.
     */
    public static final String KEY_TEXT_REPLY = "key_text_reply";

    /**
     * Set to true in getNotificationBuilderAction when an extender's apply result reports
     * getSetStyle; notifyMediaButtons then skips its own MediaStyle so the extender's style is
     * kept. This class only ever sets it to true, so the flag stays for later builds on the same
     * object.
     */
    boolean setStyleByExtender = false;

    /**
     * Calls this(c) first so init runs, then copies and normalizes the arguments. Empty id, icon
     * URL and picture URL become null, so later null checks treat "" as absent. The texts varargs
     * become the notification body, one entry per line in list layout.
     */
    public NotificationInfo(Context c, String id, String soundUrl, String title, String iconUrl, String picUrl, String touchUrl, boolean hasShare, int iconResId, String vibrationPattern, boolean isPersistent, SystemIcon statusBarIcon, SystemIcon action1Icon, SystemIcon action2Icon, SystemIcon action3Icon, SystemIcon action4Icon, SystemIcon action5Icon, String ticker, boolean dismissOnTouch, int priority, String number, String contentInfo, String subText, String maxProgress, String progress, boolean indeterminateProgress, String... texts) {
        this(c);
        this.id = id == null ? null : id.equals("") ? null : id;
        this.title = title;
        this.ticker = ticker;
        this.subText = subText;
        this.priority = priority;
        this.maxProgress = maxProgress;
        this.progress = progress;
        this.indeterminateProgress = indeterminateProgress;
        this.contentInfo = contentInfo;
        this.number = number;
        this.iconUrl = iconUrl == null ? null : iconUrl.equals("") ? null : iconUrl;
        this.pictureUrl = picUrl == null ? null : picUrl.equals("") ? null : picUrl;
        // Must come after pictureUrl is assigned, because getUrlFileName reads the pictureUrl
        // field rather than the parameter.
        this.pictureFileName = getUrlFileName();
        this.touchUrl = touchUrl;
        this.hasShare = hasShare;
        this.persistent = isPersistent;
        this.dismissOnTouch = dismissOnTouch;
        this.texts = texts;
        // Only a null soundUrl is skipped; an empty string still becomes a Uri.
        if(soundUrl!=null)
            this.sound = Uri.parse(soundUrl);
        // Guarantees at least one element, so getText's texts[0] has something to read.
        if (this.texts == null || this.texts.length == 0)
            this.texts = new String[]{""};
        // The array is rewritten in place, so an array the caller passed as varargs is changed
        // too. Null entries become "", and a literal backslash followed by n becomes a real line
        // break. For example, the five typed characters a, backslash, n, b give two lines, and
        // notifyAutomaticType then picks big text because the text contains a newline.
        for (int i = 0, texts1Length = this.texts.length; i < texts1Length; i++) {
            String text = this.texts[i];
            if (text == null)
                this.texts[i] = "";
            else
                this.texts[i] = text.replace("\\n", "\n");
        }
        // An empty or unparseable pattern leaves vibrationPattern null, because the String
        // overload only assigns a successfully parsed array.
        setVibrationPattern(vibrationPattern);
        this.context = c;
        this.statusBarIcon = statusBarIcon;
        this.action1Icon = action1Icon;
        this.action2Icon = action2Icon;
        this.action3Icon = action3Icon;
        this.action4Icon = action4Icon;
        this.action5Icon = action5Icon;
        // Passing the launcher icon leaves iconResource at 0. getIconResource maps 0 back to
        // ic_launcher, and getIconDrawable returns null for both, so the launcher icon is not used
        // as a large icon.
        if (iconResId != R.drawable.ic_launcher)
            this.iconResource = iconResId;

    }

    /**
     * Runs only init; every other field keeps its declared default, for example action types
     * Service and ledOn -1.
     */
    public NotificationInfo(Context context) {
        init(context);
    }

    /**
     * Uses the application context held by App, so this constructor works outside any activity or
     * service.
     */
    public NotificationInfo() {
        this(App.getContext());
    }


    /**
     * Reads the persisted counter (default 1), stores the value plus one and returns it, so the
     * first call on a fresh install returns 2 and the next returns 3. Used as PendingIntent
     * request codes, so pending intents built from equal intents still get distinct request codes
     * and do not share one PendingIntent.
     */
    public static int getAutoId(Context c) {

        int prevId = Preferences.getScreenPreferenceInt(c, "autoid", 1);
        int id = prevId + 1;
        Preferences.setScreenPreference(c, "autoid", id);
        return id;
    }

    public static void cancelNotification(Context context, String id) {
        Util.cancelNotification(context, id);
    }

    /**
     * Posts on a background thread through notifyAutomaticType; tapping the notification opens the
     * activity intent from Advertisement.getFullVersionFromMarketIntent for the given package.
     */
    public static void notifyGetFullVersion(Context context, String notificationId, String title, String text, String packageName) {
        new NotificationInfo(context).setTitle(title).setText(text).setId(notificationId).setAction(Advertisement.getFullVersionFromMarketIntent(packageName)).setActionIntentType(NotificationInfoActionType.Activity).notifyAutomaticType();
    }

    /**
     * Gson fills the non-transient fields, then init sets the transient context to the caller's
     * and points me at this instance, which getNotificationBuilderAction and the notify paths read
     * through.
     */
    public static NotificationInfo fromJson(Context context, String json) {
        NotificationInfo notificationInfo = getGson().fromJson(json, NotificationInfo.class);
        notificationInfo.init(context);
        return notificationInfo;
    }

    /**
     * Returns the builder unchanged below API 20, or when there is no reply label, or when neither
     * a reply intent nor a reply pending intent is set. Otherwise it adds one action carrying a
     * free-form RemoteInput, with optional fixed choices, whose pending intent is the given one or
     * a service PendingIntent wrapped around replyAction.
     */
    public static Notification.Builder addReplyAction(Notification.Builder notificationBuilder, NotificationInfo info, String[] replyChoices) {
        if (Api.isBelow(Build.VERSION_CODES.KITKAT_WATCH))
            return notificationBuilder;
        String replyLabel = info.getReplyLabel();
        Intent replyAction = info.getReplyAction();
        PendingIntent pendingAction = info.getReplyActionPending();
        if (replyLabel == null || (replyAction == null && pendingAction == null))
            return notificationBuilder;
        RemoteInput.Builder remoteInputBuilder = new RemoteInput.Builder(KEY_TEXT_REPLY)
                .setLabel(replyLabel)
                .setAllowFreeFormInput(true);
        if (replyChoices != null && replyChoices.length > 0)
            remoteInputBuilder.setChoices(replyChoices);
        RemoteInput remoteInput = remoteInputBuilder
                .build();
        // The type is fixed to Service and unlock to false, so a replyAction Intent is started as
        // a service and is not routed through the unlock activity.
        PendingIntent replyPendingIntent = getActionPendingIntent(replyAction, NotificationInfoActionType.Service, pendingAction, false);
        Notification.Action.Builder builder = null;


        // Icon.createWithBitmap needs API 23, and canUseIconsInStatusBar returns false below that.
        // If the reply icon fails to load, the bundled reply drawable is used.
        if (canUseIconsInStatusBar()) {
            Bitmap replyBitmap = ImageManager.getImage(info.getContext(), info.getReplyIcon());
            if (replyBitmap != null) {
                builder = new Notification.Action.Builder(Icon.createWithBitmap(replyBitmap), replyLabel, replyPendingIntent);
            }
        }
        if (builder == null) {
            builder = new Notification.Action.Builder(R.drawable.reply, replyLabel, replyPendingIntent);
        }
        Notification.Action replyAppAction = builder.addRemoteInput(remoteInput).build();
        notificationBuilder.addAction(replyAppAction);
        return notificationBuilder;
    }

    /**
     * Maps the string id to the int that NotificationManager needs through String.hashCode, so the
     * same string gives the same number each time and posting again replaces the earlier
     * notification. For example, "a" gives 97. Different strings can share a hash and then replace
     * each other.
     */
    public static Integer getIdInt(String id) {
        if (id == null)
            return null;
        return id.hashCode();
    }

    /**
     * Cached model check for canUseIconsInStatusBar; null means not computed yet. Because it is
     * static, it is computed once per process.
     */
    private static Boolean canUseIconsInStatusBar;

    /**
     * The preference is read on every call and, when false, returns false without touching the
     * cache. Otherwise the cached value is true only from API 23 upward, excluding API 23 itself
     * on the listed Build.MODEL values.
     */
    private static boolean canUseIconsInStatusBar() {
        if (!getShouldUseStatusBarIconClass()) return false;
        if (canUseIconsInStatusBar == null) {
            // Android 6.0 on these models can't show bitmap icons in the status bar
            canUseIconsInStatusBar = Api.isMin(Build.VERSION_CODES.M) && !(Api.is(Build.VERSION_CODES.M) &&
                    UtilList.any(App.getContext(), new Func2<String, Boolean>() {
                                @Override
                                public Boolean call(String s) throws Exception {
                                    return s.equals(Build.MODEL);
                                }
                            }
                            , "SGP612"
                            , "SGP611"
                            , "SGP621"
                            , "SGP641"
                            , "E6833"
                            , "E6883"
                            , "E6853"
                            , "D5803"
                            , "D6603"
                            , "E6653"
                            , "F3216"
                            , "SM-N910G"
                            , "SM-G900I"
                            , "SM-T800"
                            , "SM-N910C"
                            , "Le X522"
                            , "SM-T713"
                            , "SM-G900F"
                            , "SM-N915FY"
                            , "SM-G800F"
                            , "SM-N910T"
                            , "SM-G900W8"
                    ));
        }
        return canUseIconsInStatusBar;
    }

    /**
     * Passes false, so markup is parsed only when the text itself looks like HTML.
     */
    protected static CharSequence htmlDetect(String text) {
        return html(false, text);
    }

    /**
     * Null stays null, and any text starting with "%" becomes empty, e.g. "%abc" shows nothing.
     * Without the flag, markup is detected only by "</" or "/>": "<b>hi</b>" is parsed with
     * Html.fromHtml, but "<b>hi" stays plain text because it contains neither.
     */
    static CharSequence html(boolean html, String text) {
        if (text == null) return null;
        if (text.startsWith("%")) return "";
        if (!html && (text.contains("</") || text.contains("/>")))
            html = true;
        return html ? Html.fromHtml(text) : text;
    }


    /**
     * Uses actionPending when given; otherwise builds one from actionIntent with a fresh request
     * code. Service maps to getService, Activity to getActivity, and anything else, including
     * BroadcastReceiver and null, to getBroadcast. With unlock, the result is wrapped as an extra
     * in an activity intent for ActivityRunIntentWithUnlockedScreen, which costs a second counter
     * value.
     */
    public static PendingIntent getActionPendingIntent(Intent actionIntent, NotificationInfoActionType actionIntentType, PendingIntent actionPending, boolean unlock) {
        App context = App.getContext();
        PendingIntent result = actionPending;
        if (result == null) {
            result = actionIntentType == NotificationInfoActionType.Service ?
                    PendingIntent.getService(context, getAutoId(context), actionIntent, UtilKt.addPendingIntentFlagMutableIfNeeded(0)) :
                    actionIntentType == NotificationInfoActionType.Activity ?
                            PendingIntent.getActivity(context, getAutoId(context), actionIntent, UtilKt.addPendingIntentFlagMutableIfNeeded(0)) :
                            PendingIntent.getBroadcast(context, getAutoId(context), actionIntent, UtilKt.addPendingIntentFlagMutableIfNeeded(0));
        }
        if (unlock) {
            Intent intentToRun = new Intent(context, ActivityRunIntentWithUnlockedScreen.class);
            intentToRun.putExtra("com.fenvolia.EXTRA_INTENT_TO_RUN", result);
            return PendingIntent.getActivity(context, getAutoId(context), intentToRun, UtilKt.addPendingIntentFlagMutableIfNeeded(0));
        } else
            return result;
    }

    /**
     * Looks the id up among this app's existing channels first; if none matches it shows a toast
     * and returns instead of opening the settings screen for a channel that does not exist.
     */
    public static void configureMyNotificationChannel(final Activity activity, String channelId) {
        NotificationChannel notificationChannel = UtilList.first(activity, getNotificationChannels(), new Func2<NotificationChannel, Boolean>() {
            @Override
            public Boolean call(NotificationChannel notificationChannel1) throws Exception {
                return notificationChannel1.getId().equals(channelId);
            }
        });
        if (notificationChannel == null) {
            Util.showToastWithIconLong(activity, "No notification channel with the id \"" + channelId + "\" exists yet.");
            return;
        }
        configureNotificationChannel(activity, App.getContext().getPackageName(), channelId);
    }

    /**
     * Opens the system settings page for one channel; the package extra lets it target any app's
     * package, not only this one.
     */
    public static void configureNotificationChannel(Context context, String packageName, String channelId) {
        Intent intent = new Intent(android.provider.Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
        intent.putExtra(android.provider.Settings.EXTRA_CHANNEL_ID, channelId);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName);
        Util.startActivity(context, false, intent, new Util.StartActivityOptions());
    }

    /**
     * These NotificationManager channel methods exist from API 26, and neither this method nor
     * getNotificationChannels checks the version, so callers must.
     */
    public static void deleteNotificationChannel(String id) {
        NotificationManager notificationManager = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.deleteNotificationChannel(id);
    }

    public static List<NotificationChannel> getNotificationChannels() {
        NotificationManager notificationManager = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        return notificationManager.getNotificationChannels();
    }

    /**
     * Splits on commas, trims each token and parses it as a long: "0, 500,0,750" gives {0, 500, 0,
     * 750}. StringTokenizer skips empty tokens, so "0,,500" gives {0, 500}. Null or "" gives null,
     * and any unparseable token, e.g. "0,abc", makes the whole result null.
     */
    public static long[] parseVibrationPattern(String vibrationPattern) {
        try {
            if (vibrationPattern == null || vibrationPattern.equals("")) {
                return null;
            }
            StringTokenizer tokenizer = new StringTokenizer(vibrationPattern, ",");
            List<Long> values = new ArrayList<>();
            while (tokenizer.hasMoreElements()) {
                values.add(Long.parseLong(tokenizer.nextToken().trim()));
            }
            // Copies the boxed list into the primitive array that Notification.Builder and
            // Vibrator take.
            long[] returnValue = new long[values.size()];
            int index = 0;
            for (long value : values) {
                returnValue[index] = value;
                index++;
            }
            return returnValue;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Opens this app's notification settings page from the application context. NEW_TASK is
     * required when starting an activity from a non-activity context. Any failure is passed to
     * Util.notifyException instead of propagating.
     */
    public static void configureNotificationChannels(String packageName) {
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName);
            App.getContext().startActivity(intent);
        } catch (Exception e) {
            Util.notifyException(e);
        }
    }

    /**
     * True when CompanionDeviceManager reports at least one association; a missing manager counts
     * as none.
     */
    public static boolean hasDeviceAssociations(Context activity) {
        CompanionDeviceManager manager = activity.getSystemService(CompanionDeviceManager.class);
        if (manager == null) return false;
        return manager.getAssociations().size() > 0;
    }

    /**
     * Returns early below API 26, when an association already exists, or when the manager is
     * unavailable. Otherwise, on a background thread, it shows an explanation dialog and waits for
     * it, shows a progress dialog, and requests an association with any device. The chooser result
     * comes back through the activity's onActivityResult with REQUEST_CODE_ASSOCIATE, which
     * handeAssociationForChannelsActivityResult handles.
     */
    public static void associateDeviceForChannels(final Activity activity) {
        if (Api.isBelow(26)) {
            return;
        }
        if (hasDeviceAssociations(activity)) {
            return;
        }
        CompanionDeviceManager deviceManager = activity.getSystemService(CompanionDeviceManager.class);
        if (deviceManager == null) {
            return;
        }

        UtilRx.doOnBackgroundThread(() -> {
            try {
                // blockingGet waits until the dialog is dismissed, which is why the whole sequence
                // runs through doOnBackgroundThread rather than on the main thread.
                DialogRx.ok(activity, ASSOCIATE_DEVICE_TITLE, getAssociateDeviceText()).blockingGet();

                final DialogProgress dialogProgress = DialogProgress.showPleaseWait(activity, GETTING_DEVICES, true);

                // setSingleDevice(false) lets the system list several candidate devices. Passing
                // null as the handler delivers the callbacks on the main thread, where starting
                // the chooser and dismissing the dialog take place.
                deviceManager.associate(new AssociationRequest.Builder()
                                .setSingleDevice(false)
                                .build(),
                        new CompanionDeviceManager.Callback() {
                            @Override
                            public void onDeviceFound(IntentSender chooserLauncher) {
                                dialogProgress.finished();
                                Intent intent = new Intent();
                                try {
                                    // The chooser is started for a result so that the choice
                                    // returns to this activity under REQUEST_CODE_ASSOCIATE; the
                                    // empty fill-in intent and zero flags add nothing to the
                                    // sender.
                                    activity.startIntentSenderForResult(chooserLauncher, REQUEST_CODE_ASSOCIATE, intent, 0, 0, 0);
                                } catch (IntentSender.SendIntentException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(CharSequence error) {
                                // The progress dialog is closed on failure too, so it does not
                                // stay on screen after the error toast.
                                Util.showToastWithIconLong(activity, error.toString());
                                dialogProgress.finished();
                            }
                        }, null);
            } catch (Throwable e) {
                DialogRx.handleError(e);
            }
        });
    }

    /**
     * Ignores any request code other than REQUEST_CODE_ASSOCIATE and any result other than
     * RESULT_OK, so an activity can forward all of its results here.
     */
    public static void handeAssociationForChannelsActivityResult(final Activity activity, int requestCode, int resultCode) {
        if (Api.isBelow(26)) {
            return;
        }
        if (requestCode == REQUEST_CODE_ASSOCIATE) {
            if (resultCode == Activity.RESULT_OK) {
                DialogRx.ok(activity, "Success!", "AutoNotification can now manage your notification channels!").subscribe(DialogRx.handleSubscription());
            }
        }

    }

    /**
     * Explanation shown in the first dialog of associateDeviceForChannels; the app name is looked
     * up on each call.
     */
    public static String getAssociateDeviceText() {
        return "Starting in Android 8, " + Util.getCurrentAppName() + " needs to be able to manage notification categories to function properly.\n\n" +
                "To manage notification categories, Android needs this app to be associated with a device (any device), so please accept the association request that will show up after this.\n\n" +
                "Don't ask me why Android needs this, I really have no idea... :P\n\n" +
                "IMPORTANT: For some reason your GPS needs to be on for this to work. You can disable it afterwards.";
    }

    /**
     * Attributes passed with the sound in createNotificationChannel: sonification content with
     * notification usage.
     */
    public static AudioAttributes getDefaultAudioAttributes() {
        return new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
    }

    /**
     * Points at the system settings entry for the notification sound; getDefaultSound asks
     * RingtoneManager for the default notification Uri instead.
     */
    public static Uri getDefaultNotificationSound() {
        return Uri.parse("content://settings/system/notification_sound");
    }

    public static void startForegroundServiceIfNeeded(Service service) {
        startForegroundServiceIfNeeded(service, service.getString(R.string.app_name), null);
    }

    public static void startForegroundServiceIfNeeded(Service service, String appName, Action<NotificationInfo> infoProcessor) {
        startForegroundServiceIfNeeded(service, appName, false, infoProcessor);
    }

    /**
     * Does nothing unless forced, or both the device and the target SDK are at API 26 or above.
     * The processor may edit the notification before it is built. The id passed to startForeground
     * is the same on every call, so repeated calls update one foreground notification.
     */
    public static void startForegroundServiceIfNeeded(Service service, String appName, boolean alwaysUseForeground, Action<NotificationInfo> infoProcessor) {
        if (alwaysUseForeground || (Api.isMin(Build.VERSION_CODES.O) && ApiKt.getCurrentTargetApi() >= Build.VERSION_CODES.O)) {
            NotificationInfo notificationInfo = getBackgroundServiceNotification(appName);
            if (infoProcessor != null) {
                infoProcessor.run(notificationInfo);
            }
            service.startForeground(41881, notificationInfo.getNotification());
        }
    }

    /**
     * Minimum priority with fixed title and text. When the target SDK is 26 or above, it also gets
     * its own channel with IMPORTANCE_NONE, no Do Not Disturb bypass and no badge, which keeps it
     * apart from the default channel.
     */
    public static NotificationInfo getBackgroundServiceNotification(String appName) {
        NotificationInfo notificationInfo = new NotificationInfo(App.getContext())
                .setTitle(appName)
                .setText("Running...")
                .setPriority(Notification.PRIORITY_MIN);

        // Only the target SDK is checked here; createNotificationChannel is reached later from
        // getNotificationBuilderAction, which also checks the device version.
        if (ApiKt.getCurrentTargetApi() >= Build.VERSION_CODES.O) {
            notificationInfo.setImportance(NotificationManager.IMPORTANCE_NONE)
                    .setChannelId("background_service")
                    .setChannelName("Background Service")
                    .setChannelDescription("Notifications for the background service that runs Tasker actions")
                    .setBypassDnd(false)
                    .setShowBadge(false);
        }
        return notificationInfo;

    }

    /**
     * Chooses which PendingIntent factory getActionPendingIntent calls: activity, service, or
     * broadcast.
     */
    public enum NotificationInfoActionType {
        Activity,
        Service,
        BroadcastReceiver
    }

    public static Uri getDefaultSound() {
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    }

    /**
     * Defaults to true. When false, canUseIconsInStatusBar returns false, so the status bar, reply
     * and action-button icons all fall back to resource ids instead of bitmaps.
     */
    public static Boolean getShouldUseStatusBarIconClass() {
        return Preferences.getScreenPreferenceBoolean(App.getContext(), PREF_KEY_SHOULDUSESTATUSBARICONCLASS, true);
    }

    public static void setShouldUseStatusBarIconClass(Boolean value) {
        Preferences.setScreenPreference(App.getContext(), PREF_KEY_SHOULDUSESTATUSBARICONCLASS, value);
    }

    /**
     * Created lazily with the useHtml value at the time of the first call; later setUseHtml calls
     * do not change an instance that already exists.
     */
    public ArgsNotificationInfoMessaging getArgsMessaging() {
        if (argsMessaging == null)
            argsMessaging = new ArgsNotificationInfoMessaging(isUseHtml());
        return argsMessaging;
    }

    public void setArgsMessaging(ArgsNotificationInfoMessaging argsMessaging) {
        this.argsMessaging = argsMessaging;
    }

    /**
     * A null value, for example from JSON without this field, reads as false.
     */
    public Boolean getColorize() {
        return colorize == null ? false : colorize;
    }

    public NotificationInfo setColorize(Boolean colorize) {
        this.colorize = colorize;
        return this;
    }


    public Integer getGroupAlertBehaviour() {
        return groupAlertBehaviour;
    }

    public NotificationInfo setGroupAlertBehaviour(Integer groupAlertBehaviour) {
        this.groupAlertBehaviour = groupAlertBehaviour;
        return this;
    }

    public Integer getBadgeType() {
        return badgeType;
    }

    public NotificationInfo setBadgeType(Integer badgeType) {
        this.badgeType = badgeType;
        return this;
    }

    /**
     * A null value reads as false, which createNotificationChannel passes to setBypassDnd.
     */
    public boolean getBypassDnd() {
        return bypassDnd == null ? false : bypassDnd;
    }

    public NotificationInfo setBypassDnd(Boolean bypassDnd) {
        this.bypassDnd = bypassDnd;
        return this;
    }

    /**
     * Any badge type other than BADGE_ICON_NONE forces showBadge to true and stores it, so the
     * change is also written by toJson. With no explicit value, badges follow importance: a
     * HIGH-priority notification gets IMPORTANCE_HIGH, which is at least IMPORTANCE_DEFAULT, so
     * the badge is shown.
     */
    public boolean getShowBadge() {
        Integer badgeType = getBadgeType();
        if (badgeType != null && badgeType != Notification.BADGE_ICON_NONE) showBadge = true;
        if (showBadge == null) {
            return getImportance() >= NotificationManager.IMPORTANCE_DEFAULT;
        } else {
            return showBadge;
        }
    }

    public NotificationInfo setShowBadge(Boolean showBadge) {
        this.showBadge = showBadge;
        return this;
    }

    /**
     * An explicit importance wins. Otherwise it is derived from priority: MIN gives
     * IMPORTANCE_MIN, LOW gives LOW, HIGH and MAX give HIGH. DEFAULT gives IMPORTANCE_DEFAULT only
     * when a sound or a non-empty vibration pattern is set, otherwise LOW. So priority 0 with no
     * sound and no vibration is created as a low-importance channel.
     */
    public int getImportance() {
        if (importance == null) {
            int priority = getPriority();
            if (priority == Notification.PRIORITY_DEFAULT) {
                Uri sound = getSound();
                long[] vibrationPattern = getVibrationPattern();
                return sound == null && (vibrationPattern == null || vibrationPattern.length <= 0) ? NotificationManager.IMPORTANCE_LOW : NotificationManager.IMPORTANCE_DEFAULT;
            } else if (priority == Notification.PRIORITY_MIN) {
                return NotificationManager.IMPORTANCE_MIN;
            } else if (priority == Notification.PRIORITY_LOW) {
                return NotificationManager.IMPORTANCE_LOW;
            } else if (priority == Notification.PRIORITY_HIGH || priority == Notification.PRIORITY_MAX) {
                return NotificationManager.IMPORTANCE_HIGH;
            }
        }
        return importance;
    }

    public NotificationInfo setImportance(Integer importance) {
        this.importance = importance;
        return this;
    }

    /**
     * Returns the stored value as is, possibly null or empty; getChannelId substitutes
     * DEFAULT_NOTIFICATION_CHANNEL_ID for those.
     */
    public String getChannelIdRaw() {
        return channelId;
    }

    public String getChannelId() {
        if (Util.isEmpty(channelId))
            return DEFAULT_NOTIFICATION_CHANNEL_ID;
        return channelId;
    }

    public NotificationInfo setChannelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    /**
     * Falls back to the id, so a channel given only an id shows the id as its name; with neither
     * set, both are "Default Notifications".
     */
    public String getChannelName() {
        if (Util.isEmpty(channelName))
            return getChannelId();
        return channelName;
    }

    public NotificationInfo setChannelName(String channelName) {
        this.channelName = channelName;
        return this;
    }

    /**
     * MAX priority makes getImportance return IMPORTANCE_HIGH for the channel. The pattern string
     * parses to {0, 500, 0, 750}, and the default sound makes the channel audible.
     */
    public NotificationInfo setWarningChannel() {
        setChannelId("warnings");
        setChannelName("Warnings");
        setChannelDescription("Notifications that warn you about something that's wrong in the app");
        setPriority(Notification.PRIORITY_MAX);
        setVibrationPattern("0,500,0,750");
        setDefaultSound();
        return this;
    }

    /**
     * Empty or null falls back to a fixed description text used when the channel is created.
     */
    public String getChannelDescription() {
        if (Util.isEmpty(channelDescription))
            return "Default Notification Channel";
        return channelDescription;
    }

    public NotificationInfo setChannelDescription(String channelDescription) {
        this.channelDescription = channelDescription;
        return this;
    }

    /**
     * A null value reads as false. When true, notifyAutomaticType takes the media path even below
     * API 21, where notifyMediaButtons falls back to notifyBasic.
     */
    public Boolean getForceMediaNotification() {
        return forceMediaNotification == null ? false : forceMediaNotification;
    }

    public void setForceMediaNotification(Boolean forceMediaNotification) {
        this.forceMediaNotification = forceMediaNotification;
    }

    public String getFontFile() {
        return fontFile;
    }

    public NotificationInfo setFontFile(String fontFile) {
        this.fontFile = fontFile;
        return this;
    }

    public String getReplyIcon() {
        return replyIcon;
    }

    public void setReplyIcon(String replyIcon) {
        this.replyIcon = replyIcon;
    }

    public boolean isSourceIcon(String source) {
        if (Util.isEmpty(source))
            return false;
        return source.contains(":") || source.contains("/");
    }

    public String getStatusBarIconSource() {
        return statusBarIconSource;
    }

    public NotificationInfo setStatusBarIconSource(String statusBarIconSource) {
        this.statusBarIconSource = statusBarIconSource;
        return this;
    }

    /**
     * The action icon sources are used by addAction only when bitmap icons are allowed and the
     * loaded image is not null; otherwise the SystemIcon resource id of the same action is used.
     */
    public String getAction1IconSource() {
        return action1IconSource;
    }

    public NotificationInfo setAction1IconSource(String action1IconSource) {
        this.action1IconSource = action1IconSource;
        return this;
    }

    public String getAction2IconSource() {
        return action2IconSource;
    }

    public NotificationInfo setAction2IconSource(String action2IconSource) {
        this.action2IconSource = action2IconSource;
        return this;
    }

    public String getAction3IconSource() {
        return action3IconSource;
    }

    public NotificationInfo setAction3IconSource(String action3IconSource) {
        this.action3IconSource = action3IconSource;
        return this;
    }

    public String getAction4IconSource() {
        return action4IconSource;
    }

    public NotificationInfo setAction4IconSource(String action4IconSource) {
        this.action4IconSource = action4IconSource;
        return this;
    }

    public String getAction5IconSource() {
        return action5IconSource;
    }

    public NotificationInfo setAction5IconSource(String action5IconSource) {
        this.action5IconSource = action5IconSource;
        return this;
    }

    public String getWearableContentIconSource() {
        return wearableContentIconSource;
    }

    public NotificationInfo setWearableContentIconSource(String wearableContentIconSource) {
        this.wearableContentIconSource = wearableContentIconSource;
        return this;
    }

    public String getReplyLabel() {
        return replyLabel;
    }

    /**
     * Required by addReplyAction: without a label no reply action is added, even if a reply intent
     * is set.
     */
    public NotificationInfo setReplyLabel(String replyLabel) {
        this.replyLabel = replyLabel;
        return this;
    }

    public Intent getReplyAction() {
        return replyAction;
    }

    public NotificationInfo setReplyAction(Intent replyAction) {
        this.replyAction = replyAction;
        return this;
    }

    public PendingIntent getReplyActionPending() {
        return replyActionPending;
    }

    /**
     * Takes precedence over replyAction, because getActionPendingIntent returns a non-null pending
     * intent unchanged.
     */
    public NotificationInfo setReplyActionPending(PendingIntent replyActionPending) {
        this.replyActionPending = replyActionPending;
        return this;
    }

    /**
     * May return null until putExtra runs, and getNotificationBuilderAction only calls setExtras
     * when it is non-null.
     */
    public Bundle getExtras() {
        return extras;
    }

    /**
     * Creates the bundle on first use so putExtra can always write into it.
     */
    private Bundle getExtrasNonNull() {
        if (extras == null)
            extras = new Bundle();
        return extras;
    }

    public NotificationInfo putExtra(String key, String val) {
        getExtrasNonNull().putString(key, val);
        return this;
    }

    public NotificationInfo putExtra(String key, Boolean val) {
        getExtrasNonNull().putBoolean(key, val);
        return this;
    }

    public PendingIntent getActionPending() {
        return actionPending;
    }

    /**
     * Takes precedence over the action Intent; the same rule holds for the numbered and delete
     * pending intents set below.
     */
    public NotificationInfo setActionPending(PendingIntent actionPending) {
        this.actionPending = actionPending;
        return this;
    }

    public PendingIntent getAction1Pending() {
        return action1Pending;
    }

    public NotificationInfo setAction1Pending(PendingIntent action1Pending) {
        this.action1Pending = action1Pending;
        return this;
    }

    public PendingIntent getAction2Pending() {
        return action2Pending;
    }

    public NotificationInfo setAction2Pending(PendingIntent action2Pending) {
        this.action2Pending = action2Pending;
        return this;
    }

    public PendingIntent getAction3Pending() {
        return action3Pending;
    }

    public NotificationInfo setAction3Pending(PendingIntent action3Pending) {
        this.action3Pending = action3Pending;
        return this;
    }

    public PendingIntent getAction4Pending() {
        return action4Pending;
    }

    public NotificationInfo setAction4Pending(PendingIntent action4Pending) {
        this.action4Pending = action4Pending;
        return this;
    }

    public PendingIntent getAction5Pending() {
        return action5Pending;
    }

    public NotificationInfo setAction5Pending(PendingIntent action5Pending) {
        this.action5Pending = action5Pending;
        return this;
    }

    public PendingIntent getActionDeletePending() {
        return actionDeletePending;
    }

    public NotificationInfo setActionDeletePending(PendingIntent actionDeletePending) {
        this.actionDeletePending = actionDeletePending;
        return this;
    }

    public NotificationInfoActionType getAction1IntentType() {
        return action1IntentType;
    }

    /**
     * Only used when the action is an Intent; a pending intent is used as is. init resets every
     * action type to Service, including values set before it runs.
     */
    public NotificationInfo setAction1IntentType(NotificationInfoActionType action1IntentType) {
        this.action1IntentType = action1IntentType;
        return this;
    }

    public NotificationInfoActionType getAction2IntentType() {
        return action2IntentType;
    }

    public NotificationInfo setAction2IntentType(NotificationInfoActionType action2IntentType) {
        this.action2IntentType = action2IntentType;
        return this;
    }

    public NotificationInfoActionType getAction3IntentType() {
        return action3IntentType;
    }

    public NotificationInfo setAction3IntentType(NotificationInfoActionType action3IntentType) {
        this.action3IntentType = action3IntentType;
        return this;
    }

    public NotificationInfoActionType getAction4IntentType() {
        return action4IntentType;
    }

    public NotificationInfo setAction4IntentType(NotificationInfoActionType action4IntentType) {
        this.action4IntentType = action4IntentType;
        return this;
    }

    public NotificationInfoActionType getAction5IntentType() {
        return action5IntentType;
    }

    public NotificationInfo setAction5IntentType(NotificationInfoActionType action5IntentType) {
        this.action5IntentType = action5IntentType;
        return this;
    }

    public boolean getActionDeleteUnlockScreen() {
        return deleteUnlockScreen;
    }

    /**
     * When true, the delete intent runs through ActivityRunIntentWithUnlockedScreen; the same
     * wrapping applies to each unlock flag below.
     */
    public NotificationInfo setActionDeleteUnlockScreen(boolean deleteUnlockScreen) {
        this.deleteUnlockScreen = deleteUnlockScreen;
        return this;
    }

    //action unlocks screen

    public boolean getActionUnlockScreen() {
        return actionUnlockScreen;
    }

    public NotificationInfo setActionUnlockScreen(boolean actionUnlockScreen) {
        this.actionUnlockScreen = actionUnlockScreen;
        return this;
    }

    public boolean getAction1UnlockScreen() {
        return action1UnlockScreen;
    }

    public NotificationInfo setAction1UnlockScreen(boolean action1UnlockScreen) {
        this.action1UnlockScreen = action1UnlockScreen;
        return this;
    }

    public boolean getAction2UnlockScreen() {
        return action2UnlockScreen;
    }

    public NotificationInfo setAction2UnlockScreen(boolean action2UnlockScreen) {
        this.action2UnlockScreen = action2UnlockScreen;
        return this;
    }

    public boolean getAction3UnlockScreen() {
        return action3UnlockScreen;
    }

    public NotificationInfo setAction3UnlockScreen(boolean action3UnlockScreen) {
        this.action3UnlockScreen = action3UnlockScreen;
        return this;
    }

    public boolean getAction4UnlockScreen() {
        return action4UnlockScreen;
    }

    public NotificationInfo setAction4UnlockScreen(boolean action4UnlockScreen) {
        this.action4UnlockScreen = action4UnlockScreen;
        return this;
    }

    public boolean getAction5UnlockScreen() {
        return action5UnlockScreen;
    }

    public NotificationInfo setAction5UnlockScreen(boolean action5UnlockScreen) {
        this.action5UnlockScreen = action5UnlockScreen;
        return this;
    }

    //action labels

    public String getAction1Label() {
        return action1Label;
    }

    /**
     * A label is used directly only when the action is a pending intent; for an Intent action, the
     * intent's ACTIONNAME and ACTIONTITLE extras are passed first.
     */
    public NotificationInfo setAction1Label(String action1Label) {
        this.action1Label = action1Label;
        return this;
    }

    public String getAction2Label() {
        return action2Label;
    }

    public NotificationInfo setAction2Label(String action2Label) {
        this.action2Label = action2Label;
        return this;
    }

    public String getAction3Label() {
        return action3Label;
    }

    public NotificationInfo setAction3Label(String action3Label) {
        this.action3Label = action3Label;
        return this;
    }

    public String getAction4Label() {
        return action4Label;
    }

    public NotificationInfo setAction4Label(String action4Label) {
        this.action4Label = action4Label;
        return this;
    }

    public String getAction5Label() {
        return action5Label;
    }

    public NotificationInfo setAction5Label(String action5Label) {
        this.action5Label = action5Label;
        return this;
    }

    public RemoteViews getCollapsedView() {
        return collapsedView;
    }

    /**
     * Applied after the notification is built, by setRemoteViewsIfNeeded, so it replaces the
     * content view of whichever layout was chosen.
     */
    public NotificationInfo setCollapsedView(RemoteViews collapsedView) {
        this.collapsedView = collapsedView;
        return this;
    }

    public RemoteViews getExpandedView() {
        return expandedView;
    }

    /**
     * Replaces bigContentView from API 16 on; it has no effect on older versions.
     */
    public NotificationInfo setExpandedView(RemoteViews expandedView) {
        this.expandedView = expandedView;
        return this;
    }

    public boolean isUseHtml() {
        return useHtml;
    }

    /**
     * When true, every string passed through the instance html method is parsed as HTML, not only
     * text that contains closing tags.
     */
    public NotificationInfo setUseHtml(boolean useHtml) {
        this.useHtml = useHtml;
        return this;
    }

    public boolean isLocalOnly() {
        return localOnly;
    }

    /**
     * Also keeps addAction from copying each button into a WearableExtender.
     */
    public NotificationInfo setLocalOnly(boolean localOnly) {
        this.localOnly = localOnly;
        return this;
    }

    public String getColor() {
        return color;
    }

    /**
     * Parsed with Color.parseColor on API 21 and above; strings that fail to parse are ignored. A
     * colorResId, when also set, is applied afterwards and wins.
     */
    public NotificationInfo setColor(String color) {
        this.color = color;
        return this;
    }

    public Integer getColorResId() {
        return colorResId;
    }

    /**
     * Takes a primitive int, so this setter cannot clear the field back to null.
     */
    public NotificationInfo setColorResId(int colorResId) {
        this.colorResId = colorResId;
        return this;
    }

    /**
     * Stored in JSON, unlike the transient remote views below.
     */
    private boolean useHtml;
    private transient RemoteViews collapsedView;
    private transient RemoteViews expandedView;

    public NotificationInfoActionType getActionIntentType() {
        return actionIntentType;
    }

    public NotificationInfo setActionIntentType(NotificationInfoActionType actionIntentType) {
        this.actionIntentType = actionIntentType;
        return this;
    }

    public NotificationInfoActionType getDeleteIntentType() {
        return deleteIntentType;
    }

    public NotificationInfo setDeleteIntentType(NotificationInfoActionType deleteIntentType) {
        this.deleteIntentType = deleteIntentType;
        return this;
    }

    public String getTextExpanded() {
        return textExpanded;
    }

    public NotificationInfo setTextExpanded(String textExpanded) {
        this.textExpanded = textExpanded;
        return this;
    }

    public String getIconUrlExpanded() {
        return iconUrlExpanded;
    }

    public NotificationInfo setIconUrlExpanded(String iconUrlExpanded) {
        this.iconUrlExpanded = iconUrlExpanded;
        return this;
    }

    public String getTitleExpanded() {
        return titleExpanded;
    }

    public NotificationInfo setTitleExpanded(String titleExpanded) {
        this.titleExpanded = titleExpanded;
        return this;
    }

    /**
     * Transient, so these are not in JSON; after fromJson they hold Service from the initializers
     * and from init.
     */
    private transient NotificationInfoActionType actionIntentType = NotificationInfoActionType.Service;
    private transient NotificationInfoActionType deleteIntentType = NotificationInfoActionType.Service;
    private String action1IconSource;
    private String action2IconSource;
    private String action3IconSource;
    private String action4IconSource;
    private String action5IconSource;
    private String wearableContentIconSource;
    private String replyLabel;
    private transient Intent replyAction;
    private transient PendingIntent replyActionPending;
    private transient Bundle extras;
    private String textExpanded;
    private String iconUrlExpanded;
    private String titleExpanded;
    private transient PendingIntent actionPending;
    private transient PendingIntent action1Pending;
    private transient PendingIntent action2Pending;
    private transient PendingIntent action3Pending;
    private transient PendingIntent action4Pending;
    private transient PendingIntent action5Pending;
    private transient PendingIntent actionDeletePending;
    private transient NotificationInfoActionType action1IntentType = NotificationInfoActionType.Service;
    private transient NotificationInfoActionType action2IntentType = NotificationInfoActionType.Service;
    private transient NotificationInfoActionType action3IntentType = NotificationInfoActionType.Service;
    private transient NotificationInfoActionType action4IntentType = NotificationInfoActionType.Service;
    private transient NotificationInfoActionType action5IntentType = NotificationInfoActionType.Service;
    private transient boolean actionUnlockScreen = false;
    private transient boolean deleteUnlockScreen = false;
    private transient boolean action1UnlockScreen = false;
    private transient boolean action2UnlockScreen = false;
    private transient boolean action3UnlockScreen = false;
    private transient boolean action4UnlockScreen = false;
    private transient boolean action5UnlockScreen = false;
    private String action1Label;
    private String action2Label;
    private String action3Label;
    private String action4Label;
    private String action5Label;
    /**
     * Not transient, so messaging arguments are written by toJson.
     */
    private ArgsNotificationInfoMessaging argsMessaging;
    private Boolean colorize;
    private Integer groupAlertBehaviour;
    private Integer badgeType;
    private Boolean bypassDnd;
    private Boolean showBadge;
    private Integer importance;
    private String channelId;
    private String channelName;
    private String channelDescription;
    private Boolean forceMediaNotification;
    private String fontFile;
    private String replyIcon;
    private String statusBarIconSource;
    private Integer colorResId;
    private String color;

    /**
     * Transient list of buttons; when it has at least one entry, it replaces the five numbered
     * actions entirely in getNotificationBuilderAction.
     */
    private transient NotificationInfoActions notificationInfoButtons;

    /**
     * Pixel size cached after the first lookup; being non-transient, a computed value is written
     * by toJson and reused after fromJson.
     */
    private Integer notificationIconSize = null;

    /**
     * Lets an empty ACTIONNAME extra count as absent when action labels are chosen.
     */
    private String getNullIfEmpty(String s) {
        return s == null ? null : s.equals("") ? null : s;
    }

    /**
     * Besides context and me, it resets all seven action types to Service. For example, calling
     * init after setAction(Class), which sets Activity, turns the main action back into a service
     * start. No other field is touched.
     */
    public void init(Context context) {
        this.me = this;
        this.context = context;

        this.actionIntentType = NotificationInfoActionType.Service;
        this.deleteIntentType = NotificationInfoActionType.Service;
        this.action1IntentType = NotificationInfoActionType.Service;
        this.action2IntentType = NotificationInfoActionType.Service;
        this.action3IntentType = NotificationInfoActionType.Service;
        this.action4IntentType = NotificationInfoActionType.Service;
        this.action5IntentType = NotificationInfoActionType.Service;

    }

    /**
     * Shared by every instance and created on first use. The registered adapter makes
     * ArgsNotificationInfoExtender values go through ArgsNotificationInfoExtenderDeserializer
     * instead of Gson's reflection.
     */
    private static transient Gson gson;

    public static Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder().registerTypeAdapter(ArgsNotificationInfoExtender.class, new ArgsNotificationInfoExtenderDeserializer()).create();
        }
        return gson;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public NotificationInfo setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
        return this;
    }

    /**
     * Loads the drawable for iconResource once and caches it. It returns null for the launcher
     * icon or 0, so the launcher icon is not used as a large icon.
     */
    public Drawable getIconDrawable() {
        if (iconDrawable == null) {
            int iconResId = getIconResource();
            if (iconResId == 0 || iconResId == R.drawable.ic_launcher)
                return null;
            iconDrawable = context.getResources().getDrawable(iconResId);
        }
        return iconDrawable;
    }

    public NotificationInfo setIconDrawable(Drawable iconDrawable) {
        this.iconDrawable = iconDrawable;
        return this;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    /**
     * Recomputes pictureFileName from the new URL; calling setPictureFileName afterwards overrides
     * the derived name.
     */
    public NotificationInfo setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
        setPictureFileName(getUrlFileName());
        return this;
    }

    /**
     * Writes "" back into texts[0] when it is null; a null array reads as "".
     */
    public String getText() {
        if (texts != null) {
            if (texts[0] == null)
                texts[0] = "";
            return texts[0];
        }
        return "";
    }

    /**
     * Replaces the whole array with one element, dropping any list lines, and skips the
     * constructor's null and backslash-n handling.
     */
    public NotificationInfo setText(String text) {
        return setTexts(new String[]{text});
    }

    public CharSequence getFormattedText() {
        return formattedText;
    }

    /**
     * Also stores the plain string, so layout selection (length over 30 or a newline) and sharing
     * see plain text while the builder shows the formatted one.
     */
    public NotificationInfo setFormattedText(CharSequence formattedText) {
        this.formattedText = formattedText;
        if (formattedText != null)
            setText(formattedText.toString());
        return this;
    }

    public CharSequence getFormattedTextExpanded() {
        return formattedTextExpanded;
    }

    /**
     * Also stores the plain string as textExpanded, which makes notifyAutomaticType choose big
     * text for a single line.
     */
    public NotificationInfo setFormattedTextExpanded(CharSequence formattedTextExpanded) {
        this.formattedTextExpanded = formattedTextExpanded;
        if (formattedTextExpanded != null)
            setTextExpanded(formattedTextExpanded.toString());
        return this;
    }

    public String[] getTexts() {
        return texts;
    }

    /**
     * Stored without normalization; more than one element makes notifyAutomaticType pick the inbox
     * list layout.
     */
    public NotificationInfo setTexts(String[] texts) {
        this.texts = texts;
        return this;
    }

    /**
     * Maps 0 (never set) to the launcher drawable.
     */
    public int getIconResource() {
        return iconResource == 0 ? R.drawable.ic_launcher : iconResource;
    }

    public NotificationInfo setIconResource(int iconResource) {
        this.iconResource = iconResource;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public NotificationInfo setTitle(String title) {
        this.title = title;
        return this;
    }


    /**
     * Runs on the calling thread and still posts: false here means post, while passing true to
     * notifyAutomaticType only builds.
     */
    public Notification notifyAutomaticTypeSync() {
        return notifyAutomaticType(false);
    }


    public void notifyAutomaticType() {
        // Runs on a background thread and discards the built notification; image downloads in the
        // builder then stay off the caller's thread.
        UtilRx.doOnBackgroundThread(() -> notifyAutomaticType(false));
    }

    public void notifyAutomaticType(Action<Notification> runAfter) {
        // runAfter also runs on the background thread and may receive null, for example when no
        // big-picture bitmap source exists.
        UtilRx.doOnBackgroundThread(() -> runAfter.run(notifyAutomaticType(false)));
    }

    /**
     * Same test as the first branch of notifyAutomaticType, but without the API 21 check.
     */
    public boolean willUseMediaStyle() {
        return hasAction4() || hasAction5() || getForceMediaNotification();
    }

    /**
     * Branch order decides the layout. Media buttons come first (action 4 or 5 on API 21 and up,
     * or forced), then any picture, then more than one text line, then a long, multi-line or
     * expanded single text, then basic. For example, a 40-character text plus a picture URL gives
     * big picture, and three short lines give a list. With sync true the notification is built but
     * not posted.
     */
    public Notification notifyAutomaticType(boolean sync) {
        Notification notification;
        if ((Api.isMin(Build.VERSION_CODES.LOLLIPOP) && (hasAction4() || hasAction5())) || getForceMediaNotification())
            notification = notifyMediaButtons(sync);
        else if (getPictureUrl() != null || getPictureBitmap() != null)
            notification = notifyBigPicture(sync);
        else if (texts != null && texts.length > 1)
            notification = notifyList(sync);
        else if (texts != null && (getText().length() > 30 || getText().contains("\n") || getTextExpanded() != null || getTitleExpanded() != null))
            notification = notifyBigText(sync);
        else
            notification = notifyBasic(sync);
        // Runs whether or not the notification was posted. Negative priorities vibrate once here
        // through Vibrator (repeat index -1), because getNotificationBuilderAction adds the
        // pattern to the builder only for priority 0 and above.
        if (notification != null && this.priority < 0) {
            if (vibrationPattern != null && vibrationPattern.length > 0)
                ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(vibrationPattern, -1);
        }
        return notification;
    }

    /**
     * True for an Intent, a pending intent, or a button list with at least four entries; the four
     * checks below follow the same rule for their own numbers.
     */
    private boolean hasAction4() {
        return getAction4() != null || getAction4Pending() != null || isThereButtonNumber(4);
    }

    private boolean hasAction1() {
        return getAction1() != null || getAction1Pending() != null || isThereButtonNumber(1);
    }

    private boolean hasAction2() {
        return getAction2() != null || getAction2Pending() != null || isThereButtonNumber(2);
    }

    private boolean hasAction3() {
        return getAction3() != null || getAction3Pending() != null || isThereButtonNumber(3);
    }

    private boolean hasAction5() {
        return getAction5() != null || getAction5Pending() != null || isThereButtonNumber(5);
    }

    private Notification notify(int id, Notification notification) {
        return notify(id, notification, false);
    }

    /**
     * Remote views are applied in every case. Only when sync is false does it post the
     * notification, using tag plus id when a tag is set, schedule timeout dismissal, and call each
     * extender's onNotify. The built notification is returned either way.
     */
    private Notification notify(int id, Notification notification, boolean sync) {
        setRemoteViewsIfNeeded(notification);
        if (!sync) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String tag = getTag();
            if (tag == null)
                notificationManager.notify(id, notification);
            else
                notificationManager.notify(tag, id, notification);

            // From API 26 the builder's setTimeoutAfter handles this. Below it, a
            // JobDimissNotification is queued, which needs a non-empty string id; id-less
            // notifications get no timeout there.
            Long timeout = getTimeout();
            if (Api.isBelow(Build.VERSION_CODES.O)) {
                String notificationId = getId();
                if (timeout != null && Util.isNotEmpty(notificationId)) {
                    App.getJobManager().addJobInBackground(new JobDimissNotification(timeout, notificationId));
                }
            }
            doForExtenders((notificationInfoExtender, argsNotificationInfoExtender) -> notificationInfoExtender.onNotify(argsNotificationInfoExtender));
        }
        return notification;
    }

    /**
     * Applied to an already built Notification by assigning its view fields directly.
     */
    private void setRemoteViewsIfNeeded(Notification notification) {
        RemoteViews collapsedView = getCollapsedView();
        RemoteViews expandedView = getExpandedView();

        if (collapsedView != null)
            notification.contentView = collapsedView;
        if (expandedView != null) {
            if (Api.isMin(Build.VERSION_CODES.JELLY_BEAN))
                notification.bigContentView = expandedView;
        }
    }

    private void notify(Notification notification) {
        notify(notification, false);
    }

    /**
     * Uses the string id's hash when one is set, else a new in-memory counter value, so id-less
     * notifications each appear as a new entry.
     */
    private Notification notify(Notification notification, boolean sync) {
        return notify(getNewOrGivenId(), notification, sync);
    }

    /**
     * Calls the action once per stored argument object, in list order, with the extender that
     * object produces for this notification.
     */
    private void doForExtenders(Action2<NotificationInfoExtender, ArgsNotificationInfoExtender> action) {
        for (ArgsNotificationInfoExtender argsNotificationInfoExtend : getExtenderArgs()) {
            action.run(argsNotificationInfoExtend.getExtender(this), argsNotificationInfoExtend);
        }
    }

    /**
     * Copies nearly every field onto a new builder, in an order that matters where two settings
     * touch the same property. The bitmap argument becomes both the large icon and the wearable
     * background.
     */
    protected Notification.Builder getNotificationBuilderAction(Bitmap bitmap) {
        int iconId = me.getStatusBarIcon().getResId();
        String text = me.getText();
        String tickerText = null;
        if (me.getTicker() != null) {
            tickerText = me.getTicker();
        } else {
            tickerText = text;
        }

        Notification.Builder builder = new Notification.Builder(context);

        // Extenders run before the other setters, so builder values below overwrite theirs for the
        // same property. A style they set is remembered through setStyleByExtender.
        doForExtenders((notificationInfoExtender, argsNotificationInfoExtender) -> {
            if (notificationInfoExtender.apply(builder, argsNotificationInfoExtender).getSetStyle())
                setStyleByExtender = true;
        });

        // The text goes through HTML detection and then font application; a formatted text set
        // through setFormattedText replaces this result in setContentText.
        CharSequence htmlDetectText = html(text);
        String fontFile = getFontFile();
        CharSequence fontSetText = Util.setFontNoExceptions(htmlDetectText, fontFile);

        if (me.getTitle() != null)
            builder.setContentTitle(Util.setFontNoExceptions(html(me.getTitle()), fontFile));
        if (tickerText != null)
            builder.setTicker(html(tickerText));
        if (iconId == 0) {
            iconId = R.drawable.ic_launcher;
        }

        final CharSequence formattedText = getFormattedText();
        if (formattedText != null) {
            builder.setContentText(formattedText);
        } else {
            builder.setContentText(fontSetText);
        }

        // With dismissOnTouch false, tapping opens the content intent but leaves the notification
        // shown.
        builder.setSmallIcon(iconId).setAutoCancel(dismissOnTouch);

        // An explicit bitmap wins, then the icon source, either loaded as an image or drawn as
        // text. If none is available, the resource icon set just above remains.
        if (canUseIconsInStatusBar()) {
            Bitmap statusBarIconIcon = getStatusBarIconBitmap();
            if (statusBarIconIcon == null) {
                String statusBarIconSource = getStatusBarIconSource();
                if (statusBarIconSource != null) {
                    if (isSourceIcon(statusBarIconSource))
                        statusBarIconIcon = ImageManager.getImage(context, statusBarIconSource);
                    else
                        statusBarIconIcon = getTextIconBitmap(statusBarIconSource);
                }
            }

            if (statusBarIconIcon != null) {
                builder.setSmallIcon(Icon.createWithBitmap(statusBarIconIcon));
            }

        }

        // setPriority exists from API 16.
        if (Api.isMin(Build.VERSION_CODES.JELLY_BEAN))
            builder.setPriority(priority);

        // isNotNull treats "" as absent for the next fields.
        if (isNotNull(contentInfo))
            builder.setContentInfo(contentInfo);
        if (isNotNull(subText))
            builder.setSubText(html(subText));
        // A number that fails to parse falls back to 0.
        if (isNotNull(number))
            builder.setNumber(Util.parseInt(number, 0));
        // Either a progress value or the indeterminate flag shows the bar. Maximum falls back to
        // 100 and value to 0, so progress "40" with no maximum shows 40 out of 100.
        if (isNotNull(progress) || indeterminateProgress) {
            builder.setProgress(Util.parseInt(maxProgress, 100), Util.parseInt(progress, 0), indeterminateProgress);
        }

        // An http(s) sound is downloaded to a local file named "notificationsound" plus the id, so
        // each id keeps its own file and id-less notifications share one. The field is replaced by
        // the local path, so later builds reuse it. A failed download is logged, and the remote
        // Uri is kept and passed to setSound.
        if (Util.isNotEmpty(sound)) {
            String soundString = sound.toString();
            boolean isUrl = soundString.startsWith("http");
            if (isUrl) {
                String id = getId();
                String fileName = Util.isNotEmpty(id) ? "notificationsound" + id : "notificationsound";
                try {
                    File soundFile = UtilFile.getLocalFileFromUrl(soundString, fileName);
                    if (soundFile != null)
                        sound = Uri.parse(soundFile.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                    ActivityLogTabs.insertLog(App.getContext(), "Couldn't download sound file: " + e.toString(), "Notification");
                }
            }
            builder.setSound(sound);
        }

        if (Api.isMin(Build.VERSION_CODES.HONEYCOMB) && bitmap != null) {
            builder.setLargeIcon(bitmap);
        }

        // No LED color means no lights; on and off times default to 500 ms each through getLedOn
        // and getLedOff.
        Integer ledColor = getLedColorInt();
        if (ledColor != null) {
            builder.setLights(ledColor, getLedOn(), getLedOff());
        }

        if (actionDelete != null || actionDeletePending != null) {

            builder.setDeleteIntent(getActionPendingIntent(actionDelete, getDeleteIntentType(), getActionDeletePending(), getActionDeleteUnlockScreen()));
        }

        // Added before the numbered buttons, so a reply action takes the first action slot.
        if (Api.isMin(Build.VERSION_CODES.LOLLIPOP)) {
            addReplyAction(builder, this, getReplyChoices());
        }


        // With no explicit action, tapping opens the touch URL; with no touch URL either, the
        // content intent is null and tapping does nothing beyond auto-cancel.
        if (action != null || actionPending != null) {
            builder.setContentIntent(getActionPendingIntent(action, getActionIntentType(), getActionPending(), getActionUnlockScreen()));
        } else {
            builder.setContentIntent(getOpenTouchUrlPendingIntent());
        }

        NotificationInfoActions buttons = getNotificationInfoButtons();
        // The numbered actions apply only when the button list is empty. For an Intent action, the
        // candidates passed for the label are a non-empty ACTIONNAME extra, then the ACTIONTITLE
        // extra, then the stored label; a pending-intent action uses the stored label only.
        if (!isThereButtonNumber(1)) {
            if (action1 != null || action1Pending != null) {
                String label = action1 == null ? getAction1Label() :
                        Util.getFirstExisting(null,
                                getNullIfEmpty(action1.getStringExtra(ACTIONNAME)),
                                action1.getStringExtra(ACTIONTITLE),
                                getAction1Label());
                addAction(builder, getAction1Icon().getResId(), label, action1, getAction1IntentType(), getAction1Pending(), getAction1IconSource(), getAction1UnlockScreen());
            }
            if (action2 != null || action2Pending != null) {
                String label = action2 == null ? getAction2Label() :
                        Util.getFirstExisting(null,
                                getNullIfEmpty(action2.getStringExtra(ACTIONNAME)),
                                action2.getStringExtra(ACTIONTITLE),
                                getAction2Label());
                addAction(builder, getAction2Icon().getResId(), label, action2, getAction2IntentType(), getAction2Pending(), getAction2IconSource(), getAction2UnlockScreen());
            }
            if (action3 != null || action3Pending != null) {
                String label = action3 == null ? getAction3Label() :
                        Util.getFirstExisting(null,
                                getNullIfEmpty(action3.getStringExtra(ACTIONNAME)),
                                action3.getStringExtra(ACTIONTITLE),
                                getAction3Label());
                addAction(builder, getAction3Icon().getResId(), label, action3, getAction3IntentType(), getAction3Pending(), getAction3IconSource(), getAction3UnlockScreen());
            }
            if (action4 != null || action4Pending != null) {
                String label = action4 == null ? getAction4Label() :
                        Util.getFirstExisting(null,
                                getNullIfEmpty(action4.getStringExtra(ACTIONNAME)),
                                action4.getStringExtra(ACTIONTITLE),
                                getAction4Label());
                addAction(builder, getAction4Icon().getResId(), label, action4, getAction4IntentType(), getAction4Pending(), getAction4IconSource(), getAction4UnlockScreen());
            }
            if (action5 != null || action5Pending != null) {
                String label = action5 == null ? getAction5Label() :
                        Util.getFirstExisting(null,
                                getNullIfEmpty(action5.getStringExtra(ACTIONNAME)),
                                action5.getStringExtra(ACTIONTITLE),
                                getAction5Label());
                addAction(builder, getAction5Icon().getResId(), label, action5, getAction5IntentType(), getAction5Pending(), getAction5IconSource(), getAction5UnlockScreen());
            }
            // The share button goes after the numbered actions and only appears in this branch,
            // not when a button list is used.
            if (hasShare) {
                addAction(builder, android.R.drawable.ic_menu_share, "Share", getSharePendingIntent(), null);
            }
        } else {
            // Each button keeps its own intent, title and icon source; buttons without an icon use
            // the launcher drawable.
            for (NotificationInfoAction notificationInfoButton : buttons) {
                Integer icon = notificationInfoButton.getIcon();
                addAction(builder, icon == null ? R.drawable.ic_launcher : icon, notificationInfoButton.getTitle(), notificationInfoButton.getIntent(), notificationInfoButton.getIconSource());
            }
        }

        // Ongoing is set only when there is an id, so the notification can later be removed
        // through cancel, which needs one.
        if (persistent && id != null) {
            builder.setOngoing(true);
        }

        // Negative priorities get their vibration directly in notifyAutomaticType instead of
        // through the builder.
        if (priority >= 0) {
            if (vibrationPattern != null && vibrationPattern.length > 0)
                builder.setVibrate(vibrationPattern);
        }

        // Time and chronometer apply only when a time is set; setChronometerCountDown exists from
        // API 24.
        Long when = getWhen();
        if (Api.isMin(Build.VERSION_CODES.JELLY_BEAN) && when != null) {
            builder.setWhen(when).setUsesChronometer(isUsesChronometer());

            if (Api.isMin(Build.VERSION_CODES.JELLY_BEAN_MR1))
                builder.setShowWhen(true);

            if (Api.isMin(Build.VERSION_CODES.N)) {
                builder.setChronometerCountDown(isChronometerCountDown());
            }
        }

        // The summary flag is applied only together with a non-empty group.
        if (Api.isMin(Build.VERSION_CODES.LOLLIPOP)) {
            String group = getGroup();
            if (Util.isNotEmpty(group)) {
                builder.setGroup(group);
                if (isGroupSummary())
                    builder.setGroupSummary(true);
            }
            String category = getCategory();
            if (category != null)
                builder.setCategory(category);

        }

        if (Api.isMin(Build.VERSION_CODES.KITKAT)) {
            Bundle extras = getExtras();
            if (extras != null)
                builder.setExtras(extras);
        }
        // Each display intent has its flags replaced by NEW_TASK and becomes a full-screen
        // wearable page backed by a fresh activity PendingIntent. A wearable content icon makes
        // action 0 the content action.
        if (Api.isMin(Build.VERSION_CODES.KITKAT_WATCH)) {
            Notification.WearableExtender wearableExtender = new Notification.WearableExtender()
                    .setContentIntentAvailableOffline(false)
                    .setHintHideIcon(isHideHintIcon())
                    .setStartScrollBottom(isStartScrollBottom());
            SystemIcon contentIcon = getWearableContentIcon();
            if (contentIcon != null) {
                wearableExtender.setContentAction(0);
                wearableExtender.setContentIcon(contentIcon.getResId());
            }
            if (displayIntents != null) {
                for (Intent displayIntent : displayIntents) {
                    Notification.WearableExtender displayIntentExtender = new Notification.WearableExtender();

                    displayIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent displayPendingIntent = PendingIntent.getActivity(context, getAutoId(), displayIntent, UtilKt.addPendingIntentFlagMutableIfNeeded(0));
                    displayIntentExtender.setCustomSizePreset(Notification.WearableExtender.SIZE_FULL_SCREEN);
                    displayIntentExtender.setDisplayIntent(displayPendingIntent);

                    Notification.Builder builderForDisplayIntent = new Notification.Builder(context);

                    Notification displayNotification = builderForDisplayIntent.extend(displayIntentExtender).build();
                    wearableExtender.addPage(displayNotification);
                }
            }
            if (bitmap != null)
                wearableExtender.setBackground(bitmap);
            builder.extend(wearableExtender);
        }

        if (Api.isMin(Build.VERSION_CODES.LOLLIPOP)) {
            builder.setLocalOnly(isLocalOnly());

            if (getColor() != null) {
                try {
                    builder.setColor(Color.parseColor(getColor()));

                } catch (Exception e) {
                    //ignore
                }
            }

            // Applied after the color string, so a resource color overrides a parsed color when
            // both are set.
            Integer colorResId = getColorResId();
            if (colorResId != null) {
                builder.setColor(context.getColor(colorResId));
            }

            if (getVisibility() != null) {
                builder.setVisibility(getVisibility());
            }

            // The public version is built with sync true, so it is not posted separately; a
            // negative priority on it still triggers the direct vibration in notifyAutomaticType.
            if (getPublicVersion() != null) {
                builder.setPublicVersion(getPublicVersion().notifyAutomaticType(true));
            }
        }

        if (Api.isMin(Build.VERSION_CODES.N)) {
            builder.setShowWhen(true);
        }
        // The channel is created or looked up on each build, but only when the target SDK is 26 or
        // above.
        if (Api.isMin(Build.VERSION_CODES.O)) {
            if (ApiKt.getCurrentTargetApi() >= Build.VERSION_CODES.O) {
                builder.setChannelId(createNotificationChannel().getId());
            }
            Integer badgeType = getBadgeType();
            if (badgeType != null) {
                builder.setBadgeIconType(badgeType);
            }
            Integer groupAlertBehaviour = getGroupAlertBehaviour();
            if (groupAlertBehaviour != null) {
                builder.setGroupAlertBehavior(groupAlertBehaviour);
            }
            Long timeout = getTimeout();
            if (timeout != null) {
                builder.setTimeoutAfter(timeout);
            }
            builder.setColorized(getColorize());
        }

        // Messaging style is applied last, from API 24 on, so it sees every other setting already
        // on the builder.
        if (Api.isMin(Build.VERSION_CODES.N)) {
            new NotificationInfoMessaging(this).apply(builder);
        }

        return builder;
    }

    /**
     * Created on first use so callers can iterate or add without null checks.
     */
    public ArgsNotificationInfoExtenderList getExtenderArgs() {
        if (extenderArgs == null)
            extenderArgs = new ArgsNotificationInfoExtenderList();
        return extenderArgs;
    }

    /**
     * Matches the exact runtime class only; a subclass of clazz is not returned.
     */
    public <T> T getExtenderArgs(Class<T> clazz) {
        for (ArgsNotificationInfoExtender extenderArg : getExtenderArgs()) {
            if (extenderArg.getClass().equals(clazz)) {
                return (T) extenderArg;
            }
        }
        return null;
    }

    public void addExtenderArgs(ArgsNotificationInfoExtender extenderArgs) {
        getExtenderArgs().add(extenderArgs);
    }

    /**
     * An empty or null color string means no LED color.
     */
    private Integer getLedColorInt() {
        String ledColor = getLedColor();
        if (Util.isEmpty(ledColor))
            return null;
        return Util.parseColor(ledColor);
    }

    /**
     * A channel object is constructed every time. It is configured and registered only when
     * getCreateChannelEvenIfExists is true, which is the default, or when no channel with that id
     * exists yet. Otherwise the unconfigured object is returned and only its id is used.
     */
    public NotificationChannel createNotificationChannel() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = getChannelId();
        int importance = getImportance();
        NotificationChannel notificationChannel = new NotificationChannel(channelId, getChannelName(), importance);
        if (getCreateChannelEvenIfExists() || notificationManager.getNotificationChannel(channelId) == null) {
            notificationChannel.setDescription(getChannelDescription());
            Integer color = getLedColorInt();
            boolean hasColor = color != null;
            notificationChannel.enableLights(hasColor);
            if (hasColor)
                notificationChannel.setLightColor(color);
            long[] pattern = getVibrationPattern();
            // Vibration is enabled only for a non-empty pattern; otherwise the channel keeps its
            // default vibration setting.
            if (pattern != null && pattern.length > 0) {
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(getVibrationPattern());
            }
            String group = getChannelGroup();
            if (Util.isNotEmpty(group)) {
                // The group's id is also used as its display name.
                notificationManager.createNotificationChannelGroup(new NotificationChannelGroup(group, group));
                notificationChannel.setGroup(group);
            }

            notificationChannel.setBypassDnd(getBypassDnd());

            Integer visibility = getVisibility();
            if (visibility != null) {
                notificationChannel.setLockscreenVisibility(visibility);
            }

            notificationChannel.setShowBadge(getShowBadge());

            Uri sound = getSound();
            AudioAttributes audioAttributes = getDefaultAudioAttributes();
            notificationChannel.setSound(sound, audioAttributes);

            notificationManager.createNotificationChannel(notificationChannel);
        }
        return notificationChannel;
    }

    /**
     * Once the list has any entry, action1 to action5 are no longer added; hasActionN then counts
     * list entries.
     */
    public NotificationInfoActions addButton(NotificationInfoAction button) {
        NotificationInfoActions buttons = getNotificationInfoButtons();
        buttons.add(button);
        return buttons;

    }

    /**
     * With two buttons, numbers 1 and 2 give true and 3 gives false.
     */
    private boolean isThereButtonNumber(int number) {
        if (notificationInfoButtons == null)
            return false;
        return notificationInfoButtons.size() >= number;
    }

    private NotificationInfoActions getNotificationInfoButtons() {
        if (notificationInfoButtons == null)
            notificationInfoButtons = new NotificationInfoActions();
        return notificationInfoButtons;
    }

    /**
     * Turns the intent, type, pending intent and unlock flag into one PendingIntent before adding.
     */
    private Notification.Builder addAction(Notification.Builder builder, int icon, String label, Intent intent, NotificationInfoActionType type, PendingIntent pendingIntent, String iconResource, boolean unlock) {
        return addAction(builder, icon, label, getActionPendingIntent(intent, type, pendingIntent, unlock), iconResource);
    }

    /**
     * From API 21, a bitmap icon loaded from the source and resized to a 32 dp square is tried
     * first, falling back to the resource id. Unless localOnly is set, the button is also copied
     * to a WearableExtender. countActions goes up once per added button; the reply action does not
     * pass through here.
     */
    private Notification.Builder addAction(Notification.Builder builder, int icon, String label, PendingIntent pendingIntent, String iconResource) {
        if (Api.isMin(Build.VERSION_CODES.LOLLIPOP)) {
            Notification.Action.Builder actionBuilder = null;
            CharSequence actionTitle = html(label);
            if (iconResource != null && canUseIconsInStatusBar()) {
                Integer buttonIconSize = UtilScreen.dpToPixels(context, 32);
                Bitmap resizedBitmap = ImageManager.resize(ImageManager.getImage(context, iconResource), buttonIconSize, buttonIconSize);
                if (resizedBitmap != null)
                    actionBuilder = new Notification.Action.Builder(Icon.createWithBitmap(resizedBitmap), actionTitle, pendingIntent);
            }
            if (actionBuilder == null)
                actionBuilder = new Notification.Action.Builder(icon, actionTitle, pendingIntent);
            builder.addAction(actionBuilder.build());
        } else {
            builder.addAction(icon, html(label), pendingIntent);
        }
        if (!isLocalOnly() && Api.isMin(Build.VERSION_CODES.LOLLIPOP))
            builder.extend(new Notification.WearableExtender().addAction(new Notification.Action(icon, html(label), pendingIntent)));
        countActions++;
        return builder;
    }


    /**
     * Shares the text, followed by a space and the touch URL when one exists, as plain text, with
     * the title as subject.
     */
    private PendingIntent getSharePendingIntent() {
        if (hasShare) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String text = getText();
            shareIntent.putExtra(Intent.EXTRA_TEXT, touchUrl != null ? text + " " + touchUrl : text);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            shareIntent.setType("text/plain");
            int id = getAutoId();
            return PendingIntent.getActivity(context, id, shareIntent, UtilKt.addPendingIntentFlagMutableIfNeeded(0));
        }
        return null;
    }

    /**
     * Hands the cached picture's file name and URL to ServiceDeletePicture; it is used only for
     * URL pictures without an explicit delete action.
     */
    private PendingIntent getDeletePicturePendingIntent() {
        Intent deletePictureIntent = new Intent(context, ServiceDeletePicture.class);
        deletePictureIntent.putExtra(ServiceDeletePicture.DELETE_IMAGE, pictureFileName);
        deletePictureIntent.putExtra(ServiceDeletePicture.DELETE_IMAGE_URL, pictureUrl);
        return PendingIntent.getService(context, getAutoId(), deletePictureIntent, UtilKt.addPendingIntentFlagMutableIfNeeded(0));

    }

    /**
     * Returns null, and so adds no share button, when sharing is off or the cached image has no
     * content Uri.
     */
    private PendingIntent getSharePicturePendingIntent() {
        if (!hasShare)
            return null;
        Uri contentUri = ImageManager.getCacheImageContent(context, pictureUrl, pictureFileName);
        if (contentUri == null)
            return null;

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        shareIntent.putExtra(Intent.EXTRA_TITLE, getTitle());
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getTitle());
        shareIntent.putExtra(Intent.EXTRA_TEXT, getTitle() + ": " + getText());
        return PendingIntent.getActivity(context, getAutoId(), shareIntent, UtilKt.addPendingIntentFlagMutableIfNeeded(0));
    }

    /**
     * A file path is converted to a content Uri and the read-permission flag is added; anything
     * else is parsed as a URI.
     */
    private PendingIntent getOpenTouchUrlPendingIntent() {
        if (touchUrl != null) {
            int id = getAutoId();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setData(UtilFile.isFilePath(touchUrl) ? Util.getContentUriForFile(touchUrl) : Uri.parse(touchUrl));
            return PendingIntent.getActivity(context, id, intent, UtilKt.addPendingIntentFlagMutableIfNeeded(0));
        }
        return null;
    }

    private int getAutoId() {
        return getAutoId(context);
    }

    /**
     * In-memory counter, separate from the persisted one in getAutoId; it starts again at 1 when
     * the process restarts, so the first id-less notification gets 2.
     */
    private static int VARIABLE_AUTO_ID = 1;

    private int getNewOrGivenId() {
        return Util.isEmpty(id) ? ++VARIABLE_AUTO_ID : getIdInt();
    }

    public Integer getIdInt() {
        return getIdInt(id);
    }

    /**
     * Looked up once per object and cached in notificationIconSize.
     */
    private int getNotificationIconSize() {
        if (notificationIconSize == null) {
            int size = Util.getNotificationIconSize(context, 64);
            notificationIconSize = size;
        }
        return notificationIconSize;
    }

    /**
     * Builds without posting, as used for startForeground; remote views are applied here because
     * notify is not involved.
     */
    public Notification getNotification() {
        Notification notification;
        if (Api.isMin(Build.VERSION_CODES.JELLY_BEAN))
            notification = getNotifificationBuilder().build();
        else
            notification = getNotifificationBuilder().getNotification();
        setRemoteViewsIfNeeded(notification);
        return notification;
    }

    /**
     * Large icon precedence: explicit bitmap, then icon URL scaled to the notification icon size,
     * then the resource drawable, else none.
     */
    private Notification.Builder getNotifificationBuilder() {
        Bitmap bitmap;
        String iconUrl = getIconUrl();
        Drawable iconDrawable = getIconDrawable();
        Bitmap largeIconBitmap = getLargeIconBitmap();
        if (largeIconBitmap != null)
            bitmap = largeIconBitmap;
        else if (iconUrl != null) {
            int notificationIconSize = getNotificationIconSize();
            bitmap = ImageManager.getImage(context, iconUrl, notificationIconSize, notificationIconSize);
        } else if (iconDrawable != null)
            bitmap = ImageManager.drawableToBitmap(iconDrawable);
        else
            bitmap = null;

        return getNotificationBuilderAction(bitmap);
    }

    private Notification notifyBasic() {
        return notifyBasic(false);
    }

    /**
     * From API 16 the full builder is used. Below that, only text, title, small icon, ongoing
     * flag, content intent and large icon are set. The intent is the action, else a view intent
     * for the touch URL, else an empty intent, and any type other than Service is started as an
     * activity.
     */
    private Notification notifyBasic(boolean sync) {
        if (Api.isMin(Build.VERSION_CODES.JELLY_BEAN)) {
            Notification notification = getNotifificationBuilder().build();
            return me.notify(notification, sync);
        } else {
            Intent intent = new Intent();
            boolean serviceIntent = getActionIntentType() == NotificationInfoActionType.Service;
            if (action == null) {
                if (touchUrl != null) {
                    try {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(touchUrl));
                    } catch (Exception e) {
                    }
                }
            } else {
                intent = action;
            }
            Notification.Builder builder = new Notification.Builder(context);
            PendingIntent pendingIntent = serviceIntent ?
                    getActionPendingIntent(intent, NotificationInfoActionType.Service, null, false) :
                    getActionPendingIntent(intent, NotificationInfoActionType.Activity, null, false);

            builder.setContentText(getText())
                    .setContentTitle(getTitle())
                    .setSmallIcon(getStatusBarIcon().getResId())
                    .setOngoing(persistent)
                    .setContentIntent(pendingIntent);
            Bitmap icon = ImageManager.getImage(context, getIconUrl(), getNotificationIconSize(), getNotificationIconSize());
            builder.setLargeIcon(icon);

            // Below API 16 an id-less notification takes a value from the persisted counter
            // instead of the in-memory one.
            if (id == null)
                return me.notify(getAutoId(), builder.getNotification(), sync);
            else
                return me.notify(getIdInt(), builder.getNotification(), sync);
        }
    }

    private void notifyBigText() {
        notifyBigText(false);
    }

    /**
     * The expanded text is chosen from the formatted expanded text, then textExpanded, then the
     * main text; the expanded title is set only when present.
     */
    private Notification notifyBigText(boolean sync) {
        if (Api.isMin(Build.VERSION_CODES.JELLY_BEAN)) {
            Notification.Builder builder = getNotifificationBuilder();
            Notification.BigTextStyle style = new Notification.BigTextStyle(builder);
            if (getTitleExpanded() != null)
                style = style.setBigContentTitle(html(getTitleExpanded()));
            final CharSequence formattedTextExpanded = getFormattedTextExpanded();
            if (formattedTextExpanded != null)
                style = style.bigText(formattedTextExpanded);
            else if (getTextExpanded() != null)
                style = style.bigText(html(getTextExpanded()));
            else
                style = style.bigText(html(getText()));

            Notification notification = style.build();
            return me.notify(notification, sync);
        } else {
            return notifyBasic();
        }
    }

    private Notification notifyMediaButtons() {
        return notifyMediaButtons(false);
    }

    /**
     * One session per process, created on first use in getMediaSession and shared by all media
     * notifications.
     */
    private static MediaSession mediaSession;

    private static synchronized MediaSession getMediaSession() {
        if (mediaSession == null)
            mediaSession = new MediaSession(App.getContext(), "AutoNotificationMedia");
        return mediaSession;
    }

    /**
     * Below API 21, and also when an extender already set a style, no MediaStyle is added; the
     * former falls back to notifyBasic.
     */
    private Notification notifyMediaButtons(boolean sync) {
        if (Api.isMin(Build.VERSION_CODES.LOLLIPOP)) {
            Notification.Builder builder = getNotifificationBuilder();
            int[] compactButtons = getActionsToShowInMediaNotification();
            if (!setStyleByExtender) {
                Notification.MediaStyle mediaStyle = new Notification.MediaStyle();
                mediaStyle.setShowActionsInCompactView(compactButtons);
                // One MediaSession is created on first use and reused, and only its token is handed
                // to the style.
                MediaSession session = getMediaSession();
                mediaStyle.setMediaSession(session.getSessionToken());
                builder.setStyle(mediaStyle);
            }
            return me.notify(builder.build(), sync);
        } else {
            return notifyBasic();
        }
    }

    /**
     * Compact-view indices are consecutive from 0 and stop at the first missing action. Actions 1
     * and 3 without 2 give {0}; actions 1 to 3 give {0, 1, 2}. The indices refer to positions in
     * the builder's action list.
     */
    public int[] getActionsToShowInMediaNotification() {
        List<Integer> listResult = new ArrayList<>();
        if (hasAction1()) {
            listResult.add(0);
            if (hasAction2()) {
                listResult.add(1);
                if (hasAction3()) {
                    listResult.add(2);
                }
            }
        }

        int[] result = new int[listResult.size()];
        for (int i = 0; i < listResult.size(); i++) {
            result[i] = listResult.get(i);
        }
        return result;
    }

    private Notification notifyBigPicture() {
        return notifyBigPicture(false);
    }

    /**
     * Uses this object's useHtml flag as the force argument.
     */
    CharSequence html(String text) {
        return html(isUseHtml(), text);
    }

    /**
     * The delete-picture intent is added only when there is no explicit delete Intent and the
     * picture came from a URL. The summary comes from textExpanded, else subText, and the expanded
     * large icon is loaded from iconUrlExpanded.
     */
    private Notification notifyBigPicture(Bitmap bitmap, boolean sync) {
        Notification.Builder builder = getNotifificationBuilder();

        PendingIntent sharePendingIntent = getSharePicturePendingIntent();
        if (actionDelete == null && getPictureBitmap() == null) {
            PendingIntent deletePendingIntent = getDeletePicturePendingIntent();
            builder.setDeleteIntent(deletePendingIntent);
        }


        Notification.BigPictureStyle style = new Notification.BigPictureStyle(builder);
        if (sharePendingIntent != null)
            addAction(builder, android.R.drawable.ic_menu_share, "Share picture", sharePendingIntent, null);
        if (getTextExpanded() != null)
            style = style.setSummaryText(html(getTextExpanded()));
        else if (getSubText() != null)
            style = style.setSummaryText(html(getSubText()));
        if (getTitleExpanded() != null)
            style = style.setBigContentTitle(html(getTitleExpanded()));
        Bitmap smallIcon = ImageManager.getImage(context, getIconUrlExpanded(), getNotificationIconSize(), getNotificationIconSize());
        if (smallIcon != null)
            style = style.bigLargeIcon(smallIcon);
        builder.setStyle(style);
        Notification notification = style.bigPicture(bitmap).build();
        return me.notify(notification, sync);
    }

    /**
     * A picture URL wins over a picture bitmap; the URL image comes through ImageManager's cache
     * unless getSkipBigImageCache is true.
     */
    private Notification notifyBigPicture(boolean sync) {
        if (Api.isMin(Build.VERSION_CODES.JELLY_BEAN)) {
            if (getPictureUrl() != null) {
                Bitmap bitmap = ImageManager.getCacheImageBitmap(context, getPictureUrl(), pictureFileName, getSkipBigImageCache(), null, null);
                return notifyBigPicture(bitmap, sync);
            } else if (getPictureBitmap() != null) {
                return notifyBigPicture(getPictureBitmap(), sync);
            } else {
                return null;
            }
        } else {
            return notifyBasic();
        }
    }

    /**
     * Derived from pictureUrl by FileImage; it names the cached picture file used for sharing and
     * deletion.
     */
    private String getUrlFileName() {
        return FileImage.getUrlFileName(pictureUrl);
    }


    private Notification notifyList() {
        return notifyList(false);
    }

    /**
     * Shows at most seven lines, while the summary counts all of them: ten texts show seven lines
     * and "10 lines". A null bitmap is passed, so this layout has no large icon, and auto-cancel
     * is set whatever dismissOnTouch says.
     */
    private Notification notifyList(boolean sync) {
        if (getTexts() == null || getTexts().length <= 0)
            return null;
        if (Api.isMin(Build.VERSION_CODES.JELLY_BEAN)) {

            Notification.Builder builder = getNotificationBuilderAction(null);
            Notification.InboxStyle style = new Notification.InboxStyle(builder);
            if (getTitleExpanded() != null)
                style = style.setBigContentTitle(html(getTitleExpanded()));
            for (int i = 0; i < 7 && i < me.getTexts().length; i++) {
                String t = me.getTexts()[i];
                style = style.addLine(t);
            }
            style = style.setSummaryText(me.getTexts().length + " lines");
            Notification notification = style.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            return me.notify(getNewOrGivenId(), notification, sync);
        } else {
            return notifyBasic();
        }
    }


    public String getTouchUrl() {
        return touchUrl;
    }

    public NotificationInfo setTouchUrl(String touchUrl) {
        this.touchUrl = touchUrl;
        return this;
    }


    public boolean isHasShare() {
        return hasShare;
    }

    public NotificationInfo setHasShare(boolean hasShare) {
        this.hasShare = hasShare;
        return this;
    }

    public String getLedColor() {
        return ledColor;
    }

    /**
     * Stored as text and parsed only when the notification or channel is built.
     */
    public NotificationInfo setLedColor(String color) {
        this.ledColor = color;

        return this;
    }

    /**
     * -1 means unset: it becomes 500 ms and is stored, so the default is then also written by
     * toJson.
     */
    public int getLedOn() {
        if (ledOn == -1) {
            ledOn = 500;
        }
        return ledOn;
    }

    public NotificationInfo setLedOn(int ledOn) {
        this.ledOn = ledOn;
        return this;
    }

    public int getLedOff() {
        if (ledOff == -1) {
            ledOff = 500;
        }
        return ledOff;
    }

    public NotificationInfo setLedOff(int ledOff) {
        this.ledOff = ledOff;
        return this;
    }

    public Intent getAction1() {
        return action1;
    }

    /**
     * Wraps the GenericAction in a service start intent and sets the type to match; the other
     * GenericAction setters follow the same pattern.
     */
    public NotificationInfo setAction1(GenericAction action) {
        setAction1(ServiceGenericActions.getStartIntent(action));
        setAction1IntentType(NotificationInfoActionType.Service);
        return this;
    }

    public NotificationInfo setAction1(Intent action1) {
        this.action1 = action1;
        return this;
    }

    public Intent getAction2() {
        return action2;
    }

    public NotificationInfo setAction2(GenericAction action) {
        setAction2(ServiceGenericActions.getStartIntent(action));
        setAction2IntentType(NotificationInfoActionType.Service);
        return this;
    }

    public NotificationInfo setAction2(Intent action2) {
        this.action2 = action2;
        return this;
    }

    public Intent getAction3() {
        return action3;
    }

    public NotificationInfo setAction3(Intent action3) {
        this.action3 = action3;
        return this;
    }

    public Intent getAction4() {
        return action4;
    }

    public NotificationInfo setAction4(Intent action4) {
        this.action4 = action4;
        return this;
    }

    public Intent getAction5() {
        return action5;
    }

    public NotificationInfo setAction5(Intent action5) {
        this.action5 = action5;
        return this;
    }


    public Intent getAction() {
        return action;
    }

    public NotificationInfo setAction(Intent action) {
        this.action = action;
        return this;
    }

    /**
     * Builds the intent from the application context and switches the type to Activity so
     * getActionPendingIntent uses getActivity.
     */
    public NotificationInfo setAction(Class<? extends Activity> activity) {
        setAction(new Intent(App.getContext(), activity));
        setActionIntentType(NotificationInfoActionType.Activity);
        return this;
    }

    public NotificationInfo setAction(GenericAction action) {
        setAction(ServiceGenericActions.getStartIntent(action));
        setActionIntentType(NotificationInfoActionType.Service);
        return this;
    }


    public NotificationInfo setActionActivity(GenericAction action) {
        setAction(ActivityGenericActions.getStartIntent(action));
        setActionIntentType(NotificationInfoActionType.Activity);
        return this;
    }

    /**
     * Does nothing without a string id, since that id is what cancelNotification works from.
     */
    public void cancel() {
        String id = getId();
        if (id != null)
            cancelNotification(context, id);
    }

    /**
     * Without a ticker of its own, the main text is used.
     */
    public String getTicker() {
        if (ticker == null || "".equals(ticker)) {
            String text = getText();
            if (text != null) {
                return text;
            }
            return getTitle();
        }
        if (ticker == null || ticker.equals("")) {
            return null;
        }
        return ticker;
    }

    public NotificationInfo setTicker(String ticker) {
        this.ticker = ticker;
        return this;
    }

    public Intent getActionDelete() {
        return actionDelete;
    }

    public NotificationInfo setActionDelete(GenericAction action) {
        setActionDelete(ServiceGenericActions.getStartIntent(action));
        setDeleteIntentType(NotificationInfoActionType.Service);
        return this;
    }

    public NotificationInfo setActionDelete(Intent actionDelete) {
        this.actionDelete = actionDelete;
        return this;
    }

    /**
     * Treats both null and "" as absent.
     */
    private boolean isNotNull(String string) {
        return string != null && !string.equals("");
    }

    public String getPictureFileName() {
        return pictureFileName;
    }

    public NotificationInfo setPictureFileName(String pictureFileName) {
        this.pictureFileName = pictureFileName;
        return this;
    }

    public String getId() {
        return id;
    }

    /**
     * Unlike the constructor, "" is stored as is; getNewOrGivenId still treats it as no id through
     * Util.isEmpty.
     */
    public NotificationInfo setId(String id) {
        this.id = id;
        return this;
    }

    public String getContentInfo() {
        return contentInfo;
    }

    public NotificationInfo setContentInfo(String contentInfo) {
        this.contentInfo = contentInfo;
        return this;
    }

    public String getSubText() {
        return subText;
    }

    public NotificationInfo setSubText(String subText) {
        this.subText = subText;
        return this;
    }

    public String getNumber() {
        return number;
    }

    public NotificationInfo setNumber(String number) {
        this.number = number;
        return this;
    }

    public String getMaxProgress() {
        return maxProgress;
    }

    public NotificationInfo setMaxProgress(String maxProgress) {
        this.maxProgress = maxProgress;
        return this;
    }

    public String getProgress() {
        return progress;
    }

    public NotificationInfo setProgress(String progress) {
        this.progress = progress;
        return this;
    }

    public long[] getVibrationPattern() {
        return vibrationPattern;
    }

    public NotificationInfo setVibrationPattern(long[] vibrationPattern) {
        this.vibrationPattern = vibrationPattern;
        return this;
    }

    /**
     * A pattern that fails to parse leaves the previous pattern unchanged.
     */
    public NotificationInfo setVibrationPattern(String vibrationPatternString) {
        long[] vibrationPattern = parseVibrationPattern(vibrationPatternString);
        if (vibrationPattern != null)
            setVibrationPattern(vibrationPattern);
        return this;
    }

    public int getCountActions() {
        return countActions;
    }

    public NotificationInfo setCountActions(int countActions) {
        this.countActions = countActions;
        return this;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Values outside 0 and above skip the builder's vibration and vibrate directly in
     * notifyAutomaticType.
     */
    public NotificationInfo setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public boolean isPersistent() {
        return persistent;
    }

    public NotificationInfo setPersistent(boolean persistent) {
        this.persistent = persistent;
        return this;
    }

    public boolean isDismissOnTouch() {
        return dismissOnTouch;
    }

    public NotificationInfo setDismissOnTouch(boolean dismissOnTouch) {
        this.dismissOnTouch = dismissOnTouch;
        return this;
    }

    public boolean isIndeterminateProgress() {
        return indeterminateProgress;
    }

    public NotificationInfo setIndeterminateProgress(boolean indeterminateProgress) {
        this.indeterminateProgress = indeterminateProgress;
        return this;
    }

    public Context getContext() {
        return context;
    }

    public NotificationInfo setContext(Context context) {
        this.context = context;
        return this;
    }

    public NotificationInfo getMe() {
        return me;
    }

    /**
     * me is set to this by init, and getNotificationBuilderAction and the layout methods read
     * fields and call notify through it.
     */
    public NotificationInfo setMe(NotificationInfo me) {
        this.me = me;
        return this;
    }

    public Uri getSound() {
        return sound;
    }

    public NotificationInfo setSound(Uri sound) {
        this.sound = sound;
        return this;
    }

    /**
     * A null string leaves the current sound; a parse failure shows a toast instead of
     * propagating.
     */
    public NotificationInfo setSound(String sound) {
        if (sound != null) {
            try {
                setSound(Uri.parse(sound));
            } catch (Exception e) {
                Util.showToastWithIconLong(e);
            }
        }
        return this;
    }

    public NotificationInfo setDefaultSound() {
        return setSound(getDefaultSound());
    }

    /**
     * Creates the launcher icon on first call and stores it, so the same object is returned
     * afterwards.
     */
    public SystemIcon getStatusBarIcon() {
        if (statusBarIcon == null)
            statusBarIcon = new SystemIcon(R.drawable.ic_launcher, "Launcher Icon");
        return statusBarIcon;
    }

    public NotificationInfo setStatusBarIcon(int iconResId) {
        return setStatusBarIcon(new SystemIcon(iconResId));
    }

    public NotificationInfo setStatusBarIcon(SystemIcon statusBarIcon) {
        this.statusBarIcon = statusBarIcon;
        return this;
    }

    public SystemIcon getAction1Icon() {
        return getIconOrDefault(action1Icon);
    }

    public NotificationInfo setAction1Icon(int iconResId) {
        return setAction1Icon(new SystemIcon(iconResId));
    }

    public NotificationInfo setAction1Icon(SystemIcon action1Icon) {
        this.action1Icon = action1Icon;
        return this;
    }

    /**
     * Returns a new default SystemIcon on each call without storing it, unlike getStatusBarIcon.
     */
    private SystemIcon getIconOrDefault(SystemIcon icon) {
        if (icon != null)
            return icon;
        return new SystemIcon(R.drawable.ic_launcher, "default");
    }

    public SystemIcon getAction2Icon() {
        return getIconOrDefault(action2Icon);
    }

    public NotificationInfo setAction2Icon(int iconResId) {
        return setAction2Icon(new SystemIcon(iconResId));
    }

    public NotificationInfo setAction2Icon(SystemIcon action2Icon) {
        this.action2Icon = action2Icon;
        return this;
    }

    public SystemIcon getAction3Icon() {
        return getIconOrDefault(action3Icon);
    }

    public NotificationInfo setAction3Icon(int iconResId) {
        return setAction3Icon(new SystemIcon(iconResId));
    }

    public NotificationInfo setAction3Icon(SystemIcon action3Icon) {
        this.action3Icon = action3Icon;
        return this;
    }

    public SystemIcon getAction4Icon() {
        return getIconOrDefault(action4Icon);
    }

    public NotificationInfo setAction4Icon(int iconResId) {
        return setAction4Icon(new SystemIcon(iconResId));
    }

    public NotificationInfo setAction4Icon(SystemIcon action4Icon) {
        this.action4Icon = action4Icon;
        return this;
    }

    public SystemIcon getAction5Icon() {
        return getIconOrDefault(action5Icon);
    }

    public NotificationInfo setAction5Icon(int iconResId) {
        return setAction5Icon(new SystemIcon(iconResId));
    }

    public NotificationInfo setAction5Icon(SystemIcon action5Icon) {
        this.action5Icon = action5Icon;
        return this;
    }


    public Integer getVisibility() {
        return visibility;
    }

    public void setVisibility(Integer visibility) {
        this.visibility = visibility;
    }

    public NotificationInfo getPublicVersion() {
        return publicVersion;
    }

    public void setPublicVersion(NotificationInfo publicVersion) {
        this.publicVersion = publicVersion;
    }

    /**
     * Transient fields such as intents, pending intents, bitmaps, sound and the public version are
     * not written.
     */
    public String toJson() {
        return getGson().toJson(this);
    }

    public boolean isHideHintIcon() {
        return hideHintIcon;
    }

    public NotificationInfo setHideHintIcon(boolean hideHintIcon) {
        this.hideHintIcon = hideHintIcon;
        return this;
    }

    public boolean isStartScrollBottom() {
        return startScrollBottom;
    }

    public NotificationInfo setStartScrollBottom(boolean startScrollBottom) {
        this.startScrollBottom = startScrollBottom;
        return this;
    }

    public Bitmap getLargeIconBitmap() {
        return largeIconBitmap;
    }

    public NotificationInfo setLargeIconBitmap(Bitmap largeIconBitmap) {
        this.largeIconBitmap = largeIconBitmap;
        return this;
    }

    public Bitmap getPictureBitmap() {
        return pictureBitmap;
    }

    public NotificationInfo setPictureBitmap(Bitmap pictureBitmap) {
        this.pictureBitmap = pictureBitmap;
        return this;
    }

    public ArrayList<Intent> getDisplayIntent() {
        return displayIntents;
    }

    public void setDisplayIntents(ArrayList<Intent> displayIntents) {
        this.displayIntents = displayIntents;
    }

    public SystemIcon getWearableContentIcon() {
        return wearableContentIcon;
    }

    public NotificationInfo setWearableContentIcon(SystemIcon wearableContentIcon) {
        this.wearableContentIcon = wearableContentIcon;
        return this;
    }

    public String getGroup() {
        return group;
    }

    public NotificationInfo setGroup(String group) {
        this.group = group;
        return this;
    }

    public String getTag() {
        return tag;
    }

    public NotificationInfo setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public String getPeople() {
        return people;
    }

    public void setPeople(String people) {
        this.people = people;
    }

    public boolean isGroupSummary() {
        return isGroupSummary;
    }

    public NotificationInfo setGroupSummary(boolean isGroupSummary) {
        this.isGroupSummary = isGroupSummary;
        return this;
    }

    public Boolean getSkipBigImageCache() {
        return skipBigImageCache == null ? false : skipBigImageCache;
    }

    public NotificationInfo setSkipBigImageCache(Boolean skipBigImageCache) {
        this.skipBigImageCache = skipBigImageCache;
        return this;
    }

    public String getCategory() {
        return category;
    }

    public NotificationInfo setCategory(String category) {
        this.category = category;
        return this;
    }

    public Bitmap getStatusBarIconBitmap() {
        return statusBarIconBitmap;
    }

    public NotificationInfo setStatusBarIconBitmap(Bitmap statusBarIconBitmap) {
        this.statusBarIconBitmap = statusBarIconBitmap;
        return this;
    }

    /**
     * Draws the text right away, so a context must already be set.
     */
    public NotificationInfo setStatusBarIconText(String text) {
        return setStatusBarIconBitmap(getTextIconBitmap(text));
    }

    private Bitmap getTextIconBitmap(String text) {
        return ImageManager.getTextIconBitmap(context, text, "16", null, null);
    }

    public String[] getReplyChoices() {
        return replyChoices;
    }

    /**
     * Each resource id is resolved to a string with the current context; a null array leaves the
     * previous choices.
     */
    public void setReplyChoices(Integer... replyChoices) {

        if (replyChoices == null)
            return;
        Collection<String> replyChoicesString = UtilList.select(context, replyChoices, integer -> context.getString(integer));
        setReplyChoices(replyChoicesString);
    }

    public void setReplyChoices(Collection<String> replyChoices) {
        if (replyChoices == null)
            return;
        setReplyChoices(replyChoices.toArray(new String[replyChoices.size()]));
    }

    public void setReplyChoices(String... replyChoices) {
        this.replyChoices = replyChoices;
    }

    public boolean isUsesChronometer() {
        return usesChronometer;
    }

    public NotificationInfo setUsesChronometer(boolean usesChronometer) {
        this.usesChronometer = usesChronometer;
        return this;
    }

    public boolean isChronometerCountDown() {
        return chronometerCountDown;
    }

    public NotificationInfo setChronometerCountDown(boolean chronometerCountDown) {
        this.chronometerCountDown = chronometerCountDown;
        return this;
    }

    public Long getWhen() {
        return when;
    }

    public NotificationInfo setWhen(Long when) {
        this.when = when;
        return this;
    }

    public Long getTimeout() {
        return timeout;
    }

    public NotificationInfo setTimeout(Long timeout) {
        this.timeout = timeout;
        return this;
    }

    public String getChannelGroup() {
        return channelGroup;
    }

    public NotificationInfo setChannelGroup(String channelGroup) {
        this.channelGroup = channelGroup;
        return this;
    }

    /**
     * Any value other than the four listed, including PRIORITY_DEFAULT, gives "Normal".
     */
    public static String getPriorityText(int priority) {
        switch (priority) {
            case Notification.PRIORITY_MIN:
                return "Min";
            case Notification.PRIORITY_LOW:
                return "Low";
            case Notification.PRIORITY_HIGH:
                return "High";
            case Notification.PRIORITY_MAX:
                return "Max";
            default:
                return "Normal";
        }
    }

    /**
     * Null defaults to true, so the channel is reconfigured on every build unless this is set to
     * false.
     */
    public boolean getCreateChannelEvenIfExists() {
        return createChannelEvenIfExists == null ? true : createChannelEvenIfExists;
    }

    public void setCreateChannelEvenIfExists(boolean createChannelEvenIfExists) {
        this.createChannelEvenIfExists = createChannelEvenIfExists;
    }

    /**
     * Request code shared by associateDeviceForChannels and
     * handeAssociationForChannelsActivityResult.
     */
    public static final int REQUEST_CODE_ASSOCIATE = 149;
    /**
     * Also used as the channel name when no name is set.
     */
    public static final String DEFAULT_NOTIFICATION_CHANNEL_ID = "Default Notifications";
    public static final String ASSOCIATE_DEVICE_TITLE = "Associate Device";
    /**
     * Intent extras read as label candidates for numbered action intents.
     */
    public final static String ACTIONNAME = "actionname";
    public final static String ACTIONTITLE = "actiontitle";
    public final static String GETTING_DEVICES = "Getting devices...";
    private ArgsNotificationInfoExtenderList extenderArgs;
    private boolean usesChronometer;
    private boolean chronometerCountDown;
    private Long when;
    private Long timeout;
    private String channelGroup;
    private Boolean createChannelEvenIfExists;

    public static final String PREF_KEY_SHOULDUSESTATUSBARICONCLASS = "SHOULDUSESTATUSBARICONCLASS";

    private Integer visibility;
    private transient NotificationInfo publicVersion;

    /**
     * A string id rather than an int; getIdInt hashes it for NotificationManager.
     */
    private String id;
    private String title;
    private String number;
    /**
     * Primitive, so it defaults to 0, which equals Notification.PRIORITY_DEFAULT.
     */
    private int priority;
    private String ticker;
    private String subText;
    private String maxProgress;
    private String progress;
    private String contentInfo;
    private boolean indeterminateProgress;
    private boolean persistent = false;
    private boolean dismissOnTouch;

    /**
     * Holds at least one element after the long constructor; setText and setTexts store their
     * values without normalizing.
     */
    private String[] texts;

    private transient Drawable iconDrawable;
    private String iconUrl;
    private transient Bitmap largeIconBitmap;
    private String pictureUrl;

    private transient Bitmap pictureBitmap;
    private String pictureFileName;

    private String group;
    private String tag;
    private String people;
    private boolean isGroupSummary;
    private String category;
    private Boolean skipBigImageCache;

    private boolean hideHintIcon;
    private boolean startScrollBottom;

    private String touchUrl;
    private boolean hasShare = false;

    private String[] replyChoices;

    private String ledColor;
    /**
     * -1 marks unset; getLedOn and getLedOff replace it with 500.
     */
    private int ledOn = -1;
    private int ledOff = -1;

    private long[] vibrationPattern;

    private transient Intent action;
    private transient Intent action1;
    private transient Intent action2;
    private transient Intent action3;
    private transient Intent action4;
    private transient Intent action5;
    private transient Intent actionDelete;

    private transient ArrayList<Intent> displayIntents;
    private transient boolean localOnly;

    private transient Context context;
    private transient NotificationInfo me;
    /**
     * Transient, so a sound is lost through toJson and must be set again after fromJson.
     */
    private transient Uri sound;
    /**
     * 0 means unset and reads back as the launcher drawable.
     */
    private int iconResource;
    /**
     * Incremented by addAction on each build, so it accumulates when the same object is built more
     * than once.
     */
    private int countActions;

    private SystemIcon statusBarIcon;
    private SystemIcon action1Icon;
    private SystemIcon action2Icon;
    private SystemIcon action3Icon;
    private SystemIcon action4Icon;
    private SystemIcon action5Icon;
    private SystemIcon wearableContentIcon;
    private CharSequence formattedText;
    private CharSequence formattedTextExpanded;
    private transient Bitmap statusBarIconBitmap;
}
