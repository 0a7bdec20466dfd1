/*
 * Checks that Queue keeps first-in first-out order when its contents wrap round its array and when
 * it grows past its capacity, along with its indexed access, its list iterator and
 * CircularArrayIterator.
 */
package com.evtario.common.util;

import static org.junit.Assert.*;

import java.util.ListIterator;
import java.util.NoSuchElementException;

import org.junit.Test;

public class QueueTest
{
	@Test
	public void keepsFifoOrderAcrossWrapAndGrowth()
	{
		// Capacity 2: removing a and then adding c makes the contents wrap; adding d and e then
		// needs growth.
		Queue q = new Queue(2);
		q.add("a");
		q.add("b");
		assertEquals("a", q.remove(0));
		q.add("c");
		assertArrayEquals(new Object[] {"b", "c"}, q.toArray());
		assertEquals("c", q.get(1));
		q.add("d");
		q.add("e");
		assertArrayEquals(new Object[] {"b", "c", "d", "e"}, q.toArray());
		assertEquals("d", q.set(2, "D"));
		assertEquals("D", q.get(2));
		try {
			q.get(4);
			fail("index past the end");
		} catch (IndexOutOfBoundsException expected) {
		}
		try {
			// Only index 0 may be removed; any other index throws.
			q.remove(1);
			fail("only remove(0) is supported");
		} catch (UnsupportedOperationException expected) {
		}

		ListIterator it = q.listIterator();
		assertFalse(it.hasPrevious());
		assertEquals("b", it.next());
		assertEquals("c", it.next());
		assertEquals("c", it.previous());
		assertEquals(1, it.nextIndex());
		// Starts the iterator before index 3, so next returns the last element, e.
		it = q.listIterator(3);
		assertEquals("e", it.next());
		assertFalse(it.hasNext());
		try {
			it.next();
			fail("iterator past the end");
		} catch (NoSuchElementException expected) {
		}

		assertEquals("b", q.remove());
		q.clear();
		assertTrue(q.isEmpty());
		// remove on an empty queue returns null rather than throwing.
		assertNull(q.remove());
		q.add("f");
		assertArrayEquals(new Object[] {"f"}, q.toArray());
	}

	@Test
	public void circularArrayIteratorReturnsEveryElementInOrder()
	{
		Queue q = new Queue();
		q.add("A");
		q.add("B");
		q.add("C");
		// Walks q from its first element; nextIndex counts from 0 as elements are returned.
		CircularArrayIterator it = new CircularArrayIterator(q);
		StringBuilder seen = new StringBuilder();
		while (it.hasNext()) {
			assertEquals(seen.length(), it.nextIndex());
			seen.append(it.next());
		}
		assertEquals("ABC", seen.toString());
		assertFalse(it.hasNext());
		// At the end, previous steps back to the last element.
		assertEquals("C", it.previous());
	}
}
