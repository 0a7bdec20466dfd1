package com.evtario.common.socket;

import com.evtario.LogModule.N2BB_LogClient;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

/**
 * One 64 KiB buffer per instance is reused for every read, so read must never run on two threads
 * at once.
 */
public class TCPReaderThread extends ReaderThread {

  final String myclass = "TCPReaderThread"; 
  ByteBuffer tmpbuf = null; 
  protected TCPConnectionManager myConnectionManager; 
  
	public TCPReaderThread(TCPConnectionManager myConnectionManager) throws java.io.IOException {
		super();
		this.myConnectionManager = myConnectionManager; 
		tmpbuf = ByteBuffer.allocate(65536);
	}

	/**
	 * Handle a selection key.
	 */
	protected void handleKey(SelectionKey currentKey) throws IOException {

		if (currentKey.isValid()) {
			if (currentKey.isAcceptable()) {
				ServerSocketChannel ssc = 
								(ServerSocketChannel) currentKey.channel();
				SocketChannel sc = ssc.accept();

				// accept returns null on a non-blocking server channel when no connection is
				// pending any more.
				if (sc != null) {
					// handle connect
					sc.finishConnect();
					// Non-blocking mode must be set before registering with a selector, otherwise
					// registration throws IllegalBlockingModeException.
					sc.configureBlocking(false);
					// register this with the selector
					register(sc);
					myConnectionManager.registerConnection(sc.socket().getRemoteSocketAddress(), sc);
				}
			} else {
				// run the read routine to move data out of the input buffer into a byte buffer
				// and put that buffer on our loop buffer...
				// do a read
				SocketChannel sc = (SocketChannel)currentKey.channel();
				
				if (!sc.isOpen() || !sc.isConnected()) {
					sc.close(); 
				} else {
					if (currentKey.isReadable()) {
						
						SocketData data = read(sc);
						
						// Null data marks end of stream or a failed read. The channel is closed
						// here, but the record is still queued by put.
						if (data.data == null) {
							data.channel.close();
						}
						
						put(data);
					}
				}
			}
		}
	}

	protected SocketData read(SelectableChannel channel) {
		String mymethod = "read";
		SocketChannel myChannel = (SocketChannel)channel;
		SocketData data = new SocketData(myChannel.socket().getRemoteSocketAddress(), myChannel, null);
		try { 
			int bytesRead = myChannel.read(tmpbuf);  
			if (bytesRead > 0) {
				tmpbuf.flip();
				byte[] readByte = new byte[tmpbuf.limit()]; 
				tmpbuf.get(readByte); 
				// Copy out of the shared buffer so the queued data is not overwritten by the next
				// read.
				ByteBuffer readbuf = ByteBuffer.wrap(readByte);
				data.data = readbuf; 
				tmpbuf.clear();
			} 
		} catch (Exception exc) {
			N2BB_LogClient.instance().warning(myclass, mymethod, "Caught Exception reading from " + myConnectionManager.getAddress(myChannel) + ":" + exc.getMessage()); 
		}
		return data; 
	}
	
	/**
	 * Loops until exactly the requested count has arrived. End of stream before that returns null
	 * instead of a partial buffer.
	 */
	protected ByteBuffer readBytes(SocketChannel channel, int bytes) throws IOException {
	    ByteBuffer retval = ByteBuffer.allocate(bytes);
	    int bytesRead = -1; 
	    for (int totalBytesRead = 0; totalBytesRead != bytes; totalBytesRead += bytesRead) {
	        bytesRead = channel.read(retval);
	        if (bytesRead < 0) {
	            retval = null;
	            break; 
	        }
	    }
	    return retval;
	} 
}
