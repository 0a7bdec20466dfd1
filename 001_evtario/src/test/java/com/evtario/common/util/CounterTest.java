/*
 * Checks that Counter steps from its minimum to its maximum and wraps back to the minimum.
 */
package com.evtario.common.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class CounterTest
{
	@Test
	public void wrapsFromMaxToMin()
	{
		// Counter(1, 3) yields 1, 2, 3 and then wraps to 1; getLast gives back that last value.
		Counter c = new Counter(1, 3);
		assertEquals(1, c.getNext());
		assertEquals("2", c.getNextString());
		assertEquals(3, c.getNext());
		assertEquals(1, c.getNext());
		assertEquals(1, c.getLast());
		// The no-argument counter starts at 1.
		assertEquals(1, new Counter().getNext());
	}

	@Test
	public void continuesFromTheGivenCurrentValue()
	{
		// Starting from 254, the next value is 255, hex ff, and the one after wraps to 1, hex 1.
		Counter c = new Counter(1, 255, 254);
		assertEquals("ff", c.getNextHexString());
		assertEquals("1", c.getNextHexString());
	}
}
