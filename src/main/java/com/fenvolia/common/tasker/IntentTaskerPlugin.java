/*
 * Wraps a plugin configuration as an Intent whose nested bundle extra holds typed values (string,
 * boolean, int, string list), keyed by codes that subclasses register through the add*Key methods,
 * plus an instance ID and a type ID that are generated on first read. Values arrive from a host
 * intent's bundle (initFromIntent), from plain extras (initFromRegularIntent) or from a stored
 * intent URI, and each write can fire a per-key trigger, usually one that rebuilds the blurb text.
 * A default for each key is kept in screen preferences under the key plus a suffix, and string and
 * list reads fall back to it when the source intent is marked new. Static helpers turn result
 * objects or lists into numbered variable maps, including a family of date and time-to-now fields,
 * and send query requests either at once or through a queue drained by one worker thread.
 */
package com.fenvolia.common.tasker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Time;

import com.fenvolia.analytics.Analytics;
import com.fenvolia.autoapps.AutoApps;
import com.fenvolia.common.App;
import com.fenvolia.common.InstalledApp;
import com.fenvolia.common.InstalledApps;
import com.fenvolia.common.Preferences;
import com.fenvolia.common.R;
import com.fenvolia.common.TimeToNow;
import com.fenvolia.common.action.Action;
import com.fenvolia.common.action.Func2;
import com.fenvolia.common8.Api;
import com.fenvolia.common8.NotificationInfo;
import com.fenvolia.reactive.rx.util.UtilRx;
import com.fenvolia.systemicons.SystemIcon;

import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Extends Intent so the plugin object itself carries its configuration in the bundle extra and can
 * be sent or returned as it is. Subclasses supply the config activity, which becomes the component
 * when both it and the context are non-null.
 */
public abstract class IntentTaskerPlugin extends Intent {
	/**
	 * Key/value pair collected by fillDefaultValues. It is an inner, non-static class so the int
	 * constructor can resolve a string resource through the enclosing plugin's context.
	 */
	public class DefaultValue{
		private String key;
		private Object value;
		public DefaultValue(String key, Object value) {
			this.key = key;
			this.value = value;
		}
		public DefaultValue(int key, Object value){
			this(getString(key), value);
		}
		public String getKey() {
			return key;
		}
		public void setKey(String key) {
			this.key = key;
		}
		public Object getValue() {
			return value;
		}
		public void setValue(Object value) {
			this.value = value;
		}
	}
	/**
	 * Parameter object for the static getLocalVarAndValues; every setter returns this so calls
	 * chain. The context is not stored but always comes from App.getContext().
	 */
	public static class GetLocalVarAndValuesArgs<T>{
		public Context getContext(){
			return App.getContext();
		}
		String prefix;
		T lastUpdate;
		ArrayList<String> onlyAddThese;
		Object objectWithVariableName;

		/**
		 * Used in place of a null single value, but only in the list branch of
		 * getLocalVarAndValues; elsewhere a null value is stored as null.
		 */
		String emptyValue;

		public String getPrefix() {
			return prefix;
		}

		public GetLocalVarAndValuesArgs<T> setPrefix(String prefix) {
			this.prefix = prefix;
			return this;
		}

		public T getLastUpdate() {
			return lastUpdate;
		}

		public GetLocalVarAndValuesArgs<T> setLastUpdate(T lastUpdate) {
			this.lastUpdate = lastUpdate;
			return this;
		}

		public ArrayList<String> getOnlyAddThese() {
			return onlyAddThese;
		}

		public GetLocalVarAndValuesArgs<T> setOnlyAddThese(ArrayList<String> onlyAddThese) {
			this.onlyAddThese = onlyAddThese;
			return this;
		}

		public Object getObjectWithVariableName() {
			return objectWithVariableName;
		}

		public GetLocalVarAndValuesArgs<T> setObjectWithVariableName(Object objectWithVariableName) {
			this.objectWithVariableName = objectWithVariableName;
			return this;
		}

        public String getEmptyValue() {
            return emptyValue;
        }

        public GetLocalVarAndValuesArgs<T> setEmptyValue(String emptyValue) {
            this.emptyValue = emptyValue;
            return this;
        }
    }
	/**
	 * A registered key: code is the bundle key and type is one of the type codes 0 to 3 below,
	 * which doForAllKeys dispatches on.
	 */
	public static class Key{
		public String code;
		public int type;
		public Key(String code, int type) {
			this.code = code;
			this.type = type;
		}

	}
	/**
	 * Appended to a key to form its preference name, so the default for key "city" is stored under
	 * "citydefaultValMan".
	 */
	private static final String DEFAULT_VALUE_SUFIX = "defaultValMan";
	/**
	 * Boolean extra put on a host intent by setIsNewIntent; while it is true, getTaskerValueString
	 * and getTaskerValueArrayList fall back to stored defaults.
	 */
	private static final String EXTRA_IS_NEW = "IS_NEW";
	private static final String LAST_MESSAGE = "lastmessa";
	private static final String LAST_MESSAGE_TIME = "LAST_MESSAGE_TIME";
	private static Boolean sendingMessage = false;
	private boolean foundAny = false;
    /**
     * Type codes kept in Key.type: the add*Key methods choose one, and doForAllKeys and
     * setVariablesToReplaceFromKeys compare against them.
     */
    private int boolType = 0;
    private int stringType = 1;
    private int intType = 2;
    private int setType = 3;
	/**
	 * Created lazily by getExtraBundle and attached as this intent's bundle extra; every instance
	 * setTaskerValue writes into it.
	 */
	private Bundle extraBundle;
    
    protected Context context;
    
    /**
     * Built once by getKeyList and null until first needed.
     */
    private List<Key> keyList;
    private IntentTaskerProperties properties;
	
	/**
	 * Builds an empty configuration, optionally stores the subclass defaults in preferences, and
	 * makes sure the two ID values exist.
	 */
	public IntentTaskerPlugin(Context context, boolean addDefaultValueTriggers) {
		super();
		this.context = context;
		Class<?> configClass = getConfigActivity();
		// The component is set only when both a config class and a context are present; otherwise
		// the intent has no target.
		if (configClass!=null)
        {
            if (context!=null) {
                setClass(context, configClass);
            }
        }
		// Subclasses choose through fillDefaultValuesInBackground whether setDefaultValues runs
		// inline or is handed to UtilRx.doOnBackgroundThread.
		if (addDefaultValueTriggers) {
            if (!fillDefaultValuesInBackground()) {
                setDefaultValues();
            } else {
                UtilRx.doOnBackgroundThread(this::setDefaultValues);
            }
		}
		// Reading the IDs creates and stores any that are missing, so a fresh plugin gets a random
		// UUID as instance ID and its class name as type ID.
		getPluginInstanceID();
		getPluginTypeID();
	}
	public IntentTaskerPlugin(Context context) {
		this(context, true);
	}

	/**
	 * Cached by addValueTriggers and left null until that method runs.
	 */
	String[] valueTriggers = null;
	
	/**
	 * When shouldInitFromIntent is false the intent is ignored. Otherwise fromTasker true reads
	 * plain extras through initFromRegularIntent, and false reads the intent's bundle extra
	 * through initFromIntent.
	 */
	public IntentTaskerPlugin(Context context, Intent intent, boolean fromTasker, boolean shouldInitFromIntent, boolean addDefaultValueTriggers) {
		this(context, addDefaultValueTriggers);
		if (!shouldInitFromIntent)
            return;
		if (!fromTasker)
			initFromIntent(intent);
		else
			initFromRegularIntent(intent);
		
	}

	/**
	 * The intent is marked new first when it has no instance ID, so keys it lacks are then filled
	 * from stored defaults during initFromIntent.
	 */
	public IntentTaskerPlugin(Context context, Intent intent) {
		this(context);
		setIsNewIntent(context, intent);
		initFromIntent(intent);
	}

	/**
	 * Same routing as the five-argument constructor, with default triggers added and no new-intent
	 * marking.
	 */
	public IntentTaskerPlugin(Context context, Intent intent, boolean fromTasker) {
		this(context);
		if (!fromTasker)
			initFromIntent(intent);
		else
			initFromRegularIntent(intent);
	}
	

