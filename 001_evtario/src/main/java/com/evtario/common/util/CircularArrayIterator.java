package com.evtario.common.util;

import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * 
 * CircularArrayIterator is an implementation of the ListIterator class and is
 * used by the CircularArray class
 *
 */
public class CircularArrayIterator implements ListIterator
{
	private int m_index;
	private Queue m_circularArray;

	
	/**
	 * Read-only cursor over a CircularArray; add, remove and set always throw
	 * UnsupportedOperationException.
	 */
	public CircularArrayIterator(Queue array)
	{
		m_index = 0;
		m_circularArray = array;
	}
	
	/**
	 * An out-of-range index is not rejected here; it surfaces only as NoSuchElementException from
	 * next or previous.
	 */
	public CircularArrayIterator(Queue array, int index)
	{
		// note that there is no bounds checking on index
		m_index = index;
		m_circularArray = array;
	}
		
	public boolean hasNext()
	{
		return (m_index < m_circularArray.size());
	}

	public Object next() throws NoSuchElementException
	{
		try {
			return m_circularArray.get(m_index++);
		} catch (IndexOutOfBoundsException oob) {
			// Reported as NoSuchElementException, as the ListIterator contract expects.
			throw new NoSuchElementException();
		}
	}

	public int nextIndex() 
	{
		// The index of the element that next() returns.
		return m_index;
	}

	public boolean hasPrevious() 
	{
		return (m_index > 0);
	}

	public Object previous() throws NoSuchElementException
	{
		try {
			return m_circularArray.get(--m_index);
		} catch (IndexOutOfBoundsException oob) {
			throw new NoSuchElementException();
		}
	}

	public int previousIndex() 
	{
		return (m_index - 1);
	}

	public void add(Object o) throws UnsupportedOperationException
	{
		throw new UnsupportedOperationException();
	}

	public void remove() throws UnsupportedOperationException
	{
		throw new UnsupportedOperationException();
	}

	public void set(Object o) throws UnsupportedOperationException
	{
		throw new UnsupportedOperationException();
	}
}
