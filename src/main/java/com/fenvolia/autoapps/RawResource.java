/*
 * Supplies a typed object parsed from JSON, using three layers: an in-memory cache, a copy saved
 * in screen preferences, and a raw resource bundled with the app. In the background it checks a
 * remote version number and downloads newer data. getLocalAndRefresh returns the current value at
 * once and starts a refresh, while getObservable returns a ReplaySubject that gets the local value
 * first, then any newly downloaded value, then completion. Every fetch runs under one static lock,
 * and results are stored back into localObj and preferences. Subclasses give the resource id and
 * name, and they can override hooks that control when remote data is fetched and how new data is
 * handled.
 */
package com.fenvolia.autoapps;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.fenvolia.common.Preferences;
import com.fenvolia.common.Util;
import com.fenvolia.common.UtilGson;
import com.fenvolia.common.web.HttpRequest;
import com.fenvolia.reactive.rx.util.UtilRx;

import io.reactivex.Observable;
import io.reactivex.subjects.ReplaySubject;

import java.io.IOException;

@SuppressWarnings("WeakerAccess")
public abstract class RawResource<T> {
    /**
     * Remote files sit under this root, followed by the package name, the resource name, and then
     * "data" or "version".
     */
    private static final String BASE_URL = "https://apps.example/AppResources/";
    private static final String TAG = "RAWRESOURCE";
    /**
     * The lock is static, so fetches for all instances of every subclass run one at a time.
     */
    private static Object lock = new Object();
    /**
     * The in-memory cache; null means nothing has been loaded yet.
     */
    private T localObj;
    protected Context context;
    private Class<T> clazz;

    public RawResource(Context context, Class<T> clazz) {
        this.context = context;
        this.clazz = clazz;
    }

    public void reset() {
        // Clearing the cache makes the next read go back to preferences or the raw resource.
        localObj = null;
    }

    /**
     * Returns whatever is loaded now; any refresh started here only updates localObj later.
     */
    public T getLocalAndRefresh() {
        if (localObj == null) {
            localObj = readFromLocalData();
        }
        // Background work is skipped only when the subclass both forces raw-resource reads and
        // turns off remote fetching.
        if (alwaysReadFromRawResourceLocally() && !shouldGetRemote()) {
            return localObj;
        }
        // Without a subject, the background run only updates localObj and preferences and calls
        // the hooks.
        getInBackground(null);
        return localObj;
    }

    public Observable<T> getObservable() {
        // A ReplaySubject replays earlier values and completion to late subscribers, so none miss
        // the local value that is emitted first.
        ReplaySubject<T> replaySubject = ReplaySubject.create();
        getInBackground(replaySubject);
        // Emissions are produced on a background thread but delivered on the main thread.
        return replaySubject.observeOn(UtilRx.getMainThread());
    }

    private void getInBackground(ReplaySubject<T> replaySubject) {
        UtilRx.doOnBackgroundThread(() -> getResourceSameThread(replaySubject));
    }

    protected final void getResourceSameThread(ReplaySubject<T> replaySubject) {
        Log.v(TAG, "Starting to get resource for " + getResourceName());
        synchronized (lock) {
            Log.v(TAG, "Started to get resource for " + getResourceName());
            if (localObj == null) {
                // readFromLocalData assigns localObj itself, so its return value is not needed
                // here.
                readFromLocalData();
            } else {
                Log.v(TAG, "Read from existing object for " + getResourceName());
            }
            T result = localObj;
            // The first emission is always the value that was already available, before any
            // network call.
            runCallback(replaySubject, result);

            boolean forceRemote = forceRemote();
            try {
                // Unless forced, the network is contacted only when shouldGetRemote allows it and
                // Preferences.hasPassedSeconds returns true for a key built from the concrete
                // class name with 60 seconds, so each subclass is limited separately.
                if (forceRemote || (shouldGetRemote() && Preferences.hasPassedSeconds(context, "rawresource" + getClass().getName(), 60, false, true))) {
                    int localVersion = getLocalVersion();
                    int remoteVersion = getRemoteVersion();
                    // Example: local 3 and remote 4 downloads the data; remote 3 skips it; a
                    // failed version request returns 0, which never exceeds a stored version, so
                    // nothing is downloaded.
                    if (forceRemote || remoteVersion > localVersion) {
                        String remoteData = getRemoteData();
                        if (remoteData != null) {
                            // The version and raw text are saved before parsing, so a payload that
                            // fails to parse stays stored and later local reads fall back to the
                            // raw resource.
                            setLocalVersion(remoteVersion);
                            setLocalData(remoteData);
                            try {
                                result = localObj = getGson().fromJson(remoteData, clazz);
                                Log.v(TAG, "Read from remote data for " + getResourceName());
                                runCallback(replaySubject, result);
                                // doOnNewData runs only for data that was downloaded, never for
                                // local reads.
                                doOnNewData(localObj);
                            } catch (Exception e) {
                                Log.v(TAG, "Error reading remote data: " + e.toString());
                            }
                        }
                    }
                }

            } finally {
                // The subject is completed even when an exception escapes the fetch.
                completeCallback(replaySubject);
            }

        }
    }

