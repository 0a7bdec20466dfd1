package com.evtario.common.socket;

import com.evtario.LogModule.N2BB_LogClient;

import java.nio.channels.SocketChannel;

/**
 * <P>A SynchronousWriterThread can be used if the sender/receiver protocol adheres strictly to a request/response
 * method. In this model, an active channel is blocked until data is received from the remote side.</P>
 * 
 * <P>When a message is written without a channel, the next free channel is marked "in use", ensuring
 * future calls to write use the next free channel until all channels are blocked and the next
 * call to write blocks.</P>
 * 
 */
public class SynchronousWriterThread extends TCPWriterThread {
   private static final String myclass = "SynchronousWriterThread";

   private SynchronousConnectionManager connectionManager;

   public SynchronousWriterThread(SynchronousConnectionManager connectionManager) {
      this.connectionManager = connectionManager;
   }

   public SynchronousConnectionManager getConnectionManager() {
      return connectionManager;
   }

   /**
    * Special method for writing so if the channel is not already set, one is assigned. Also ensures
    * the channel's "in use" flag is set, so it can not be used by another method call.
    */
    public void write(SocketData data) {
       String mymethod = "write";

       // If channel is already in the data, write and clear its "in use" flag
       if (data.channel != null) {
          // A preset channel means this is the answer to a request that came in on it. The reader
          // marked it in use, so the claim is released here.
          super.write(data);
          // We are writing on an existing socket that is already in use. Mark it in an not-in-use state
          boolean channelInUseFlag = connectionManager.isChannelInUse(data.channel);
          if (channelInUseFlag) {
             // Released only after the write completes, so no other sender can use the channel
             // mid-reply.
             connectionManager.setChannelInUse((SocketChannel)data.channel, !channelInUseFlag);
          }
          else {
             N2BB_LogClient.instance().warning(myclass, mymethod, "Writing data directly to channel '" + data.address + "' not marked as in use");
          }
       }
       else {
          // Blocks while every channel to the address is busy. Returns null if the address has no
          // connections or the thread is interrupted. The claim lasts until the reader sees the
          // reply.
          data.channel = connectionManager.useNextChannel(data.address);
          if (data.channel != null) {
             N2BB_LogClient.instance().debug(myclass, mymethod, "Putting message on wire to " + data.address);
             super.write(data);
          }
          else {
             N2BB_LogClient.instance().error(myclass, mymethod, "No connections to '" + data.address + "', dropping message");
          }
       }
    }
}
