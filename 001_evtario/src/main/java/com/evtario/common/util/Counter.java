package com.evtario.common.util;

/**
 * This general purpose implementation of a counter offers 
 * support for multiple counters running simultaneously.
 */
public class Counter
{
	private int m_currentCount;
	private int m_max = Integer.MAX_VALUE;
	private int m_min = 1;

	/**
	 * Constructor which offers a counter that is bound from 1 to Integer.MAX_VALUE.
	 */
	public Counter()
	{
		// Starting at m_max makes the first getNext wrap to m_min, so the first value returned is
		// min, 1 by default.
		m_currentCount = m_max;
	}

	/**
	 * Constructor which accepts the min and max values for this counter.
	 * @param min the first value returned by this counter and the value it restarts at
	 * @param max the maximum value that this counter can reach before restarting
	 * at min
	 */
	public Counter(int min, int max)
	{
		m_min = min;
		m_max = max;
		m_currentCount = m_max;
	}

	/**
	 * Constructor which accepts the min and max values and the current count, so the first
	 * getNext returns the value after current.
	 */
	public Counter(int min, int max, int current)
	{
		m_min = min;
		m_max = max;
		m_currentCount = current;
	}
	
	/**
	 * The final value of the current count
	 * @return the value of the current value of the counter
	 */
	public synchronized int getLast()
	{
		// Before the first getNext this returns max.
		return m_currentCount;
	}
	
	/**
	 * No matter how this class is declared in a block of code, once called (within the same
	 * parent thread), it will be guaranteed to increment in sequence and return the next
	 * increment in the sequence. As an example, if you instantiate this call as 
	 * ID = new Counter() and make the following three calls through-out your code...
	 * 		ID.getNext();
	 * 		ID.getNext();
	 * 		ID.getNext();
	 * in the event that the ID calls are inserted into your project by three different
	 * hard-working software teammates and the ID call is made during the initialization
	 * of the unit when no other processes are running (no other race conditions), you will
	 * return a value of 1, 2, and 3, respectively.
	 * 
	 * @return the next increment
	 */
	public synchronized int getNext()
	{
		// The range is min to max inclusive; Counter(1,3) returns 1, 2, 3, 1, 2 and so on.
		if (m_currentCount == m_max) {
			m_currentCount = m_min;
		} else {
			m_currentCount += 1;
		}

		return m_currentCount;
	}
	
	public synchronized String getNextString()
	{
		// The lock is reentrant, so the nested getNext call runs under the same monitor and the
		// step and its conversion are atomic.
		return Integer.toString(getNext());	
	}
	
	public synchronized String getNextHexString()
	{
		// Counter(1,255) reaching 255 returns "ff".
		return Integer.toHexString(getNext());
	}
}
