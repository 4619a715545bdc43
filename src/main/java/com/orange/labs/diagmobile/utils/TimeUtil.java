package com.orange.labs.diagmobile.utils;

import android.content.Context;
import android.text.format.DateUtils;

import com.orange.labs.diagmobile.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimeUtil {

    /**
     * The default locale is captured once, when the class is loaded. A later change of the default
     * locale does not affect the formats.
     */
    private static final Locale sLocaleUsed = Locale.getDefault();
    
    
    /**
     * simple utility method to check if a timestamp is from yesterday or not
     * 
     * @param when given timestamp
     * @return true if timestamp is yesterday, false otherwise
     */
    public static boolean isYesterday(long when) {
        Calendar c1 = Calendar.getInstance();
        // Going back one day through Calendar handles month and year boundaries. For example, on 1
        // January this gives 31 December of the previous year, which is why both YEAR and
        // DAY_OF_YEAR are compared.
        c1.add(Calendar.DAY_OF_YEAR, -1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(when);

        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }
    
    /**
     * Get the date for the given timestamp to be displayed in the history page
     * 
     * @param context Context for getting the string from xml
     * @param date Date in milliseconds
     * @return string of date to display
     */
    public static String getDateToDisplay (Context context, long date) {
    	
    	//HH:mm format for time
		SimpleDateFormat hoursMinutesFormat = new SimpleDateFormat(context.getString(R.string.time_HHmm_format), sLocaleUsed);
        String timeText = hoursMinutesFormat.format(date);
        
        String dateText;
        
        // Today is checked before yesterday. Future timestamps and anything older than yesterday
        // fall through to the full date format.
        if (DateUtils.isToday(date)) { // date is today
        	dateText = String.format(context.getString(R.string.date_with_today), timeText);
        } else if (isYesterday(date)) {// date is yesterday
        	dateText = String.format(context.getString(R.string.date_with_yesterday), timeText);
        } else { // date is before yesterday
			SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.history_date_format), sLocaleUsed);
	        String dayText = dateFormat.format(date);
        	dateText = String.format(context.getString(R.string.date_full), dayText, timeText);
        }
        
        return dateText;
    }
    
    
    /**
     * Get the date for the given timestamp to be displayed in the report page
     * 
     * @param context Context for getting the string from xml
     * @param date Date in milliseconds
     * @return array containing the 2 separate strings to display
     * 			- index 0: string to display before the date
     * 			- index 1: string for the date
     */
    public static String[] getReportTimeTestedToDisplay (Context context, long date) {
    	
    	// Every branch fills both slots, so callers can always read index 0 and index 1.
    	String[] ret = new String[2];
    	
        if (DateUtils.isToday(date)) { // date is today: tested_at_time, then the time (e.g. 18:20)
			SimpleDateFormat hoursMinutesFormat = new SimpleDateFormat(context.getString(R.string.time_HHmm_format), sLocaleUsed);
	        String timeText = hoursMinutesFormat.format(date);
        	ret[0] = context.getString(R.string.tested_at_time);
        	ret[1] = timeText;
        } else if (isYesterday(date)) {// date is yesterday: tested_at_relative_day, then "yesterday"
        	ret[0] = context.getString(R.string.tested_at_relative_day);
        	ret[1] = context.getString(R.string.yesterday);
        } else { // date is before yesterday: tested_at_date, then the day (e.g. 22/12)
			SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.date_ddMM_format), sLocaleUsed);
	        String dayText = dateFormat.format(date);
        	ret[0] = context.getString(R.string.tested_at_date);
        	ret[1] = dayText;
        }
        
        return ret;
    }
    
}
