package com.evtario.common.util;

import com.evtario.LogModule.N2BB_LogClient;

/**
 * An implementation of the producer/consumer pattern that allows storage for
 * and retrieval of Objects.  The user must supply the actual processing routine
 * that handles the data being passed to that routine.
 * 
 *
 */
public abstract class ProducerConsumerPattern
{
	private String myclass = "ProducerConsumerPattern";
	private Queue queue;
	protected boolean done = false;
	protected boolean doConsumeAll = false;
	protected int overflow = 0;
	
	/**
	 * Create a new ProducerConsumerPattern with one or more consumers
	 * represented by <code>consumers</code>
	 * @param consumers the number of consumers for this particular ProducerConsumerPattern
	 */
	public ProducerConsumerPattern(int consumers)
	{
		// Consumer threads start inside the constructor, so process can be called before a
		// subclass constructor has finished.
		queue = new Queue();
		for (int i = 0; i < consumers; i++)
		{
			Consumer c = new Consumer(this);
			c.start();
		}	
	}
	
	/**
	 * With doConsumeAll each consumer takes the whole backlog as one Queue; overflow above 0 only
	 * sets the size at which produce logs.
	 */
	public ProducerConsumerPattern(int consumers, boolean doConsumeAll, int overflow)
	{
		this.doConsumeAll = doConsumeAll;
		this.overflow = overflow;
		queue = new Queue();
		for (int i = 0; i < consumers; i++) {
			Consumer c = new Consumer(this);
			c.start();
		}
	}
	
	/**
	 * The actions to perform on this ProducerConsumerPattern
	 * @param item the item being consumed
	 */
	public abstract void process(Object item);
	
	
	/**
	 * Shutdown this consumer pattern
	 */
	public final synchronized void shutdown()
	{
		done = true;
		// notifyAll wakes every consumer blocked in consume or consumeAll so each can see done and
		// stop.
		notifyAll();
	}
	
	/**
	 * Produce an Object to this pattern for consumption
	 * @param o the produced Object
	 */
	public final synchronized void produce(Object o)
	{
		String mymethod = "produce";
		//overflow > 0 sets the queue size above which a message is logged
		if (overflow > 0 && queue.size() >= overflow) {
			// Only a log line is written; the item is still queued below.
			N2BB_LogClient.instance().info(myclass, mymethod, "Throwing away data");
		}
		queue.add(o);
		// One notify per item wakes one waiting consumer.
		this.notify();
	}
	
	/**
	 * Retrieve the next Object to be consumed
	 * @return the next Object to consume
	 */
	protected final synchronized Object consume()
	{
		Object retval = null;
		while (retval == null && !done)
		{
			// An empty queue returns null, which is taken as "nothing yet", so a produced null is
			// never handed to process.
			retval = queue.remove(0);
			if (retval == null)
			{
				try
				{
					wait();
				}
				catch (InterruptedException ie){}
			}
		}
		
		return retval;
		
	}
	
	/**
	 * Retrieve all of the Objects that are available for consumption
	 * @return the Queue of the retrieved Objects
	 */
	protected final synchronized Queue consumeAll()
	{
		Queue retQ = null;
		while (queue.size() == 0 && !done) {
			try {
				// Waits until items arrive, as another consumer may have taken the queue first;
				// null is returned only after shutdown.
				wait();
			} catch (InterruptedException ignore) {
			}
		}
		if (queue.size() > 0) {
			// The filled queue passes to this consumer alone and producers continue on a fresh
			// one.
			retQ = queue;
			queue = new Queue();
		}
		return retQ;
	}
	
	/**
	 * The class that implements the Consumer part of the producer/consumer pattern
	 *
	 */
	protected class Consumer extends Thread {

		ProducerConsumerPattern pcp = null;

		/**
		 * Create a new Consumer
		 * 
		 * @param pcp The ProducerConsumerPattern which this Consumer is
		 * associated with
		 */
		Consumer(ProducerConsumerPattern pcp)
		{
			this.pcp = pcp;
		}

		public void run()
		{
			while (!pcp.done)
			{
				Object o;
				if (doConsumeAll) {
					o = pcp.consumeAll();
				} else {
					o = pcp.consume();
				}
				// An item fetched after shutdown is dropped without being processed.
				if (!pcp.done) {
					pcp.process(o);
				}
			}
		}
	}
}
