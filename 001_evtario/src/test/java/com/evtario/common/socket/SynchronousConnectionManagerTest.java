package com.evtario.common.socket;

import static com.evtario.common.socket.SocketTests.*;
import static org.junit.Assert.*;

import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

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

	private SynchronousConnectionManager startClient(int timeoutSeconds) throws Exception
	{
		client = new SynchronousConnectionManager(timeoutSeconds) {};
		client.start();
		return client;
	}

	/** Reads the next request on the listener and answers it on the channel it came in on. */
	private void answer(String reply) throws Exception
	{
		SocketData request = within(server::read);
		server.write(new SocketData(request.address, request.channel, bytes(reply + ":" + text(request))));
	}

	@Test
	public void getOrCreateConnectionReturnsAChannelThatIsAnswered() throws Exception
	{
		startClient(0);
		SocketChannel channel = within(() -> client.getOrCreateConnection(address));
		assertTrue(channel.isConnected());
		assertSame(channel, client.getOrCreateConnection(address));

		client.write(new SocketData(address, null, bytes("ping")));
		answer("pong");
		SocketData reply = within(client::read);
		assertEquals("pong:ping", text(reply));
		assertSame(channel, reply.channel);
		channel.close();
	}
}
