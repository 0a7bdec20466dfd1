/*
 * Checks SynchronousConnectionManager as the client of a TCPConnectionManager listener on
 * loopback. The client connects on demand and reuses the channel for an address, sends one request
 * at a time per channel and holds later ones until the reply is read, and, with a timeout set,
 * removes and closes the connection of a request that is never answered. startListener opens the
 * listener before each test and stop shuts the client, the server and the listener afterwards.
 */
package com.evtario.common.socket;

import static com.evtario.common.socket.SocketTests.*;
import static org.junit.Assert.*;

import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SynchronousConnectionManagerTest
{
	private TCPConnectionManager server;
	private ServerSocketChannel listener;
	private InetSocketAddress address;
	private SynchronousConnectionManager client;

	@Before
	public void startListener() throws Exception
	{
		server = new TCPConnectionManager();
		server.start();
		listener = server.addListener(loopback(0));
		address = address(listener);
	}

	@After
	public void stop() throws Exception
	{
		if (client != null)
			client.shutdown();
		server.shutdown();
		listener.close();
	}

	/**
	 * Kept in the field so stop shuts it down; 0 is used where no teardown is wanted, 1 where the
	 * timeout is tested.
	 */
	private SynchronousConnectionManager startClient(int timeoutSeconds) throws Exception
	{
		client = new SynchronousConnectionManager(timeoutSeconds) {};
		client.start();
		return client;
	}

	/** Answers a request that the listener read, on the channel it came in on. */
	private void answer(SocketData request) throws Exception
	{
		// Replies through the server on the request's own channel and address, prefixing re: so a
		// test can tell the reply from the request.
		server.write(new SocketData(request.address, request.channel, bytes("re:" + text(request))));
	}

	@Test
	public void getOrCreateConnectionReturnsAChannelThatIsAnswered() throws Exception
	{
		startClient(0);
		// Run within the bound, so a connect that hangs fails the test instead of blocking it.
		SocketChannel channel = within(() -> client.getOrCreateConnection(address));
		assertTrue(channel.isConnected());
		// A second call for the same address must give back the same channel rather than open
		// another.
		assertSame(channel, client.getOrCreateConnection(address));

		// The channel is null: the client chooses the connection for the address itself.
		client.write(new SocketData(address, null, bytes("ping")));
		answer(within(server::read));
		SocketData reply = within(client::read);
		assertEquals("re:ping", text(reply));
		// The reply must come back on the channel that carried the request.
		assertSame(channel, reply.channel);
		channel.close();
	}

	@Test
	public void aChannelIsInUseUntilItsReplyArrives() throws Exception
	{
		startClient(0);
		SocketChannel channel = client.addConnection(address);
		assertFalse(client.isChannelInUse(channel));

		// Both requests go to the same address, so only one may be on the wire until its reply is
		// read.
		client.write(new SocketData(address, null, bytes("one")));
		client.write(new SocketData(address, null, bytes("two")));
		SocketData first = within(server::read);
		assertEquals("one", text(first));
		assertTrue(client.isChannelInUse(channel));

		ExecutorService ex = Executors.newSingleThreadExecutor();
		try {
			// server.read runs on another thread; still waiting after 300 ms shows that two is
			// being held back.
			Future<SocketData> next = ex.submit(server::read);
			try {
				next.get(300, TimeUnit.MILLISECONDS);
				fail("a second request went out on the busy channel");
			} catch (TimeoutException expected) {
			}
			answer(first);
			// Reading the reply to one frees the channel, which lets two go out.
			assertEquals("re:one", text(within(client::read)));
			SocketData second = next.get(TIMEOUT_MS, TimeUnit.MILLISECONDS);
			assertEquals("two", text(second));
			// Busy again, now for two.
			assertTrue(client.isChannelInUse(channel));
			answer(second);
		} finally {
			ex.shutdownNow();
		}
		assertEquals("re:two", text(within(client::read)));
		// Every reply has been read, so the channel is free.
		assertFalse(client.isChannelInUse(channel));
		channel.close();
	}

	@Test
	public void anUnansweredRequestsConnectionIsRemovedAfterTheTimeout() throws Exception
	{
		startClient(1);
		SocketChannel channel = client.addConnection(address);
		client.write(new SocketData(address, null, bytes("lost")));
		assertEquals("lost", text(within(server::read)));
		// Within the test bound, the timeout must drop the connection from the client's list for
		// the address.
		await("connection not torn down", () -> client.getConnection(address) == null);
		assertFalse(channel.isOpen());
		// The listener sees the closed connection as a read whose data is null.
		assertNull(within(server::read).data);
	}
}
