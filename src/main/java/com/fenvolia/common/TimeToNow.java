/*
 * Describes a target Time through getters for TaskerVariable annotations: its calendar fields,
 * month and weekday names, and the span between now and that time. The constructor computes the
 * TimeSpan once, with two decimal places, against the clock at that moment. setTime replaces only
 * the Time and setTimespan only the span, so the caller keeps the two in step. Date-based getters
 * convert the Time to milliseconds and use the default locale.
 */
package com.fenvolia.common;

import android.text.format.Time;

import com.fenvolia.common.tasker.TaskerVariable;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeToNow {

     private TimeSpan timespan;
     private Time time;

     public TimeToNow(Time time) {
          this.time = time;
          Time now = new Time();
          now.setToNow();
          // TimeSpan is absolute, so a past time gives the same positive span as one equally far
          // ahead.
          this.timespan = new TimeSpan(now, time, 2);
     }

     public Date getDate() {
          // toMillis(false) makes the conversion honour the Time's own daylight-saving flag.
          return new Date(getTime().toMillis(false));
     }

     public int getDay() {
          return getTime().monthDay;
     }

     @TaskerVariable(Name = "day", Label = "Day of the month alarm will go off")
     public String getDayString() {
          return Integer.toString(getDay());
     }

     public int getMonth() {
          // Time.month is zero-based, so January becomes 1.
          return getTime().month + 1;
     }

     public String getMonthName() {
          DateFormatSymbols symbols = new DateFormatSymbols();
          String[] months = symbols.getMonths();
          int monthNumber = getMonth();
          // Month names come from the default locale; an out-of-range month yields the literal
          // "wrong" instead of an index error.
          if (monthNumber < 1 || monthNumber > 12) return "wrong";
          return months[monthNumber - 1];
     }

     @TaskerVariable(Name = "month", Label = "Month alarm will go off")
     public String getMonthString() {
          return Integer.toString(getMonth());
     }

     public int getYear() {
          return getTime().year;
     }

     @TaskerVariable(Name = "year", Label = "Year alarm will go off")
     public String getYearString() {
          return Integer.toString(getYear());
     }

     public int getHour() {
          return getTime().hour;
     }

     @TaskerVariable(Name = "hour", Label = "Hour alarm will go off")
     public String getHourString() {
          return Integer.toString(getHour());
     }

     public int getMinute() {
          return getTime().minute;
     }

     @TaskerVariable(Name = "minute", Label = "Minute alarm will go off")
     public String getMinuteString() {
          return Integer.toString(getMinute());
     }

     public int getSecond() {
          return getTime().second;
     }

     @TaskerVariable(Name = "second", Label = "Second alarm will go off")
     public String getSecondString() {
          return Integer.toString(getSecond());
     }

     @TaskerVariable(Name = "dayname", Label = "Name of the day the alarm will go off")
     public String getDayName() {
          SimpleDateFormat formatter = new SimpleDateFormat("EEEE", getLocale());
          return formatter.format(getDate());
     }

     private Locale getLocale() {
          return Locale.getDefault();
     }

     @TaskerVariable(Name = "shortdayname", Label = "Short Name of the day the alarm will go off")
     public String getDayShortName() {
          SimpleDateFormat formatter = new SimpleDateFormat("EEE", getLocale());
          return formatter.format(getDate());
     }

     @TaskerVariable(Name = "dayweek", Label = "Day of the Week")
     public String getDayOfTheWeek() {
          Calendar calendar = Calendar.getInstance();
          calendar.setTime(getDate());
          // DAY_OF_WEEK counts Sunday as 1 through Saturday as 7, whatever the locale.
          int dayOfTheWeek = calendar.get(Calendar.DAY_OF_WEEK);
          return Integer.toString(dayOfTheWeek);
     }

     public TimeSpan getTimespan() {
          return timespan;
     }

     public void setTimespan(TimeSpan timespan) {
          this.timespan = timespan;
     }

     public Time getTime() {
          return time;
     }

     public void setTime(Time time) {
          this.time = time;
     }
}
