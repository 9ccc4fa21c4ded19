/*
 * Static helpers that format, parse and shift dates held as strings, using SimpleDateFormat
 * patterns and Calendar arithmetic. Parsing goes through parseDate, which falls back to the
 * current time when parsing fails. The weekday name comes from a string-array resource ordered
 * Monday first.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;

import com.rallefen.pmh.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class DateUtil {
	/**
	 * A null pattern returns an empty string rather than throwing.
	 */
	public static String formatNow(String format) {
		String dateStr = "";
		if (format != null) {
			Calendar calendar = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			dateStr = sdf.format(calendar.getTime());
		}
		return dateStr;
	}
	
	public static String today() {
		return formatNow("yyyy-MM-dd");
	}
	
	public static boolean isNotBefore(String date1, String date2, String format){
		Calendar calendar1=parseDate(date1, format);
		Calendar calendar2=parseDate(date2, format);
		return calendar1.compareTo(calendar2) >= 0;
	}
	
	/**
	 * On a ParseException the stack trace is printed and the calendar still holds the current
	 * time, so callers such as isNotBefore, addMinutes and getDayOfWeek then work on now.
	 */
	public static Calendar parseDate(String dateStr, String format) {
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		DateFormat df = new SimpleDateFormat(format, Locale.getDefault());
		try {
			calendar.setTime(df.parse(dateStr));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return calendar;
	}
	
	public static int getDayOfWeek(String dateStr) {
		Calendar calendar = parseDate(dateStr, "yyyy-MM-dd");
		// Calendar numbers days from Sunday = 1 to Saturday = 7.
		return calendar.get(Calendar.DAY_OF_WEEK);
	}
	
	public static String formatCalendar(Calendar calendar, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
		String dateStr = sdf.format(calendar.getTime());
		return dateStr;
	}
	
	public static String getDatePart(String datetime) {
		// Keeps the first ten characters, the yyyy-MM-dd part of a yyyy-MM-dd HH:mm:ss value;
		// shorter or empty input is returned unchanged.
		if (!StringUtils.isEmpty(datetime) && datetime.length() > 10) {
			return datetime.substring(0, 10);
		} else {
			return datetime;
		}
	}
	
	public static String getTimePart(String datetime) {
		// Characters 11 to 15 are the HH:mm of a yyyy-MM-dd HH:mm:ss value, so the input must be
		// at least 16 long; otherwise it is returned as given.
		if (!StringUtils.isEmpty(datetime) && datetime.length() > 15) {
			return datetime.substring(11, 16);
		} else {
			return datetime;
		}
	}
	
	public static String addMinutes(String datetime, int minutes, String format) {
		Calendar calendar = parseDate(datetime, format);
		// Calendar.add carries into larger fields: adding 90 minutes to 23:00 gives 00:30 on the
		// next day.
		calendar.add(Calendar.MINUTE, minutes);
		return formatCalendar(calendar, format);
	}
	
	public static String addDays(String datetime, int days, String format) {
		Calendar calendar = parseDate(datetime, format);
		calendar.add(Calendar.DATE, days);
		return formatCalendar(calendar, format);
	}
	
	/**
	 * Maps the date's weekday onto a Monday-first array, where index 0 is Monday and 6 is Sunday.
	 * A too-short array or empty input yields an empty string.
	 */
	private static String pickWeekdayName(String datetime, String[] dayOfWeek) {
		String str = "";
		if (StringUtils.isEmpty(datetime) || dayOfWeek == null
			|| dayOfWeek.length == 0) {
			return str;
		}
		Calendar calendar = parseDate(getDatePart(datetime), "yyyy-MM-dd");
		if (calendar == null) {
			return str;
		}
		
		switch (calendar.get(Calendar.DAY_OF_WEEK)) {
			case Calendar.MONDAY:
				if (dayOfWeek.length > 0) {
					str = dayOfWeek[0];
				}
				break;
			case Calendar.TUESDAY:
				if (dayOfWeek.length > 1) {
					str = dayOfWeek[1];
				}
				break;
			case Calendar.WEDNESDAY:
				if (dayOfWeek.length > 2) {
					str = dayOfWeek[2];
				}
				break;
			case Calendar.THURSDAY:
				if (dayOfWeek.length > 3) {
					str = dayOfWeek[3];
				}
				break;
			case Calendar.FRIDAY:
				if (dayOfWeek.length > 4) {
					str = dayOfWeek[4];
				}
				break;
			case Calendar.SATURDAY:
				if (dayOfWeek.length > 5) {
					str = dayOfWeek[5];
				}
				break;
			case Calendar.SUNDAY:
				if (dayOfWeek.length > 6) {
					str = dayOfWeek[6];
				}
				break;
		}
		return str;
	}
	
	public static String getWeekdayName(String datetime, Context cxt) {
		if (StringUtils.isEmpty(datetime)) {
			return "";
		} else {
			return pickWeekdayName(datetime, cxt.getResources().getStringArray(R.array.day_of_week));
		}
	}
	
	/** 
	 * 计算两个日期之间相差的天数  
	 *  
	 * @param date1  
	 * @param date2 
	 * @return 相差天数  
	 */  
	public static int daysBetween(String date1, String date2, String format) {  
		// Returned as is when either string fails to parse.
		int betweenDays = -1;
		
		DateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());  
		try {  
			Date d1 = sdf.parse(date1);    
			Date d2 = sdf.parse(date2);  
		 	long difference = d1.getTime() - d2.getTime();  
		 	  
		 	// Computes date1 minus date2 in milliseconds, turns it into days and rounds up. If d1
		 	// is 36 hours after d2, 1.5 becomes 2; if it is 12 hours before, -0.5 becomes 0.
		 	betweenDays = (int) Math.ceil(difference/3600.0/1000.0/24.0);  
		 	
		} catch (ParseException e) {  
			e.printStackTrace();  
		}
		return betweenDays;  
	}  
}
