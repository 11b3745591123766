/*
 * Extends GregorianCalendar with field getters and string formatters over the time this calendar
 * holds. Numeric getters read single fields, the getString variants turn them into plain or
 * zero-padded text, and getString applies a Formatter pattern built from the FORMAT constants. The
 * setters change the held time in place and return the same object for chaining. toString writes
 * the layout that the one-argument setTime parses.
 */
package com.fensatra.zeus.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ZCalendar extends GregorianCalendar {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Formatter date/time conversions meant to be joined into a pattern for getString.
	 */
	public final static String FORMAT_YEAR		= "%tY";
	public final static String FORMAT_MONTH		= "%tb";
	public final static String FORMAT_MONTH_00	= "%tm";
	public final static String FORMAT_DAY		= "%te";
	public final static String FORMAT_DAY_00	= "%td";
	public final static String FORMAT_HOUR_24_00	= "%tH";
	public final static String FORMAT_HOUR_12	= "%tl";
	public final static String FORMAT_MIN_00	= "%tM";
	public final static String FORMAT_SEC_00	= "%tS";
	public final static String FORMAT_AM_PM_KOR = "%tp";
	public final static String FORMAT_WEEK_KOR	= "%ta";
	public final static String FORMAT_YEAR_SHORT = "%ty";
	
	/**
	 * Built from Calendar.getInstance, so it gives the current moment, not the time this object
	 * holds.
	 */
	public static Date getCurrentTime()
	{
		return getInstance().getTime();
	}

	public static long getCurrentTimeInMillis()
	{
		return getInstance().getTime().getTime();
	}
	
	public int getAM_PM() {
		return get(Calendar.AM_PM);
	}
	
	public int getDay() {
		return get(Calendar.DAY_OF_MONTH);
	}
	
	/**
	 * Calendar.HOUR counts 0 to 11, so noon and midnight both give 0, and the padded form shows
	 * "00".
	 */
	public int getHour_12() {
		return get(Calendar.HOUR);
	}

	public int getHour_24() {
		return get(Calendar.HOUR_OF_DAY);
	}

	public int getMilliSec() {
		return get(Calendar.MILLISECOND);
	}
	
	public int getMin() {
		return get(Calendar.MINUTE);
	}
	
	/**
	 * Calendar.MONTH starts at 0, so adding one makes January 1.
	 */
	public int getMonth() {
		return get(Calendar.MONTH)+1;
	}
	
	public int getSec() {
		return get(Calendar.SECOND);
	}
	
	/**
	 * This calendar is passed eight times, so the pattern may hold up to eight conversions without
	 * explicit argument indexes. For example, FORMAT_HOUR_24_00 + ":" + FORMAT_MIN_00 at 9:05
	 * gives "09:05". A ninth such conversion finds no argument and throws.
	 */
	public String getString(String format) {
		return String.format(format, this, this, this, this, this, this, this, this);
	}
	
	public String getStringAM_PM() {
		return get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM";
	}
	
	public String getStringAM_PMKor() {
		return get(Calendar.AM_PM) == Calendar.AM ? "\ufffd\ufffd\ufffd\ufffd" : "\ufffd\ufffd\ufffd\ufffd";
	}
	
	public String getStringAm_Pm() {
		return get(Calendar.AM_PM) == Calendar.AM ? "Am" : "Pm";
	}
	
	public String getStringDay() {
		return String.format("%d", getDay());
	}
	
	public String getStringDay_00() {
		return String.format("%02d", getDay());
	}
	
	public String getStringHour_12() {
		return String.format("%d", getHour_12());
	}
	
	public String getStringHour_12_00() {
		return String.format("%02d", getHour_12());
	}

	public String getStringHour_24() {
		return String.format("%d", getHour_24());
	}
	
	public String getStringHour_24_00() {
		return String.format("%02d", getHour_24());
	}
	
	public String getStringMilliSec() {
		return String.format("%d", getMilliSec());
	}
	
	/**
	 * Pads to three digits, e.g. 7 ms gives "007".
	 */
	public String getStringMilliSec_000() {
		return String.format("%03d", getMilliSec());
	}
	
	public String getStringMin() {
		return String.format("%d", getMin());
	}
	
	public String getStringMin_00() {
		return String.format("%02d", getMin());
	}
	
	public String getStringMonth() {
		return String.format("%d", getMonth());
	}
	
	public String getStringMonth_00() {
		return String.format("%02d", getMonth());
	}
	
	public String getStringSec() {
		return String.format("%d", getSec());
	}
	
	public String getStringSec_00() {
		return String.format("%02d", getSec());
	}
	
	public String getStringWeek() {
		String week = "";
		switch(getWeek()) {
		case Calendar.SUNDAY : 		week = "Sun"; break;
		case Calendar.MONDAY : 		week = "Mon"; break;
		case Calendar.TUESDAY : 	week = "Tues"; break;
		case Calendar.WEDNESDAY : 	week = "Wednes"; break;
		case Calendar.THURSDAY : 	week = "Thurs"; break;
		case Calendar.FRIDAY : 		week = "Fri"; break;
		case Calendar.SATURDAY : 	week = "Sat"; break;
		}
		return week;
	}

	public String getStringWeekKor() {
		String week = "";
		switch(getWeek()) {
		case Calendar.SUNDAY : 		week = "\ufffd\ufffd"; break;
		case Calendar.MONDAY : 		week = "\ufffd\ufffd"; break;
		case Calendar.TUESDAY : 	week = "\u022d"; break;
		case Calendar.WEDNESDAY : 	week = "\ufffd\ufffd"; break;
		case Calendar.THURSDAY : 	week = "\ufffd\ufffd"; break;
		case Calendar.FRIDAY : 		week = "\ufffd\ufffd"; break;
		case Calendar.SATURDAY : 	week = "\ufffd\ufffd"; break;
		}
		return week;
	}
	
	/**
	 * Not zero-padded, unlike the other parts that toString joins.
	 */
	public String getStringYear() {
		return String.format("%d", getYear());
	}

	public String getStringYearShort() {
		return String.format("%ty", this);
	}
	
	public String getStringam_pm() {
		return get(Calendar.AM_PM) == Calendar.AM ? "am" : "pm";
	}
	
	public int getWeek() {
		return get(Calendar.DAY_OF_WEEK);
	}
	
	public int getYear() {
		return get(Calendar.YEAR);
	}
	
	
	/**
	 * Moves this calendar to the current moment and returns it.
	 */
	public ZCalendar setCurrentTime() {
		return setTimeInMilliseconds(getInstance().getTime().getTime());
	}
	
	public ZCalendar setTime(String strTime) {
		return setTime("yyyy-MM-dd HH:mm:ss", strTime);
	}
	
	/**
	 * Parses with a new SimpleDateFormat in the default locale and time zone. On a parse error the
	 * stack trace is printed, null is returned and the held time stays as it was. On success this
	 * calendar is updated and returned.
	 */
	public ZCalendar setTime(String formatStr, String strTime) {
		Date date = null;
		try {
			date = new SimpleDateFormat(formatStr).parse(strTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		if(date == null)
			return null;
		
		ZCalendar cal = ZCalendar.this;
		
		// Calls the inherited Calendar.setTime(Date), not the String overloads of this class.
		setTime(date);
	
		return cal;
	}
	
	public ZCalendar setTimeInMilliseconds(long mill) {
		setTimeInMillis(mill);
		return ZCalendar.this;
	}
	
	@Override
	public String toString() {
		// Holds seconds only, so a value written here and read back through setTime(String) loses
		// its milliseconds.
		return getStringYear()+"-"+getStringMonth_00()+"-"+getStringDay_00()
				+" "+getStringHour_24_00()+":"+getStringMin_00()+":"+getStringSec_00();
	}
}
