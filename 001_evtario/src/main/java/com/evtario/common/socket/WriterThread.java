package com.evtario.common.socket;

import com.evtario.common.util.Queue;

/**
 * One background thread takes SocketData items off a FIFO queue and passes each to write in
 * arrival order.
 */
public abstract class WriterThread extends Thread
{
	private Queue writeQueue = null;
	private boolean done = false;

	protected WriterThread()
	{
		writeQueue = new Queue();
	}
	
	public synchronized void shutdown()
	{
		done = true;
		// Wakes a get blocked on an empty queue, so it sees done and returns null.
		notify();
	}
	
	public synchronized void put(SocketData data)
	{
		writeQueue.add(data);
		// put and get lock this thread object, so notify wakes a get blocked on an empty queue.
		notify();
	}

	private synchronized SocketData get()
	{
		SocketData retval = null;
		// Blocks until an item arrives; returns null only once done is set.
		while (!done)
		{
			retval = (SocketData) writeQueue.remove();
			if (retval != null)
			{
				break;
			}
			else
			{
				try
				{
					wait();
				}
				catch (InterruptedException ie)
				{
				}
			}
		}
		return retval;
	}

	public void run()
	{
		while (!done)
		{
			SocketData data = get();
			// get returns null only once shutdown has set done; there is nothing to write then.
			if (data != null) write(data);
		}
	}
	
	public abstract void write(SocketData data);
	
}
