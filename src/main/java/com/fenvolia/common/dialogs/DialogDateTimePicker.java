/*
 * Builds a combined date-and-time value by asking for a date and then a time through the separate
 * picker dialogs. It stores the two parts, converts them to and from a Calendar, and serializes
 * them as JSON through the shared Gson instance.
 */
package com.fenvolia.common.dialogs;

import android.content.Context;

import com.fenvolia.common.UtilGson;

import java.util.Calendar;

public class DialogDateTimePicker {

    /**
     * Asks for the date first and the time second, each preset from the matching part of
     * previousDateTime when one is given. A null from either picker aborts the whole call with
     * null, so the time dialog never opens after the date step returns null.
     */
    public static DateTimeResult getDateTime(Context context, String title, DateTimeResult previousDateTime) {
        DialogDatePicker.DateResult dateResult = DialogDatePicker.getDate(context, title, previousDateTime != null ? previousDateTime.dateResult : null);
        if (dateResult == null) return null;
        DialogTimePicker.TimeResult timeResult = DialogTimePicker.getTime(context, title, previousDateTime != null ? previousDateTime.timeResult : null);
        if (timeResult == null) return null;
        return new DateTimeResult(dateResult, timeResult);
    }

    public static class DateTimeResult {
        public DialogDatePicker.DateResult dateResult;
        public DialogTimePicker.TimeResult timeResult;

        @Override
        public String toString() {
            return dateResult + " " + timeResult;
        }

        public String toJson() {
            return UtilGson.getGson().toJson(this);
        }

        public static DateTimeResult fromJson(String json) {
            return UtilGson.getGson().fromJson(json, DateTimeResult.class);
        }

        /**
         * Requires both parts to be non-null. The calendar starts from the current instant, so any
         * field not set here, such as milliseconds, keeps its current value. monthOfYear goes
         * straight into the zero-based Calendar.MONTH, matching how the Calendar constructor below
         * stores it.
         */
        public Calendar getCalendar() {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, dateResult.year);
            calendar.set(Calendar.MONTH, dateResult.monthOfYear);
            calendar.set(Calendar.DATE, dateResult.dayOfMonth);
            calendar.set(Calendar.HOUR_OF_DAY, timeResult.hour);
            calendar.set(Calendar.MINUTE, timeResult.minute);
            calendar.set(Calendar.SECOND, 0);
            return calendar;
        }

        /**
         * A null calendar means now: a value built from 14:05 today gets hour 14 and minute 5.
         */
        public DateTimeResult(Calendar calendar) {
            if (calendar == null) {
                calendar = Calendar.getInstance();
            }
            dateResult = new DialogDatePicker.DateResult(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
            timeResult = new DialogTimePicker.TimeResult(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        }

        /**
         * Gives the current date and time, and also gives Gson a no-argument constructor to use
         * before it fills the fields.
         */
        public DateTimeResult() {
            this(null);
        }

        public DateTimeResult(DialogDatePicker.DateResult dateResult, DialogTimePicker.TimeResult timeResult) {
            this.dateResult = dateResult;
            this.timeResult = timeResult;
        }
    }
}
