package com.evtario.common.util;

import static org.junit.Assert.*;

import java.util.ListIterator;
import java.util.NoSuchElementException;

import org.junit.Test;

public class QueueTest
{
	@Test
	public void circularArrayIteratorReturnsEveryElementInOrder()
	{
		Queue q = new Queue();
		q.add("A");
		q.add("B");
		q.add("C");
		CircularArrayIterator it = new CircularArrayIterator(q);
		StringBuilder seen = new StringBuilder();
		while (it.hasNext()) {
			assertEquals(seen.length(), it.nextIndex());
			seen.append(it.next());
		}
		assertEquals("ABC", seen.toString());
		assertFalse(it.hasNext());
		assertEquals("C", it.previous());
	}
}
