package com.evtario.common.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Class to handle various dates and formats.
 * 
 *  Depending on the current locale, the proper date and time formats will be 
 *  displayed to the user.  This works for user input as well. 
 *  
 *  e.g. in the US, the date format in US would be MM/dd/yyyy and in 
 *  Germany the date format would be dd.MM.yyyy. 
 */
public class DateUtil {

	/** Pattern to represent Oracle Date long in the db. */
	public static String DB_PATTERN_LONG = "DD-MON-YYYY HH24:MI:SS";
	/** Pattern to represent Oracle Date short in the db.*/ 
	public static String DB_PATTERN_SHORT = "DD-MON-YYYY";
	/** Pattern to represent long date to be displayed */ 
	public static String ORACLE_PATTERN_LONG = "dd-MMM-yyyy HH:mm:ss";
	/**  Month short */ 
	public static String[] MONTHS_SHORT = {
		"Jan", "Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"
	};
	/** Month long */
	public static String[] MONTHS = {
		"January", "February", "March", "April", "May", "June", "July", "August",
		"September", "October", "November", "December"
	};

	/**
	 * Get the short date format object with the year as 
	 * yyyy instead of the yy used by the short style.
	 * 
	 * @param locale The locale to create the format for.
	 * @return The date format.
	 * 
	 * @see java.text.DateFormat
	 * 
	 */
	public static DateFormat getLongYearDateFormat(Locale locale){
		
		DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, locale);

		// Formats other than SimpleDateFormat are returned unchanged.
		if (dateFormat instanceof SimpleDateFormat) {
			String pattern = ((SimpleDateFormat)dateFormat).toPattern();

			/* Replace the 1 to many y with 4 y. */
			pattern = pattern.replaceFirst("y+", "yyyy");

			// The SHORT pattern's year field becomes four y's, e.g. "M/d/yy" becomes "M/d/yyyy".
			// With four y's a two-digit year is parsed literally rather than widened.
			dateFormat = new SimpleDateFormat(pattern, locale);
		}