	/**
	 * Records an analytics event and posts a notification whose action opens a web page in an
	 * activity.
	 */
	protected void notifyAlphaNotSubscribed() {
		Analytics.trackEvent(context, "Alpha", "Used While Not Subscribed", context.getPackageName());
		new NotificationInfo(context)
				.setId("alphanotsubscribed")
				.setTitle("Alpha AutoApps")
				.setText("To use an Alpha AutoApp you need to be subscribed to the 'AutoApps' app. Touch to get it now.")
				.setAction(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.fenvolia.autoappshub")))
				.setActionIntentType(NotificationInfo.NotificationInfoActionType.Activity)
				.notifyAutomaticType();
	}

	/**
	 * True when the billing isLite check does not report the lite state.
	 */
	public boolean isLicensedAlpha() {
		return !com.fenvolia.common.billing.Util.isLite(context, false, null, null, null);
	}

	/**
	 * Cached after the first lookup; null means not yet checked.
	 */
	private Boolean isAlpha;
	protected boolean isAlpha(){
		if (isAlpha==null){
			isAlpha = AutoApps.isAlpha(context);
		}
		return isAlpha;
	}


	
	public void fillLocalVarsAndValues(HashMap<String,String> map) {
	}
	/**
	 * An intent with no instance ID in its bundle is treated as a new configuration and gets
	 * EXTRA_IS_NEW set to true; one that has an ID is left as it is.
	 */
	public static void setIsNewIntent(Context context, Intent intent){
		String key = context.getString(R.string.config_tasker_plugin_instance_id);
		String taskerValue = getTaskerValue(context, intent, key);
		if (taskerValue==null){
			intent.putExtra(EXTRA_IS_NEW, true);
		}
	}

	/**
	 * Subclasses return true to have the constructor hand setDefaultValues to a background thread
	 * instead of running it inline.
	 */
	protected boolean fillDefaultValuesInBackground(){
        return false;
    }
    
    /**
     * Hook that fills the list; setDefaultValues stores Boolean, String and String[] values and
     * skips nulls and every other type.
     */
    protected void fillDefaultValues(ArrayList<DefaultValue> defaultValues){
    }

    /**
     * Maps null to the literal "all", so getStringOrAllIfNull(null) gives "all" and "x" stays "x".
     */
    protected String getStringOrAllIfNull(String string) {
		return string==null?"all":string;
	}


	
	/**
	 * Synchronized so concurrent callers share one instance; while the factory returns null,
	 * nothing is cached and the factory runs again on each call.
	 */
	public synchronized IntentTaskerProperties getProperties(){
		if (properties==null){
			properties = getNewIntentTaskerProperties();
		}
		return properties;
	}
	/**
	 * Default factory returns null, which makes the blurb and key-list steps skip the properties
	 * object.
	 */
	protected IntentTaskerProperties getNewIntentTaskerProperties(){
        return null;
    }
	
	
	/**
	 * Builds from an existing intent without a context: copies its blurb and adopts its bundle
	 * extra. The context is left null and no IDs are generated here.
	 */
	public IntentTaskerPlugin(Intent intent) {
		super();
		setExtraStringBlurb(intent.getStringExtra("com.twofortyfouram.locale.intent.extra.BLURB"));
		setExtraBundle(intent);
	}

    public Context getContext() {
        return context;
    }

    /**
     * Restores a configuration saved by storeUri under the given preference name;
     * initFromStringIntent ignores a null URI.
     */
    public IntentTaskerPlugin(Context context, String taskerPreferencesName) {
		this(context);
		initFromStringIntent(Preferences.getScreenPreference(context, taskerPreferencesName));
	}
	
    /**
     * Looks up each package among installed apps, skips any that are not found, and joins the app
     * names into CSV. Returns null when the installed-app list is unavailable.
     */
    public String getAppsEntry(ArrayList<String> packagesToGet) {
		InstalledApps installApps = com.fenvolia.common.Util.getInstalledApps(context);
		if (installApps!=null) {
		    ArrayList<String> names = new ArrayList<String>();
			for (String packageToGet:packagesToGet) {
			    InstalledApp app = installApps.getByPackage(packageToGet);
			    if(app!=null)
			        names.add(app.getName());
			}
			return com.fenvolia.common.Util.getCsvFromArrayList(names);
		}
		return null;
	}
	
	/**
	 * Two plugins are equal when their instance IDs match, whatever their subclass or other
	 * values; the call may generate and store an ID on either side.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof IntentTaskerPlugin))
			return false;
		IntentTaskerPlugin other = (IntentTaskerPlugin) o;
		return other.getPluginInstanceID().equals(getPluginInstanceID());
	}


	/**
	 * Kept consistent with equals by hashing only the instance ID.
	 */
	@Override
	public int hashCode() {
		return getPluginInstanceID().hashCode();
	}
	/**
	 * The default empty array makes addValueTriggers fall back to every registered key code.
	 */
	protected String[] getValueTriggerKeys() {
       return new String[]{};
    }
    /**
     * The trigger key list is worked out once and cached. Since addValueTrigger keeps the first
     * runnable for a key, calling this again registers nothing new for keys already present.
     */
    protected void addValueTriggers() {
            if (valueTriggers==null){
                valueTriggers = getValueTriggerKeys();
            if (valueTriggers==null ||  valueTriggers.length==0){
    			List<String> keys = getKeyCodeList();
    			valueTriggers = new String[keys.size()];
    			int i=0;
    			for (String key : keys) {
    				valueTriggers[i] = key;
    				i++;
    			}   				
    		}
            }
			addSetStringBlurbTriggers(valueTriggers);
	}	
	/**
	 * Registers the shared blurb-rebuild runnable for each key, so setting any of these values
	 * regenerates the blurb.
	 */
	protected void addSetStringBlurbTriggers(String... valueTriggers){
		for (String valueTrigger : valueTriggers) {
			addValueTrigger(valueTrigger, getSetBlurbRunnable());
		}
		
	}
	
	protected String attachModifiers(String stringToAttach, boolean exact, boolean regex, boolean caseInsensitive, boolean invert){
		return attachModifiers(stringToAttach,  exact,  regex,  caseInsensitive, invert, false);
	}
	
	/**
	 * Appends a marker for each flag in a fixed order; for example "foo" with regex and exact set
	 * becomes "foo (regex) (exact)". A null input returns null.
	 */
	protected String attachModifiers(String stringToAttach, boolean exact, boolean regex, boolean caseInsensitive, boolean invert, boolean matchAll) {
		if (stringToAttach==null)
			return stringToAttach;
		
		String string = stringToAttach;
		
		if (regex) string+=" (regex)";
		if (caseInsensitive) string+=" (case ins)";
		if (exact) string+=" (exact)";
        if (invert) string+=" (invert)";
        if (matchAll) string+=" (contains all)";
		
		return string;
	}
	
	protected String attachModifiers(String stringToAttach, boolean exact, boolean regex, boolean caseInsensitive){
		return attachModifiers(stringToAttach,  exact,  regex,  caseInsensitive, false);
	}
	
	public void appendIfNotNull(StringBuilder builder, String label, String otherPart) {
	    appendIfNotNull(builder, label, otherPart, false);
	}
	
    /**
     * Null objects and Boolean false are skipped; other values are appended through their
     * toString.
     */
    public void appendIfNotNull(StringBuilder builder, String label, Object otherPart) {
        if (otherPart == null)
            return;
        if (otherPart instanceof Boolean && !(boolean)otherPart)
            return;
        appendIfNotNull(builder, label, otherPart.toString(), false);
    }	
	
	public void appendIfNotNull(StringBuilder builder, int labelResource, String otherPart) {
		appendIfNotNull(builder, getString(labelResource), otherPart, false);
	}
	/**
	 * All String appends end here and delegate formatting to the shared Util helper.
	 */
	public void appendIfNotNull(StringBuilder builder, String label, String otherPart, boolean labelFirst) {
	    com.fenvolia.common.Util.appendIfNotNull(builder, label, otherPart, labelFirst);
	}
    /**
     * Appends nothing for null or empty otherPart. Otherwise it starts a new line if the builder
     * already has text, then writes "label: value" with the fourth string after it when labelFirst
     * is true and before it otherwise.
     */
    public void appendIfNotNull(StringBuilder builder, String label, String otherPart, String neverAddIfThisPart, boolean labelFirst) {
        if (otherPart != null && !otherPart.equals("")) {
            if (builder.length() > 0) {
                builder.append("\n");
            }
            String str = label + ": " + otherPart;
            if (labelFirst) {
                str += " " + neverAddIfThisPart;
            } else {
                str = neverAddIfThisPart + " " + str;
            }
            builder.append(str);
        }
    }

    /**
     * Skips the value when it equals the excluded string; for example ("Mode", "none", "none")
     * appends nothing while ("Mode", "auto", "none") appends it.
     */
    public void appendIfNotNull(StringBuilder builder, String label, String otherPart, String neverAddIfThisPart) {
        if (otherPart != null && !otherPart.equals(neverAddIfThisPart)) {
            appendIfNotNull(builder, label, otherPart);
        }
    }
    /**
     * Needs a non-null icon with a non-empty resource name that differs from the excluded string;
     * the icon itself is then appended through the Object overload, which uses its toString.
     */
    public void appendIfNotNull(StringBuilder builder, String label, SystemIcon otherPart, String neverAddIfThisPart) {
        if (otherPart != null && com.fenvolia.common.Util.isNotEmpty(otherPart.getResName()) && !otherPart.getResName().equals(neverAddIfThisPart)) {
            appendIfNotNull(builder, label, otherPart);
        }
    }

    /**
     * Writes "true" or "false" as text; a false value is written only when appendIfFalse is set.
     */
    public void appendIfNotNull(StringBuilder builder, String label, boolean otherPart, boolean appendIfFalse) {
	    if (appendIfFalse||otherPart)
	        appendIfNotNull(builder, label, Boolean.toString(otherPart));
	}

	public void appendIfNotNull(StringBuilder builder, String label, boolean otherPart) {
		appendIfNotNull(builder, label, otherPart,false);
	}
    /**
     * The subclass text comes first and the properties text is added after it into the same
     * builder; the result replaces the current blurb.
     */
    public void setExtraStringBlurb() {
        StringBuilder builder = new StringBuilder();
        appendToStringBlurb(builder);
        IntentTaskerProperties properties = getProperties();
        if (properties!=null){
            properties.appendToStringBlurb(builder);
        }
        setExtraStringBlurb(builder.toString());
    }
    protected void appendToStringBlurb(StringBuilder builder) {
    }
    private Runnable setBlurbRunnable;
    private HashMap<String, Runnable> keyTriggers;
	/**
	 * One Runnable is created and reused, so every key trigger registered by
	 * addSetStringBlurbTriggers points at the same instance.
	 */
	private Runnable getSetBlurbRunnable() {
		if (setBlurbRunnable==null){
			setBlurbRunnable = new Runnable() {					
				@Override
				public void run() {
					setExtraStringBlurb();
				}
			};
		}
		return setBlurbRunnable;
	}
	public String getExtraStringBlurb() {
		return extraStringBlurb;
	}
    /**
     * Keeps the field and the blurb extra in step; a null value is stored in both places.
     */
    public void setExtraStringBlurb(String extraStringBlurb) {
		this.extraStringBlurb = extraStringBlurb;
        putExtra("com.twofortyfouram.locale.intent.extra.BLURB", extraStringBlurb);
	}
    public void setExtraStringBlurb(Intent intent) {
        setExtraStringBlurb(intent.getStringExtra("com.twofortyfouram.locale.intent.extra.BLURB"));
    }
    private String extraStringBlurb;

    /**
     * The bundle is attached to this intent the moment it is created, so values put into it later
     * appear under the bundle extra.
     */
    public Bundle getExtraBundle() {
        if (extraBundle==null){
            extraBundle = new Bundle();
            putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", extraBundle);
        }
        return extraBundle;
    }

    /**
     * Adopts the other intent's bundle; if that is null, the next getExtraBundle call creates and
     * attaches a fresh one.
     */
    void setExtraBundle(Intent intent){
		Bundle extraBundle = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
		this.extraBundle = extraBundle;
        putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", extraBundle);
	}
	
	/**
	 * Keys are stored space-separated; "a b " splits back to ["a", "b"] because String.split drops
	 * trailing empty strings. A missing entry gives an empty list.
	 */
	private ArrayList<String> getVariablesToReplace(){
		String value = getExtraBundle().getString("net.dinglisch.android.tasker.extras.VARIABLE_REPLACE_KEYS");
		if (value==null)
			return new ArrayList<String>();
		return new ArrayList<>(Arrays.asList(value.split(" ")));
	}
	/**
	 * Rewrites the whole entry, leaving out names in the ignore list; each kept name is followed
	 * by one space, so ["a", "b"] becomes "a b ".
	 */
	private void setVariablesToReplace(ArrayList<String> variablesToReplace){
		StringBuilder builder = new StringBuilder();
		
		ArrayList<String> variablesToIgnore = getVariablesToIgnoreReplacements();
		for (String variableToReplace : variablesToReplace) {
			
			if (variablesToIgnore==null || !variablesToIgnore.contains(variableToReplace)) {
				builder.append(variableToReplace); 
				builder.append(" ");
			}
		}
		getExtraBundle().putString("net.dinglisch.android.tasker.extras.VARIABLE_REPLACE_KEYS", builder.toString());
	}
	protected ArrayList<String> getVariablesToIgnoreReplacements() {
		return null;
	}
	private static boolean setHostService(Context context, Intent intent) {
		return false;
	}
	
	public String getString(int resource) {
		return context.getString(resource);
	}

	public Boolean getTaskerValue(int key, boolean defaultValue){
		return getTaskerValue(getString(key), defaultValue);
	}
	
    /**
     * Reads from this plugin's own bundle, falling back to the stored boolean default.
     */
    public Boolean getTaskerValue(String key, boolean defaultValue){
        return getTaskerValue(this, key, defaultValue);
    }
    public Integer getTaskerValue(int key, int defaultValue){
        return getTaskerValue(getString(key), defaultValue);
    }
	
    /**
     * Reads from this plugin's own bundle; the int path never consults stored defaults.
     */
    public Integer getTaskerValue(String key, int defaultValue){
        return IntentTaskerPlugin.getTaskerValue(this, key, defaultValue);
    }
	
	public String getTaskerDefaultValue(String key){
		return getTaskerDefaultValue(context, key);
	}			
    public String[] getTaskerDefaultValueArray(String key) {
        return getTaskerDefaultValueArray(context, key);
    }

	/**
	 * Boolean defaults use their own preference accessor, so a missing preference yields the given
	 * defaultValue.
	 */
	public Boolean getTaskerDefaultValue(String key, boolean defaultValue) {
		return Preferences.getScreenPreferenceBoolean(context, key+DEFAULT_VALUE_SUFIX, defaultValue);
	}
	public void setTaskerDefaultValue(String key, boolean value){
		Preferences.setScreenPreference(context, key+DEFAULT_VALUE_SUFIX, value);
	}
	public void setTaskerDefaultValue(String key, String value) {
		Preferences.setScreenPreference(context, key+DEFAULT_VALUE_SUFIX, value);
	}
	public void setTaskerDefaultValue(String key, String[] value) {
		Preferences.setScreenPreference(context, key+DEFAULT_VALUE_SUFIX, value);
	}
    /**
     * Matches on the exact runtime class, so an Integer default, for example, is silently not
     * stored.
     */
    private void setDefaultValues(){
    	ArrayList<DefaultValue> defaultValues = new ArrayList<DefaultValue>();
        fillDefaultValues(defaultValues);
        for (DefaultValue defaultValue : defaultValues) {
	        Object value = defaultValue.getValue();
	        if (value==null)
                continue;
			Class<?> klass = value.getClass();
			if (klass.equals(Boolean.class)) {
				setTaskerDefaultValue(defaultValue.getKey(), (boolean)value);
			} else if (klass.equals(String.class)) {
				setTaskerDefaultValue(defaultValue.getKey(), (String) value);
			}
			else if (klass.equals(String[].class)) {
				setTaskerDefaultValue(defaultValue.getKey(), (String []) value);
			}
		}
        
    }
	/**
	 * A missing bundle or missing key falls back to the stored boolean default. Unlike string
	 * reads, this fallback does not depend on the new flag.
	 */
	public Boolean getTaskerValue(Intent intent, String key, boolean defaultValue){
		Bundle bundle = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
		if(bundle!=null){
            Object value = bundle.get(key);
            if (value==null)
                return getTaskerDefaultValue(key, defaultValue);
            else 
                return (boolean) value;
		}
		else {
			return getTaskerDefaultValue(key, defaultValue);
		}
	}
	/**
	 * True only when the key is present and maps to a non-null value.
	 */
	public boolean isTaskerValueSet(String key) {
		return getExtraBundle().containsKey(key) && getExtraBundle().get(key) != null;
	}
	/**
	 * A missing bundle returns defaultValue; otherwise Bundle.getInt supplies defaultValue for an
	 * absent key. No preference fallback is used.
	 */
	public static Integer getTaskerValue(Intent intent, String key, int defaultValue){
        Bundle bundle = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
        if (bundle != null) {
            Integer value = bundle.getInt(key, defaultValue);
            if (value == null)
                return defaultValue;
            else
                return (int) value;
        } else {
            return defaultValue;
        } 	
	}	
	public static String getTaskerDefaultValue(Context context, String key) {
		return Preferences.getScreenPreference(context, key+DEFAULT_VALUE_SUFIX);
	}	
   
	public static String[] getTaskerDefaultValueArray(Context context, String key) {
        return Preferences.getScreenPreferenceStringArray(context, key + DEFAULT_VALUE_SUFIX);
    }
	public static String getTaskerValue(Context context, Intent intent, String key){
		return getTaskerValueString(context, intent, key, false);
	}
	/**
	 * With a bundle, a non-empty string is returned as is and a missing key returns null directly.
	 * Only an empty string, or a missing bundle, reaches the new-intent check, which returns the
	 * stored default or null. With checkTaskerVar, a value starting with "%" is returned as null.
	 */
	private static String getTaskerValueString(Context context, Intent intent, String key, boolean checkTaskerVar){
    		Bundle bundle = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
    		if(bundle!=null){
    			String str = bundle.getString(key);
    			
    			if (checkTaskerVar){
    				if (str!=null){
    					if (str.startsWith("%")){
    						return null;
    					}
    				}
    			}
    			
    			if(!"".equals(str))
    				return str;
    		} 		
    		if (IntentTaskerPlugin.isNew(intent))
    			return getTaskerDefaultValue(context, key);
    		else
    			return null;		
	}
	/**
	 * Creates and attaches a bundle when the intent has none. Unlike the instance setters, it
	 * neither fires triggers nor updates the variable-replace list.
	 */
	public static void setTaskerValue(Intent intent, String key, String value){
		Bundle bundle = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
		if (bundle==null){
			bundle = new Bundle();
			intent.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", bundle);
		}
		bundle.putString(key, value);
	}

	/**
	 * Bundle values come first; for a new intent the stored default array is appended after them,
	 * so both may appear together.
	 */
	public static ArrayList<String> getTaskerValueArrayList(Context context, Intent intent, String key){
		ArrayList<String> listToReturn = new ArrayList<>();
		Bundle bundle = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
		if(bundle!=null){
							
			String[] strings = bundle.getStringArray(key);
			if (strings!=null) {
				for (String string : strings) {
					listToReturn.add(string);
				}
			}
		} 
		if (IntentTaskerPlugin.isNew(intent)){
			String[] defaultArray = getTaskerDefaultValueArray(context, key);
			for (String string : defaultArray) {
				listToReturn.add(string);
			}
		}
		return listToReturn;		
	}
	
	public static boolean isNew(Intent intent) {
		return intent.getBooleanExtra(EXTRA_IS_NEW, false);
	}

	/**
	 * Records "OK" as the last message, then broadcasts a query request naming the callback class,
	 * with the foreground flag, the condition data from the match and a pass-through message ID.
	 */
	public static void RequestQuerySetOk(Context context, Class<?> callbackClazz,
                                         IntentTaskerConditionMatch match){
		Util.setLastPluginMessage(context, "OK", callbackClazz);		
		Intent intent = new Intent("com.twofortyfouram.locale.intent.action.REQUEST_QUERY")
		.putExtra("com.twofortyfouram.locale.intent.extra.ACTIVITY", callbackClazz.getName());
        addForegroundFlag(intent);
        match.applyToIntent(intent);

		TaskerPlugin.Event.addPassThroughMessageID(intent);		
		context.sendBroadcast(intent);
	}

	public static int RequestQuerySetOk(Context context, Class<?> callbackClazz) {
		return RequestQuerySetOkWithPassthroughData(context, callbackClazz, null);
	}

	/**
	 * Same request as above, but optional data is added as a JSON pass-through payload and the
	 * intent goes through IntentServiceQuery. Returns the pass-through message ID so callers can
	 * match the reply.
	 */
	public static int RequestQuerySetOkWithPassthroughData(Context context, Class<?> callbackClazz, Object passThroughData) {
        Util.setLastPluginMessage(context, "OK", callbackClazz);
        Intent intent = new Intent("com.twofortyfouram.locale.intent.action.REQUEST_QUERY")
                .putExtra("com.twofortyfouram.locale.intent.extra.ACTIVITY", callbackClazz.getName());
        addForegroundFlag(intent);
        int id = TaskerPlugin.Event.addPassThroughMessageID(intent);
        if (passThroughData!=null){
            TaskerPlugin.Event.addPassThroughData(intent, com.fenvolia.common.Util.getJsonPayload(passThroughData));
        }
        IntentServiceQuery.requestQueryThroughServiceOrBroadcast(context, intent);
        return id;
    }

    /**
     * Shared FIFO guarded by its own monitor; requestOkQueueThread is non-null while a worker is
     * assigned to drain it.
     */
    private static LinkedList<RequestQuery> requestOkQueue;
	private static Thread requestOkQueueThread;
	static {
	    requestOkQueue = new LinkedList<>();
    }


    // Queued requests are sent one at a time, 3 seconds apart, by a single worker thread
    public static void RequestQuerySetOk(Context context, RequestQuery requestQuery) {
	    // The add and the worker's empty check use the same lock, so an item added just as the
	    // worker finds the queue empty either gets taken by that worker or starts a new one.
	    synchronized (requestOkQueue) {
	        requestOkQueue.add(requestQuery);
	        if (requestOkQueueThread==null){
	            requestOkQueueThread = new Thread(){
	                @Override
	                public void run() {
	                    try {
	                        while (true) {
	                            RequestQuery requestQuery;
	                            synchronized (requestOkQueue) {
	                                // The worker clears its own reference under the lock before
	                                // exiting, which lets the next call start a fresh thread.
	                                if (requestOkQueue.isEmpty()) {
	                                    requestOkQueueThread = null;
	                                    return;
	                                }
	                                requestQuery = requestOkQueue.removeFirst();
	                            }
                                // Set-OK requests store "OK" as the last message before querying;
                                // plain requests only query.
                                if (requestQuery.isSetOk()) {
                                    IntentTaskerPlugin.requestOk(context, requestQuery.getClazz());
                                } else {
                                    IntentTaskerPlugin.RequestQuery(context, requestQuery.getClazz());
                                }
                                try {
                                    // The pause comes after every request, including the last,
                                    // before the queue is checked again; an interrupt only cuts
                                    // the pause short.
                                    Thread.sleep(3000);
                                } catch (InterruptedException e) {
                                }
                            }
                        }
                        catch (NoSuchElementException noSuchElementException){
                            // Also clears the reference if removeFirst finds the queue empty, so a
                            // later call can start a worker again.
                            synchronized(requestOkQueue) {
                                requestOkQueueThread = null;
                            }
                        }
	                }
                };
                requestOkQueueThread.start();
            }
        }
    }

    private static void requestOk(Context context, Class<?> callbackClazz){
			Util.setLastPluginMessage(context, "OK", callbackClazz);
			RequestQuery(context, callbackClazz);
	}
	
	public static void RequestQuery(Context context, Class<?> callbackClazz){
		RequestQuery(context, callbackClazz, null);
	}
	/**
	 * Broadcasts directly rather than through IntentServiceQuery, with an optional raw Bundle as
	 * pass-through data.
	 */
	public static void RequestQuery(Context context, Class<?> callbackClazz, Bundle passThroughData){			
        Intent intent = new Intent("com.twofortyfouram.locale.intent.action.REQUEST_QUERY")
                .putExtra("com.twofortyfouram.locale.intent.extra.ACTIVITY", callbackClazz.getName());
        addForegroundFlag(intent);
		TaskerPlugin.Event.addPassThroughMessageID(intent);		
		if (passThroughData!=null)
			TaskerPlugin.Event.addPassThroughData(intent, passThroughData);
		context.sendBroadcast(intent);
	}
    /**
     * The foreground receiver flag is added only on API level 16 and above.
     */
    private static void addForegroundFlag(Intent intent) {
		if (Api.isMin(16)){
			intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
		}
    }

    /**
     * The type name is the fully qualified class name, matching what getPluginTypeID stores.
     */
    public static String getTypeName(Class<?> callbackClazz) {
		return callbackClazz.getName();
	}
	
	/**
	 * Reads the message saved under LAST_MESSAGE; fillLocalVarsAndValues parses it into message,
	 * command and parameter variables.
	 */
	public static String getLastMessage(Context context){
		return Preferences.getScreenPreference(context, LAST_MESSAGE);
	}
	
	/**
	 * Compares the type ID stored in the intent's bundle with the callback class name; a missing
	 * type ID gives false.
	 */
	public static boolean isOfType(Context context, Intent intent, Class<?> callbackClazz) {
		String type = getTypeName(callbackClazz);
		String intentType = getTaskerIntentType(context, intent);
		return type.equals(intentType);
	}
	
	public static String getTaskerIntentType(Context context, Intent intent){
		return IntentTaskerPlugin.getTaskerValue(context, intent, context.getString(R.string.config_tasker_plugin_type_id));
	}

	public static <T> HashMap<String, String> getLocalVarAndValues(Context context, String prefix, T last) {
		return getLocalVarAndValues(context, prefix, last, null);
	}
    public static <T> HashMap<String, String> getLocalVarAndValues(Context context, String prefix, T last, ArrayList<String> onlyAddThese) {
        return getLocalVarAndValues(context, prefix, last, onlyAddThese, null);
    }
    /**
     * emptyValue is left unset here, so null values in list results stay null.
     */
    public static <T> HashMap<String, String> getLocalVarAndValues(Context context, String prefix, T last, ArrayList<String> onlyAddThese, Object objectWithVariableName) {
        return getLocalVarAndValues(new GetLocalVarAndValuesArgs<T>().setLastUpdate(last).setPrefix(prefix).setOnlyAddThese(onlyAddThese).setObjectWithVariableName(objectWithVariableName));
    }

    public static <T> String getLocalVarAndValuesJSON(Context context, String prefix, T last) {
		return getLocalVarAndValuesJSON(context, prefix,last,null);
	}

    public static <T> String getLocalVarAndValuesJSON(Context context, String prefix, T last, ArrayList<String> onlyAddThese) {
		return getLocalVarAndValuesJSON(context,prefix, last, onlyAddThese,null);
	}

    public static <T> String getLocalVarAndValuesJSON(Context context, String prefix, T last, ArrayList<String> onlyAddThese, Object objectWithVariableName) {
		return IntentTaskerPluginHelper.getLocalVarAndValuesJSON(new GetLocalVarAndValuesArgs<T>().setLastUpdate(last).setPrefix(prefix).setOnlyAddThese(onlyAddThese).setObjectWithVariableName(objectWithVariableName));
	}
	
	/**
	 * A single object becomes plain-named variables; an ArrayList becomes variables numbered from
	 * 1, with the first element also under the plain names. A null input returns an empty map.
	 */
	public static <T> HashMap<String, String> getLocalVarAndValues(GetLocalVarAndValuesArgs<T> getLocalVarAndValuesArgs) {
	    Context context = getLocalVarAndValuesArgs.getContext();
        T last = getLocalVarAndValuesArgs.getLastUpdate();
        String prefix = getLocalVarAndValuesArgs.getPrefix();
		ArrayList<String> onlyAddThese = getLocalVarAndValuesArgs.getOnlyAddThese();
        Object objectWithVariableName = getLocalVarAndValuesArgs.getObjectWithVariableName();
        String emptyValue = getLocalVarAndValuesArgs.getEmptyValue();
        HashMap<String, String> map = new HashMap<String, String>();
		if (last ==null)
			return map;
		// Only ArrayList and its subclasses take the list branch; other collections are treated as
		// a single object.
		if (!ArrayList.class.isAssignableFrom(last.getClass())){			
            // Variable descriptors come from the object's class and the prefix; only this branch
            // passes objectWithVariableName.
            ArrayList<TaskerVariableClass> taskerVariableClasses = BroadcastReceiverQuery.getTaskerVariableClasses(context, prefix, last, false, objectWithVariableName);
            for (TaskerVariableClass taskerVar : taskerVariableClasses) {
                try {
					String name = taskerVar.getOriginalName();
					// Date variables are filtered name by name inside addCalendarVariable, so
					// shouldAdd is not applied to the base name here.
					if(taskerVar.isCalendar()){
						addCalendarVariable(map, name, taskerVar.getValueCalendar(last), 0, onlyAddThese);						
					}
					else if (shouldAdd(name,onlyAddThese, taskerVar.isMultiple()))
							if (taskerVar.isMultiple()){
								// Multi-value results are spread into numbered variables items1,
								// items2, and so on.
								addArrayVariable(map, name, taskerVar.getValueArray(last));
							}
							else {
								map.put(name, taskerVar.getValue(last));
							}					
				}
				catch (IllegalArgumentException illegalArgumentException){
					
				}
			}
		}
		else {
			// i is the 1-based element index added to each variable name.
			ArrayList<?> updates = (ArrayList<?>) last;
			int i=1;
			ArrayList<TaskerVariableClass> foundTaskerVariables = null;
			for (Object update : updates) {
				
				// Descriptors are resolved once from the first element and reused for every later
				// element.
				if (foundTaskerVariables==null){
					foundTaskerVariables = BroadcastReceiverQuery.getTaskerVariableClasses(context, prefix, update, false);
				}
				
				for (TaskerVariableClass taskerVariableClass : foundTaskerVariables) {
					try {
						String name = taskerVariableClass.getOriginalName();
						// For variable "title" and two elements this yields "title1" and "title2",
						// plus "title" holding the first element's value.
						String indexedName = name+i;
									
						if(taskerVariableClass.isCalendar()){
							addCalendarVariable(map, name, taskerVariableClass.getValueCalendar(update), i, onlyAddThese);						
						}
						else if (shouldAdd(name,onlyAddThese, taskerVariableClass.isMultiple()))
								if (taskerVariableClass.isMultiple()){
									String[] value = taskerVariableClass.getValueArray(update);
									if (value!=null){
										// A multi-value field of one element is stored as one
										// string, with its parts joined by "=:=".
										map.put(indexedName, com.fenvolia.common.Util.join(value, "=:="));
										if (i==1)
											map.put(name, com.fenvolia.common.Util.join(value, "=:="));
									}
								}
								else {
									String value = taskerVariableClass.getValue(update);
									// A null single value becomes emptyValue, which may itself be
									// null.
									if (value==null)
										value = emptyValue;
									map.put(indexedName, value);
									if (i==1)
										map.put(name, value);
								}					
					}
					catch (IllegalArgumentException illegalArgumentException){
						
					}				
					
				}
				// i advances once per element, even when every variable for that element was
				// skipped or failed.
				i++;
			}
			
		}
		return map;
	}
	
	/**
	 * Each element is turned into a string by the given function; any exception it throws
	 * propagates to the caller.
	 */
	public static <T> void addArrayVariable(HashMap<String, String> map, String name, List<T> value, Func2<T,String> getString) throws Exception {
		ArrayList<String> convertedValues = new ArrayList<String>(); 
		for (T tValue : value) {
			convertedValues.add(getString.call(tValue));
		}
		addArrayVariable(map, name, convertedValues);
	}
	
	public static void addArrayVariable(HashMap<String, String> map, String name, List<String> value){
		addArrayVariable(map, name, value.toArray(new String[value.size()]));
	}
	/**
	 * With no joiner, values become numbered variables; with one, a single variable holds the
	 * joined text and is left out when that text is empty.
	 */
	public static void addArrayVariableJoined(HashMap<String, String> map, String name, List<String> value, String join){
		if (join==null){
			addArrayVariable(map, name, value);
		}
		else {
			final String joined = com.fenvolia.common.Util.getCsvFromArrayList(value, join);
			if (com.fenvolia.common.Util.isNotEmpty(joined))
				map.put(name, joined);
		}
	}
	public static void addArrayVariable(HashMap<String, String> map, String name, List<String> value, final String regex){
		addArrayVariable(map, name, value.toArray(new String[value.size()]), regex);
	}
	/**
	 * Each item is first cut down to its first regex group, with an empty group becoming ""; the
	 * joined result is then stored under the plain name.
	 */
	public static void addArrayVariableJoined(HashMap<String, String> map, String name, List<String> value, final String regex, String join){
		if (join==null){
			addArrayVariable(map, name, value, regex);
		}
		else {
			final String joined = com.fenvolia.common.Util.getCsvFromArrayListObject(value, join, new Func2<String, String>() {
                @Override
                public String call(String s) throws Exception {
                    String firstGroup = getFirstGroup(regex, s);
                    return com.fenvolia.common.Util.isEmpty(firstGroup)?"":firstGroup;
                }
            });
			if (com.fenvolia.common.Util.isNotEmpty(joined))
				map.put(name, joined);
		}
	}
	public static void addArrayVariable(HashMap<String, String> map, String name, List<String> value, final String regex, Integer pad){
		addArrayVariable(map, name, value.toArray(new String[value.size()]), regex, pad);
	}
	public static void addArrayVariable(HashMap<String, String> map, String name, String[] value){
		addArrayVariable(map, name, value, null);
	}
	public static void addArrayVariable(HashMap<String, String> map, String name, String[] value, String regex){
		addArrayVariable(map, name, value, regex,null);
	}
	/**
	 * Stores values as name1..nameN, each reduced by getFirstGroup. With pad, the remaining slots
	 * up to pad hold their own reference; for example ["a","b"] with pad 4 gives x1=a, x2=b,
	 * x3="%x3", x4="%x4". A null array adds nothing, not even padding.
	 */
	public static void addArrayVariable(HashMap<String, String> map, String name, String[] value, String regex,Integer pad){
		if (value!=null){
			int i=1;
			for (String string : value) {
				String group = getFirstGroup(regex, string);
				map.put(name+i, group);
				i++;
			}
			if (pad!=null){
				while (i<=pad.intValue()){
					String taskerName = name+i;
					map.put(taskerName, "%"+taskerName);
					i++;
				}
			}
		}
		
	}
	/**
	 * Returns group 1 of the first match when it is non-empty, and the input otherwise; for
	 * example "(\\d+)" on "abc 42" gives "42". A pattern without a group 1 keeps the input, and
	 * the pattern is compiled on every call.
	 */
	public static String getFirstGroup(final String regex, String string) {
		if (com.fenvolia.common.Util.isNotEmpty(regex)) {
			Pattern p = Pattern.compile(regex);
			Matcher matcher = p.matcher(string);
			if (matcher.find()){
				try {
					String group = matcher.group(1);
					if (com.fenvolia.common.Util.isNotEmpty(group)){
						string = group;
					}
				} catch (IndexOutOfBoundsException e) {
				}
			}
		}
		return string;
	}

	/**
	 * Shared formatters: a date in the default style and locale, and a 12-hour time with an AM/PM
	 * marker.
	 */
	private static DateFormat sdf = SimpleDateFormat.getDateInstance();
	private static DateFormat sdfTime = new SimpleDateFormat("hh:mm a");
	
	/**
	 * Adds clock fields, friendly strings and time-to-now spans for one date, each passed through
	 * the onlyAddThese filter. A null calendar adds nothing.
	 */
	public static void addCalendarVariable(HashMap<String, String> map, String name, Calendar calendar, int index, ArrayList<String> onlyAddThese) {
		if (calendar == null)
			return;
		
		addIfOnlyAddTheseContains(map, name+"minute", Integer.toString(calendar.get(Calendar.MINUTE)), index, onlyAddThese);
		// Calendar.HOUR is the 12-hour field, so 15:30 gives "3".
		addIfOnlyAddTheseContains(map, name+"hour", Integer.toString(calendar.get(Calendar.HOUR)), index, onlyAddThese);
		addIfOnlyAddTheseContains(map, name+"day", Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)), index, onlyAddThese);
		// Calendar.MONTH counts from 0, so 1 is added to give January as "1".
		addIfOnlyAddTheseContains(map, name+"month", Integer.toString(calendar.get(Calendar.MONTH)+1), index, onlyAddThese);
		addIfOnlyAddTheseContains(map, name+"year", Integer.toString(calendar.get(Calendar.YEAR)), index, onlyAddThese);
		// Commas are removed from the formatted date and time strings.
		addIfOnlyAddTheseContains(map, name+"friendlydate", sdf.format(calendar.getTime()).replace(",", ""), index, onlyAddThese);
		addIfOnlyAddTheseContains(map, name+"friendlytime", sdfTime.format(calendar.getTime()).replace(",", ""), index, onlyAddThese);
	
