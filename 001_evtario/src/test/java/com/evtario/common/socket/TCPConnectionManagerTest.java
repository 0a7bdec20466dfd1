/*
 * Checks TCPConnectionManager with server and client managers on loopback. Data goes both ways
 * between a listener and a connection; removed connections are closed and dropped from the lists
 * kept per address; getOrCreateConnection connects only where something listens; renewal
 * reconnects scheduled and removed addresses; and shutdown ends the reader, writer and renewal
 * threads and releases a waiting read. Managers and channels a test makes are recorded in lists so
 * stop shuts and closes them whatever the outcome.
 */
package com.evtario.common.socket;

import static com.evtario.common.socket.SocketTests.*;
import static org.junit.Assert.*;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.channels.Channel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;

public class TCPConnectionManagerTest
{
	private final List<TCPConnectionManager> managers = new ArrayList<>();
	private final List<Channel> channels = new ArrayList<>();

	/**
	 * Starts the manager and records it for stop.
	 */
	private TCPConnectionManager start(TCPConnectionManager mgr)
	{
		mgr.start();
		managers.add(mgr);
		return mgr;
	}

	private <C extends Channel> C track(C channel)
	{
		channels.add(channel);
		return channel;
	}

	@After
	public void stop() throws IOException
	{
		for (TCPConnectionManager mgr : managers)
			mgr.shutdown();
		for (Channel c : channels)
			c.close();
	}

	/**
	 * Opens and closes a server socket on a port the system picks, giving an address where, right
	 * after, nothing listens.
	 */
	private static InetSocketAddress freeAddress() throws IOException
	{
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			return loopback(s.getLocalPort());
		}
	}

	@Test
	public void listenerAndConnectionTalkBothWays() throws Exception
	{
		TCPConnectionManager server = start(new TCPConnectionManager());
		TCPConnectionManager client = start(new TCPConnectionManager());
		// Port 0 lets the system pick; the real address is read back from the listener.
		InetSocketAddress address = address(track(server.addListener(loopback(0))));
		SocketChannel channel = track(client.addConnection(address));

		// Channel null: the manager finds the connection by the address.
		client.write(new SocketData(address, null, bytes("hello")));
		SocketData request = within(server::read);
		assertEquals("hello", text(request));
		// On the server side a message carries the remote end's address, which is the client
		// channel's local address.
		assertEquals(channel.getLocalAddress(), request.address);
		// The server keeps the accepted channel in a list under that remote address.
		assertEquals(List.of(request.channel), server.getConnection(request.address));

		server.write(new SocketData(request.address, request.channel, bytes("welcome")));
		SocketData reply = within(client::read);
		assertEquals("welcome", text(reply));
		assertSame(channel, reply.channel);

		// The client's list is found both by full socket address and by host address alone.
		assertEquals(List.of(channel), client.getConnection(address));
		assertEquals(List.of(channel), client.getConnection(InetAddress.getByName("127.0.0.1")));
		assertSame(channel, within(() -> client.getOrCreateConnection(address)));
	}

	@Test
	public void removedConnectionsAreClosedAndForgotten() throws Exception
	{
		TCPConnectionManager server = start(new TCPConnectionManager());
		TCPConnectionManager client = start(new TCPConnectionManager());
		InetSocketAddress address = address(track(server.addListener(loopback(0))));
		SocketChannel first = track(client.addConnection(address));
		SocketChannel second = track(client.addConnection(address));

		// Removing one channel closes it and leaves the other listed for the address.
		client.removeConnection(first);
		assertFalse(first.isOpen());
		assertEquals(List.of(second), client.getConnection(address));
		// The server reports each closed connection as a read with null data.
		assertNull(within(server::read).data);

		// Removing by address closes the remaining channel, after which the address has no list at
		// all: null, not an empty list.
		client.removeConnection(address);
		assertFalse(second.isOpen());
		assertNull(client.getConnection(address));
		assertNull(within(server::read).data);
	}

	@Test
	public void getOrCreateConnectionConnectsOnlyToAListener() throws Exception
	{
		TCPConnectionManager client = start(new TCPConnectionManager());
		InetSocketAddress address = freeAddress();
		// Tried twice; each time the IOException reaches the caller, and neither attempt leaves a
		// connection listed.
		for (int i = 0; i < 2; i++) {
			try {
				within(() -> client.getOrCreateConnection(address));
				fail("connected where nothing listens");
			} catch (ExecutionException e) {
				assertTrue(e.getCause() instanceof IOException);
			}
		}
		assertNull(client.getConnection(address));

		TCPConnectionManager server = start(new TCPConnectionManager());
		// Once a listener holds the same address the next call connects, and later calls return
		// that channel.
		track(server.addListener(address));
		SocketChannel channel = track(within(() -> client.getOrCreateConnection(address)));
		assertTrue(channel.isConnected());
		assertSame(channel, client.getOrCreateConnection(address));
	}

	@Test
	public void renewalConnectsScheduledAndRemovedAddresses() throws Exception
	{
		// Built with true and 100, the same arguments the shutdown test uses; here renewal must
		// keep retrying a scheduled address until a listener appears.
		TCPConnectionManager client = start(new TCPConnectionManager(true, 100));
		InetSocketAddress address = freeAddress();
		// Nothing listens yet, so after the wait the address still has no connection.
		client.scheduleRenewal(address);
		Thread.sleep(300);
		assertNull(client.getConnection(address));

		TCPConnectionManager server = start(new TCPConnectionManager());
		track(server.addListener(address));
		await("scheduled address not connected", () -> client.getConnection(address) != null);
		// The list is raw, hence the cast.
		SocketChannel first = track((SocketChannel) client.getConnection(address).get(0));

		// Removing the renewed connection must make renewal connect again, with a channel other
		// than first.
		client.removeConnection(first);
		await("removed address not reconnected", () -> {
			List list = client.getConnection(address);
			return list != null && !list.isEmpty() && list.get(0) != first;
		});
		track((SocketChannel) client.getConnection(address).get(0));
	}

	@Test
	public void shutdownEndsTheThreadsAndAWaitingRead() throws Exception
	{
		// Not recorded in managers, because this test shuts it down itself and checks that its
		// threads end.
		TCPConnectionManager mgr = new TCPConnectionManager(true, 100);
		mgr.start();
		AtomicReference<Object> got = new AtomicReference<>("nothing");
		// read blocks while nothing has arrived; the thread records what it finally returns.
		Thread waiting = new Thread(() -> got.set(mgr.read()));
		waiting.start();
		// WAITING shows the read is parked, so the shutdown below has to wake it.
		await("read not waiting", () -> waiting.getState() == Thread.State.WAITING);

		// Shutting down only the reader must end the reader thread and make the waiting read
		// return null.
		mgr.reader.shutdown();
		for (Thread t : new Thread[] {waiting, mgr.reader}) {
			t.join(TIMEOUT_MS);
			assertFalse(t.getName() + " still running", t.isAlive());
		}
		assertNull(got.get());

		// The full shutdown then ends the writer and renewal threads.
		mgr.shutdown();
		for (Thread t : new Thread[] {mgr.writer, mgr.renewalThread}) {
			t.join(TIMEOUT_MS);
			assertFalse(t.getName() + " still running", t.isAlive());
		}
	}
}
