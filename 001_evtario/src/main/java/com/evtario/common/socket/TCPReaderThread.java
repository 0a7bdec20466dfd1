package com.evtario.common.socket;

import com.evtario.LogModule.N2BB_LogClient;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

/**
 * <P>The <b>TCPReaderThread</b> class runs in a separate thread and
 * reads data from the network. When it receives data, it places
 * the data in the data_queue. Class using this can retrieve messages from
 * the queue using the <CODE>get</CODE> and <CODE>getNonblock</CODE> methods.</P>
 *
 */
public class TCPReaderThread extends ReaderThread {
   final String myclass = "TCPReaderThread";

   /**
    * Reused for every read, so one read yields at most 65536 bytes and a larger message arrives as
    * several SocketData.
    */
   ByteBuffer tmpbuf = null;

   protected TCPConnectionManager myConnectionManager = null;

   public TCPReaderThread(TCPConnectionManager myconn) throws IOException {
      myConnectionManager = myconn;
      tmpbuf = ByteBuffer.allocateDirect(65536);
   }

   @Override
   protected void handleKey(SelectionKey currentKey) throws IOException {
      if (currentKey.isValid()) {
         if (currentKey.isAcceptable()) {
            ServerSocketChannel ssc = (ServerSocketChannel)currentKey.channel();
            SocketChannel sc = ssc.accept();
            if (sc != null) {
               // An accepted channel is already connected. It must be non-blocking before it is
               // registered with the selector.
               sc.finishConnect();
               sc.configureBlocking(false);
               register(sc);
               // Keyed by the peer's remote address, port included, so each inbound connection
               // gets its own entry.
               myConnectionManager.registerConnection(sc.socket().getRemoteSocketAddress(), sc);
            }
         }
         else  {
            SocketChannel sc = (SocketChannel)currentKey.channel();
            // Closing the channel also cancels its key with the selector.
            if (!sc.isOpen() || !sc.isConnected()) {
               sc.close();
            }
            else if (currentKey.isReadable()) {
               SocketData data = read(sc);
               // data.data stays null on end of stream, on a read of zero bytes or on an
               // exception; each case closes the channel.
               if (data.data == null) {
                  // The connection has closed.
                  data.channel.close();
               }
               put(data);
            }
         }
      }
   }

   protected SocketData read(SelectableChannel chan) {
      String mymethod = "read";
      SocketChannel myChannel = (SocketChannel)chan;
      // Payload starts null, so any outcome without bytes returns null data.
      SocketData data = new SocketData(myChannel.socket().getRemoteSocketAddress(), myChannel, null);
      try {
         int bytesRead = myChannel.read(tmpbuf);
         if (bytesRead > 0) {
            // Copies exactly the bytes received: after reading 1200 bytes the limit is 1200 and
            // the array is 1200 long. clear() readies the buffer for the next read.
            tmpbuf.flip();
            byte[] readByte = new byte[tmpbuf.limit()];
            tmpbuf.get(readByte);
            ByteBuffer readbuf = ByteBuffer.wrap(readByte);
            data.data = readbuf;
            tmpbuf.clear();
         }
      }
      catch (Exception exc) {
         // Logged, not rethrown; the caller sees null data.
         N2BB_LogClient.instance().warning(myclass, mymethod, "Caught Exception reading from " + myConnectionManager.getAddress(myChannel) + ":" + exc.getMessage());
      }
      return data;
   }

   /*
    * Reads a given number of bytes from the provided channel.
    */
   protected ByteBuffer readBytes(SocketChannel channel, int bytes) throws IOException {

      // Returns null if the stream ends first. Otherwise returns a full buffer that is not
      // flipped, with its position equal to bytes. A non-blocking channel that returns 0 keeps
      // this loop spinning.
      ByteBuffer retval = ByteBuffer.allocate(bytes);
      int bytesRead = -1;
      int totalBytesRead = 0;

      while (totalBytesRead != bytes) {
         bytesRead = channel.read(retval);

         if (bytesRead < 0) {

            /* If we get here, we reached end of stream before reading
             * the full 'bytes' bytes.
             */

            retval = null;
            break;
         }
         else {
            totalBytesRead += bytesRead;
         }

      }
      return retval;
   }
}
