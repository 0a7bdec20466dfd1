package com.evtario.common.util;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ProducerConsumerPatternTest
{
	private static class Recorder extends ProducerConsumerPattern
	{
		final BlockingQueue<Object> seen = new LinkedBlockingQueue<>();

		Recorder(int consumers, boolean doConsumeAll)
		{
			super(consumers, doConsumeAll, 0);
		}

		public void process(Object item)
		{
			if (item != null)
				seen.add(item);
		}

		/** Shuts down and checks that the consumer thread of this pattern ends. */
		void shutdownAndJoin() throws InterruptedException
		{
			List<Thread> consumers = new ArrayList<>();
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (t instanceof Consumer && ((Consumer) t).pcp == this)
					consumers.add(t);
			assertEquals(1, consumers.size());
			shutdown();
			consumers.get(0).join(5000);
			assertFalse("consumer still running", consumers.get(0).isAlive());
		}
	}

	@Test
	public void everyItemReachesProcessInOrder() throws Exception
	{
		Recorder r = new Recorder(1, false);
		for (int i = 1; i <= 5; i++)
			r.produce(i);
		for (int i = 1; i <= 5; i++)
			assertEquals(i, r.seen.poll(5, TimeUnit.SECONDS));
		r.shutdownAndJoin();
	}

	@Test
	public void consumeAllHandsOverTheBacklogAsOneQueue() throws Exception
	{
		Recorder r = new Recorder(1, true);
		synchronized (r) {
			r.produce("a");
			r.produce("b");
			r.produce("c");
		}
		Object batch = r.seen.poll(5, TimeUnit.SECONDS);
		assertArrayEquals(new Object[] {"a", "b", "c"}, ((Queue) batch).toArray());
		r.shutdownAndJoin();
	}
}
