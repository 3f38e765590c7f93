package com.fenvolia.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.Time;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

import io.reactivex.Single;

/**
 * Reads and writes the app's default SharedPreferences, the same store the settings screens use.
 * A key is a String or the id of a string resource holding it. Getters accept a value stored in
 * another form where it converts plainly (a list screen stores "3" as a String, so reading it as
 * an int gives 3); anything else gives the default. A null context falls back to the App context.
 * Times are kept as milliseconds since the epoch, doubles as text, string arrays as a JSON array
 * and objects as Gson JSON.
 */
public class Preferences {

    private static final long SECOND_MS = 1000L;
    private static final long DAY_MS = 24L * 60 * 60 * SECOND_MS;
    private static final Gson GSON = new Gson();

    private static SharedPreferences getPreferences(Context context) {
        if (context == null) context = App.getContext();
        if (context == null) return null;
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static Object getRaw(Context context, String key) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences == null || key == null) return null;
        return preferences.getAll().get(key);
    }

    private static String getKey(Context context, int keyResId) {
        if (context == null) context = App.getContext();
        return context.getString(keyResId);
    }

    private static SharedPreferences.Editor edit(Context context) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences == null) return null;
        return preferences.edit();
    }

    public static boolean exists(Context context, String key) {
        SharedPreferences preferences = getPreferences(context);
        return preferences != null && key != null && preferences.contains(key);
    }

    // ---------------------------------------------------------------- getters

    /**
     * The stored text, or null when nothing is stored. A number or boolean gives its text form.
     */
    public static String getScreenPreference(Context context, String key) {
        Object value = getRaw(context, key);
        if (value == null || value instanceof Set) return null;
        return value.toString();
    }

    public static boolean getScreenPreferenceBoolean(Context context, String key) {
        return getScreenPreferenceBoolean(context, key, false);
    }

    public static boolean getScreenPreferenceBoolean(Context context, int keyResId) {
        return getScreenPreferenceBoolean(context, getKey(context, keyResId), false);
    }

    public static boolean getScreenPreferenceBoolean(Context context, int keyResId, boolean defaultValue) {
        return getScreenPreferenceBoolean(context, getKey(context, keyResId), defaultValue);
    }

    /**
     * A stored "true" or "false" text counts too (any case).
     */
    public static boolean getScreenPreferenceBoolean(Context context, String key, boolean defaultValue) {
        Object value = getRaw(context, key);
        if (value instanceof Boolean) return (Boolean) value;
        if (value instanceof String) {
            String text = ((String) value).trim();
            if ("true".equalsIgnoreCase(text)) return true;
            if ("false".equalsIgnoreCase(text)) return false;
        }
        return defaultValue;
    }

    public static int getScreenPreferenceInt(Context context, String key, int defaultValue) {
        Number number = getNumber(context, key);
        return number == null ? defaultValue : number.intValue();
    }

    public static long getScreenPreferenceLong(Context context, String key, long defaultValue) {
        Number number = getNumber(context, key);
        return number == null ? defaultValue : number.longValue();
    }

    public static float getScreenPreferenceFloat(Context context, String key, float defaultValue) {
        Number number = getNumber(context, key);
        return number == null ? defaultValue : number.floatValue();
    }

    public static double getScreenPreferenceDouble(Context context, String key, double defaultValue) {
        Number number = getNumber(context, key);
        return number == null ? defaultValue : number.doubleValue();
    }

    /**
     * A stored number, or text that reads as one ("12" as a long, "1.5" as a double); null otherwise.
     */
    private static Number getNumber(Context context, String key) {
        Object value = getRaw(context, key);
        if (value instanceof Number) return (Number) value;
        if (value instanceof String) {
            String text = ((String) value).trim();
            try {
                return Long.parseLong(text);
            } catch (NumberFormatException e) {
                try {
                    return Double.parseDouble(text);
                } catch (NumberFormatException e2) {
                    return null;
                }
            }
        }
        return null;
    }

    public static Set<String> getScreenPreferenceSet(Context context, String key, Set<String> defaultValue) {
        Object value = getRaw(context, key);
        if (value instanceof Set) {
            Set<String> result = new HashSet<>();
            for (Object item : (Set<?>) value) result.add(item == null ? null : item.toString());
            return result;
        }
        return defaultValue;
    }

    /**
     * Empty when nothing is stored. A stored set gives its items; text that isn't a JSON array gives
     * a single item.
     */
    public static String[] getScreenPreferenceStringArray(Context context, String key) {
        Object value = getRaw(context, key);
        if (value == null) return new String[0];
        if (value instanceof Set) return ((Set<?>) value).toArray(new String[0]);
        String text = value.toString();
        try {
            JSONArray array = new JSONArray(text);
            String[] result = new String[array.length()];
            for (int i = 0; i < array.length(); i++)
                result[i] = array.isNull(i) ? null : array.getString(i);
            return result;
        } catch (JSONException e) {
            return new String[]{text};
        }
    }

    /**
     * Never stored gives 1 January 1970 (local time), which callers read as "not set yet".
     */
    public static Time getScreenPreferenceTime(Context context, String key) {
        Time never = new Time();
        never.set(0, 0, 0, 1, 0, 1970);
        return getScreenPreferenceTime(context, key, never);
    }

    public static Time getScreenPreferenceTime(Context context, String key, Time defaultValue) {
        Number millis = getNumber(context, key);
        if (millis == null) return defaultValue;
        Time time = new Time();
        time.set(millis.longValue());
        return time;
    }

    /**
     * Null when nothing is stored or the stored JSON doesn't read as clzz.
     */
    public static <T> T getScreenPreferenceObject(Context context, String key, Class<T> clzz) {
        String json = getScreenPreference(context, key);
        if (json == null) return null;
        try {
            return GSON.fromJson(json, clzz);
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- setters

    /**
     * A null value removes the key.
     */
    public static void setScreenPreference(Context context, String key, String value) {
        SharedPreferences.Editor editor = edit(context);
        if (editor == null) return;
        if (value == null) editor.remove(key);
        else editor.putString(key, value);
        editor.apply();
    }

    public static void setScreenPreference(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = edit(context);
        if (editor == null) return;
        editor.putBoolean(key, value).apply();
    }

    public static void setScreenPreference(Context context, int keyResId, boolean value) {
        setScreenPreference(context, getKey(context, keyResId), value);
    }

    public static void setScreenPreference(Context context, String key, int value) {
        SharedPreferences.Editor editor = edit(context);
        if (editor == null) return;
        editor.putInt(key, value).apply();
    }

    public static void setScreenPreference(Context context, String key, long value) {
        SharedPreferences.Editor editor = edit(context);
        if (editor == null) return;
        editor.putLong(key, value).apply();
    }

    public static void setScreenPreference(Context context, String key, float value) {
        SharedPreferences.Editor editor = edit(context);
        if (editor == null) return;
        editor.putFloat(key, value).apply();
    }

    /**
     * SharedPreferences has no double, so it is kept as its text, which loses no precision.
     */
    public static void setScreenPreference(Context context, String key, double value) {
        setScreenPreference(context, key, Double.toString(value));
    }

    /**
     * A null set removes the key.
     */
    public static void setScreenPreference(Context context, String key, Set<String> value) {
        SharedPreferences.Editor editor = edit(context);
        if (editor == null) return;
        if (value == null) editor.remove(key);
        else editor.putStringSet(key, new HashSet<>(value));
        editor.apply();
    }

    /**
     * Kept as a JSON array, so items may hold any character and keep their order. A null array
     * removes the key.
     */
    public static void setScreenPreference(Context context, String key, String[] value) {
        if (value == null) {
            setScreenPreference(context, key, (String) null);
            return;
        }
        JSONArray array = new JSONArray();
        for (String item : value) array.put(item == null ? JSONObject.NULL : item);
        setScreenPreference(context, key, array.toString());
    }

    /**
     * A null time removes the key.
     */
    public static void setScreenPreference(Context context, String key, Time value) {
        if (value == null) {
            setScreenPreference(context, key, (String) null);
            return;
        }
        setScreenPreference(context, key, value.toMillis(false));
    }

    public static void setScreenPreferenceNow(Context context, String key) {
        setScreenPreference(context, key, System.currentTimeMillis());
    }

    /**
     * Stored as Gson JSON; null removes the key.
     */
    public static <T> void setScreenPreferenceObject(Context context, String key, T value) {
        setScreenPreference(context, key, value == null ? null : GSON.toJson(value));
    }

    // ---------------------------------------------------------------- time and count rules

    public static boolean hasPassedSeconds(Context context, String key, int seconds) {
        return hasPassedSeconds(context, key, seconds, false, false);
    }

    /**
     * True when at least seconds have gone by since the time stored under key (never stored counts
     * as long ago). ignoreDst goes to Time.toMillis. With setNowIfPassed, a true answer also stores
     * now, so the next true comes after another full wait.
     */
    public static boolean hasPassedSeconds(Context context, String key, int seconds, boolean ignoreDst, boolean setNowIfPassed) {
        return hasPassed(context, key, seconds * SECOND_MS, ignoreDst, setNowIfPassed);
    }

    public static boolean hasPassedDays(Context context, String key, int days, boolean ignoreDst) {
        return hasPassedDays(context, key, days, ignoreDst, false);
    }

    /**
     * Same rule as hasPassedSeconds, counted in whole days of 24 hours.
     */
    public static boolean hasPassedDays(Context context, String key, int days, boolean ignoreDst, boolean setNowIfPassed) {
        return hasPassed(context, key, days * DAY_MS, ignoreDst, setNowIfPassed);
    }

    private static synchronized boolean hasPassed(Context context, String key, long periodMillis, boolean ignoreDst, boolean setNowIfPassed) {
        long stored = getScreenPreferenceTime(context, key).toMillis(ignoreDst);
        boolean passed = System.currentTimeMillis() - stored >= periodMillis;
        if (passed && setNowIfPassed)
            setScreenPreferenceNow(context, key);
        return passed;
    }

    /**
     * Counts one more use under key each time the returned Single runs, and answers whether
     * numberOfTimes uses have been reached. When alreadyTakenCareOf gives true (the thing asked
     * for is done already) it answers false and counts nothing. The count stops at numberOfTimes.
     */
    public static Single<Boolean> hasUsedXTimes(final String key, final int numberOfTimes, Single<Boolean> alreadyTakenCareOf) {
        return alreadyTakenCareOf.map(takenCareOf -> {
            if (takenCareOf) return false;
            synchronized (Preferences.class) {
                Context context = App.getContext();
                int timesUsed = getScreenPreferenceInt(context, key, 0);
                if (timesUsed < numberOfTimes) {
                    timesUsed++;
                    setScreenPreference(context, key, timesUsed);
                }
                return timesUsed >= numberOfTimes;
            }
        });
    }
}
