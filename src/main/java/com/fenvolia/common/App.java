/*
 * Application subclass that publishes itself as a static context, sets up shared services at start
 * and hands out JobManager instances keyed by id. The static context is set in attachBaseContext,
 * before onCreate, so early callers see it, and it is cleared in onTerminate. onCreate installs an
 * uncaught-exception handler and a default EventBus that rethrows subscriber exceptions, creates
 * the default job manager, clears the log once per version on a background thread and refreshes ad
 * consent.
 */
package com.fenvolia.common;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.support.multidex.MultiDex;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;
import com.birbit.android.jobqueue.scheduling.FrameworkJobSchedulerService;
import com.birbit.android.jobqueue.scheduling.Scheduler;
import com.fenvolia.common.ads.AdsConsent;
import com.fenvolia.common.jobs.JobService;
import com.fenvolia.common8.Api;
import com.fenvolia.log.LogDB;
import com.fenvolia.reactive.rx.util.DialogRx;
import com.fenvolia.reactive.rx.util.UtilRx;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

public class App extends Application {

    public static final String URL_PRIVACY_POLICY_PLAY_GAMES = "https://developer.example/privacy-policy-google-play-games/";

    /**
     * Null before attachBaseContext and again after onTerminate.
     */
    protected static App context;
    protected static Context contextText;

    /**
     * Managers cached by id, so each id gets a single instance.
     */
    private HashMap<String, JobManager> jobManagers = new HashMap<>();
    private JobManager jobManager;

    public static PowerManager getPowerManager() {
        return App.getContext().getPowerManagerPrivate();
    }

    public static App getContext() {
        return context;
    }

    public static void setContext(App contextNew) {
        context = contextNew;
    }

    public static android.content.Context getAvailableContext() {
        return getContext();
    }

    public static boolean isAnalyticsEnabled(Context context) { return Preferences.getScreenPreferenceBoolean(context, R.string.config_google_analytics_enable, true);
    }

    /**
     * Returns null when no application instance has been set yet; otherwise returns the default
     * manager.
     */
    public static JobManager getJobManager() {
        App context = App.getContext();
        if (context == null) return null;
        return context.getJobManager(null, null);
    }

    private PowerManager getPowerManagerPrivate() {
        if (powerManager == null)
            powerManager = ((PowerManager) getSystemService(Context.POWER_SERVICE));
        return powerManager;
    }

    private PowerManager powerManager;

    public String getPrivacyPolicyUrl(){
        return null;
    }

    @Override
    public void onCreate() {
        App.setContext(this);
        super.onCreate();


        // Reports the throwable first, then gives subclasses the handleUncaughtException hook.
        Util.setUncaughtExceptionHandler(throwable -> {
            Util.notifyException(App.this, throwable);
            handleUncaughtException(throwable);

        });

        // installDefaultEventBus throws when a default bus already exists; that exception is
        // ignored, so the earlier bus stays in place.
        try {
            EventBus.builder().
                    throwSubscriberException(true)
                    .installDefaultEventBus();
        } catch (EventBusException e) {
        }

        context = this;
        getJobManager();

        UtilRx.doOnBackgroundThread(() -> {
            try {
                // The key includes the current version, so the log database is cleared once after
                // each version change.
                Util.doOnceForAppLifetime(context, "LogClearOnNewVersion" + Util.getCurrentVersion(context), () -> LogDB.getHelper(context).clear());
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        });
        // Refreshes consent info at start; subscription errors go to DialogRx's handler.
        AdsConsent.updateInfo(true).subscribe(DialogRx.handleSubscription());
    }

    protected void handleUncaughtException(Throwable throwable) {}

    /**
     * Below Lollipop no scheduler is returned, and job managers are built without one.
     */
    protected Scheduler getScheduler() {
        if (Api.isMin(Build.VERSION_CODES.LOLLIPOP)) {
            return FrameworkJobSchedulerService.createSchedulerFor(getAvailableContext(), JobService.class);
        } else {
            return null;
        }
    }

    /**
     * A null or empty id maps to "default_job_manager". loadFactor is applied only when a manager
     * is built, so a later call with another loadFactor for an existing id gets the original
     * manager unchanged.
     */
    public JobManager getJobManager(Integer loadFactor, String id) {
        if (Util.isEmpty(id)) id = "default_job_manager";
        JobManager managerExisting = jobManagers.get(id);
        if (managerExisting != null) return managerExisting;

        Configuration.Builder builder = new Configuration.Builder(getAvailableContext());
        Scheduler scheduler = getScheduler();
        builder.id(id);
        if (scheduler != null) {
            builder.scheduler(scheduler);
        }

        if (loadFactor != null)
            builder.loadFactor(loadFactor);

        Configuration configuration = builder.build();

        JobManager manager = new JobManager(configuration);
        jobManagers.put(id, manager);
        return manager;
    }

    @Override
    protected void attachBaseContext(Context base) {
        App.setContext(this);
        super.attachBaseContext(base);
        // MultiDex is installed right after the base context is attached.
        MultiDex.install(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        App.context = null;
    }
}
