/*
 * Keeps a filter's match-option checkboxes (exact, regex, case-insensitive, contains-all, invert)
 * consistent with each other and with the filter text on a preference screen. Each constructor
 * resolves the six preferences and hands them to init, which installs listeners and applies the
 * rules once straight away. After that, any edit of the text or click on an option re-runs
 * manageEnabledPrefs. That method unchecks and disables every option while the text is empty.
 * Otherwise it disables options that clash with ones already checked.
 */
package com.fenvolia.common.tasker;

import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.TwoStatePreference;

import com.fenvolia.common.billing.PreferenceActivitySingleInAppFullVersion;
import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;

@SuppressWarnings("deprecation")
public class FilterManager {
	/**
	 * Filter text field; an empty or null value switches every option off, and it is re-read on
	 * each option click.
	 */
	EditTextPreference filtertextPref;
	TwoStatePreference filtertextexactPref;
	TwoStatePreference filtertextregexPref;
	TwoStatePreference filtertextcaseinsensitivePref;
	TwoStatePreference filtertextcontainsallPref;
	TwoStatePreference filtertextinvertPref;
	private PreferenceActivitySingleInAppFullVersion activity;
	/**
	 * Suffixes appended to the input prefix to build each option's key, e.g. prefix "filter"
	 * yields "filterExact" and "filterRegex"; the text preference itself uses the bare prefix.
	 */
	public static final String EXACT="Exact";
	public static final String REGEX="Regex";
	public static final String CASE_INSENSITIVE="CaseInsensitive";
	public static final String MATCHES_ALL="MatchesAll";
	public static final String INVERT="Invert";
	
	/**
	 * Looks up all six preferences inside parentPrefs through the activity, keyed by inputPrefix
	 * plus the suffix constants; the options are requested as CheckBoxPreference.
	 */
	public FilterManager(ActivityConfigDynamic activity, PreferenceGroup parentPrefs, String inputPrefix){
		init(
			activity,
			(EditTextPreference) activity.getInputPreference(parentPrefs, inputPrefix, EditTextPreference.class),			
			(TwoStatePreference) activity.getInputPreference(parentPrefs, inputPrefix + EXACT, CheckBoxPreference.class),
			(TwoStatePreference) activity.getInputPreference(parentPrefs, inputPrefix + REGEX, CheckBoxPreference.class),
			(TwoStatePreference) activity.getInputPreference(parentPrefs, inputPrefix + CASE_INSENSITIVE, CheckBoxPreference.class),
			(TwoStatePreference) activity.getInputPreference(parentPrefs, inputPrefix + MATCHES_ALL, CheckBoxPreference.class),
			(TwoStatePreference) activity.getInputPreference(parentPrefs, inputPrefix + INVERT, CheckBoxPreference.class)
		);
	}
	
	/**
	 * Resolves the parent group whose key is the fixed-up field name followed by "Settings", then
	 * searches only inside that group.
	 */
	public FilterManager(ActivityConfigDynamic activity, String inputFieldName, String inputPrefix){
		this(activity, (PreferenceGroup) activity.findPreference(ActivityConfigDynamic.fixInputFieldName(inputFieldName) + "Settings"), inputPrefix);
	}
	/**
	 * Searches the activity's whole preference screen for the prefixed keys.
	 */
	public FilterManager(ActivityConfigDynamic activity, String inputPrefix){
		this(activity, activity.getPreferenceScreen(), inputPrefix);
	}
	public FilterManager(PreferenceActivitySingleInAppFullVersion activity, EditTextPreference filtertextPref, CheckBoxPreference filtertextexactPref, CheckBoxPreference filtertextregexPref, CheckBoxPreference filtertextcaseinsensitivePref, CheckBoxPreference filtertextcontainsallPref, CheckBoxPreference filtertextinvertPref){ 
		init(
			activity, 
			filtertextPref, 
			filtertextexactPref, 
			filtertextregexPref, 
			filtertextcaseinsensitivePref, 
			filtertextcontainsallPref, 
			filtertextinvertPref
			);
	}

	/**
	 * Each id is a string resource holding a preference key; an id of 0 for a checkbox means that
	 * option is absent and yields null.
	 */
	public FilterManager(PreferenceActivitySingleInAppFullVersion activity, int filtertextId, int exactId, int regexId, int caseInsensitiveId, int containsAllId, int invertId) {	
		this(
			activity,
			(EditTextPreference) activity.findPreference(activity.getString(filtertextId)),
			getCheckbox(activity, exactId),
			getCheckbox(activity, regexId),
			getCheckbox(activity, caseInsensitiveId),
			getCheckbox(activity, containsAllId),
			getCheckbox(activity, invertId)
			);

	}

	private static CheckBoxPreference getCheckbox(PreferenceActivitySingleInAppFullVersion activity, int id) {
		// Returns null for id 0 so that optional options (contains-all, invert) can be left out.
		if(id==0)return null;
		else return (CheckBoxPreference) activity.findPreference(activity.getString(id));
	}

