/*
 * Checks DateUtil's locale date patterns, two-digit-year parsing, date ranges, the Oracle-style
 * timestamp text and the display form of a pattern. Expected values come from the local date
 * helper, so both sides are built in the JVM's default time zone.
 */
package com.evtario.common.util;

import static org.junit.Assert.*;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.junit.Test;

public class DateUtilTest
{
	/**
	 * The month is zero-based as in GregorianCalendar, which is why callers pass Calendar
	 * constants.
	 */
	private static Date date(int year, int month, int day, int hour, int minute, int second)
	{
		return new GregorianCalendar(year, month, day, hour, minute, second).getTime();
	}

	@Test
	public void twoDigitYearsGetTheGivenCentury() throws Exception
	{
		assertEquals("M/d/yyyy", ((SimpleDateFormat) DateUtil.getLongYearDateFormat(Locale.US)).toPattern());
		// The spaces around the text are expected to be trimmed, and "07" is expected to land in
		// the century starting at 2000, giving 2007. A four-digit year such as 1999 is kept as
		// written.
		assertEquals(date(2007, Calendar.JANUARY, 2, 0, 0, 0), DateUtil.getCurrentCenturyDate(Locale.US, " 1/2/07 ", 2000));
		assertEquals(date(1999, Calendar.JANUARY, 2, 0, 0, 0), DateUtil.getCurrentCenturyDate(Locale.US, "1/2/1999", 2000));
		try {
			DateUtil.getCurrentCenturyDate(Locale.US, "13/2/07", 2000);
			fail("month 13 was accepted");
		} catch (ParseException expected) {
		}
	}

	@Test
	public void rangesAndPatterns()
	{
		Date floor = date(2007, Calendar.JANUARY, 1, 0, 0, 0);
		Date ceiling = date(2007, Calendar.JANUARY, 3, 0, 0, 0);
		assertTrue(DateUtil.isInRange(date(2007, Calendar.JANUARY, 2, 0, 0, 0), floor, ceiling));
		// Both bounds are exclusive, so the floor and the ceiling themselves are out of range, and
		// a null date is reported as out of range rather than raising an error.
		assertFalse(DateUtil.isInRange(floor, floor, ceiling));
		assertFalse(DateUtil.isInRange(ceiling, floor, ceiling));
		assertFalse(DateUtil.isInRange(null, floor, ceiling));

		Locale saved = Locale.getDefault();
		// getOracleDate takes no locale, so the month name follows the default locale. US gives
		// "Jan", and finally restores the saved locale for other tests.
		Locale.setDefault(Locale.US);
		try {
			assertEquals("02-Jan-2007 13:04:05", DateUtil.getOracleDate(date(2007, Calendar.JANUARY, 2, 13, 4, 5)));
		} finally {
			Locale.setDefault(saved);
		}
		assertEquals("MM/DD/YYYY", DateUtil.getPatternDisplayString(DateUtil.getLongYearDateFormat(Locale.US)));
		assertEquals("DD.MM.YYYY", DateUtil.getPatternDisplayString(DateUtil.getLongYearDateFormat(Locale.GERMANY)));
	}
}
