/*
 * Holds a vibration pattern as a comma-separated string of millisecond values, normalises it,
 * checks it against a digits-and-commas rule and plays it on the shared system Vibrator. A long[]
 * can be turned into the same string form through the constructor. getPattern is the single
 * normalising entry point: getPatternLongs, isValid and vibrate all read through it, and it
 * rewrites the stored field as it goes. vibrate runs isValid first, so an invalid pattern can post
 * a notification and never reaches the Vibrator.
 */
package com.fenvolia.common;

import android.content.Context;
import android.os.Vibrator;

import com.fenvolia.common.action.Func2;
import com.fenvolia.common8.NotificationInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class VibrationPattern {
    /**
     * Must start and end with a digit, with digits or commas between, e.g. "0,200,100"; this needs
     * at least three characters.
     */
    private static final Pattern patternValidVibrationPattern = Pattern.compile("^[0-9][0-9,]+[0-9]$");
    /**
     * Cached lazily from the application context and shared by every instance, so cancel() on any
     * instance stops whatever vibration is currently playing.
     */
    private static Vibrator vibrator;

    private String pattern;
    /**
     * When true, isValid posts a notification for a failing pattern; the editor screen turns this
     * off and shows a toast instead.
     */
    private boolean notifyInvalid = true;

    public VibrationPattern(String pattern) {
        this.pattern = pattern;
    }

    public VibrationPattern(long[] pattern) {
        this(getStringPattern(pattern));
    }

    /**
     * A null array becomes "", which getPattern later maps to null, meaning no vibration.
     */
    private static String getStringPattern(long[] pattern) {
        if (pattern == null) return "";
        // Boxing to Long[] lets the generic CSV helper map each item through a Func2, e.g.
        // {0,200,100} becomes "0,200,100".
        Long[] patternNew = new Long[pattern.length];
        for (int i = 0; i < pattern.length; i++) {
            patternNew[i] = pattern[i];
        }
        return getStringPattern(patternNew);
    }

    private static String getStringPattern(Long[] pattern) {
        return Util.getCsvFromArrayListObject(pattern, ",", new Func2<Long, String>() {
            @Override
            public String call(Long item) throws Exception {
                return item.toString();
            }
        });
    }

    /**
     * Looked up on first use from App.getContext(), so it does not depend on the Context passed to
     * vibrate.
     */
    private static Vibrator getVibrator() {
        if (vibrator == null)
            vibrator = (Vibrator) App.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        return vibrator;
    }

    /**
     * Normalises the stored field in place, so later reads see the cleaned value.
     */
    public String getPattern() {
        // Only one trailing comma is removed, e.g. "0,200," becomes "0,200".
        if (pattern != null && pattern.endsWith(","))
            pattern = pattern.substring(0, pattern.length() - 1);
        // These checks run after the strip, so "0," also ends up null: a lone zero or empty text
        // means no pattern.
        if ("0".equals(pattern))
            pattern = null;
        if ("".equals(pattern))
            pattern = null;
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    /**
     * Returns null when there is no pattern; otherwise one long per comma-separated token, e.g.
     * "0, 200,100" gives {0,200,100}.
     */
    public long[] getPatternLongs() {
        String pattern = getPattern();
        if (pattern == null || pattern.equals("")) return null;
        // StringTokenizer skips empty tokens, so repeated commas add no zero entries.
        StringTokenizer stringTokenizer = new StringTokenizer(pattern, ",");
        ArrayList<Long> longs = new ArrayList<>();
        while (stringTokenizer.hasMoreElements()) {
            String nextToken = stringTokenizer.nextToken();
            // Tokens are trimmed, so spaces around numbers are allowed; a non-numeric token throws
            // NumberFormatException.
            long longValue = Long.parseLong(nextToken.trim());
            longs.add(longValue);
        }

        long[] longArray = new long[longs.size()];
        int i = 0;
        for (Long current : longs) {
            longArray[i++] = current;
        }
        return longArray;
    }

    public void vibrate(Context context) {
        vibrate(context, false);
    }

    public void vibrate(Context context, boolean wait) {
        vibrate(context, wait, -1);
    }

    /**
     * repeat is passed straight to Vibrator.vibrate: -1 plays once, an index repeats the pattern
     * from that position.
     */
    public void vibrate(Context context, boolean wait, int repeat) {
        // A null or "0" pattern counts as valid here and then stops at the null check below.
        if (!isValid(context)) return;

        Vibrator vibrator = getVibrator();
        long[] pattern = getPatternLongs();
        if (pattern == null) return;

        vibrator.vibrate(pattern, repeat);
        // When wait is set, the calling thread sleeps for the sum of every entry, e.g.
        // 0,200,100,300 sleeps 600 ms; with repeat set this covers only one pass.
        if (wait) {
            long waitMilis = 0;
            for (long currentMilis : pattern) {
                waitMilis += currentMilis;
            }
            try {
                // Blocks the current thread, so callers use wait only off the main thread, as the
                // editor's preview does.
                java.lang.Thread.sleep(waitMilis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true for an empty pattern, since there is nothing to play; a failing pattern can
     * post a notification as a side effect.
     */
    public boolean isValid(Context context) {
        String pattern = getPattern();
        if (pattern == null || pattern.equals("") || pattern.equals("0")) return true;
        boolean isValid = patternValidVibrationPattern.matcher(pattern).matches();
        if (!isValid && notifyInvalid)
            new NotificationInfo(context)
                    .setTitle("Invalid Vibration Pattern")
                    .setText("Check your actions for the invalid vibration pattern: " + pattern)
                    .notifyAutomaticType();
        return isValid;
    }

    public boolean isNotifyInvalid() {
        return notifyInvalid;
    }

    /**
     * Returns this so it can be chained onto the constructor.
     */
    public VibrationPattern setNotifyInvalid(boolean notifyInvalid) {
        this.notifyInvalid = notifyInvalid;
        return this;
    }

    public void cancel() {
        getVibrator().cancel();
    }
}
