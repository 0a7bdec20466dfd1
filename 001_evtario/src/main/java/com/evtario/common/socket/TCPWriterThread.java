package com.evtario.common.socket;

import com.evtario.LogModule.N2BB_LogClient;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * <P>The <B>TCPWriterThread</B> class runs in a separate thread and
 * sends data to the network using NIO ByteBuffers. To send data,
 * first create a new ByteBuffer.  Then provide the data object
 * to the writer with the <CODE>write</CODE> method.</P>
 *
 */
public class TCPWriterThread extends WriterThread {
   private String myclass = "TCPWriterThread";

   /**
    * Writes any data added via the <CODE>write</CODE> method.
    * @see WriterThread
    */
   public void write(SocketData data) {
      String mymethod = "write";

      // data.data must be a ByteBuffer; it is written from its position to its limit.
      ByteBuffer rawBuf = data.data;

      try {
         // A non-blocking write can take only part of the buffer, so this loops until it is
         // drained. It keeps spinning while the socket buffer stays full.
         while (rawBuf.hasRemaining()) {
            ((SocketChannel)(data.channel)).write(rawBuf);
         }
      }
      catch (IOException io) {
         N2BB_LogClient.instance().logStackTrace(myclass, mymethod, "IO Exception while writing to " + data.address + ":", io, 3);
      }
      catch (Exception ex) {
         // Catches a channel that is not a SocketChannel, or a null one; errors are logged, not
         // rethrown.
         N2BB_LogClient.instance().logStackTrace(myclass, mymethod, "General Exception while writing to " + data.address + ":", ex, 3);
      }
   }
}
