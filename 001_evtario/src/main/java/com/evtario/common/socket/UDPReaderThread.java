/*
 * Turns one incoming UDP datagram into a SocketData holding the payload, the sender's address and
 * the channel it arrived on, and returns it to the ReaderThread code; any failure is logged and
 * null is returned.
 */
package com.evtario.common.socket;

import com.evtario.LogModule.N2BB_LogClient;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectableChannel;

public class UDPReaderThread extends ReaderThread
{
	String myclass = "UDPReaderThread";
	ByteBuffer tmpbuf = null;
	
	public UDPReaderThread() throws IOException
	{
		super();
		// One buffer is reused for every read; at 64 KiB it is larger than any UDP payload, so a
		// datagram is never cut short.
		tmpbuf = ByteBuffer.allocateDirect(65536);
	}
	
	public SocketData read (SelectableChannel channel)
	{
		String mymethod = "read";
		SocketData data = null;
       try
       {
            DatagramChannel myChannel = (DatagramChannel)channel;
			SocketAddress from=myChannel.receive(tmpbuf);
			tmpbuf.flip();
			// The bytes are copied out because tmpbuf is cleared and reused by the next read, so
			// the returned SocketData must not share it.
			byte[] readByte = new byte[tmpbuf.limit()];
			tmpbuf.get(readByte);
			ByteBuffer readbuf = ByteBuffer.wrap(readByte);
			data = new SocketData(from, myChannel, readbuf);
			tmpbuf.clear();
       }
       catch (IOException io)
       {
           N2BB_LogClient.instance().logStackTrace(myclass, mymethod, "IO Exception: ", io, 3);
       }
       catch (Exception ex)
       {
           N2BB_LogClient.instance().logStackTrace(myclass, mymethod, "General Exception: ", ex, 3);
       }
       return data;		
	}
}
