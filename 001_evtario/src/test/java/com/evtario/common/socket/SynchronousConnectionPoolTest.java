/*
 * Checks SynchronousConnectionPool against a one-line echo server. With keepConnection a socket
 * serves call after call, without it each call opens a new one; a socket the server has closed is
 * replaced and the request sent again, and a reply that readResponse rejects takes its socket out
 * of use. The echo server counts the connections it accepts, which is how the tests tell reuse
 * from reconnection.
 */
package com.evtario.common.socket;

import static com.evtario.common.socket.SocketTests.*;
import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SynchronousConnectionPoolTest
{
	/** A caller's pool: one request, one line back. */
	private static class LinePool extends SynchronousConnectionPool
	{
		LinePool(boolean keepConnection)
		{
			super(2, keepConnection);
		}

		/**
		 * Reads bytes up to the newline and returns them without it; end of stream before a
		 * newline is an IOException, and the reply echo:bad becomes an IllegalStateException, so
		 * sending bad gives a test an unreadable reply.
		 */
		protected byte[] readResponse(InputStream is) throws Exception
		{
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			for (int b = is.read(); b != '\n'; b = is.read()) {
				if (b < 0)
					throw new IOException("connection closed");
				line.write(b);
			}
			if (line.toString().equals("echo:bad"))
				throw new IllegalStateException("unreadable reply");
			return line.toByteArray();
		}

		String call(InetSocketAddress address, String request) throws Exception
		{
			// The newline ends the request for the server's readLine; since the call runs within
			// the bound, an exception from writeWithWait arrives wrapped in ExecutionException.
			return new String(within(() -> writeWithWait(address, (request + "\n").getBytes())));
		}
	}

	private ServerSocket echo;
	private Thread echoThread;
	/**
	 * Compared by the tests to tell a reused socket from a new one.
	 */
	private final AtomicInteger accepted = new AtomicInteger();
	private InetSocketAddress address;
	private LinePool pool;

	/**
	 * Echoes each line, one connection at a time, until the server socket closes; it closes the
	 * connection after answering "last".
	 */
	@Before
	public void startEchoServer() throws IOException
	{
		echo = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
		address = loopback(echo.getLocalPort());
		// Connections are served one at a time, so a second open connection waits in the backlog
		// until the first one closes.
		echoThread = new Thread(() -> {
			try {
				while (true) {
					try (Socket s = echo.accept()) {
						accepted.incrementAndGet();
						BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
						for (String line = in.readLine(); line != null; line = in.readLine()) {
							s.getOutputStream().write(("echo:" + line + "\n").getBytes());
							// After answering last the socket is closed by the try-with-resources,
							// which the failed-socket test depends on.
							if (line.equals("last"))
								break;
						}
					}
				}
			} catch (IOException closed) {
			}
		});
		echoThread.start();
	}

	@After
	public void stop() throws Exception
	{
		// The pool is closed before the server socket so a kept connection ends and the echo
		// thread gets back to accept, which then fails once echo is closed and ends the loop.
		if (pool != null)
			pool.connectionPool.close();
		echo.close();
		echoThread.join(TIMEOUT_MS);
		assertFalse(echoThread.isAlive());
	}

	@Test
	public void keptSocketsAreReusedAndDroppedOnesAreNot() throws Exception
	{
		pool = new LinePool(true);
		assertEquals("echo:a", pool.call(address, "a"));
		assertEquals("echo:b", pool.call(address, "b"));
		// Both calls went over the one kept connection.
		assertEquals(1, accepted.get());
		// Closing the kept socket lets the echo server move on to the next connection.
		pool.connectionPool.close();

		pool = new LinePool(false);
		assertEquals("echo:c", pool.call(address, "c"));
		assertEquals("echo:d", pool.call(address, "d"));
		// Three in all: the kept one from before and one each for c and d.
		assertEquals(3, accepted.get());
	}

	@Test
	public void aFailedSocketIsReplacedAndTheRequestSentAgain() throws Exception
	{
		pool = new LinePool(true);
		// The server closes the connection after last, so the kept socket is dead when b is sent;
		// the pool must replace it and resend, which makes the second accepted connection.
		assertEquals("echo:last", pool.call(address, "last"));
		assertEquals("echo:b", pool.call(address, "b"));
		assertEquals(2, accepted.get());
	}

	@Test
	public void aSocketWhoseReplyCannotBeReadLeavesThePool() throws Exception
	{
		pool = new LinePool(true);
		try {
			pool.call(address, "bad");
			fail("an unreadable reply was returned");
		} catch (ExecutionException e) {
			assertTrue(e.getCause() instanceof IllegalStateException);
		}
		// No socket remains counted as active after the failed call.
		assertEquals(0, pool.connectionPool.getNumActive());
	}
}
