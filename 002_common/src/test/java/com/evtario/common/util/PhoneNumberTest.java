/*
 * Checks that PhoneNumber accepts ten digits, given as one string or as three parts, and prints
 * them as "(area) prefix-line".
 */
package com.evtario.common.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class PhoneNumberTest
{
	@Test
	public void parsesValidatesAndFormats()
	{
		ValidatedObject phone = new PhoneNumber("5551234567");
		assertTrue(phone.validate());
		assertEquals("(555) 123-4567", phone.toString());
		assertEquals("(007) 012-0000", new PhoneNumber("007", "012", "0000").toString());
	}

	@Test
	public void shortOrNonNumericNumbersDoNotValidate()
	{
		// Too few digits, a letter, eleven digits and hyphens must all fail validation.
		for (String bad : new String[] {"55512", "555123456x", "55512345678", "-55123-456"})
			assertFalse(bad, new PhoneNumber(bad).validate());
		PhoneNumber partial = new PhoneNumber("555", "12", "4567");
		assertFalse(partial.validate());
		// The two-digit prefix is expected to be left out of toString, leaving only "(555) -4567".
		assertEquals("(555) -4567", partial.toString());
	}
}