	/**
	 * Stores the preferences and wires the listeners; the text, exact, regex and case-insensitive
	 * preferences are dereferenced without checks, so they must be non-null, while contains-all
	 * and invert may be null.
	 */
	private void init(PreferenceActivitySingleInAppFullVersion activity, EditTextPreference filtertextPref, TwoStatePreference filtertextexactPref, TwoStatePreference filtertextregexPref, TwoStatePreference filtertextcaseinsensitivePref, TwoStatePreference filtertextcontainsallPref, TwoStatePreference filtertextinvertPref) {
		this.activity = activity;
		this.filtertextPref = filtertextPref;
		this.filtertextexactPref = filtertextexactPref;
		this.filtertextregexPref = filtertextregexPref;
		this.filtertextcaseinsensitivePref = filtertextcaseinsensitivePref;
		this.filtertextcontainsallPref = filtertextcontainsallPref;
		this.filtertextinvertPref = filtertextinvertPref;
		
		// Uses newValue rather than the stored text, because the listener runs before the new text
		// is saved; returning true lets the change be kept.
		filtertextPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(android.preference.Preference preference, Object newValue) {
				String filterTextNew = (String) newValue;
				manageMatchPrefs(filterTextNew);
				return true;
			}
		});
		// Every option gets the same listener, so a click on any of them re-evaluates all of them.
		filtertextexactPref.setOnPreferenceClickListener(getChangeListener());
		filtertextregexPref.setOnPreferenceClickListener(getChangeListener());
		filtertextcaseinsensitivePref.setOnPreferenceClickListener(getChangeListener());
		// Optional options only get a listener when present.
		if (filtertextcontainsallPref != null)
			filtertextcontainsallPref.setOnPreferenceClickListener(getChangeListener());
		if (filtertextinvertPref != null) {
			filtertextinvertPref.setOnPreferenceClickListener(getChangeListener());
		}
		// Applies the rules to the already stored text so the screen opens in a consistent state.
		manageMatchPrefs();
	}

	/**
	 * Reads each option's checked state, treating a null preference as unchecked, then sets
	 * enabled/checked flags; null preferences are skipped throughout.
	 */
	public void manageEnabledPrefs(String text, TwoStatePreference filtertextregexPref, TwoStatePreference filtertextexactPref, TwoStatePreference filtertextcaseinsensitivePref, TwoStatePreference filtertextcontainsallPref, TwoStatePreference invertPref) {
		boolean regexIsChecked = false;
		if (filtertextregexPref != null)
			regexIsChecked = filtertextregexPref.isChecked();
		boolean exactIsChecked = false;
		if (filtertextexactPref != null)
			exactIsChecked = filtertextexactPref.isChecked();
		boolean caseInsensitiveIsChecked = false;
		if (filtertextcaseinsensitivePref != null)
			caseInsensitiveIsChecked = filtertextcaseinsensitivePref.isChecked();
		boolean containsAllIsChecked = false;
		if (filtertextcontainsallPref != null)
			containsAllIsChecked = filtertextcontainsallPref.isChecked();
		boolean invertIsChecked = false;
		if (invertPref != null)
			invertIsChecked = invertPref.isChecked();
		// With no filter text every option is unchecked as well as disabled, so stale choices are
		// not kept.
		boolean disableAll = text == null || text.equals("");
		if (disableAll) {
			if (filtertextexactPref != null){
				filtertextexactPref.setChecked(false);
				filtertextexactPref.setEnabled(false);
			}
			if (filtertextcaseinsensitivePref != null) {
				filtertextcaseinsensitivePref.setChecked(false);
				filtertextcaseinsensitivePref.setEnabled(false);
			}
			if (filtertextregexPref != null) {
				filtertextregexPref.setChecked(false);
				filtertextregexPref.setEnabled(false);
			}
			if (filtertextcontainsallPref != null) {
				filtertextcontainsallPref.setChecked(false);
				filtertextcontainsallPref.setEnabled(false);
			}

			if (invertPref != null) {
				invertPref.setChecked(false);
				invertPref.setEnabled(false);
			}

		} else {
			// Enabling rules: exact is off while regex or contains-all is checked, and
			// case-insensitive is off while regex is checked. Regex is off while exact,
			// case-insensitive or contains-all is checked, and contains-all is off while exact or
			// regex is checked. E.g. regex checked disables exact, case-insensitive and
			// contains-all. Disabled boxes keep their checked state here.
			if (filtertextexactPref != null)
				filtertextexactPref.setEnabled(!regexIsChecked && !containsAllIsChecked);
			if (filtertextcaseinsensitivePref != null)
				filtertextcaseinsensitivePref.setEnabled(!regexIsChecked);
			if (filtertextregexPref != null)
				filtertextregexPref.setEnabled(!exactIsChecked && !caseInsensitiveIsChecked && !containsAllIsChecked);
			if (filtertextcontainsallPref != null)
				filtertextcontainsallPref.setEnabled(!exactIsChecked && !regexIsChecked);
			// Invert clashes with nothing, so it is enabled whenever there is text.
			if (invertPref != null) {
				invertPref.setEnabled(true);
			}
		}

	}
	private void manageMatchPrefs(String newValue) {
		manageEnabledPrefs(newValue, filtertextregexPref, filtertextexactPref, filtertextcaseinsensitivePref, filtertextcontainsallPref, filtertextinvertPref);
	}

	private void manageMatchPrefs() {		
		manageMatchPrefs(filtertextPref.getText());
	}
	/**
	 * Builds a fresh listener per call; by the time it runs the clicked box has already toggled,
	 * so re-reading every state reflects the new choice.
	 */
	private Preference.OnPreferenceClickListener getChangeListener() {
		return new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {	
				manageMatchPrefs();
				return true;
			}
		};
	}

}
