/*
 * Downloads update notices for this app at most once per three-day window and shows the newest one
 * still unseen. showAppUpdates checks the stored time and then starts a background thread. That
 * thread fetches the server's version number and, only when it is newer than the stored one,
 * fetches the content. Otherwise it reuses the cached content. The JSON is parsed with Gson into
 * this class, and items at or below the previously stored version are dropped. The remaining
 * content is cached, and the callback shows the last item. The version and the content are kept in
 * screen preferences under "/version" and "/content".
 */
package com.fenvolia.appupdates;

import android.content.Context;
import android.text.format.Time;

import com.fenvolia.common.Preferences;
import com.fenvolia.common.Util;
import com.fenvolia.common.UtilGson;
import com.fenvolia.common.action.Action;
import com.fenvolia.common.web.HttpRequest;

public class AppUpdates {
	private static final String SHOW_APP_UPDATES_PREF = "showAppUpdates";
	private static final String VERSION = "/version";
	private static final String CONTENT = "/content";
	private static final String UPDATES_URL_START = "https://apps.example/AppUpdates/";
	/**
	 * Filled by Gson from the content JSON. When it is null, executing and discarding both do
	 * nothing.
	 */
	private Updates updates;

	public Updates getUpdates() {
		return updates;
	}

	public void setUpdates(Updates updates) {
		this.updates = updates;
	}
	public void executeUpdates(Context c) {
		if (getUpdates() != null)
			getUpdates().executeUpdates(c, getLatestVersion(c));

	}

	public void discardOldUpdates(Context c, int latestVersion) {
		if (getUpdates() != null)
			getUpdates().discardOldUpdates(c, latestVersion);

	}

	/**
	 * The callback runs on the new thread, not the main thread, and may receive null.
	 */
	private static void fromWeb(final Context context, final Action<AppUpdates> updatesCallback) {
		new Thread() {
			@Override
			public void run() {
				AppUpdates appUpdates = fromWeb(context);
				updatesCallback.run(appUpdates);
			}
		}.start();
	}

	public static void showAppUpdates(final Context context) {
		Time showAppUpdatesTime = Preferences.getScreenPreferenceTime(context, SHOW_APP_UPDATES_PREF);
		// A year of 1970 is taken as never recorded. The first call stamps the current time, so
		// the three-day wait starts from it.
		if (showAppUpdatesTime.year == 1970)
			Preferences.setScreenPreferenceNow(context, SHOW_APP_UPDATES_PREF);
		if (!Preferences.hasPassedDays(context, SHOW_APP_UPDATES_PREF, 3, false, true))
			return;
		// Shows an update only when the download produced a parsed result.
		Action<AppUpdates> updatesCallback = new Action<AppUpdates>() {

			@Override
			public void run(AppUpdates updates) {
				if (updates != null)
					updates.executeUpdates(context);
			}
		};
		fromWeb(context, updatesCallback);
	}

	/**
	 * Storing 0 makes any server version above 0 count as newer. Moving the stored time one year
	 * back means the three-day wait is already over.
	 */
	public static void resetVersion(Context context) {
		storeLatestVersion(context, 0);
		Time thirtyDaysAgo = new Time();
		thirtyDaysAgo.setToNow();
		thirtyDaysAgo.year = thirtyDaysAgo.year - 1;
		thirtyDaysAgo.normalize(false);
		Preferences.setScreenPreference(context, SHOW_APP_UPDATES_PREF, thirtyDaysAgo);
	}

	/**
	 * Example: stored version 4, server reports 6. The content is fetched and 6 is stored. Items 5
	 * and 6 survive the discard, because they are above 4. Any exception ends the method with
	 * null.
	 */
	private static AppUpdates fromWeb(Context c) {
		AppUpdates ret = null;
		try {
			// Stays -1 when the request throws or the reply is not a number. Then nothing is
			// parsed or stored, and null is returned.
			int latestVersion = -1;
			try {
				HttpRequest latestVersionRequest = new HttpRequest().sendGet(getVersionUrl(c));
				latestVersion = Util.parseInt(latestVersionRequest.getResult(), -1);
			} catch (Exception e) {
			}

			if (latestVersion != -1) {

				int lastDalVersion = getLatestVersion(c);
				String updates;
				// The new version is stored only after the content fetch has returned content.
				if (latestVersion > lastDalVersion) {
					String updatesUrl = getUpdatesUrl(c);
					HttpRequest httpRequest = new HttpRequest().sendGet(updatesUrl);
					updates = httpRequest.getResult();
					if (updates != null)
						storeLatestVersion(c, latestVersion);
				} else {
					// The server version is not newer, so the content cached by the last run is
					// parsed again.
					updates = getLatestUpdates(c);
				}
				ret = UtilGson.getGson().fromJson(updates, AppUpdates.class);
				// Discards against the version read before this run, not the one just stored.
				if (ret != null)
					ret.discardOldUpdates(c, lastDalVersion);
				storeLatestUpdates(c, updates);
			}
		} catch (Exception e) {
		}
		return ret;
	}

	private static void storeLatestVersion(Context c, int latestVersion) {
		Preferences.setScreenPreference(c, VERSION, latestVersion);
	}

	/**
	 * Returns -1 when nothing is stored, so a first server version of 0 or more counts as newer.
	 */
	private static int getLatestVersion(Context c) {
		return Preferences.getScreenPreferenceInt(c, VERSION, -1);
	}

	private static void storeLatestUpdates(Context c, String latestUpdates) {
		Preferences.setScreenPreference(c, CONTENT, latestUpdates);
	}

	private static String getLatestUpdates(Context c) {
		return Preferences.getScreenPreference(c, CONTENT);
	}

	private static String getUpdatesUrl(Context c) {
		return UPDATES_URL_START + c.getPackageName() + "/content";
	}

	private static String getVersionUrl(Context c) {
		return UPDATES_URL_START + c.getPackageName() + "/version";
	}
}
