/*
 * Checks ProducerConsumerPattern through Recorder, whose process puts each item it is handed into
 * a queue the test polls. With one consumer every item arrives in order; with doConsumeAll the
 * waiting backlog arrives as one Queue; and with two consumers, the one woken after the other took
 * the backlog must not be handed an empty one. Each test ends with shutdownAndJoin, which checks
 * the consumer count and that every consumer thread ends.
 */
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
			// LinkedBlockingQueue refuses null, so a null item is recorded as the text null.
			seen.add(item == null ? "null" : item);
		}

		/**
		 * Finds this pattern's consumer threads among all live threads by their pcp field.
		 */
		List<Thread> consumers()
		{
			List<Thread> consumers = new ArrayList<>();
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (t instanceof Consumer && ((Consumer) t).pcp == this)
					consumers.add(t);
			return consumers;
		}

		/** Shuts down and checks that every consumer thread of this pattern ends. */
		void shutdownAndJoin(int count) throws InterruptedException
		{
			List<Thread> consumers = consumers();
			assertEquals(count, consumers.size());
			shutdown();
			for (Thread c : consumers) {
				c.join(5000);
				assertFalse("consumer still running", c.isAlive());
			}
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
		r.shutdownAndJoin(1);
	}

	@Test
	public void consumeAllHandsOverTheBacklogAsOneQueue() throws Exception
	{
		Recorder r = new Recorder(1, true);
		// Producing while holding the pattern's monitor is what lets the test expect all three
		// items in one batch.
		synchronized (r) {
			r.produce("a");
			r.produce("b");
			r.produce("c");
		}
		Object batch = r.seen.poll(5, TimeUnit.SECONDS);
		assertArrayEquals(new Object[] {"a", "b", "c"}, ((Queue) batch).toArray());
		r.shutdownAndJoin(1);
	}

	@Test
	public void aConsumerWokenAfterAnotherTookTheBacklogKeepsWaiting() throws Exception
	{
		Recorder r = new Recorder(2, true);
		long deadline = System.currentTimeMillis() + 5000;
		// Waits until both consumers are parked, so both are woken by the produce calls below.
		while (!r.consumers().stream().allMatch(c -> c.getState() == Thread.State.WAITING)) {
			assertTrue("consumers not waiting", System.currentTimeMillis() < deadline);
			Thread.sleep(20);
		}
		synchronized (r) {
			r.produce("a");
			r.produce("b");
		}
		Object batch = r.seen.poll(5, TimeUnit.SECONDS);
		// Half a second with nothing more shows the second consumer went back to waiting.
		assertNull("process was handed an empty backlog", r.seen.poll(500, TimeUnit.MILLISECONDS));
		assertArrayEquals(new Object[] {"a", "b"}, ((Queue) batch).toArray());
		r.shutdownAndJoin(2);
	}
}
