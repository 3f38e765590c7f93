/*
 * Time picker dialog with static helpers that show it and report the chosen time. The callback
 * form posts to UIHandler, opens a 24-hour picker at initialValues or the current time, and
 * forwards the set time to the caller's listener. The blocking form wraps that in GetTimeTask,
 * whose TimeGetter turns the set time into a TimeResult, or cancellation into null. TimeResult
 * holds an hour and minute, and TimeSpan pairs two of them for JSON storage through UtilGson and a
 * now-in-range check that handles spans across midnight.
 */
package com.fenvolia.common.dialogs;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

import com.fenvolia.common.CallbackCallable;
import com.fenvolia.common.CallbackCallableArgs;
import com.fenvolia.common.CallbackTask;
import com.fenvolia.common.UIHandler;
import com.fenvolia.common.Util;
import com.fenvolia.common.UtilGson;

import java.util.Calendar;

public class DialogTimePicker extends TimePickerDialog {
	public DialogTimePicker(Context context, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
		super(context, callBack, hourOfDay, minute, is24HourView);
	}

	public DialogTimePicker(Context context, int theme, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
		super(context, theme, callBack, hourOfDay, minute, is24HourView);
	}

    /**
     * Blocks until a time is set, or gives null when the picker is cancelled. A null initialValues
     * starts the picker at the current time.
     */
    public static TimeResult getTime(final Context context, final String title, final TimeResult initialValues) {
        // The result is whatever TimeGetter passes to setResult: a TimeResult when a time is set,
        // null on cancel.
        return new GetTimeTask(new GetTimeTask.TimeGetter(new GetTimeTask.GetTimeArguments(context, title, initialValues))).getNoExceptions();
    }

    public static TimeResult getTime(final Context context, final String title) {
        return getTime(context, title, (TimeResult) null);
    }
    public static void getTime(final Context context, final String title, final OnTimeSetListener callBack) {
        getTime(context, title, callBack, null);
    }

    public static void getTime(final Context context, final String title, final OnTimeSetListener callBack, final TimeResult initialValues) {
        getTime(context, title, callBack, initialValues, null);
    }

    /**
     * onCancel, when given, runs when the picker is cancelled by its Cancel button, back or an
     * outside tap.
     */
    public static void getTime(final Context context, final String title, final OnTimeSetListener callBack, final TimeResult initialValues, final Runnable onCancel) {
        (new UIHandler()).post(new Runnable() {
            @Override
            public void run() {
                // The current hour and minute are used unless initialValues overrides both.
                Calendar now = Calendar.getInstance();
                int hourOfDay = now.get(Calendar.HOUR_OF_DAY);
                int minute = now.get(Calendar.MINUTE);
                if (initialValues!=null) {
                    hourOfDay = initialValues.hour;
                    minute = initialValues.minute;
                }
                // The final true argument selects the 24-hour view. callBack is invoked without a
                // null check, so it must be non-null.
                final DialogTimePicker timePicker = new DialogTimePicker(context, new OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                        Util.dismissDialog((DialogTimePicker) null);
                        callBack.onTimeSet(timePicker, hourOfDay, minute);
                    }

                }, hourOfDay, minute, true);
                timePicker.setTitle(title);
                if (onCancel != null)
                    timePicker.setOnCancelListener(dialog -> onCancel.run());
                timePicker.show();
            }
        });
    }

    /**
     * A start/end pair of times of day, with no date attached.
     */
    public static class TimeSpan {
        public TimeResult start;
        public TimeResult end;

        public TimeSpan(TimeResult start, TimeResult end) {
            this.start = start;
            this.end = end;
        }

        public String toJson() {
            return UtilGson.getGson().toJson(this);
        }

        public static TimeSpan fromJson(String json) {
            return UtilGson.getGson().fromJson(json, TimeSpan.class);
        }

        @Override
        public String toString() {
            return "From " + start + " to " + end;
        }

        public boolean isNowBetweenTimes() {
            // A missing start or end means never in range.
            if (start == null || end == null) return false;
            Calendar now = Calendar.getInstance();

            // Start and end are built on today's date, with only hour and minute replaced, so the
            // seconds come from the moment each Calendar was created.
            Calendar startTime = Calendar.getInstance();
            startTime.set(Calendar.MINUTE, start.minute);
            startTime.set(Calendar.HOUR_OF_DAY, start.hour);

            Calendar endTime = Calendar.getInstance();
            endTime.set(Calendar.MINUTE, end.minute);
            endTime.set(Calendar.HOUR_OF_DAY, end.hour);

            // Overnight span when start is later than end. For example, start 22:00, end 06:00,
            // now 23:00: now is after 06:00 today, so end moves to 06:00 tomorrow and 23:00 falls
            // between.
            if (now.after(endTime) && startTime.after(endTime)) {
                endTime.add(Calendar.DAY_OF_MONTH, 1);
            } else if (now.before(endTime) && startTime.after(endTime)) {
                startTime.add(Calendar.DAY_OF_MONTH, -1);
            }

            // Both comparisons are strict, so an instant equal to start or end is outside.
            return now.after(startTime) && now.before(endTime);

        }
    }

    /**
     * Hour in 0–23 and minute, as reported by the picker.
     */
    public static class TimeResult {
        public int hour;
        public int minute;
        public TimeResult(int hour, int minute) {
            this.hour = hour;
            this.minute = minute;
        }
        /**
         * Defaults to the current hour and minute.
         */
        public TimeResult() {
            Calendar now = Calendar.getInstance();
            int hourOfDay = now.get(Calendar.HOUR_OF_DAY);
            int minute = now.get(Calendar.MINUTE);
            this.hour = hourOfDay;
            this.minute = minute;
        }

        @Override
        public String toString() {
            // Zero-pads both parts, for example 9 and 5 give "09:05".
            return String.format("%02d", hour) + ":" + String.format("%02d", minute);
        }
    }

    /**
     * Runs TimeGetter and hands back its TimeResult.
     */
    public static class GetTimeTask extends CallbackTask<GetTimeTask.GetTimeArguments, Void, TimeResult, GetTimeTask.TimeGetter> {

        public GetTimeTask(TimeGetter done) {
            super(done);
        }

        public static class GetTimeArguments extends CallbackCallableArgs {

            public TimeResult initialValues;
            public String title;
            public Context context;

            public GetTimeArguments(Context context, String title, TimeResult initialValues) {
                this.context = context;
                this.title = title;
                this.initialValues = initialValues;
            }

        }

        public static class TimeGetter extends CallbackCallable<GetTimeArguments, Void, TimeResult> {
            public TimeGetter(GetTimeArguments args) {
                super(args);
            }

            /**
             * Uses the callback form of getTime and returns true straight away; the set listener
             * supplies the TimeResult, and the onCancel lambda supplies null.
             */
            @Override
            protected boolean doOnStart(final GetTimeArguments args) {
                DialogTimePicker.getTime(args.context, args.title, new OnTimeSetListener() {
                                             @Override
                                             public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                                                 TimeResult timeResult = new TimeResult(hourOfDay, minute);
                                                 setResult(timeResult);
                                             }
                                         }, args.initialValues, () -> setResult(null)
                );
                return true;
            }
        }

    }


}
