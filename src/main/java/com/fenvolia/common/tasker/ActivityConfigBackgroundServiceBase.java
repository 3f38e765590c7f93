/*
 * Base preference screen for configuring a background service. It looks up a continuous-run switch
 * and seven notification and LED options, enables those options only while the switch is on, and
 * resets their values in the result intent when the switch is off. Tapping the icon option opens
 * an image picker; the picked image is copied into a local file named by the subclass, and that
 * path is written into the icon preference. Subclasses provide the service name, the file name and
 * the log sink.
 */
package com.fenvolia.common.tasker;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import com.fenvolia.common.R;
import com.fenvolia.common.UtilFile;
import com.fenvolia.common.action.Action;
import com.fenvolia.common.billing.PreferenceActivitySingleInAppFullVersion;
import com.fenvolia.common.dialogs.DialogOk;

import java.io.IOException;
import java.util.ArrayList;

public abstract class ActivityConfigBackgroundServiceBase<TIntent extends IntentBackgroundServiceBase> extends PreferenceActivitySingleInAppFullVersion<TIntent> {
    /**
     * Request code that onActivityResult matches to recognise the picker's reply.
     */
    private static final int PICK_FILE_REQ_PICTURE = 14111;
	protected abstract String getServiceName();
	
	@Override
	protected int getLayoutId() {
		return R.layout.config_background_service;
	}

	CheckBoxPreference startPref;
	CheckBoxPreference persistentnotificationPref;
	EditTextPreference notificationtitlePref;
	EditTextPreference notificationtextPref;
	EditTextPreference notificationiconPref;
	ListPreference ledcolorPref;
	EditTextPreference ledonPref;
	EditTextPreference ledoffPref;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startPref = (CheckBoxPreference) findPreference(getString(R.string.config_continuous));
		persistentnotificationPref = (CheckBoxPreference) findPreference(getString(R.string.config_PersistentNotification));
		notificationtitlePref = (EditTextPreference) findPreference(getString(R.string.config_NotificationTitle));
		notificationtextPref = (EditTextPreference) findPreference(getString(R.string.config_NotificationText));
		notificationiconPref = (EditTextPreference) findPreference(getString(R.string.config_NotificationIcon));
		ledcolorPref = (ListPreference) findPreference(getString(R.string.config_LedColor));
		ledonPref = (EditTextPreference) findPreference(getString(R.string.config_LedOn));
		ledoffPref = (EditTextPreference) findPreference(getString(R.string.config_LedOff));

		// Only startPref is null-checked; when it exists, the notification preferences are used
		// without checks, so a layout that has the switch must also define them.
		if (startPref != null) {
			startPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// onPreferenceChange receives the value before it is stored, so newValue, not
					// isChecked, reflects the toggle.
					boolean checked = (Boolean)newValue;
					enableStartOptions(checked);
					return true;
				}
			});
			// The title is the subclass's service name plus " Service": Sync gives Sync Service.
			startPref.setTitle(getServiceName() + " Service");
			// Returning true from these change listeners accepts the value so the preference
			// stores it.
			persistentnotificationPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					boolean newBooleanValue = (Boolean) newValue;
					return true;
				}
			});

			notificationtitlePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					String newStringValue = (String) newValue;
					return true;
				}
			});

			notificationtextPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					String newStringValue = (String) newValue;
					return true;
				}
			});

			notificationiconPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					String newStringValue = (String) newValue;
					return true;
				}
			});

			persistentnotificationPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					return true;
				}
			});
			notificationtitlePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					return true;
				}
			});
			notificationtextPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					return true;
				}
			});
			notificationiconPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					startActivityForResult(intent,PICK_FILE_REQ_PICTURE	);
					return true;
				}
			});
			// Applies the stored switch state on open; if the switch is stored off, this also
			// resets the option values each time the screen opens.
			enableStartOptions(startPref.isChecked());
		}
			
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null data intent, such as a cancelled picker returns, is ignored.
		if (data!=null){
			Uri uri = data.getData();
			switch (requestCode) {
				case PICK_FILE_REQ_PICTURE:
					// IO errors reach insertLogSystem through the callback, and a null return
					// leads to the error dialog.
					final String file = UtilFile.savefileToLocalFolder(context, uri,
							getIconTempFileName(), new Action<IOException>() {
								@Override
								public void run(IOException e) {
									insertLogSystem(e.getMessage());
								}
							});
					if (file != null) {
						DialogOk.show(context, "Success", "Copied image to local directory to easily reuse it", new Runnable() {

							@Override
							public void run() {
								// The path is written only once the user confirms the success
								// dialog, and any open edit dialog of the icon preference is then
								// dismissed.
								if (notificationiconPref!=null) {
									notificationiconPref.setText(file);
									com.fenvolia.common.Util.dismissDialog(notificationiconPref.getDialog());
								}
							}
						});
					} else {
						DialogOk.show(context, "Error", "Couldn't open file.");
					}
					break;
			}
		}
	}

	protected abstract String getIconTempFileName();

	protected abstract void insertLogSystem(String value);

	/**
	 * When disabling, each option first has its value reset in the result intent: doForPref is
	 * called with the reset action and the preference key, and only then is the option greyed out.
	 * Enabling only re-enables the options and keeps their values.
	 */
	protected void enableStartOptions(boolean enable) {
		ArrayList<Preference> startPrefs = getStartPrefs();
		for (Preference pref : startPrefs) {
			if (!enable) {
				doForPref(getDoDependingOnPrefTypeForReset(), (TIntent) getTaskerIntent(), pref.getKey());
			}
			pref.setEnabled(enable);
		}
	}

	/**
	 * The seven options that follow the switch; subclasses can override this to make more options
	 * follow it.
	 */
	protected ArrayList<Preference> getStartPrefs() {
		ArrayList<Preference> prefs = new ArrayList<Preference>();
		prefs.add(persistentnotificationPref);
		prefs.add(notificationtitlePref);
		prefs.add(notificationtextPref);
		prefs.add(notificationiconPref);
		prefs.add(ledcolorPref);
		prefs.add(ledonPref);
		prefs.add(ledoffPref);
		return prefs;
	}
	@Override
	protected boolean isResultValid(TIntent result) {
		return true;
	}

	@Override
	protected boolean shouldFinishWithTaskerIntentAfterAds() {
		return false;
	}

	@Override
	protected boolean shouldCloseAfterAds() {
		return false;
	}
}
