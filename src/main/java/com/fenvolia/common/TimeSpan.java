/*
 * Measures the absolute gap between two instants in units from seconds up to years. It gives both
 * fractional totals and remainders within the next larger unit, as doubles and as strings for
 * TaskerVariable-annotated getters. Each total is computed lazily from the unit below it and
 * cached, with -1 meaning not yet computed. The DecimalFormat built in the constructor limits
 * output to the requested decimal places. All string getters share it except those for
 * milliseconds and cumulative years.
 */
package com.fenvolia.common;

import android.text.format.Time;

import com.fenvolia.common.tasker.TaskerVariable;
import com.fenvolia.common8.Api;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Date;

public class TimeSpan {
     private long milisDifference;
     private long milis1;
     private long milis2;
     /**
      * -1 cannot be a real value because every unit derives from a non-negative difference.
      */
     private double seconds=-1;
     private double minutes=-1;
     private double hours=-1;
     private double days=-1;
     private double months=-1;
     private double years=-1;

     DecimalFormat twoDForm;

     public TimeSpan(long milis1, long milis2, int numberOfDecimalPlaces)
     {
          this.milis1=milis1;
          this.milis2=milis2;
          
          // The order of the two instants does not matter; swapping them gives the same span.
          milisDifference = Math.abs(milis1-milis2);
          // Builds "#.##" for two places or "#" for zero; # digits drop trailing zeros, so 1.50
          // prints as "1.5".
          String format = "#";
          if (numberOfDecimalPlaces != 0) format = format + ".";
          for (int i=0;i<numberOfDecimalPlaces;i++)
               format = format + "#";
          
          twoDForm = new DecimalFormat(format);
          // DOWN truncates instead of rounding, e.g. 1.999 with two places prints "1.99".
          if (Api.isMin(9))
               twoDForm.setRoundingMode(RoundingMode.DOWN);
     }
     public TimeSpan(Date date1, Date date2, int numberOfDecimalPlaces)
     {
          this(date1.getTime(),date2.getTime(),numberOfDecimalPlaces);
     }
     public TimeSpan(Time time1, Time time2, int numberOfDecimalPlaces)
     {
          this(time1.toMillis(false),time2.toMillis(false),numberOfDecimalPlaces);
     }
     

     public long getMillis()
     {
          return milisDifference;
     }
     @TaskerVariable(Name="milis",Label="Miliseconds to next alarm")
     public String getMillisString()
     {
          return Long.toString(getMillis());
     }
     public double getSeconds()
     {
          if (seconds==-1)
          {
               seconds = getMillis()/1000.0;
          }
          return seconds;
     }
     @TaskerVariable(Name="seconds",Label="Seconds to next alarm")
     public String getSecondsString()
     {
          return twoDForm.format(getSeconds());
     }
     public double getMinutes()
     {
          if (minutes==-1)
          {
               minutes = getSeconds()/60.0;

          }
          return minutes;
     }
     @TaskerVariable(Name="minutes",Label="Minutes to next alarm")
     public String getMinutesString()
     {
          return twoDForm.format(getMinutes());
     }
     public double getHours()
     {
          if (hours==-1)
          {
               hours = getMinutes()/60.0;

          }
          return hours;
     }
     @TaskerVariable(Name="hours",Label="Hours to next alarm")
     public String getHoursString()
     {
          return twoDForm.format(getHours());
     }
     
     public double getDays()
     {
          if (days==-1)
          {
               days = getHours()/24.0;
          }
          return days;
     }
     @TaskerVariable(Name="days",Label="Days to next alarm")
     public String getDaysString()
     {
          return  twoDForm.format(getDays());
     }
     public double getMonths()
     {
          if (months==-1)
          {
               // Months come from years times 12 rather than from days, so 30 days gives
               // 30/365.2425*12, about 0.986 months.
               months = getYears()*12;
          }
          return months;
     }
     @TaskerVariable(Name="months",Label="Months to next alarm")
     public String getMonthsString()
     {
          return twoDForm.format(getMonths());
     }
     public double getYears()
     {
          if (years==-1)
               years = getDays()/365.2425;
          return years;
     }
     @TaskerVariable(Name="years",Label="Years to next alarm")
     public String getYearsString()
     {
          double valueToRound = getYears();

          return twoDForm.format(valueToRound);
     }
     public double getSecondsCumulative()
     {
          // Cumulative values truncate the total to a whole number and keep the remainder below
          // the next unit; e.g. 3725 s gives 5 seconds, 62 minutes becomes 2, and hours is 1.
          double seconds = (int) getSeconds();
          if (seconds>=60)
               seconds%=60.0;
          return seconds;
     }
     
     @TaskerVariable(Name="secondsc",Label="Cumulative Seconds to next alarm")
     public String getSecondsCumulativeString()
     {
          return twoDForm.format(getSecondsCumulative());
     }
     public double getMinutesCumulative()
     {
          double minutes = (int) getMinutes();
          if (minutes>=60)
               minutes%=60.0;
          return minutes;
     }
     @TaskerVariable(Name="minutesc",Label="Cumulative Minutes to next alarm")
     public String getMinutesCumulativeString()
     {
          return twoDForm.format(getMinutesCumulative());
     }
     public double getHoursCumulative()
     {
          double hours = (int) getHours();
          if (hours>=24)
               hours%=24.0;
          return hours;
     }
     @TaskerVariable(Name="hoursc",Label="Cumulative Hours to next alarm")
     public String getHoursCumulativeString()
     {
          return twoDForm.format(getHoursCumulative());
     }
     
     public double getDaysCumulative()
     {
          // Days wrap at a fixed 30, independent of the year-based months; e.g. 45 days gives 15
          // days while months truncates 1.478 to 1.
          int days = (int) getDays();
          if (days>=30)
               days%=30;
          return days;
     }
     @TaskerVariable(Name="daysc",Label="Cumulative Days to next alarm")
     public String getDaysCumulativeString()
     {
          return twoDForm.format(getDaysCumulative());
     }
     public double getMonthsCumulative()
     {
          int months = (int) getMonths();
          if (months>=12)
               months%=12;
          return months;
     }
     @TaskerVariable(Name="monthsc",Label="Cumulative Months to next alarm")
     public String getMonthsCumulativeString()
     {
          return twoDForm.format(getMonthsCumulative());
     }
     @TaskerVariable(Name="yearsc",Label="Cumulative Years to next alarm")
     public String getYearsCumulativeString()
     {
          // Whole years are formatted without the decimal formatter and without wrapping, since
          // years is the largest unit.
          return Integer.toString((int)getYears());
     }
}
