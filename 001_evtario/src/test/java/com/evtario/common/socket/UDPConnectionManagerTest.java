/*
 * Checks UDPConnectionManager with two managers on loopback: a datagram written from the client's
 * own channel reaches the server's listener, the reply written from the listener comes back on
 * that same client channel carrying the listener's address, and removeListener closes the
 * listener. The finally block shuts both managers and closes both channels even when an assertion
 * fails.
 */
package com.evtario.common.socket;

import static com.evtario.common.socket.SocketTests.*;
import static org.junit.Assert.*;

import java.net.InetSocketAddress;
import java.nio.channels.DatagramChannel;

import org.junit.Test;

public class UDPConnectionManagerTest
{
	@Test
	public void datagramsGoToTheListenerAndBackToTheSender() throws Exception
	{
		UDPConnectionManager server = new UDPConnectionManager();
		UDPConnectionManager client = new UDPConnectionManager();
		server.start();
		client.start();
		DatagramChannel listener = server.addListener(loopback(0));
		DatagramChannel sender = client.addChannel();
		try {
			InetSocketAddress address = (InetSocketAddress) listener.getLocalAddress();
			client.write(new SocketData(address, sender, bytes("ping")));
			SocketData request = within(server::read);
			assertEquals("ping", text(request));

			// The reply goes to the address the request came from.
			server.write(new SocketData(request.address, listener, bytes("pong")));
			SocketData reply = within(client::read);
			assertEquals("pong", text(reply));
			assertEquals(address, reply.address);
			assertSame(sender, reply.channel);

			server.removeListener(listener);
			assertFalse(listener.isOpen());
		} finally {
			server.shutdown();
			client.shutdown();
			listener.close();
			sender.close();
		}
	}
}
