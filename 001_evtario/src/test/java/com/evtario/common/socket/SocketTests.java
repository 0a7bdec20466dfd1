package com.evtario.common.socket;

import static org.junit.Assert.fail;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.BooleanSupplier;

/**
 * Helpers shared by the socket tests: bounded waits, text buffers, and listener addresses on
 * 127.0.0.1 with a port the system picks.
 */
final class SocketTests
{
	static final long TIMEOUT_MS = 10000;

	private SocketTests()
	{
	}

	/** Runs the call on another thread and fails the test if it takes longer than the bound. */
	static <T> T within(Callable<T> call) throws Exception
	{
		ExecutorService ex = Executors.newSingleThreadExecutor();
		try {
			return ex.submit(call).get(TIMEOUT_MS, TimeUnit.MILLISECONDS);
		} catch (TimeoutException te) {
			fail("no result within " + TIMEOUT_MS + " ms");
			return null;
		} finally {
			ex.shutdownNow();
		}
	}

	static ByteBuffer bytes(String text)
	{
		return ByteBuffer.wrap(text.getBytes(StandardCharsets.UTF_8));
	}

	static String text(SocketData data)
	{
		return data.data == null ? null : StandardCharsets.UTF_8.decode(data.data.duplicate()).toString();
	}

	static InetSocketAddress loopback(int port)
	{
		return new InetSocketAddress("127.0.0.1", port);
	}

	static InetSocketAddress address(ServerSocketChannel listener)
	{
		return (InetSocketAddress) listener.socket().getLocalSocketAddress();
	}

	/** Waits, within the bound, until the condition holds. */
	static void await(String what, BooleanSupplier condition) throws InterruptedException
	{
		long deadline = System.currentTimeMillis() + TIMEOUT_MS;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline)
				fail(what);
			Thread.sleep(20);
		}
	}
}
