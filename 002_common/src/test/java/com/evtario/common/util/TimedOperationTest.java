/*
 * Checks that TimedOperation.start runs its Runnable and returns once the work ends or once the
 * timeout interrupts it.
 */
package com.evtario.common.util;

import static org.junit.Assert.*;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class TimedOperationTest
{
	@Test
	public void quickOperationFinishes()
	{
		AtomicReference<String> result = new AtomicReference<>();
		TimedOperation op = new TimedOperation(() -> result.set("done"), 5000);
		// start() is expected to block until the work is done, so the result is already set and
		// the thread is no longer alive when it returns.
		op.start();
		assertEquals("done", result.get());
		assertFalse(op.isAlive());
	}

	@Test
	public void slowOperationIsInterruptedAfterTheTimeout()
	{
		AtomicReference<String> result = new AtomicReference<>();
		TimedOperation op = new TimedOperation(() -> {
			try {
				Thread.sleep(60000);
				result.set("slept");
			} catch (InterruptedException e) {
				result.set("interrupted");
			}
		}, 200);
		// The 200 ms limit must interrupt the 60 s sleep. An elapsed time under 5 s shows that
		// start() did not wait for the sleep to finish.
		long start = System.currentTimeMillis();
		op.start();
		assertEquals("interrupted", result.get());
		assertFalse(op.isAlive());
		assertTrue(System.currentTimeMillis() - start < 5000);
	}
}
