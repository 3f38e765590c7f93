/*
 * Runs GenericAction objects in a background IntentService and lets callers wait for their
 * outcome. An action is serialized to JSON in intent extras along with its class name and id, and
 * the service rebuilds it, executes it, and signals the subject that start registered under that
 * id. Pending subjects live in one static map guarded by the class lock. Each subject is removed
 * before it is signalled, so it completes at most once. Intents from the other factory methods
 * register no subject, so completing them has no effect.
 */
package com.fenvolia.common.genericactions;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.fenvolia.common.App;
import com.fenvolia.common.Util;
import com.fenvolia.common.UtilGson;
import com.fenvolia.common.UtilKt;
import com.fenvolia.common.action.Action;
import com.fenvolia.common8.ApiKt;
import com.fenvolia.common8.NotificationInfo;

import io.reactivex.Completable;
import io.reactivex.subjects.CompletableSubject;

public class ServiceGenericActions extends IntentService {
    private static GenericActionsInProgress notificationActionsInProgress;

    /**
     * Created lazily and shared by all callers; map access is guarded by the class lock.
     */
    private static synchronized GenericActionsInProgress getNotificationActionsInProgress() {
        if (notificationActionsInProgress == null) notificationActionsInProgress = new GenericActionsInProgress();
        return notificationActionsInProgress;
    }

    /**
     * A second start with the same id replaces the earlier subject, and the earlier one then never
     * completes.
     */
    private static synchronized CompletableSubject addActionInProgress(GenericAction action) {
        CompletableSubject subject = CompletableSubject.create();
        getNotificationActionsInProgress().put(action.getId(), subject);
        return subject;
    }

    private static void complete(String id, Action<CompletableSubject> action) {
        CompletableSubject completableSubject;
        // Lookup and removal happen under the lock, but the subject is signalled outside it, so
        // subscribers never run while the lock is held.
        synchronized (ServiceGenericActions.class) {
            completableSubject = getNotificationActionsInProgress().get(id);
            // Ids that are unknown or already completed, including null, return without effect.
            if (completableSubject == null) return;
            getNotificationActionsInProgress().remove(id);
        }
        action.run(completableSubject);
    }

    private static void completeSuccess(GenericAction action) {
        complete(action.getId(), CompletableSubject::onComplete);
    }

    private static void completeError(String id, Throwable throwable) {
        complete(id, completableSubject -> completableSubject.onError(throwable));
    }

    public static Completable start(GenericAction action) {
        Intent intent = getStartIntent(action);
        // The subject is registered before the service is started, so a fast completion cannot
        // miss it.
        CompletableSubject subject = addActionInProgress(action);
        start(intent);
        return subject;
    }

    public static void start(Intent intent) {
        if (intent == null) return;
        App context = App.getContext();
        intent.setComponent(new ComponentName(context, ServiceGenericActions.class));
        ApiKt.startServiceDependingOnTargetApi(context, intent);
    }

    public static PendingIntent getStartPendingIntent(GenericAction action) {
        Intent startIntent = getStartIntent(action);
        App context = App.getContext();
        // Android matches PendingIntents that differ only in extras, so the request code from
        // NotificationInfo.getAutoId is what keeps them apart.
        return PendingIntent.getService(context, NotificationInfo.getAutoId(context), startIntent, UtilKt.addPendingIntentFlagMutableIfNeeded(0));
    }

    public static Intent getStartIntent(GenericAction action) {
        App context = App.getContext();
        Bundle jsonPayload = Util.getJsonPayload(action);
        // The class name and id go into the same bundle as the JSON, so fromIntent can rebuild the
        // action from it.
        jsonPayload.putString(EXTRA_CLASS_NAME, action.getClass().getName());
        jsonPayload.putString(EXTRA_ID, action.getId());
        Intent intent = new Intent(context, ServiceGenericActions.class);
        intent.putExtras(jsonPayload);
        return intent;
    }

    public static Intent getStartIntentActivity(GenericAction action) {
        Intent intent = getStartIntent(action);
        intent.setComponent(new ComponentName(App.getContext(), ActivityGenericActions.class));
        return intent;
    }

    public static GenericAction fromIntent(Intent intent) {
        if (intent == null) return null;
        // The JSON is read under a literal key, which must match the key used in the bundle from
        // Util.getJsonPayload.
        return fromData(intent.getStringExtra(EXTRA_ID), intent.getStringExtra(EXTRA_CLASS_NAME), intent.getStringExtra("com.fenvolia.common.EXTRA_JSON_PAYLOAD"), intent.getExtras());
    }

    public static GenericAction fromData(String id, String className, String jsonPayload, Bundle extras) {
        try {
            if (Util.isEmpty(id)) return null;
            if (Util.isEmpty(className)) return null;
            if (Util.isEmpty(jsonPayload)) return null;
            // The class is loaded without being initialized, so a name that is not a GenericAction
            // is rejected before any static initializer runs.
            Class<?> actionClass = Class.forName(className, false, ServiceGenericActions.class.getClassLoader());
            if (!GenericAction.class.isAssignableFrom(actionClass)) return null;
            GenericAction result = (GenericAction) UtilGson.getGson().fromJson(jsonPayload, actionClass);
            if (result == null) return null;
            // The id comes from the extra, not from the JSON, and the full extras are kept on the
            // action.
            result.setId(id);
            result.setOriginalExtras(extras);
            return result;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static final String EXTRA_CLASS_NAME = "EXTRA_CLASS_NAME";
    private static final String EXTRA_ID = "EXTRA_ID";

    public ServiceGenericActions() {
        super("ServiceNotificationActions");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        // This notification is started before the action runs, and the lambda supplies the channel
        // settings used for it.
        NotificationInfo.startForegroundServiceIfNeeded(this, "Background Action", notificationInfo -> {
            notificationInfo.setChannelId("generic_background_service")
                    .setChannelName("Generic Background")
                    .setChannelDescription("Some actions need to be ran in the background which have to create this notification to run");
        });

        String id = intent.getStringExtra(EXTRA_ID);
        GenericAction action = ServiceGenericActions.fromIntent(intent);
        if (action == null) {
            // The raw extra id is used because the action could not be rebuilt, so a waiter
            // registered under that id receives the error.
            completeError(id, new RuntimeException("Generic Action Not Found: " + id));
            return;
        }
        // Success is signalled only after execute returns; if execute throws, the waiter gets the
        // error instead.
        try {
            action.execute(this);
        } catch (Exception e) {
            completeError(action.getId(), e);
            return;
        }
        completeSuccess(action);
    }
}
