/*
 * Builds a preference screen from a dynamic input object and writes the edited values back into
 * the plugin intent. fillPreferences clears the input category, editors and browse helpers, then
 * adds one preference per input method through a field editor, recursing into group values;
 * reloadGeneratedInputs then adds generated inputs, placing any that carry a path under nested
 * screens built from the root. Every created preference is recorded in prefTags with a generated
 * flag, so generated ones can be stripped on the next reload. Browse helpers receive activity and
 * permission results, and fillManualVarNames pushes editor values into the input before collecting
 * output variable names.
 */
package com.fenvolia.common.tasker.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;

import com.fenvolia.common.R;
import com.fenvolia.common.UIHandler;
import com.fenvolia.common.Util;
import com.fenvolia.common.UtilList;
import com.fenvolia.common.action.Action;
import com.fenvolia.common.activity.BrowseForAppName;
import com.fenvolia.common.activity.BrowseForAppPackage;
import com.fenvolia.common.activity.BrowseForColor;
import com.fenvolia.common.activity.BrowseForFiles;
import com.fenvolia.common.activity.BrowseForSound;
import com.fenvolia.common.activity.BrowseForVibration;
import com.fenvolia.common.billing.PreferenceActivitySingleInAppFullVersion;
import com.fenvolia.common.tasker.TaskerPlugin;
import com.fenvolia.common.tasker.TaskerVariableClass;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput.TaskerDynamicGeneratedInput;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput.TaskerDynamicInputBase;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput.TaskerDynamicInputMethod;
import com.fenvolia.common.tasker.dynamic.editor.TaskerFieldEditorBase;
import com.fenvolia.common.tasker.dynamic.editor.TaskerFieldEditors;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class ActivityConfigDynamic<TIntent extends IntentTaskerActionPluginDynamic<TInput>, TInput extends TaskerDynamicInput> extends PreferenceActivitySingleInAppFullVersion<TIntent> {
	/**
	 * Gives each browse helper its own request code; clearBrowsers does not reset it, so codes
	 * keep growing across refills.
	 */
	private int requestCode = 0;
	private ArrayList<BrowseForFiles> browseForFiles = new ArrayList<>();
	private ArrayList<BrowseForColor> browseForColors = new ArrayList<BrowseForColor>();
	private ArrayList<BrowseForSound> browseForSounds = new ArrayList<BrowseForSound>();
	private ArrayList<BrowseForVibration> browseForVibrations = new ArrayList<BrowseForVibration>();
	private ArrayList<BrowseForAppPackage> browseForAppPackages = new ArrayList<BrowseForAppPackage>();
	private ArrayList<BrowseForAppName> browseForAppNames = new ArrayList<BrowseForAppName>();
	private TaskerFieldEditors fieldEditors = new TaskerFieldEditors();
	/**
	 * Keyed by preference key, so a later preference with the same key replaces the earlier tag;
	 * fillPreferences never clears this map.
	 */
	private HashMap<String, DynamicPreferenceTag> prefTags = new HashMap<String, DynamicPreferenceTag>();
	PreferenceGroup preferenceCategoryInputFields;
	/**
	 * Assigned by the background reload in reloadGeneratedInputs and attached to the intent in
	 * setExtraStringBlurb; stays null until the first reload has loaded it.
	 */
	ArrayList<TaskerDynamicGeneratedInput> generatedInputs;
	TInput input;

	@Override
	protected int getMinAndroidVersion() {
		// Uses the minimum that UtilList.min picks from the output providers' minimum APIs,
		// falling back to the superclass value when there is no intent or no result.
		TIntent taskerIntent = getTaskerIntent();
		if (taskerIntent == null)
			return super.getMinAndroidVersion();
		Integer min = UtilList.min(taskerIntent.getOutputProviders(), TaskerDynamicOutputProvider::getMinimumApi);
		return min == null ? super.getMinAndroidVersion() : min;
	}

	public PreferenceGroup getPreferenceCategoryInputFields() {
		return preferenceCategoryInputFields;
	}

	protected void removePreferenceFromRoot(Preference preference){
		if (preference == null)return;
		getPreferenceScreen().removePreference(preference);
	}
	protected void removePreferenceFromRoot(boolean isForGeneratedType, String... keys){
		removePreferenceFromPreferenceGroup(isForGeneratedType, getPreferenceScreen(), keys);
	}
	protected void removePreferenceFromDyamicInput(boolean isForGeneratedType, String... keys){
		removePreferenceFromPreferenceGroup(isForGeneratedType, preferenceCategoryInputFields, keys);
	}
	/**
	 * For generated types "Settings" is appended before capitalisation, so key "volume" is looked
	 * up as "VolumeSettings"; keys with no matching preference are skipped.
	 */
	protected void removePreferenceFromPreferenceGroup(boolean isForGeneratedType, PreferenceGroup preferenceGroup, String... keys){
		for (String key : keys) {
			if (isForGeneratedType)key += "Settings";
			Preference inputPreference = getInputPreference(preferenceGroup, key, Preference.class);
			if (inputPreference == null)continue;
			preferenceGroup.removePreference(inputPreference);
		}
	}
	protected void addPreferenceToRoot(Preference preference){
		getPreferenceScreen().addPreference(preference);
	}
	/**
	 * The class argument only fixes the return type; the cast is unchecked, so a preference of
	 * another type fails at the caller's assignment, not here.
	 */
	public <T extends Preference> T getInputPreference(String key, Class<T> clazz) {
		if (key == null) {
			return null;
		}
		return (T) findPreference(fixInputFieldName(key));
	}
	public <T extends Preference> T getInputPreference(PreferenceGroup preferenceGroup, String key, Class<T> clazz) {
		if (key == null) {
			return null;
		}
		return (T) preferenceGroup.findPreference(fixInputFieldName(key));
	}

	public EditTextPreference getDynamicEditTextPreference(String key) {
		return getInputPreference(key, EditTextPreference.class);
	}

	/**
	 * Only the first character is upper-cased, e.g. "volume" becomes "Volume"; an empty key makes
	 * substring(0, 1) throw and a null key throws too, which is why the lookups check for null
	 * first.
	 */
	public static String fixInputFieldName(String key) {
		return key.substring(0, 1).toUpperCase()
				+ key.substring(1, key.length());
	}

	public void addEditTextProperties(EditTextPreference pref,
									  TaskerInput property) {
		// The listener reset and tag icon apply to every property; a browse helper is added only
		// when one of the flags below matches.
		resetEditTextPrefListeners(pref);
		context.addTagIconToPreferenceDialog(pref);

		// At most one helper per preference, chosen by the first matching flag in the order file,
		// colour, sound, vibration, app package, app name; each helper takes the next request
		// code.
		if (property.IsFile())
			browseForFiles.add(new BrowseForFiles(context, requestCode++, pref,
					property.IsFileMultiple(), property.FileType(), property
					.IsFileIpack(), null, property.IsFileIpack(),
					false, property.IsFileURL(), property.IsFileLocal()));
		else if (property.IsColor())
			browseForColors.add(new BrowseForColor(context, requestCode++, pref,
					property.HasColorTransparency()));
		else if (property.IsSound())
			browseForSounds.add(new BrowseForSound(context, requestCode++, pref));
		else if (property.IsVibration())
			browseForVibrations.add(new BrowseForVibration(context, requestCode++,
					pref));
		else if (property.IsAppPackage()) {
			browseForAppPackages.add(new BrowseForAppPackage(context,
					requestCode++, pref));
		} else if (property.IsAppName()) {
			browseForAppNames.add(new BrowseForAppName(context, requestCode++,
					pref));
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only file browsers take part in permission results; the other helper kinds are not told.
		for (BrowseForFiles browseForFile : browseForFiles) {
			browseForFile.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to every registered helper of all six kinds, each holding the request
		// code it was built with.
		for (BrowseForFiles browseForFile : browseForFiles) {
			browseForFile.onActivityResult(requestCode, resultCode, data);
		}
		for (BrowseForColor browseForColor : browseForColors) {
			browseForColor.handleBrowseFiles(requestCode, resultCode, data);
		}
		for (BrowseForSound browseForSound : browseForSounds) {
			browseForSound.onActivityResult(requestCode, resultCode, data);
		}
		for (BrowseForVibration browseForVibration : browseForVibrations) {
			browseForVibration.handleBrowseVibration(requestCode, resultCode, data);
		}
		for (BrowseForAppPackage browseForAppPackage : browseForAppPackages) {
			browseForAppPackage.onActivityResult(requestCode, resultCode, data);
		}
		for (BrowseForAppName browseForAppName : browseForAppNames) {
			browseForAppName.onActivityResult(requestCode, resultCode, data);
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The input category must be found before fillPreferences runs, since filling clears and
		// adds to it; subclasses can return false from fillPreferenceByDefault to fill later
		// themselves.
		preferenceCategoryInputFields = (PreferenceGroup) findPreference(getString(R.string.config_InputFields));
		if (fillPreferenceByDefault()) {
			fillPreferences();
		}
	}
	/**
	 * Adds the non-generated fields of one input into the given group; objectKey is handed to each
	 * editor's getPreference, being null at top level and the group's ObjectKey when recursing.
	 */
	private void fillPreferences(TaskerDynamicInput taskerDynamicInput, PreferenceGroup preferenceGroup, String objectKey){
		if (taskerDynamicInput == null)return;
		addFromDynamicInputs(taskerDynamicInput, preferenceGroup, objectKey, taskerDynamicInput.getInputMethods(this), new FieldEditorGetter<TaskerDynamicInputMethod>() {
			@Override
			protected TaskerFieldEditorBase get(TaskerDynamicInputMethod taskerDynamicInputMethod, TaskerDynamicInput taskerDynamicInput) {
				return TaskerFieldEditors.getFieldEditor(ActivityConfigDynamic.this, taskerDynamicInputMethod, taskerDynamicInput);
			}
		});
	}

	/**
	 * Collects the keys whose tag is marked generated; this covers generated fields and the path
	 * screens created by findForPath.
	 */
	private ArrayList<String> getGeneratedPrefKeys() {
		ArrayList<String> ret = new ArrayList<>();
		for (String key : prefTags.keySet()) {
			DynamicPreferenceTag dynamicPreferenceTag = prefTags.get(key);
			if (dynamicPreferenceTag == null || !dynamicPreferenceTag.isGenerated()) continue;
			ret.add(key);
		}
		return ret;
	}

	// Walks down the path, creating any missing preference screens along the way
	private PreferenceGroup findForPath(PreferenceGroup preferenceGroup, PreferencePaths path) {
		// A missing step gets a new screen titled from the path and tagged as generated, so
		// removeGeneratedPrefs drops the whole screen on the next reload; e.g. path [a, b] yields
		// screen a holding screen b.
		for (PreferencePath preferencePath : path) {
			PreferenceGroup childGroup = (PreferenceGroup) preferenceGroup.findPreference(preferencePath.getKey());
			if (childGroup == null) {
				childGroup = getPreferenceManager().createPreferenceScreen(context);
				childGroup.setKey(preferencePath.getKey());
				childGroup.setTitle(preferencePath.getTitle());
				prefTags.put(preferencePath.getKey(), new DynamicPreferenceTag(childGroup).setGenerated(true));
				preferenceGroup.addPreference(childGroup);
			}
			preferenceGroup = childGroup;
		}
		return preferenceGroup;
	}

	private void reloadGeneratedInputs(TaskerDynamicInput taskerDynamicInput, PreferenceGroup preferenceGroup, String objectKey) {
		// Generated preferences are removed from the whole screen, not just the given group, since
		// path screens hang off the root.
		removeGeneratedPrefs(getPreferenceScreen());
		// When called on the UI thread the loading runs on a new thread; otherwise it runs
		// directly on the calling thread, and preference changes are posted back through
		// UIHandler.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Written from the worker thread; setExtraStringBlurb reads whatever value is
				// present when it runs.
				generatedInputs = taskerDynamicInput.getGeneratedInputs(ActivityConfigDynamic.this, true);
				ArrayList<String> generatedInputPossiblePaths = taskerDynamicInput.getGeneratedInputPossiblePaths();
				// Creates the screens for every possible path up front, since findForPath adds
				// missing ones, and refreshes them on the UI thread.
				new UIHandler().setRunDirectlyIfUiThread(true).post(() -> notifyHieararchyChangedForPaths(generatedInputPossiblePaths));
				addFromDynamicInputs(taskerDynamicInput, preferenceGroup, objectKey, generatedInputs, new FieldEditorGetter<TaskerDynamicGeneratedInput>() {
					@Override
					protected TaskerFieldEditorBase get(TaskerDynamicGeneratedInput taskerDynamicInputMethod, TaskerDynamicInput taskerDynamicInput) {
						return TaskerFieldEditors.getFieldEditor(ActivityConfigDynamic.this, taskerDynamicInputMethod, taskerDynamicInput);
					}

					@Override
					protected DynamicPreferenceTag populate(DynamicPreferenceTag dynamicPreferenceTag) {
						return super.populate(dynamicPreferenceTag).setGenerated(true);
					}

					@Override
					protected void addPreference(TaskerDynamicGeneratedInput taskerDynamicInputMethod, PreferenceGroup preferenceGroup, Preference preference) {
						PreferencePaths path = taskerDynamicInputMethod.getPath();
						// An input with no path is added to the group passed in, which is the
						// input category for reloads started here.
						if (Util.isEmpty(path)) {
							super.addPreference(taskerDynamicInputMethod, preferenceGroup, preference);
							return;
						}
						// Paths are always resolved from the root screen, so nested screens sit
						// beside the input category rather than inside it.
						PreferenceGroup preferenceGroupForPath = findForPath(getPreferenceScreen(), path);
						super.addPreference(taskerDynamicInputMethod, preferenceGroupForPath, preference);
						// The hierarchy change is signalled through the group's first child, so an
						// empty group is left alone.
						if (preferenceGroupForPath!=null && preferenceGroupForPath.getPreferenceCount()>0) {
							notifyHierarchyChanged(preferenceGroupForPath.getPreference(0));
						}

					}
				});
			}
		};
		if (Util.isUIThread()) new Thread() {
			@Override
			public void run() {
				runnable.run();
			}
		}.start();
		else runnable.run();
	}

	/**
	 * Each possible path becomes a one-step path whose key is also its title; an empty key is
	 * dropped by PreferencePaths, leaving an empty path for which findForPath returns the root
	 * screen itself.
	 */
	private void notifyHieararchyChangedForPaths(ArrayList<String> possiblePaths){
		if (possiblePaths == null) return;
		for (String key : possiblePaths) {
			PreferencePaths path = new PreferencePaths();
			path.add(new PreferencePath(key));
			PreferenceGroup preferenceGroupForPath = findForPath(getPreferenceScreen(), path);
			if (preferenceGroupForPath!=null && preferenceGroupForPath.getPreferenceCount()>0) {
				notifyHierarchyChanged(preferenceGroupForPath.getPreference(0));
			}
		}
	}

	// Preference.notifyHierarchyChanged is not public, so it is called through reflection
	private void notifyHierarchyChanged(Preference preference){
		// Reflection failures are only printed, so a missing method leaves the screen as it was
		// without stopping the caller.
		if (preference == null) return;
		try {
			Method notifyHierarchyChanged = Preference.class.getDeclaredMethod("notifyHierarchyChanged");
			notifyHierarchyChanged.setAccessible(true);
			notifyHierarchyChanged.invoke(preference);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void setExtraStringBlurb(TIntent extraStringBlurb) {
		// Generated inputs are attached before the superclass handles the blurb, so they travel
		// with the intent; this is null if no reload has finished loading.
		extraStringBlurb.setGeneratedInputs(generatedInputs);
		super.setExtraStringBlurb(extraStringBlurb);
	}

	/**
	 * Removing an item shifts later ones down, so both i and count step back to recheck the same
	 * index; e.g. removing index 1 of 3 leaves i at 1 with count 2. Groups that are not generated
	 * themselves are searched recursively.
	 */
	private void removeGeneratedPrefs(PreferenceGroup prefGroup) {
		ArrayList<String> generatedPrefKeys = getGeneratedPrefKeys();
		int count = prefGroup.getPreferenceCount();
		for (int i=0; i < count; i++) {
			Preference preference = prefGroup.getPreference(i);
			if (generatedPrefKeys.contains(preference.getKey())) {
				prefGroup.removePreference(preference);
				count--;
				i--;
			}
			else if (isGroup(preference)) {
				removeGeneratedPrefs((PreferenceGroup) preference);
			}
		}
	}
	public void reloadGeneratedInputs(final TaskerDynamicInput taskerDynamicInput) {
		// Posting to the UI handler, after which the private reload moves the loading onto a
		// worker thread.
		new UIHandler().post(new Runnable() {
			@Override
			public void run() {
				reloadGeneratedInputs(taskerDynamicInput, preferenceCategoryInputFields, null);
			}
		});
	}
	/**
	 * Runs on the UI thread, directly when already there. Editors returning null and preferences
	 * that come back null are skipped; only non-group editors are kept in fieldEditors, so only
	 * they write values back in fillInputFromPreferences.
	 */
	private <TDynamicInput extends TaskerDynamicInputBase> void addFromDynamicInputs(final TaskerDynamicInput taskerDynamicInput, final PreferenceGroup group, final String key, final ArrayList<TDynamicInput> dynamicInputs, final FieldEditorGetter<TDynamicInput> fieldEditorGetter) {
		new UIHandler().setRunDirectlyIfUiThread(true).post(new Runnable() {
			@Override
			public void run() {
				for (TDynamicInput indicInput : dynamicInputs) {
					TaskerFieldEditorBase taskerFieldEditor = fieldEditorGetter.get(indicInput, taskerDynamicInput);
					if (taskerFieldEditor == null) continue;
					TaskerInput taskerInput = indicInput.getTaskerInput();
					if (!TaskerDynamicInput.isGroup(taskerInput)) {
						fieldEditors.add(taskerFieldEditor);
					}
					final Preference pref = taskerFieldEditor.getPreference(key);
					if (pref == null) continue;
					// populate lets the caller mark the tag, which the generated path uses to set
					// the generated flag.
					prefTags.put(pref.getKey(), fieldEditorGetter.populate(new DynamicPreferenceTag(pref)));
					// A group's value is itself a dynamic input, filled into the group preference
					// with the group's ObjectKey before the group is attached below.
					if (isGroup(pref)) {
						TaskerDynamicInput groupInput = (TaskerDynamicInput) indicInput.getValue();
						indicInput.setValue(groupInput);
						fillPreferences(groupInput, (PreferenceGroup) pref, taskerInput.ObjectKey());
					}
					fieldEditorGetter.addPreference(indicInput, group, pref);
				}
			}
		});
	}
	private boolean isGroup(Preference preference) {
		// True for any PreferenceGroup subclass, which covers both screens and categories.
		return PreferenceGroup.class.isAssignableFrom(preference.getClass());
	}
	protected void fillPreferences() {
		// Reads the input from the intent via getInput(false) and remembers it so
		// fillInputFromPreferences later writes into the same object.
		TIntent plugin = getTaskerIntent();
		TInput input = plugin.getInput(false);
		this.input = input;
        fillPreferences(input);
	}
	private void clearBrowsers() {
		browseForColors.clear();
		browseForFiles.clear();
		browseForVibrations.clear();
		browseForSounds.clear();
		browseForAppPackages.clear();
		browseForAppNames.clear();
	}
	public void fillPreferences(TInput taskerDynamicInput) {
		// Everything is reset before the null check, so a null input leaves an empty category with
		// no editors or browsers.
		preferenceCategoryInputFields.removeAll();

		fieldEditors.clear();
		clearBrowsers();

		resetOnClickListeners();

		if (taskerDynamicInput == null)
			return;

		this.input = taskerDynamicInput;
		fillPreferencesForDefautGroup(taskerDynamicInput);

	}
	private void fillPreferencesForDefautGroup(TaskerDynamicInput taskerDynamicInput){
		// Fixed fields are added first; the generated ones follow once reloadGeneratedInputs has
		// loaded them.
		fillPreferences(taskerDynamicInput, preferenceCategoryInputFields, null);
		reloadGeneratedInputs(taskerDynamicInput, preferenceCategoryInputFields, null);
	}

	@Override
	protected void doBeforeExit(TIntent plugin) {
		super.doBeforeExit(plugin);
	}

	private void fillInputFromPreferences(TIntent taskerDynamicIntent) {
		TInput taskerDynamicInput = input;
		// Without an input from a previous fill nothing is written to the intent.
		if (taskerDynamicInput == null) {
			return;
		}
		// The separator is reset before any editor writes, then each editor copies its preference
		// value into the input.
		taskerDynamicInput.resetSeparator();
		for (TaskerFieldEditorBase taskerFieldEditor : fieldEditors) {
			taskerFieldEditor.setInputValue();
		}
		// The second argument is true when the calling host does not report support for JSON key
		// encoding.
		taskerDynamicIntent.setInput(taskerDynamicInput, !TaskerPlugin
				.hostSupportsKeyEncoding(getIntent().getExtras(),
						TaskerPlugin.Encoding.JSON));
		taskerDynamicIntent.setVariablesToReplaceFromKeys();
	}
	protected void doForFieldEditors(Action<TaskerFieldEditorBase> runner){
		for (TaskerFieldEditorBase taskerFieldEditor : fieldEditors) {
			runner.run(taskerFieldEditor);
		}
	}
	/**
	 * Visits every tag not marked generated, including tags of preferences since removed from the
	 * screen, because prefTags is never pruned.
	 */
	protected void doForNotGeneratedPreferences(Action<Preference> runner) {
		for (String key : prefTags.keySet()) {
			DynamicPreferenceTag dynamicPreferenceTag = prefTags.get(key);
			if (!dynamicPreferenceTag.isGenerated()) {
				runner.run(dynamicPreferenceTag.getPreference());
			}
		}
	}

	@Override
	protected int getLayoutId() {
		return R.xml.config_dynamic;
	}

	@Override
	protected void fillManualVarNames(TIntent plugin,
									  ArrayList<TaskerVariableClass> varNames) {
		super.fillManualVarNames(plugin, varNames);
		// The input is refreshed from the editors first so each output provider builds its
		// variable list from the current values.
		fillInputFromPreferences(plugin);
		for (TaskerDynamicOutputProvider taskerDynamicOutputProvider : plugin.getOutputProviders()) {
			// Each provider adds variables both through getVars with the configured prefix and
			// through addVars, using the output class and multiple-output class it derives from
			// the input.
			varNames.addAll(getVars(getVarNamePrefix(), taskerDynamicOutputProvider.getOuputClass(this.input), taskerDynamicOutputProvider.getOutputClassMultiple(this.input), null, taskerDynamicOutputProvider.getInputWithVariableName(this.input)));
			addVars(taskerDynamicOutputProvider.getOuputClass(this.input), varNames, taskerDynamicOutputProvider.getOutputClassMultiple(this.input));
		}
		// Finally the input itself may add variables, skipped when no input was filled.
		if (input != null) {
			input.addTaskerVariablesForActivity(varNames);
		}
	}

	@Override
	protected void notifyException(Throwable t) {
		Util.notifyException(context, t);
	}

	protected boolean fillPreferenceByDefault() {
		return true;
	}

	@Override
	protected boolean getAutoVariablesToReplaceFromKeys() {
		return false;
	}

	@Override
	protected boolean isLite() {
		return com.fenvolia.common.billing.Util.isLiteAutoApps(this);
	}

	@Override
	public void isLiteWithCheck(final Action<Boolean> action) {
		// The full lite check runs only when the quick check reports lite; otherwise the action
		// gets false at once.
		if (!isLite()) {
			action.run(false);
			return;
		}

		com.fenvolia.common.billing.Util.isLite(this, getPublicKey(), action);
	}

	@Override
	protected boolean shouldPurchaseThroughAutoApps() {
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

	@Override
	protected boolean offerTrial() {
		return false;
	}

	@Override
	protected int isSynchronous(TIntent plugin) {
		return 60000;
	}

	@Override
	protected boolean isResultValid(TIntent input) {
		return true;
	}

	@Override
	protected String getVarNamePrefix() {
		return getString(R.string.config_Var_Prefix);
	}

	/**
	 * Hooks for addFromDynamicInputs: get builds the editor, populate adjusts the new tag and
	 * addPreference attaches the preference; the defaults leave the tag unchanged and add straight
	 * to the group.
	 */
	private abstract class FieldEditorGetter<TDynamicInput extends TaskerDynamicInputBase> {
		protected abstract TaskerFieldEditorBase get(TDynamicInput taskerDynamicInputMethod, TaskerDynamicInput taskerDynamicInput);
		protected DynamicPreferenceTag populate(DynamicPreferenceTag dynamicPreferenceTag) {
			return dynamicPreferenceTag;
		}
		protected void addPreference(TDynamicInput taskerDynamicInputMethod, PreferenceGroup preferenceGroup, Preference preference){
			preferenceGroup.addPreference(preference);
		}
	}

	/**
	 * Pairs a created preference with whether it came from generated inputs, which decides removal
	 * on reload and exclusion from doForNotGeneratedPreferences.
	 */
	private static class DynamicPreferenceTag {
		Preference preference;
		boolean isGenerated;

		public DynamicPreferenceTag(Preference preference) {
			this.preference = preference;
		}

		public Preference getPreference() {
			return preference;
		}

		public boolean isGenerated() {
			return isGenerated;
		}

		public DynamicPreferenceTag setGenerated(boolean generated) {
			isGenerated = generated;
			return this;
		}
	}

	public static class PreferencePaths extends ArrayList<PreferencePath>{
		@Override
		public boolean add(PreferencePath preferencePath) {
			// A step with an empty key is dropped and add returns false, so such paths never
			// create an unnamed screen.
			if (Util.isNotEmpty(preferencePath.getKey()))
				return super.add(preferencePath);
			else
				return false;
		}
	}

	public static class PreferencePath{
		private String key;
		private String title;

		public PreferencePath(String key, String title) {
			this.key = key;
			this.title = title;
		}
		/**
		 * The key doubles as the screen title.
		 */
		public PreferencePath(String key) {
			this(key, key);
		}

		public String getKey() {
			return key;
		}

		public PreferencePath setKey(String key) {
			this.key = key;
			return this;
		}

		public String getTitle() {
			return title;
		}

		public PreferencePath setTitle(String title) {
			this.title = title;
			return this;
		}
	}
}
