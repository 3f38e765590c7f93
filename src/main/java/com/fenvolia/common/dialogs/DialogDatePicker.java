/*
 * Date picker dialogs in a blocking form and a callback form. The callback getDate posts to
 * UIHandler, opens the picker at the given DateResult or at today, and forwards the chosen date.
 * The blocking getDate wraps that callback in AsyncActionTask with 60000 as the timeout and
 * returns the picked date as a DateResult.
 */
package com.fenvolia.common.dialogs;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import com.fenvolia.common.AsyncActionTask;
import com.fenvolia.common.CallbackTask;
import com.fenvolia.common.UIHandler;
import com.fenvolia.common.Util;
import com.fenvolia.common.action.Action;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DialogDatePicker extends DatePickerDialog {

	public DialogDatePicker(Context context, OnDateSetListener callBack,
			int year, int monthOfYear, int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
	}

	public DialogDatePicker(Context context, int theme,
			OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
		super(context, theme, listener, year, monthOfYear, dayOfMonth);
	}

	/**
	 * Opens the picker at today's date, since no initial values are given.
	 */
	public static DateResult getDate(final Context context, final String title){
		return getDate(context, title, (DateResult)null);
	}
	
	/**
	 * Only onDateSet sets a result, so closing the picker without choosing a date leaves the
	 * outcome to getNoExceptionsStatic once the timeout passes.
	 */
	public static DateResult getDate(final Context context, final String title, final DateResult initialValues){
		return (DateResult) AsyncActionTask.getNoExceptionsStatic(60000, new Action<CallbackTask.CallbackFuncTask.CallbackCaller>() {
			
			@Override
			public void run(final CallbackTask.CallbackFuncTask.CallbackCaller caller) {
				DialogDatePicker.getDate(context, title, new OnDateSetListener() {
					
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear,
							int dayOfMonth) {
						DateResult result = new DateResult(year, monthOfYear, dayOfMonth);
						caller.setResult(result);
					}
				},initialValues);
			}
		});
	}
	
	public static void getDate(final Context context, final String title, final OnDateSetListener callBack){
		getDate(context, title, callBack, null);
	}
	public static void getDate(final Context context, final String title, final OnDateSetListener callBack, final DateResult initialValues) {

		new UIHandler().post(new Runnable() {

			@Override
			public void run() {
				// Today is the default; a non-null initialValues replaces all three fields
				// together.
				final Calendar c = Calendar.getInstance();
				int year = c.get(Calendar.YEAR);
				// Calendar.MONTH is zero-based, 0 to 11, as the picker expects, so no conversion
				// is needed.
				int month = c.get(Calendar.MONTH);
				int day = c.get(Calendar.DAY_OF_MONTH);
				if(initialValues!=null){
					year = initialValues.year;	
					month = initialValues.monthOfYear;
					day = initialValues.dayOfMonth;	
				}

				DialogDatePicker dialog = new DialogDatePicker(context, new OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						Util.dismissDialog((DialogDatePicker) null);
						callBack.onDateSet(view, year, monthOfYear, dayOfMonth);
					}
				}, year, month, day);
				dialog.setTitle(title);
				dialog.show();
			}
		});
	}
	
	/**
	 * Holds a date with a zero-based monthOfYear, as Calendar and DatePicker use.
	 */
	public static class DateResult{
		public int year;
		public int monthOfYear;
		public int dayOfMonth;
		public DateResult(int year, int monthOfYear, int dayOfMonth) {
			super();
			this.year = year;
			this.monthOfYear = monthOfYear;
			this.dayOfMonth = dayOfMonth;
		}	
		/**
		 * Defaults to the current date, read from a GregorianCalendar.
		 */
		public DateResult(){
			GregorianCalendar gcalendar = new GregorianCalendar();    	            
			year = gcalendar.get(Calendar.YEAR);
			monthOfYear = gcalendar.get(Calendar.MONTH);
			dayOfMonth = gcalendar.get(Calendar.DAY_OF_MONTH);		
		}
		
		@Override
		public String toString() {
			// Adds one to the month and pads month and day to two digits, so monthOfYear 0 and
			// dayOfMonth 7 become "01" and "07". The year is written unpadded.
			return year+"-"+String.format("%02d", monthOfYear+1)+"-"+String.format("%02d", dayOfMonth);
		}
		
	}
}
