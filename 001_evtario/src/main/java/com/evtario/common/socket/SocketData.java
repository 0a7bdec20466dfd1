package com.evtario.common.socket;

import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectableChannel;

/**
 * This is a container class that associates the data received with the 
 * SocketChannel it came from.  This ensures that any subsequent writes
 * of this data can be returned to the same ip address.  Timestamp is also
 * included for logging purposes.
 */

public class SocketData {
	/**
	 * Set at construction in milliseconds since the epoch, so it marks when the data was wrapped.
	 */
	public long timestamp = 0;
	public SocketAddress address = null;
	public SelectableChannel channel = null;
	public ByteBuffer data = null;

	public SocketData( SocketAddress address, SelectableChannel channel, ByteBuffer data ) {
		this.timestamp = System.currentTimeMillis();
		this.address = address;
		this.channel = channel;
		this.data = data;
	}
}