    /**
     * Tries the JSON saved in preferences first; if it is missing or fails to parse, the bundled
     * raw resource is used instead.
     */
    public T readFromLocalData() {
        String localData = getLocalData();
        if (localData != null) {
            try {
                localObj = getGson().fromJson(localData, clazz);
                Log.v(TAG, "Read from local data for " + getResourceName());
            } catch (Exception e) {
                readFromRawResource();
            }
        } else {
            readFromRawResource();
        }
        return localObj;
    }

    private void runCallback(ReplaySubject<T> replaySubject, T result) {
        // doBeforeCallback runs for every emission, including runs started without a subject.
        doBeforeCallback(result);
        Log.v(TAG, "Finishing getting resource for " + getResourceName());
        if (replaySubject != null) replaySubject.onNext(result);
    }

    private void completeCallback(ReplaySubject<T> replaySubject) {
        if (replaySubject != null) replaySubject.onComplete();
    }

    private String getResourceNameVersionPref() {
        return getResourceName() + "resourceversion";
    }

    private String getResourceNameDataPref() {
        return getResourceName() + "resourcedata";
    }

    private String getLocalData() {
        // With no context there is nothing to read, so null sends readFromLocalData to the raw
        // resource.
        if (context == null) return null;
        // Subclasses that always read the raw resource ignore any saved copy.
        if (alwaysReadFromRawResourceLocally()) return null;
        return Preferences.getScreenPreference(context, getResourceNameDataPref());
    }

    private void setLocalData(String data) {
        Preferences.setScreenPreference(context, getResourceNameDataPref(), data);
    }

    private String getRemoteData() {
        HttpRequest httpRequest = new HttpRequest();
        String url = getResourceDataUrl();
        try {
            return httpRequest.sendGetNew(url).getResult();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getLocalVersion() {
        return Preferences.getScreenPreferenceInt(context, getResourceNameVersionPref(), 0);
    }

    private void setLocalVersion(int version) {
        Preferences.setScreenPreference(context, getResourceNameVersionPref(), version);
    }

    private String getResourceBaseUrl() {
        // Example: resource "tips" in package a.b gives BASE_URL + "a.b/tips/", and then "data" or
        // "version" is added.
        return BASE_URL + context.getPackageName() + "/" + getResourceName() + "/";
    }

    private String getResourceDataUrl() {
        return getResourceBaseUrl() + "data";
    }

    private String getResourceVersionUrl() {
        return getResourceBaseUrl() + "version";
    }

    private int getRemoteVersion() {
        HttpRequest httpRequest = new HttpRequest();
        String url = getResourceVersionUrl();
        try {
            String result = httpRequest.sendGetNew(url).getResult();
            // Version text that cannot be parsed counts as 0, the same as a failed request.
            return Util.parseInt(result, 0);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public T readFromRawResource() {
        // Returns null and leaves localObj unchanged when there is no context.
        if (context == null) return null;
        localObj = UtilGson.fromRawResource(context, clazz, getResourceId(), getGson());
        Log.v(TAG, "Read from raw resource");
        return localObj;
    }

    protected Gson getGson() {
        return UtilGson.getGson();
    }

    /**
     * Hooks with default behaviour: remote fetching is allowed, it is not forced, and saved data
     * is used.
     */
    protected boolean alwaysReadFromRawResourceLocally() {
        return false;
    }

    protected void doBeforeCallback(T localObj) {

    }

    protected void doOnNewData(T localObj) {

    }

    public abstract int getResourceId();

    public abstract String getResourceName();

    /**
     * When true, the throttle and the version comparison are skipped, so every background run
     * downloads the data.
     */
    protected boolean forceRemote() {
        return false;
    }

    protected boolean shouldGetRemote() {
        return true;
    }
}
