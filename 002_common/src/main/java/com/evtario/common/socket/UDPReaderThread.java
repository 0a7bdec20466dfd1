package com.evtario.common.socket;

import com.evtario.LogModule.N2BB_LogClient;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectableChannel;

public class UDPReaderThread extends ReaderThread {

  String myclass = "UDPReaderThread"; 
  ByteBuffer tmpbuf = null; 
  
	public UDPReaderThread() throws java.io.IOException {
		super();
		tmpbuf = ByteBuffer.allocate(65536);
	}

	public SocketData read(SelectableChannel channel) {
		String mymethod = "read";
		SocketData data = null; 
				
		try { 
			DatagramChannel myChannel = (DatagramChannel)channel; 
			// Each call takes one datagram, and anything past 65536 bytes is dropped by receive.
			// With no datagram waiting on a non-blocking channel, from is null and the buffer is
			// empty.
			SocketAddress from = myChannel.receive(tmpbuf);
			tmpbuf.flip();
			byte[] readByte = new byte[tmpbuf.limit()]; 
			tmpbuf.get(readByte); 
			ByteBuffer readbuf = ByteBuffer.wrap(readByte);
			data = new SocketData(from, myChannel, readbuf);
			tmpbuf.clear();
		} catch (IOException io) {
			N2BB_LogClient.instance().logStackTrace(myclass, mymethod, "IO Exception: ", io, 3);
		} catch (Exception ex) {
			N2BB_LogClient.instance().logStackTrace(myclass, mymethod, "General Exception: ", ex, 3);
		}
		// Null when an exception was logged.
		return data; 
	}
}
