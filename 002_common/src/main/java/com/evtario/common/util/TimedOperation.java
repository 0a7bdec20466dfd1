package com.evtario.common.util;

import com.evtario.LogModule.N2BB_LogClient;

/**
 * Utility class for executing operations with a time limit.
 */

public class TimedOperation extends Thread{

	private static final String myclass = "TimedOperation";
	
	private long m_timeoutMillis = 0;
	
	public TimedOperation(Runnable operation, long timeoutMillis){
		super(operation);
		
		m_timeoutMillis = timeoutMillis;
	}
	/**
	 * Run the operation enforcing the timeout.
	 *
	 */
	public void start()
	{
		String mymethod = "start";
		
		// Blocks the caller for up to twice the timeout: one wait, an interrupt, then a second
		// wait. A timeout of 0 waits without limit, as join(0) does. An interrupted caller keeps
		// its interrupt status and stops waiting.
		super.start();
		
		// Wait until timeout occurs or operation completes.
		try
		{
			join(m_timeoutMillis);
		}
		catch (InterruptedException e)
		{
			N2BB_LogClient.instance().debug(myclass, mymethod, "Monitor thread interrupted.  Operation may not have been allowed the full timeout");
			Thread.currentThread().interrupt();
		}
		
		// Interrupt operation if timeout expired.
		if (this.isAlive())
		{
			N2BB_LogClient.instance().debug(myclass, mymethod, "Monitor thread interrupting operation");
			// This stops the operation only if it responds to interruption; otherwise it keeps
			// running after start returns.
			this.interrupt();
		}
		
		// Give the operation time to stop before returning to the caller.
		try
		{
			join(m_timeoutMillis);
		}
		catch (InterruptedException e)
		{
			N2BB_LogClient.instance().debug(myclass, mymethod, "Monitor thread interrupted.  Operation may not have exited cleanly");
			Thread.currentThread().interrupt();
		}
		
		if (this.isAlive())
		{
			N2BB_LogClient.instance().error(myclass, mymethod, "Operation not stopping correctly.  Returning to caller.");
		}
	}
	
}
