package com.evtario.common.socket;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

/**
 * Synchronous Reader toggles the "in use" flag of a channel when a message is received on it.
 *
 * Reader and writer are paired together so request/response puts channel back on read queue
 */
public class SynchronousReaderThread extends TCPReaderThread {

   /**
    * Typed reference, because setChannelInUse is not on the inherited TCPConnectionManager
    * reference.
    */
   protected SynchronousConnectionManager synchronousConnectionManager = null;

   public SynchronousReaderThread(SynchronousConnectionManager connectionManager) throws IOException {
      super(connectionManager);
      synchronousConnectionManager = connectionManager;
   }

   /**
    * Process a selection key from the channel.
    * @param currentKey The key of the channel to process
    * @throws IOException An IOException will be thrown if the selection key is mishandled
    */
   protected void handleKey(SelectionKey currentKey) throws IOException {
      if (currentKey.isValid()) {
         if (currentKey.isAcceptable()) {
            ServerSocketChannel ssc = (ServerSocketChannel)currentKey.channel();
            SocketChannel sc = ssc.accept();
            if (sc != null) {
               sc.finishConnect();
               sc.configureBlocking(false);
               register(sc);
               // Accepted channels are keyed by their remote address and, through the synchronous
               // override, start with a free entry.
               myConnectionManager.registerConnection(sc.socket().getRemoteSocketAddress(), sc);
            }
         }
         else  {
            SocketChannel sc = (SocketChannel)currentKey.channel();
            if (!sc.isOpen() || !sc.isConnected()) {
               sc.close();
            }
            else if (currentKey.isReadable()) {
               SocketData data = read(sc);
               // Received data flips the flag. A reply on a claimed channel frees it and cancels
               // its timeout. A request on a free channel claims it until the writer sends the
               // answer.
               if (data.data == null) {
                  // SocketChannel disconnected.
                  data.channel.close();
               }
               else {
                  // The channel will get re-enabled as soon as a reply is needed on the channel
                  // This setting is ignored if the channel is disconnected
                  synchronousConnectionManager.setChannelInUse((SocketChannel)data.channel, !synchronousConnectionManager.isChannelInUse(data.channel));
               }
               // Queued even without data, so consumers learn that the channel closed.
               put(data);
            }
         }
      }
   }
}