		// The millisecond value is copied into an android.text.format.Time because TimeToNow is
		// built from that type.
		Time time = new Time();
		time.set(calendar.getTimeInMillis());
		
		TimeToNow timeToNow = new TimeToNow(time);
		
		addIfOnlyAddTheseContains(map, name+"seconds", timeToNow.getTimespan().getSecondsString(), index, onlyAddThese);
		addIfOnlyAddTheseContains(map, name+"secondsc", timeToNow.getTimespan().getSecondsCumulativeString(), index, onlyAddThese);
		addIfOnlyAddTheseContains(map, name+"minutes", timeToNow.getTimespan().getMinutesString(), index, onlyAddThese);
		addIfOnlyAddTheseContains(map, name+"minutesc", timeToNow.getTimespan().getMinutesCumulativeString(), index, onlyAddThese);
		addIfOnlyAddTheseContains(map, name+"hours", timeToNow.getTimespan().getHoursString(), index, onlyAddThese);
		addIfOnlyAddTheseContains(map, name+"hoursc", timeToNow.getTimespan().getHoursCumulativeString(), index, onlyAddThese);
		addIfOnlyAddTheseContains(map, name+"days", timeToNow.getTimespan().getDaysString(), index, onlyAddThese);
		addIfOnlyAddTheseContains(map, name+"daysc", timeToNow.getTimespan().getDaysCumulativeString(), index, onlyAddThese);
		addIfOnlyAddTheseContains(map, name+"months", timeToNow.getTimespan().getMonthsString(), index, onlyAddThese);
		addIfOnlyAddTheseContains(map, name+"monthsc", timeToNow.getTimespan().getMonthsCumulativeString(), index, onlyAddThese);
		addIfOnlyAddTheseContains(map, name+"years", timeToNow.getTimespan().getYearsString(), index, onlyAddThese);
		addIfOnlyAddTheseContains(map, name+"yearsc", timeToNow.getTimespan().getYearsCumulativeString(), index, onlyAddThese);
		
	}

	/**
	 * Index 0 stores the plain name only; index 1 stores both "duehour1" and "duehour"; index 2
	 * stores only "duehour2". The filter checks the unindexed name.
	 */
	private static void addIfOnlyAddTheseContains(HashMap<String, String> map, String name, String value, int index, ArrayList<String> onlyAddThese) {
		if (shouldAdd(name, onlyAddThese, false)){
			map.put(name+(index>0?index+"":""), value);
			if (index==1)
				map.put(name, value);
		}
	}
	
	/**
	 * A null filter allows everything; otherwise the name must be listed, with "()" appended for
	 * multi-value variables, so "items" as multiple must appear as "items()".
	 */
	public static boolean shouldAdd(String key, ArrayList<String> onlyAddThese, boolean isMultiple) {
		String variableName = key+(isMultiple?"()":"");
		if(onlyAddThese==null || onlyAddThese.contains(variableName))
			return true;
		return false;		
	}
	private static void addIfOnlyAddTheseContains(ArrayList<TaskerVariableClass> result, String name, String visibleName, ArrayList<String> onlyAddThese) {
		if (shouldAdd(name, onlyAddThese, false)){
			result.add(new TaskerVariableClass(name, visibleName));
		}
	}
	/**
	 * Lists the same suffixes as addCalendarVariable, each with a label, and applies the same
	 * filter so the listed variables match the ones produced.
	 */
	public static void addCalendarVariablesToActivityResult(ArrayList<TaskerVariableClass> result, TaskerVariableClass taskerVariable, ArrayList<String> onlyAddThese) {
		addIfOnlyAddTheseContains(result, taskerVariable.getName()+"minute", taskerVariable.getLabel()+": Minute", onlyAddThese);
		addIfOnlyAddTheseContains(result, taskerVariable.getName()+"hour", taskerVariable.getLabel()+": Hour", onlyAddThese);
		addIfOnlyAddTheseContains(result, taskerVariable.getName()+"day", taskerVariable.getLabel()+": Day", onlyAddThese);
		addIfOnlyAddTheseContains(result, taskerVariable.getName()+"month", taskerVariable.getLabel()+": Month", onlyAddThese);
		addIfOnlyAddTheseContains(result, taskerVariable.getName()+"year", taskerVariable.getLabel()+": Year", onlyAddThese);
		addIfOnlyAddTheseContains(result, taskerVariable.getName()+"friendlydate", taskerVariable.getLabel()+": Friendly, human readable Date", onlyAddThese);
		addIfOnlyAddTheseContains(result, taskerVariable.getName()+"friendlytime", taskerVariable.getLabel()+": Friendly, human readable Time", onlyAddThese);
		addIfOnlyAddTheseContains(result, taskerVariable.getName()+"seconds", taskerVariable.getLabel()+": Seconds to go", onlyAddThese);
		addIfOnlyAddTheseContains(result, taskerVariable.getName()+"secondsc", taskerVariable.getLabel()+": Cummulative Seconds to go ", onlyAddThese);
		addIfOnlyAddTheseContains(result, taskerVariable.getName()+"minutes", taskerVariable.getLabel()+": Minutes to go", onlyAddThese);
		addIfOnlyAddTheseContains(result, taskerVariable.getName()+"minutesc", taskerVariable.getLabel()+": Cummulative Minutes to go", onlyAddThese);
		addIfOnlyAddTheseContains(result, taskerVariable.getName()+"hours", taskerVariable.getLabel()+": Hours to go", onlyAddThese);
		addIfOnlyAddTheseContains(result, taskerVariable.getName()+"hoursc", taskerVariable.getLabel()+": Cummulative Hours to go", onlyAddThese);
		addIfOnlyAddTheseContains(result, taskerVariable.getName()+"days", taskerVariable.getLabel()+": Days to go", onlyAddThese);
		addIfOnlyAddTheseContains(result, taskerVariable.getName()+"daysc", taskerVariable.getLabel()+": Cummulative Days to go", onlyAddThese);
		addIfOnlyAddTheseContains(result, taskerVariable.getName()+"months", taskerVariable.getLabel()+": Months to go", onlyAddThese);
		addIfOnlyAddTheseContains(result, taskerVariable.getName()+"monthsc", taskerVariable.getLabel()+": Cummulative Months to go", onlyAddThese);
		addIfOnlyAddTheseContains(result, taskerVariable.getName()+"years", taskerVariable.getLabel()+": Years to go", onlyAddThese);
		addIfOnlyAddTheseContains(result, taskerVariable.getName()+"yearsc", taskerVariable.getLabel()+": Cummulative Years to go", onlyAddThese);
	}
	
	/**
	 * Default hooks return null or do nothing; subclasses that expose variables or selectable
	 * fields override them.
	 */
	public ArrayList<TaskerVariableClass> getSelectedTaskerVariables(){
		return null;
	}
	
	public ArrayList<TaskerVariableClass> getTaskerVariables(){ 
		
		return null;
	}

	public String getFieldsToGetEntry() {		
		return null;
	}

	protected ArrayList<String> getOnlyAddTheseTaskerVariables() {
		return null;
	}

	public ArrayList<String> getFieldsToGet() {		
		return null;
	}

	public void setFieldsToGet(ArrayList<String> fields) {
	}
	protected int getDefaultTimeout(){
		return(30000);
	}
	/**
	 * Uses the timeout hint from the original intent's extras plus the margin; a hint of -1, or no
	 * original intent, gives the plain default. For example a 10000 ms hint gives 15000 with the
	 * default margin, while no hint gives 30000.
	 */
	public int getTaskerTimeout(int margin){
		int timeoutMS = (originalIntent==null?-1:TaskerPlugin.Setting.getHintTimeoutMS(originalIntent.getExtras()));
		return (timeoutMS==-1)?getDefaultTimeout():timeoutMS+margin;
	}
	public int getTaskerTimeout() {
		return getTaskerTimeout(5000);		
	}

	/**
	 * A null prefix is passed as is to the static getLocalVarAndValues.
	 */
	protected String getVarNamePrefix(){
	    return null;
    }

    /**
     * Set by doForAllKeys; because getKeyList always registers the two ID keys as string keys, it
     * is true after any doForAllKeys pass.
     */
    public boolean foundAnyKeys() {
        return foundAny;
    }
	
	/**
	 * Looks the value up in one resource array and returns the entry at the same index of the
	 * other, so the two arrays must be aligned. Null or unmatched values give null.
	 */
	public static String getEntryFromListValue(Context context, int valuesId, int entriesId, String value) {
        if (value == null)
            return null;
		String [] values = context.getResources().getStringArray(valuesId);
		String [] entries = context.getResources().getStringArray(entriesId);
		for (int i = 0; i < values.length; i++) {
			if (values[i].equals(value))
				return entries[i];
		}
		return null;//Returns null if no value found
	}
	
	public String getEntryFromListValue(int valuesId, int entriesId, String value) {
		return getEntryFromListValue(context, valuesId, entriesId, value);
	}
	
	protected String getEntryFromListValue(int valuesId, int entriesId, ArrayList<String> items) {
		return getEntryFromListValue(valuesId, entriesId, items, ",");
	}
	
	/**
	 * Output order follows the values array, not the items: values [a,b,c], entries [A,B,C] and
	 * items [c,a] give "A,C". Null or empty items give null; items with no match give "".
	 */
	protected String getEntryFromListValue(int valuesId, int entriesId, ArrayList<String> items, String separator) {
		StringBuilder builder = new StringBuilder();
		if (items==null || items.size()==0)
			return null;
			
		String [] values = context.getResources().getStringArray(valuesId);
		String [] entries = context.getResources().getStringArray(entriesId);
		int counter = 0;
		for (int i = 0; i < values.length; i++) {
			if (items.contains(values[i])){
				if (counter>0)
					builder.append(separator);
				builder.append(entries[i]);
				counter++;
			}
		}
		return builder.toString();
	}

	public <T> HashMap<String, String> getLocalVarAndValues(Context context, T last) {
		return getLocalVarAndValues(context, last, null);
	}

	/**
	 * Uses the subclass variable prefix; the other arguments pass straight through.
	 */
	public <T> HashMap<String, String> getLocalVarAndValues(Context context, T last, ArrayList<String> onlyAddThese) {
		return getLocalVarAndValues(context, getVarNamePrefix(), last, onlyAddThese);
	}

	public <T> void addLocalVarAndValues(T last, HashMap<String, String> map) {
		addLocalVarAndValues(last, map, null);
	}

	/**
	 * putAll overwrites entries already in the map that have the same variable names.
	 */
	public <T> void addLocalVarAndValues(T last, HashMap<String, String> map, ArrayList<String> onlyAddThese) {
		map.putAll(getLocalVarAndValues(context, last, onlyAddThese));
	}

	public <T> void addLocalVarAndValues(T last, String prefix, HashMap<String, String> map, ArrayList<String> onlyAddThese) {
		map.putAll(getLocalVarAndValues(context, prefix, last, onlyAddThese));
	}

	protected HashMap<String, String> fillLocalVarsAndValues(HashMap<String, String> map, String messageVar, String commandVar, String paramVar) {
		return fillLocalVarsAndValues(getLastMessage(context), map, messageVar, commandVar, paramVar);
	}

	/**
	 * Parameters become paramVar1, paramVar2 and so on; a null parse result leaves the map
	 * unchanged.
	 */
	protected HashMap<String, String> fillLocalVarsAndValues(String message, HashMap<String, String> map, String messageVar, String commandVar, String paramVar) {
		MessageAndCommand messageAndCommand = Util.getMessageAndCommand(message);
		if (messageAndCommand != null) {
			map.put(messageVar, messageAndCommand.getMessage());
			int i = 1;
			for (String param : messageAndCommand.getCommandParams()) {
				map.put(paramVar + i, param);
				i++;
			}
			// A single command part goes in the plain variable, several go in numbered ones
			if (messageAndCommand.getCommand().size() == 1) {
				map.put(commandVar, messageAndCommand.getCommand().get(0));
			} else if (messageAndCommand.getCommand().size() > 1) {
				for (int index = 0; index < messageAndCommand.getCommand().size(); index++) {
					map.put(commandVar + (index + 1), messageAndCommand.getCommand().get(index));
				}
			}
		}
		return map;
	}

	/**
	 * Same aligned-array lookup as getEntryFromListValue, but with a description array; a null or
	 * unmatched value returns null.
	 */
	public String getValueDescription(int valuesArrayId,
			int descriptionArrayId, String value) {
		String[] descriptions = context.getResources().getStringArray(descriptionArrayId);
		String[] values = context.getResources().getStringArray(valuesArrayId);
		for (int i = 0; i < values.length; i++) {
			if (values[i].equals(value)) {
				return descriptions[i];
			}
		}
		return null;
	}
	
	public String getNullIfEmpty(String string) {
		return com.fenvolia.common.Util.getNullIfEmpty(string);
	}
	/**
	 * Saves the URI form of toRegularIntent under the key; the preferences-name constructor reads
	 * it back through initFromStringIntent.
	 */
	public void storeUri(String key) {
		String uri = toUri();
		Preferences.setScreenPreference(context, key, uri);
	}	
	
	/**
	 * Serialises the flattened plain-extras intent, not this intent's bundle, so
	 * initFromRegularIntent is the matching reader.
	 */
	public String toUri() {
		return toRegularIntent().toUri(Intent.URI_INTENT_SCHEME);
	}	
	
	protected abstract Class<?> getConfigActivity();
	
	/**
	 * Goes through the string setter, so the ID is also added to the variable-replace list and
	 * fires any trigger for that key.
	 */
	public void setPluginTypeId(String id){
		setTaskerValue(R.string.config_tasker_plugin_type_id, id);
	}

	public void setPluginInstanceId(String id){
		setTaskerValue(R.string.config_tasker_plugin_instance_id, id);
	}

	/**
	 * Generates a random UUID only when none is stored; later calls return the stored one, which
	 * keeps equals and hashCode stable.
	 */
	public String getPluginInstanceID(){
		String pluginInstanceID = getTaskerValue(R.string.config_tasker_plugin_instance_id);
		if (pluginInstanceID==null){
			pluginInstanceID = UUID.randomUUID().toString();
			setPluginInstanceId(pluginInstanceID);
		}
		return pluginInstanceID;
	}
    /**
     * Defaults to this object's fully qualified class name, which isOfType compares against.
     */
    public String getPluginTypeID(){
		String pluginTypeID = getTaskerValue(R.string.config_tasker_plugin_type_id);
		if (pluginTypeID==null){
			pluginTypeID = getTypeName(this.getClass());
			setPluginTypeId(pluginTypeID);
		}
		return pluginTypeID;
	}
    public void createPluginInstanceIDIfDoesntExist(){
        getPluginInstanceID();
    }
    public void createPluginTypeIDIfDoesntExist(){
        getPluginTypeID();
    }

	protected boolean needsOverlayPermission() {
		return false;
	}


    /**
     * Codes come in registration order: subclass keys first, then the instance and type ID keys.
     */
    public List<String> getKeyCodeList() {
		List<String> list = new ArrayList<>();
        for (Key key:getKeyList()){
            list.add(key.code);
        }
        return list;
	}

	/**
	 * Flattens every registered key into plain extras by type: strings as read, booleans
	 * defaulting to false, ints to -1 and lists as ArrayList extras.
	 */
	public Intent toRegularIntent() {
		Intent intent;
		if (getConfigActivity()!=null)
			intent = new Intent(context, getConfigActivity());
		else
			intent = new Intent();

		doForAllKeys(new Action<String>() {
			@Override
			public void run(String s) {
				String taskerValue = getTaskerValue(s);
				intent.putExtra(s,taskerValue);
			}
		}, new Action<String>() {
			@Override
			public void run(String s) {
				boolean taskerValue = getTaskerValue(s,false);
				intent.putExtra(s,taskerValue);
			}
		}, new Action<String>() {
			@Override
			public void run(String s) {
				int taskerValue = getTaskerValue(s,-1);
				intent.putExtra(s,taskerValue);
			}
		}, new Action<String>() {
			@Override
			public void run(String s) {
				ArrayList<String> taskerValue = getTaskerValueArrayList(s);
				intent.putExtra(s,taskerValue);
			}
		});
		return intent;
	}

	protected void requestQuery(Class<?> clazz) {
		RequestQuerySetOk(context, clazz);
	}

	/**
	 * Copies each key's value from the host intent's bundle into this plugin through the typed
	 * setters, so triggers fire and string keys join the variable-replace list. The intent is kept
	 * for getTaskerTimeout.
	 */
	protected void initFromIntent(Intent intent) {
		originalIntent = intent;
		doForAllKeys(new Action<String>() {
			@Override
			public void run(String s) {
				String taskerValue = getTaskerValue(context, intent, s);
				setTaskerValue(s, taskerValue);
			}
		}, new Action<String>() {
			@Override
			public void run(String s) {
				Boolean taskerValue = getTaskerValue(intent,s,false);
				setTaskerValue(s, taskerValue);
			}
		}, new Action<String>() {
			@Override
			public void run(String s) {
				int taskerValue = getTaskerValue(intent,s,-1);
				setTaskerValue(s, taskerValue);
			}
		}, new Action<String>() {
			@Override
			public void run(String s) {
				ArrayList<String> taskerValue = getTaskerValueArrayList(context, intent, s);
				setTaskerValue(s,taskerValue);
			}
		});
	}

	protected Intent originalIntent;
	
	/**
	 * Runs the action matching each key's type code; keys with any other code are skipped. The IDs
	 * are ensured afterwards, so values just loaded take priority over newly generated ones.
	 */
	private void doForAllKeys(Action<String> ifString, Action<String> ifBoolean, Action<String> ifInt, Action<String> ifSet){
        for (Key key:getKeyList()){
            String keyCode = key.code;
            if (key.type == stringType){
                ifString.run(keyCode);
                foundAny = true;
            }
            else if (key.type == boolType){
                ifBoolean.run(keyCode);
                foundAny = true;
            }
            else if (key.type == intType){
                ifInt.run(keyCode);
                foundAny = true;
            }
            else if (key.type == setType){
                ifSet.run(keyCode);
                foundAny = true;
            }
        }
        createPluginInstanceIDIfDoesntExist();
        createPluginTypeIDIfDoesntExist();
    }
	
	/**
	 * Reads plain extras with the same defaults toRegularIntent writes: false for booleans and -1
	 * for ints.
	 */
	public void initFromRegularIntent(Intent intent) {
		doForAllKeys(new Action<String>() {
			@Override
			public void run(String s) {
				setTaskerValue(s, intent.getStringExtra(s));
			}
		}, new Action<String>() {
			@Override
			public void run(String s) {
				setTaskerValue(s, intent.getBooleanExtra(s, false));
			}
		}, new Action<String>() {
			@Override
			public void run(String s) {
				setTaskerValue(s, intent.getIntExtra(s,-1));
			}
		}, new Action<String>() {
			@Override
			public void run(String s) {
				// Accepts either a String[] or an ArrayList extra; with neither present an empty
				// list is stored, never null.
				String[] arrayExtra = intent.getStringArrayExtra(s);
				ArrayList<String> list;
				if (arrayExtra!=null) {
					list = new ArrayList<>();
					Collections.addAll(list, arrayExtra);
				}
				else
					list = intent.getStringArrayListExtra(s);
				setTaskerValue(s, list==null?new ArrayList<String>():list);
			}
		});
	}
	
	/**
	 * A URI that cannot be parsed is ignored, leaving the current values unchanged.
	 */
	protected void initFromStringIntent(String uri) {
		if (uri != null) {
			try {
		        Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
		        initFromRegularIntent(intent);		        
		    } catch (URISyntaxException e) {}
		}		
	}	
	
    public String getTaskerValue(int stringKey) {
        return getTaskerValue(getString(stringKey));
    }
    /**
     * Reads from this intent itself, so the stored-default fallback applies only if this intent
     * carries the new flag.
     */
    public String getTaskerValue(String fieldName) {
        return IntentTaskerPlugin.getTaskerValue(context, this, fieldName);
    }
    public ArrayList<String> getTaskerValueArrayList(int stringKey) {
        return getTaskerValueArrayList(context, this, getString(stringKey));
    }
    public ArrayList<String> getTaskerValueArrayList(String fieldName) {
        return IntentTaskerPlugin.getTaskerValueArrayList(context, this, fieldName);
    }

	/**
	 * Typed setters write into the bundle first and fire the key's trigger afterwards, so the
	 * trigger sees the new value.
	 */
	public void setTaskerValue(String key, boolean value){
		getExtraBundle().putBoolean(key, value);
		checkValueTrigger(key);
	}
    public void setTaskerValue(String key, int value){
        getExtraBundle().putInt(key, value);
        checkValueTrigger(key);
    }
    public void setTaskerValue(int key, boolean value){
		setTaskerValue(getString(key),value);
	}
	public void setTaskerValue(int key, int value){
		setTaskerValue(getString(key),value);
	}
	public void setTaskerValue(int key, String value, boolean setAsVariable) {
		setTaskerValue(getString(key), value, setAsVariable);
	}
	/**
	 * Treats a value starting with "%" as unset; for example "%city" returns null while "Lisbon"
	 * is returned.
	 */
	public String getTaskerValueCheckTaskerVar(String fieldName) {
		return IntentTaskerPlugin.getTaskerValueString(context, this, fieldName, true);
	}
	public String getTaskerValueCheckTaskerVar(int stringKey) {
		return getTaskerValueCheckTaskerVar(getString(stringKey));
	}
	/**
	 * With setAsVariable, the key is added once to the variable-replace list, and names in the
	 * ignore list are dropped when that list is rewritten.
	 */
	public void setTaskerValue(String key, String value, boolean setAsVariable) {
		getExtraBundle().putString(key, value);
		if (setAsVariable) {
			ArrayList<String> variables = getVariablesToReplace();
			if (!variables.contains(key))
				variables.add(key);
			setVariablesToReplace(variables);
        }
        checkValueTrigger(key);
	}
	public void setTaskerValue(int key, Set<String> values) {
		setTaskerValue(getString(key), values);
	}



	/**
	 * List order follows the set's iteration order.
	 */
	public void setTaskerValue(String key, Set<String> values) {
	    ArrayList<String> list = new ArrayList<>();
	    for (String value:values){
	        list.add(value);
        }
		setTaskerValue(key, list);
	}
    public void setTaskerValue(int key, ArrayList<String> values) {
		setTaskerValue(getString(key), values);
	}
	/**
	 * Stored as a String[]; getTaskerValueArrayList reads it back as a list.
	 */
	public void setTaskerValue(String key, ArrayList<String> values) {
		String[] strings = values.toArray(new String[values.size()]);
		getExtraBundle().putStringArray(key, strings);
		checkValueTrigger(key);
	}
	/**
	 * Runs at most one runnable, and only for keys registered through addValueTrigger.
	 */
	private void checkValueTrigger(String key) {
		if (keyTriggers!=null && keyTriggers.containsKey(key))
			keyTriggers.get(key).run();

	}
	/**
	 * Plain string writes always mark the key for variable replacement.
	 */
	public void setTaskerValue(String key, String value) {
		setTaskerValue(key, value, true);
	}
	
	public void setTaskerValue(int key, String value) {
		setTaskerValue(getString(key), value);
	}
	public void addValueTrigger(int key, Runnable run) {
		addValueTrigger(getString(key), run);
	}
	/**
	 * The first runnable registered for a key stays; later registrations for the same key are
	 * ignored.
	 */
	public void addValueTrigger(String key, Runnable run) {
		if (keyTriggers==null)
			keyTriggers = new HashMap<String, Runnable>();
		if (!keyTriggers.containsKey(key)){
			keyTriggers.put(key, run);
		}
	}
	
	/**
	 * Rebuilds the variable-replace list from scratch with only string keys holding non-empty
	 * values and list keys holding at least one item; boolean and int keys never take part.
	 */
	public void setVariablesToReplaceFromKeys(){
		ArrayList<String> keyList = new ArrayList<String>();
        for (Key key:getKeyList()){
            if (key.type == stringType || key.type == setType) {
				boolean stringOk = true;
				if (key.type == stringType) {
					String taskerValueString = getTaskerValueString(context, IntentTaskerPlugin.this, key.code, false);
					if (com.fenvolia.common.Util.isEmpty(taskerValueString)) {
						stringOk = false;
					}
				}
				boolean setOk = true;
				if (stringOk && key.type == setType) {
					ArrayList<String> taskerValueArrayList = getTaskerValueArrayList(key.code);
					if (taskerValueArrayList==null || taskerValueArrayList.size()==0){
						setOk = false;
					}

				}
				if (stringOk && setOk)
					keyList.add(key.code);
			}
        }
		setVariablesToReplace(keyList);
	}

	/**
	 * By default only the properties object registers keys; subclasses may override to add their
	 * own.
	 */
	protected void addKeysToList(){
	    IntentTaskerProperties properties = getProperties();
	    if (properties!=null) {
	        properties.addKeysToList();
        }
    }
	/**
	 * keyList is assigned before addKeysToList runs, so add*Key calls made during it reach the
	 * same list instead of starting the build again. The two ID keys are always added last.
	 */
	private List<Key> getKeyList(){
		if (keyList==null){
			keyList = new ArrayList<>();
			addKeysToList();
			addStringKey(R.string.config_tasker_plugin_instance_id);
            addStringKey(R.string.config_tasker_plugin_type_id);
		}
		return keyList;
    }
    /**
     * Each add*Key appends without checking for duplicates, so a code registered twice is
     * processed twice by doForAllKeys.
     */
    public void addBooleanKey(int code){
		getKeyList().add(new Key(getString(code), boolType));
    }
	public void addStringKey(int code){
		getKeyList().add(new Key(getString(code), stringType));
	}
	public void addSetKey(int code){
		getKeyList().add(new Key(getString(code), setType));
	}
	public void addIntKey(int code){
		getKeyList().add(new Key(getString(code), intType));
	}
    public void addBooleanKey(String code){
        getKeyList().add(new Key(code, boolType));
    }
    public void addStringKey(String code){
        getKeyList().add(new Key(code, stringType));
    }
	public void addSetKey(String code){
		getKeyList().add(new Key(code, setType));
	}
	public void addIntKey(String code){
		getKeyList().add(new Key(code, intType));
	}
	
}
