package com.evtario.common.util;

public class UniqueKey
{
	static long lastKey = 0;
	static long key = 0;
	static int appender = 0;
	
	/**
	 * Prints keys in an endless loop and never returns.
	 */
	public static void main(String[] args)
	{
		System.out.println("Running");
	    while (true)
	    {
	    	System.out.println(UniqueKey.genUniqueKey());
	    }
	}
	
	/**
	 * Generates a new unique key.  The key is the current time in milliseconds in base 36
	 * followed by an internal counter in base 36 that tells apart keys made in the same millisecond.
	 * @return a new unique key
	 */
	public synchronized static String genUniqueKey()
	{
		key = System.currentTimeMillis();
		// Keys made within the same millisecond are told apart by appender, which restarts at 0
		// whenever the clock reading changes.
		if (key == lastKey)
			appender++;
		else
		{
			lastKey = key;
			appender = 0;
		}
		// appender 0 to 35 adds one base-36 digit; 36 adds "10".
		return Long.toString(key,36) + Long.toString(appender,36);
	}
}
