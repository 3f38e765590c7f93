/*
 * Gives other code a live Activity instance on demand. getActivity launches ActivityBlank in a new
 * task and blocks on a GetActivityTask. When onCreate stores itself in the static activity field
 * and reports GOTTENACTIVITY, the task's subscriber returns that instance. Theme and lock-screen
 * behaviour travel as intent extras read in onCreate. Callers can then start activities for
 * results through it, with results sent to a callback on a new thread, and finishAndWait closes it
 * and waits for the destroyed report.
 */
package com.fenvolia.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.fenvolia.common.AsyncActionTaskFuture;
import com.fenvolia.common.CallbackCallable;
import com.fenvolia.common.CallbackCallableArgs;
import com.fenvolia.common.CallbackTask;
import com.fenvolia.common.R;
import com.fenvolia.common.Util;
import com.fenvolia.common.action.Action;
import com.fenvolia.common.action.Action3;
import com.fenvolia.log.ActivityLogTabs;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

public class ActivityBlank extends Activity {

    /**
     * Reported by onCreate only after the static activity field is set, because the subscriber
     * reads that field when the report arrives.
     */
    public final static String GOTTENACTIVITY = "gottenactivity";
    /**
     * Reported from onDestroy; finishAndWait waits for it.
     */
    public static final String ACTION_ACTIVITY_DESTROYED = "com.fenvolia.activity.ACTION_ACTIVITY_DESTROYED";
    /**
     * Result callback for activities started from here; each new assignment replaces the previous
     * one.
     */
    public Action3<Integer, Integer, Intent> onActivityResult;
    /**
     * The most recently created instance, cleared in onDestroy; this is what the waiting getter
     * hands back.
     */
    public static ActivityBlank activity;

    /**
     * Does the blocking lookup on a new thread; the callback runs on that thread and receives null
     * on timeout or failure.
     */
    public static void getActivity(final Context context, final Integer theme, final Action<Activity> callback) {
        new Thread() {
            @Override
            public void run() {
                ActivityBlank activity = getActivity(context, theme);
                callback.run(activity);
            }
        }.start();
    }

    /**
     * A null finishOnResult leaves the extra unset, so onCreate applies its lock-screen and
     * screen-on flags.
     */
    public static ActivityBlank getActivityTranslucent(Context context) {
        return getActivity(context, R.style.AutoTranslucentTheme);
    }

    public static ActivityBlank getActivityDialog(Context context) {
        return getActivity(context, R.style.AutoDialogTheme);
    }

    public static ActivityBlank getActivity(Context context, Integer theme) {
        return getActivity(context, null, theme);
    }

    public static ActivityBlank getActivity(Context context, Boolean finishOnResult, Integer theme) {
        return getActivity(context, finishOnResult, theme, null);
    }

