/*
 * Runs the app's screens and receivers inside Robolectric and prints what a user or the other
 * hosts would see; nothing here asserts. main opens the main activity from a launcher intent.
 * tasker installs a fake target app, drives the configuration screen through its two for-result
 * steps, and then fires the stored bundle through fire. autoapps sends the hub's broadcasts and
 * commands and prints the app's replies. The static helpers are shared: show lays out, prints and
 * draws a window to a PNG, and nextForResult, printSent and fire drain Robolectric's recorded
 * intents, so each runs after the main looper is idled.
 */
package com.fenvolia.autoshortcut;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolia.autoapps.ActivityLaunchApp;
import com.fenvolia.autoapps.BroadcastReceiverAutoApps;
import com.fenvolia.autoapps.BroadcastReceiverAutoAppsActionCheckLicenseResponse;
import com.fenvolia.autoapps.BroadcastReceiverAutoAppsActionEnableDisableApp;
import com.fenvolia.autoapps.communiationservice.Communication;
import com.fenvolia.autoapps.communiationservice.ServiceCommunicate;
import com.fenvolia.common.activity.ActivitySendAutoAppsCommand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start here, with Robolectric as its Android host (not a test): `mvn test -Dtest=AppRunner#main`.
 * Android creates App, the launcher intent opens ActivityMain, and the texts on screen (the activity's and any
 * dialog's) are printed and the screen is saved as target/screen-main.png.
 * The other hosts' parts, one mode each: {@link #tasker()} plays Tasker, {@link #autoapps()} the AutoApps hub.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRunner {

    /**
     * show writes its PNG under target in the working directory, and FileOutputStream throws if
     * that directory does not exist.
     */
    @Test
    public void main() throws Exception {
        // The main action, the launcher category and the explicit class give the activity the same
        // starting intent it would get from a tap on its icon.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.fenvolia.autoshortcut", ActivityMain.class.getName());
        // setup() runs create, start, postCreate, resume and visible, so the window and its views
        // exist before show measures them.
        Activity activity = Robolectric.buildActivity(ActivityMain.class, launcher).setup().get();
        // Runs work posted to the main thread, such as a dialog shown from a handler, so show
        // reads the screen as it settles.
        ShadowLooper.idleMainLooper();
        show("main", activity);
    }

    /**
     * These action and extra names must match the plug-in host's exactly: EDIT_SETTING opens the
     * configuration, FIRE_SETTING runs the action, and the bundle and blurb travel under the two
     * extras.
     */
    static final String EDIT_SETTING = "com.twofortyfouram.locale.intent.action.EDIT_SETTING";
    static final String FIRE_SETTING = "com.twofortyfouram.locale.intent.action.FIRE_SETTING";
    static final String EXTRA_BUNDLE = "com.twofortyfouram.locale.intent.extra.BUNDLE";
    static final String EXTRA_BLURB = "com.twofortyfouram.locale.intent.extra.BLURB";

    /**
     * Tasker's part (`mvn test -Dtest=AppRunner#tasker`): configures the action as a user would (the shortcut
     * picker answered as Android would), prints the bundle and blurb, reopens the screen with them; then fires
     * the action with that bundle, with a shortcut of an app that isn't installed and with no shortcut, printing
     * each result code, message, started activity and notification.
     */
    @Test
    public void tasker() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A fake package with one activity that answers ACTION_MAIN is installed, so the picked
        // shortcut resolves; without the intent filter, the checkActivities(true) call further
        // down would make starting it fail.
        ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.NewNoteActivity");
        PackageInfo notesApp = new PackageInfo();
        notesApp.packageName = notes.getPackageName();
        notesApp.applicationInfo = new ApplicationInfo();
        notesApp.applicationInfo.packageName = notes.getPackageName();
        // nonLocalizedLabel gives the package manager a label without any resources to look up.
        notesApp.applicationInfo.nonLocalizedLabel = "Notes";
        shadowOf(app.getPackageManager()).installPackage(notesApp);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(notes);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(notes, new IntentFilter(Intent.ACTION_MAIN));
        // Notifications posted while firing are only recorded and printed once this permission is
        // granted.
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);

        // The intent has no stored bundle, as for a new action, so the screen starts the activity
        // picker on its own; nextForResult finds that request below.
        ActivityAutoShortcut config = Robolectric.buildActivity(ActivityAutoShortcut.class,
                new Intent(EDIT_SETTING).setClass(app, ActivityAutoShortcut.class)).setup().get();
        ShadowLooper.idleMainLooper();
        ShadowActivity shadow = shadowOf(config);
        // If the picker was not started, nextForResult returns null and picker.intent throws a
        // NullPointerException on the next line.
        ShadowActivity.IntentForResult picker = nextForResult(shadow, Intent.ACTION_PICK_ACTIVITY);
        System.out.println("Tasker opened the configuration; it asks Android: " + picker.intent);
        // receiveResult matches the reply to the request by the same intent; the chosen component
        // is a shortcut creator named through an ACTION_CREATE_SHORTCUT intent.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent(Intent.ACTION_CREATE_SHORTCUT).setComponent(new ComponentName("com.example.notes", "com.example.notes.CreateShortcut")));
        ShadowLooper.idleMainLooper();
        // After the picker's answer, the screen starts the chosen creator for result, and that is
        // the second request found here.
        ShadowActivity.IntentForResult creator = nextForResult(shadow, Intent.ACTION_CREATE_SHORTCUT);
        System.out.println("The user chose a shortcut creator: " + creator.intent.getComponent().flattenToShortString());
        // The creator's reply carries the launch intent and its name under the standard shortcut
        // extras. The note extra has to travel with the stored shortcut and come back when it is
        // fired.
        Intent shortcut = new Intent(Intent.ACTION_MAIN).setComponent(notes).putExtra("note", "shopping");
        shadow.receiveResult(creator.intent, Activity.RESULT_OK, new Intent()
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut).putExtra(Intent.EXTRA_SHORTCUT_NAME, "New note"));
        ShadowLooper.idleMainLooper();
        show("tasker-config", config);
        // Tapping the accept menu item makes the screen set its result intent, which holds the
        // bundle and the blurb.
        shadow.clickMenuItem(com.fenvolia.autoshortcutbase.R.id.config_accept);
        ShadowLooper.idleMainLooper();
        Intent result = shadow.getResultIntent();
        Bundle bundle = result.getBundleExtra(EXTRA_BUNDLE);
        System.out.println("Result code: " + shadow.getResultCode());
        System.out.println("Bundle: " + bundle);
        System.out.println("Blurb: " + result.getStringExtra(EXTRA_BLURB));

        // The screen is reopened with the stored bundle and blurb, as the host does when an
        // existing action is edited.
        ActivityAutoShortcut reopened = Robolectric.buildActivity(ActivityAutoShortcut.class, new Intent(EDIT_SETTING)
                .setClass(app, ActivityAutoShortcut.class).putExtra(EXTRA_BUNDLE, bundle)
                .putExtra(EXTRA_BLURB, result.getStringExtra(EXTRA_BLURB))).setup().get();
        ShadowLooper.idleMainLooper();
        // nextForResult consumes the reopened activity's queue of for-result starts, so this
        // prints whether the picker opened again despite the stored shortcut.
        System.out.println("Picker opened again: " + (nextForResult(shadowOf(reopened), Intent.ACTION_PICK_ACTIVITY) != null));
        show("tasker-reopened", reopened);

        // As on a device: starting an activity that no installed app declares fails.
        shadowOf(app).checkActivities(true);
        while (shadowOf(app).getNextStartedActivity() != null) ;
        // The loop above drains the activities started during configuration, so each fire prints
        // only its own starts.
        System.out.println("== Tasker fires the action with that bundle ==");
        fire(app, bundle);
        // A copy is used so the original bundle stays intact. Only the shortcut entry is replaced,
        // keyed by the app's own string resource, with an intent for a package that was never
        // installed.
        Bundle gone = new Bundle(bundle);
        gone.putString(app.getString(com.fenvolia.autoshortcutbase.R.string.config_ShortcutIntentString),
                new Intent(Intent.ACTION_MAIN).setClassName("com.example.gone", "com.example.gone.MainActivity").toUri(0));
        System.out.println("== ... with a shortcut of an app that isn't installed ==");
        fire(app, gone);
        System.out.println("== ... with a bundle that holds no shortcut ==");
        // An empty bundle has no shortcut key at all, unlike a bundle whose shortcut was simply
        // never picked.
        fire(app, new Bundle());
    }

    /**
     * The AutoApps hub's part (`mvn test -Dtest=AppRunner#autoapps`). The hub is the licence authority and this
     * example never answers 'licensed'.
     */
    @Test
    public void autoapps() {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("== The hub asks for compatibility ==");
        // This is the hub's first inbound broadcast; printSent below shows what the app sends back
        // in reply.
        app.sendBroadcast(new Intent(BroadcastReceiverAutoApps.ACTION_QUERY_COMPATIBILITY));
        ShadowLooper.idleMainLooper();
        // printSent skips the hub's own query and licence broadcasts, which Robolectric also
        // records, so only the app's replies are printed.
        printSent(app);
        System.out.println("== The hub answers the licence request: not licensed ==");
        // A false licence answer is sent here; IsLite is read right after to show how the app
        // takes it.
        app.sendBroadcast(new Intent(BroadcastReceiverAutoApps.ACTION_CHECK_AUTOAPPS_LICENSE_RESPONSE)
                .putExtra(BroadcastReceiverAutoAppsActionCheckLicenseResponse.EXTRA_IS_LICENSED, false));
        ShadowLooper.idleMainLooper();
        System.out.println("Lite: " + new IsLite().isLite(app));
        printSent(app);
        ComponentName launcher = new ComponentName(app, ActivityLaunchApp.class);
        // The entry is turned off first and then on, so the final state is enabled. Any state
        // other than the two explicit ones is printed with its number as default.
        for (boolean enable : new boolean[]{false, true}) {
            System.out.println("== The hub sets the launcher entry " + (enable ? "on" : "off") + " ==");
            app.sendBroadcast(new Intent("com.fenvolia.autoapps.ACTION_ENABLE_DISABLE_APP")
                    .putExtra(BroadcastReceiverAutoAppsActionEnableDisableApp.EXTRA_ENABLE_DISABLE, enable));
            ShadowLooper.idleMainLooper();
            int state = app.getPackageManager().getComponentEnabledSetting(launcher);
            System.out.println(launcher.getShortClassName() + ": " + (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ? "disabled"
                    : state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED ? "enabled" : "default (" + state + ")"));
        }
        // The enable and disable passes never call printSent, so their broadcasts are cleared
        // here; otherwise the command loop would print them again.
        shadowOf(app).clearBroadcastIntents();
        System.out.println("== A command sent through ActivitySendAutoAppsCommand, before and after the user allows it ==");
        // There are two passes: the first runs without the permission granted at the end of the
        // loop, and the second runs with it. cancelAll keeps each pass's printed notifications to
        // its own.
        for (int i = 0; i < 2; i++) {
            // getSendCommandIntent builds the activity's starting intent from the command text;
            // the activity is set up and left as is.
            Robolectric.buildActivity(ActivitySendAutoAppsCommand.class, ActivitySendAutoAppsCommand.getSendCommandIntent("hello=:=world")).setup();
            ShadowLooper.idleMainLooper();
            printSent(app);
            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            for (Notification notification : shadowOf(manager).getAllNotifications())
                System.out.println("Notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + ": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            manager.cancelAll();
            shadowOf(app).grantPermissions("net.dinglisch.android.tasker.PERMISSION_SEND_COMMAND");
        }
        System.out.println("== A communication through ServiceCommunicate ==");
        // Started services are printed rather than run, so Greeting.execute is not called here.
        ServiceCommunicate.communicate(new Greeting(), "AutoAppsHub");
        // The loop consumes Robolectric's queue of started services, printing each component and
        // its extras.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; )
            System.out.println("Service started: " + service.getComponent().flattenToShortString() + " " + extras(service));
    }

    /** A communication as the hub's side would receive it. */
    public static class Greeting extends Communication {
        /**
         * The initializer calls RuntimeEnvironment.getApplication(), so a Greeting can only be
         * constructed while a Robolectric environment is running.
         */
        public String text = "hello from " + RuntimeEnvironment.getApplication().getPackageName();

        @Override
        public void execute() {
            System.out.println("Greeting: " + text);
        }
    }

    /**
     * Prints the recorded broadcasts except the hub's inbound actions, then clears the record, so
     * each call shows only what was sent since the last one.
     */
    static void printSent(Application app) {
        for (Intent sent : shadowOf(app).getBroadcastIntents())
            if (!sent.getAction().startsWith("com.fenvolia.autoapps.ACTION_QUERY")
                    && !sent.getAction().equals(BroadcastReceiverAutoApps.ACTION_CHECK_AUTOAPPS_LICENSE_RESPONSE))
                System.out.println("Broadcast sent: " + sent.getAction() + " " + extras(sent));
        shadowOf(app).clearBroadcastIntents();
    }

    /**
     * Formats extras in keySet order as "{ key=value ... }"; an intent with a single extra a=1
     * gives "{ a=1 }", and one with no extras bundle gives "{}".
     */
    static String extras(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) return "{}";
        StringBuilder text = new StringBuilder("{");
        for (String key : extras.keySet()) text.append(" ").append(key).append("=").append(extras.get(key));
        return text.append(" }").toString();
    }

    static void fire(Application app, Bundle bundle) {
        Intent fire = new Intent(FIRE_SETTING).setClassName(app, BroadcastReceiverRunShortcut.class.getName())
                .putExtra(EXTRA_BUNDLE, bundle);
        // The anonymous receiver is the ordered broadcast's final receiver. It runs after
        // BroadcastReceiverRunShortcut and sees the code and extras that receiver set. The initial
        // code is RESULT_CANCELED, so a receiver that sets nothing shows 0.
        app.sendOrderedBroadcast(fire, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // With false, getResultExtras returns null instead of creating an empty bundle, so
                // the variables lookup checks for null first.
                Bundle extras = getResultExtras(false);
                Bundle variables = extras == null ? null : extras.getBundle("net.dinglisch.android.tasker.extras.VARIABLES");
                System.out.println("Result code: " + getResultCode() + " (-1 ok, 2 failed)"
                        + (variables == null ? "" : ", %errmsg: " + variables.getString("%errmsg")));
            }
        }, null, Activity.RESULT_CANCELED, null, null);
        // The ordered broadcast is only delivered when the main looper runs, so the starts and
        // notifications read below exist only after this call.
        ShadowLooper.idleMainLooper();
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; )
            System.out.println("Activity started: " + started + " new task: " + ((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications())
            System.out.println("Notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + ": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        // Cancelling here keeps the next fire's printout from repeating these notifications.
        manager.cancelAll();
    }

    /**
     * Consumes the for-result starts up to and including the first one with the given action.
     * Skipped starts are lost, and the method returns null when none matches; for example, with
     * the queue [A, PICK] and the action PICK, it returns the second entry and leaves the queue
     * empty.
     */
    static ShadowActivity.IntentForResult nextForResult(ShadowActivity shadow, String action) {
        for (ShadowActivity.IntentForResult started; (started = shadow.getNextStartedActivityForResult()) != null; )
            if (action.equals(started.intent.getAction())) return started;
        return null;
    }

    /** Prints the texts of the activity and of the dialog on top, and saves both as target/screen-NAME.png. */
    static void show(String name, Activity activity) throws Exception {
        // The decor view holds the whole window, including the title bar, so its texts include the
        // title as drawn.
        View screen = activity.getWindow().getDecorView();
        // 720 by 1280 pixels is the configured 360dp by 640dp screen at xhdpi's factor of 2.
        layout(screen, 720, 1280);
        System.out.println("== " + name + ": " + activity.getClass().getSimpleName() + " ==");
        System.out.println("Title: " + activity.getTitle());
        texts(screen).forEach(text -> System.out.println("  " + text));
        // The latest dialog may already be dismissed, which is why isShowing is checked before it
        // is printed or drawn.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View dialogView = null;
        if (dialog != null && dialog.isShowing()) {
            dialogView = dialog.getWindow().getDecorView();
            // At 640 pixels wide, the dialog leaves 40 pixels on each side of the 720-pixel
            // screen, which matches the translate of 40 below.
            layout(dialogView, 640, 1280);
            System.out.println("Dialog:");
            texts(dialogView).forEach(text -> System.out.println("  " + text));
        }
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        screen.draw(canvas);
        if (dialogView != null) {
            // A translucent dark layer is drawn over the finished activity before the dialog, so
            // the dialog stands out the way it does on screen.
            canvas.drawColor(0x99000000);
            // This centres the dialog vertically; a measured height of 400 gives a top offset of
            // (1280 - 400) / 2 = 440.
            canvas.translate(40, (1280 - dialogView.getMeasuredHeight()) / 2f);
            dialogView.draw(canvas);
        }
        // The path is relative to the working directory and is overwritten on every run with the
        // same name.
        File png = new File("target/screen-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: " + png.getAbsolutePath());
    }

    /**
     * The width is exact and the height is at most the given value, so the view takes its natural
     * height up to the limit; show relies on that measured height to centre a dialog.
     */
    static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /**
     * Collects texts depth-first in child order. An invisible or gone view skips its whole
     * subtree, empty TextViews are left out, and TextView subclasses such as buttons are included.
     */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }
}