		return dateFormat;
	}

	/**
	 * Get a long format date with the full year.
	 * 
	 * @param date The date to format.
	 * @return The formatted date.
	 */
	public static String getLongYearDate(Date date){

		// Uses the default locale and time zone.
		DateFormat dateFormat = DateFormat.getDateTimeInstance(
				DateFormat.LONG, DateFormat.LONG);

		return dateFormat.format(date);
	}

	/**
	 * Get medium format date.
	 * 
	 * @param date The date to format.
	 * @return The formatted date.
	 */
	public static String getMediumYearDate(Date date){

		DateFormat dateFormat = DateFormat.getDateTimeInstance(
				DateFormat.MEDIUM, DateFormat.LONG);

		return dateFormat.format(date);
	}

	/**
	 * Get the specified amount of milliseconds in a medium format time.
	 * 
	 * @param date The date to format.
	 * @return The medium formatted time.
	 */
	public static String getMediumTime(Date date){

		DateFormat dateFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM);

		return dateFormat.format(date);
	}

	/**
	 * Get the specified amount of milliseconds in a short format time.
	 * 
	 * @param date The date to format.
	 * @return The short formatted time.
	 */
	public static String getShortTime(Date date){

		DateFormat dateFormat = DateFormat.getTimeInstance(DateFormat.SHORT);

		return dateFormat.format(date);
	}


	/**
	 * Get medium format date.
	 * 
	 * @param date The date to format.
	 * @return The formatted date.
	 */
	public static String getMediumDate(Date date){

		DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);

		return dateFormat.format(date);
	}

	/**
	 * Get the long year date format for the calendar object.
	 * 
	 * @param calendar The calendar to get the date for.
	 * @return The formatted date.
	 */
	public static String getLongYearDate(Calendar calendar){
		return getLongYearDate(calendar.getTime());
	}

	/**
	 * This will parse a date string into a date object. 
	 * If the contained year is less than 100,
	 * then the current starting year of the current 
	 * century will be added to the year.
	 * 
	 * @param locale The locale to find the date on.
	 * @param dateString The date String to parse, should not 
	 * be null due to it is the responsibility of the 
	 * caller to check.
	 * @param currentCenturyStartYear The start year of the current century.
	 * Used in setting current century when only two digits are used 
	 * for the year portion of the date.
	 * @return The date.
	 * 
	 * @throws ParseException Thrown if the date could not be parsed.
	 * 
	 * @see java.lang.String
	 * @see java.util.Locale
	 */
	public static Date getCurrentCenturyDate(Locale locale, String dateString, int currentCenturyStartYear) throws ParseException{
		
		Calendar cal = Calendar.getInstance();
		// Non-lenient, so a value such as month 13 throws ParseException. Trailing text after a
		// valid date is still ignored by parse.
		DateFormat format = DateUtil.getLongYearDateFormat(locale);
		
		// Do not assume dates.
		format.setLenient(false);

		// Now parse the string into a date.
		cal.setTime(format.parse(dateString.trim()));
		
		// The four-y pattern parses "1/2/07" as year 7, so years below 100 get the century added:
		// 7 + 2000 gives 2007. Years of 100 or more are kept as typed.
		if (cal.get(Calendar.YEAR) < 100){
			cal.add(Calendar.YEAR,currentCenturyStartYear);
		}

		return cal.getTime();
	}

	/**
	 * Overloaded version of 
	 * {@link #getCurrentCenturyDate(Locale, String, int)} that sets the locale to 
	 * the default of the current OS.
	 * 
	 * @param dateString The string to parse
	 * @param currentCenturyStartYear The current century start year. 
	 * @return The date.
	 * @throws ParseException Thrown if the date could not be built.
	 * 
	 * @see #getCurrentCenturyDate(Locale, String, int)
	 */
	public static Date getCurrentCenturyDate(String dateString, int currentCenturyStartYear) throws ParseException{
		return getCurrentCenturyDate(Locale.getDefault(), dateString, currentCenturyStartYear);
	}

	/**
	 * This gets the string to display to the user which 
	 * represents the date pattern to use for this 
	 * instance.
	 * 
	 * Note, the quality of the pattern depends on how good 
	 * the SimpleDateFormat pattern is and that can vary.
	 * 
	 * @param dateFormat The format to get the pattern from.
	 * @return The display string to show the user. 
	 * @throws ClassCastException Thrown if the incorrect 
	 * type of date format was passed. 
	 */
	public static String getPatternDisplayString(DateFormat dateFormat) throws ClassCastException{
		// Upper-cases, then widens a leading month and day: "M/d/yyyy" shows as "MM/DD/YYYY",
		// while "dd.MM.yyyy" is only upper-cased to "DD.MM.YYYY".
		String pattern = ((SimpleDateFormat)dateFormat).toPattern().toUpperCase();

		// Change it to use MM instead of M. 
		pattern = pattern.replaceFirst("^M+/D+/", "MM/DD/");

		return pattern;
	}

	/**
	 * Determine whether a date is strictly in between two other dates
	 * 
	 * @param value The Date you are checking to see is in between two others.
	 * @param floor The lower end limit for the date range.
	 * @param ceiling The upper end limit for the date range.
	 * @return boolean.
	 * 
	 */
	public static boolean isInRange(Date value, Date floor, Date ceiling){
		try{
			// Both ends are excluded, so a value equal to floor or ceiling gives false.
			if( value.compareTo(floor) <= 0 || ceiling.compareTo(value) <= 0) 
	           return false;
	        else 
	           return true;
		}catch(Exception e){
			// A null argument throws NullPointerException in compareTo and lands here, so it also
			// gives false.
			return false;
		}
		
	}
	
	public static String getOracleDate(Date date) { 
		// A new formatter is made per call because SimpleDateFormat is not thread-safe. The month
		// abbreviation follows the default locale.
		SimpleDateFormat formatter = new SimpleDateFormat(ORACLE_PATTERN_LONG);
		return formatter.format(date);
	}
}
