package com.evtario.common.util;

public class Counter {

	private int m_currentCount;
	private int m_max = Integer.MAX_VALUE;
	private int m_min = 1;
	
	public Counter() {
		// Starts at the max so the first getNext wraps to m_min, which is 1 by default.
		m_currentCount = m_max;
	}

	public Counter(int min, int max) {
		m_min = min;
		m_max = max;
		m_currentCount = m_max;
	}

	public Counter(int min, int max, int current) {
		m_min = min;
		m_max = max;
		m_currentCount = current;
	}

	/** Get the last number created by this counter */
	public synchronized int getLast() {
		return m_currentCount;
	}
	
	/** Get the next number for this counter */
	public synchronized int getNext() {
		// Wraps after the max: with min 1 and max 3 the sequence is 1, 2, 3, 1.
		if (m_currentCount == m_max) {
			m_currentCount = m_min;
		} else {
			m_currentCount++;
		}
		return m_currentCount;
	}
	
	/** Get the next number for this counter as a string */
	public synchronized String getNextString() {
		return Integer.toString(getNext());
	}

	/** Get the next number for this counter as a hex string */
	public synchronized String getNextHexString() {
		return Integer.toHexString(getNext());
	}
}