    /**
     * Blocks the caller until onCreate reports GOTTENACTIVITY or the task gives up. Returns null
     * on timeout or execution failure. The theme travels in the launch intent and is applied in onCreate.
     */
    public static ActivityBlank getActivity(Context context, Boolean finishOnResult, Integer theme, Integer flags) {
        GetActivityTask.GetActivityArguments arguments = new GetActivityTask.GetActivityArguments(context, finishOnResult, flags);
        // Theme has no constructor parameter, so it is set on the field before the task is built.
        arguments.theme = theme;
        GetActivityTask task = new GetActivityTask(new GetActivityTask.ActivityGetter(arguments));
        try {
            ActivityBlank activity = task.getWithExceptions();
            return activity;
        } catch (ExecutionException e) {
            e.printStackTrace();
            // Execution failures are also written to the app log; timeouts only print a stack
            // trace.
            ActivityLogTabs.insertLog(context, e.toString());
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static class GetActivityTask extends CallbackTask<GetActivityTask.GetActivityArguments, Void, ActivityBlank, GetActivityTask.ActivityGetter> {

        public GetActivityTask(ActivityGetter callable) {
            super(callable);
        }

        /**
         * Launch settings for one lookup; a null field means that setting is not put on the
         * intent.
         */
        static public class GetActivityArguments extends CallbackCallableArgs {
            public Context context;
            private Boolean finishOnResult;
            private Integer flags;
            private Integer theme;

            public GetActivityArguments(Context context, Boolean finishOnResult) {
                this.context = context;
                this.finishOnResult = finishOnResult;
            }

            public GetActivityArguments(Context context, Boolean finishOnResult, Integer flags) {
                this(context, finishOnResult);
                this.flags = flags;
            }
        }

        public static class ActivityGetter extends CallbackCallable<GetActivityArguments, Void, ActivityBlank> {

            public ActivityGetter(GetActivityArguments callbackCallableArgs) {
                super(callbackCallableArgs);
            }

            @Override
            protected boolean doOnStart(GetActivityArguments getActivityArguments) {
                // Subscribes before starting the activity, so a fast onCreate cannot report before
                // anyone is listening.
                Util.subscribeToAction(getActivityArguments.context, ActivityBlank.GOTTENACTIVITY, new Runnable() {
                    @Override
                    public void run() {
                        setResult(activity);
                    }
                });
                Intent launchIntent = new Intent(getActivityArguments.context, ActivityBlank.class);
                // finishOnResult is sent under the screen-on extra, which onCreate reads to decide
                // on the lock-screen window flags and defaults to true when absent.
                if (getActivityArguments.finishOnResult != null)
                    launchIntent.putExtra("com.fenvolia.common.EXTRA_TURN_SCREEN_ON", getActivityArguments.finishOnResult);
                // These become intent flags on the launch, not the EXTRA_FLAGS extra that onCreate
                // reads.
                if (getActivityArguments.flags != null)
                    launchIntent.addFlags(getActivityArguments.flags);
                if (getActivityArguments.theme != null)
                    launchIntent.putExtra("com.fenvolia.common.EXTRA_THEME", getActivityArguments.theme.intValue());

                // Required because the context may not be an Activity, and the lookup needs its
                // own task.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivityArguments.context.startActivity(launchIntent);
                return true;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        setVisible(true);
    }

    public void finishAndWait() {
        try {
            //noinspection WrongConstant
            AsyncActionTaskFuture future = Util.getActionResultFuture(ActivityBlank.this, ACTION_ACTIVITY_DESTROYED, 5000);
            finish();
            future.getNoExceptions();
        } catch (Exception e) {
        }
    }

    /**
     * Stores the callback first, so the result that later comes back finds it.
     */
    public void startActivityForResult(Intent intent, int requestCode, Action3<Integer, Integer, Intent> onActivityResult) {
        this.onActivityResult = onActivityResult;
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so the window is created with it; 0 means no
        // theme extra was sent.
        int theme = getIntent().getIntExtra("com.fenvolia.common.EXTRA_THEME", 0);
        if (theme != 0)
            setTheme(theme);
        super.onCreate(savedInstanceState);
        // Assigned before reporting GOTTENACTIVITY, since the waiting getter reads this field when
        // the report arrives.
        activity = this;
        Util.reportAction(this, GOTTENACTIVITY);


        // Defaults to true, so launches without the extra still show over the lock screen and turn
        // the screen on.
        if (getIntent().getBooleanExtra("com.fenvolia.common.EXTRA_TURN_SCREEN_ON", true)) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            int extraFlags = getIntent().getIntExtra("com.fenvolia.common.EXTRA_FLAGS", 0);
            if (extraFlags != 0) window.addFlags(extraFlags);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared before the destroyed report so waiters never see a dead instance.
        activity = null;
        Util.reportAction(this, ACTION_ACTIVITY_DESTROYED);
    }

    public void setOnActivityResult(Action3<Integer, Integer, Intent> onActivityResult) {
        this.onActivityResult = onActivityResult;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The callback runs on a new thread, so it may block without stalling the main thread, but
        // it must not touch views directly.
        new Thread() {
            @Override
            public void run() {
                if (onActivityResult != null) {
                    onActivityResult.run(requestCode, resultCode, data);
                }
            }
        }.start();
    }
}
