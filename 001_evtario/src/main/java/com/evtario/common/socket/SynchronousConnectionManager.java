package com.evtario.common.socket;

import com.evtario.LogModule.N2BB_LogClient;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SocketChannel;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <P>SynchronousConnectionManager extends TCPConnectionManager so that read and write operations are paired
 * on a given channel. The core assumption of this manager is that every message sent by a host will
 * receive a response.</P>
 * 
 * <P>When this connection manager is used to write to an address, it will dispatch the message on the
 * first connection to that host that is not in use. Only after all available connections are in use will
 * the manager start blocking until a channel is available.</P>
 * 
 */
//TODO: SynchronousConnection API methods don't do error handling yet
public abstract class SynchronousConnectionManager extends TCPConnectionManager {

   /**
    * Name passed to the log client as the source class.
    */
   private static final String myclass = "SynchronousConnectionManager";

   // Helper object to indicate whether channel is in use, and to set the time
   private class ChannelStat {
      /**
       * inUse is true from the moment a sender claims the channel until data arrives on it.
       * teardown holds the pending timeout task while the channel is claimed, and is null
       * otherwise.
       */
      public boolean      inUse    = false;
      public TimerTask    teardown = null;
   }

   // Map channels to indicate that they are in use by the sender (i.e. waiting for a response).
   // Synchronized, because senders, the reader and the timer thread all use it.
   protected Map<SelectableChannel, ChannelStat> channelInUseMap = Collections.synchronizedMap(new HashMap<SelectableChannel, ChannelStat>(1000));

   /**
    * One shared Timer thread runs every teardown task and the purge task, so a slow teardown
    * delays the timeouts behind it.
    */
   private Timer                    timer       = new Timer();

   /**
    * Receive timeout in milliseconds; 0 means a claimed channel is never torn down.
    */
   private long                     channelTimeout = 0;

   /**
    * Default synchronize connection manager. A default instance of the Synchronous Reader/Writer are used.
    * @throws IOException
    */
   public SynchronousConnectionManager() throws IOException {
      reader = new SynchronousReaderThread(this);
      writer = new SynchronousWriterThread(this);
   }

   /**
    * Default synchronous connection manager. A default instance of the Synchronous Reader/Writer are used.
    * Also sets the timeout for a receiving a response.
    * @param timeoutSeconds - timeout duration in seconds. If timeout is 0 or less, no automatic disconnect
    *  will occur
    * @throws IOException
    */
   public SynchronousConnectionManager(int timeoutSeconds) throws IOException {

      this();
      if (timeoutSeconds <= 0) {
         channelTimeout = 0;
      }
      else {
         // Cast to long before multiplying so the product cannot overflow int; 30 seconds gives
         // 30000 ms.
         channelTimeout = (long)timeoutSeconds * 1000;
      }

      //***** Clear timer object regularly
      if (channelTimeout > 0) {
         // Cancelled teardown tasks stay in the Timer queue until purged, and one is cancelled for
         // every answered request, so the queue is cleared periodically.
         TimerTask purgeTask = new TimerTask() {
            public void run() {
               timer.purge();
            }
         };
         long maxinterval = channelTimeout * 100;
         maxinterval = (maxinterval < 300000) ? maxinterval : 300000;
         // The purge period is 100 timeouts: a 30 second timeout gives 3,000,000 ms, or 50
         // minutes.
         timer.schedule(purgeTask, channelTimeout * 100, channelTimeout * 100);
      }
   }

   /**
    * Get the current in use state of the channel. Returns true if the channel is in use.
    * @param channel
    * @return
    */
   public boolean isChannelInUse(SelectableChannel channel) {
      // Only channels already passed to setChannelInUse have an entry; any other channel makes
      // this lookup throw NullPointerException.
      return channelInUseMap.get(channel).inUse;
   }

   /**
    * Set the internal flag to indicate whether a given channel is in use (blocked waiting on
    * a response). Use this on a channel to prevent other threads from using it
    * @param channel - Channel to set the state of
    * @param inUse - Indicates whether the channel is in use
    */
   public void setChannelInUse(SocketChannel channel, boolean inUse) {
      List channelList;
      // The channel maps to its address and the address maps to its channel list. Locking that
      // list makes this the same monitor useNextChannel waits on, so the notify below reaches a
      // waiting sender. The bucket's list is taken without waiting on the bucket's lock, which
      // getOrCreateConnection holds on this thread while addConnection runs.
      channelList = connectionMap.getBucket(connectionMap.get(channel)).channels;
      synchronized(channelList) {
         ChannelStat stat = channelInUseMap.get(channel);
         // First sight of a channel only records the flag and arms no timer; addConnection and
         // registerConnection reach here with false.
         if (stat == null) {
            stat = new ChannelStat();
            stat.inUse = inUse;
            stat.teardown = null;
         }
         else if (inUse) {
            final SocketChannel teardownChannel = channel;
            //***** Start timeout timer
            stat.inUse = inUse;
            stat.teardown = null;
            if (channelTimeout > 0) {
               stat.teardown = new TimerTask () {
                  public void run() {
                     // Timeout has occurred. Drop connection
                     Socket skt = teardownChannel.socket();
                     SocketAddress saddr = skt.getRemoteSocketAddress();
                     N2BB_LogClient.instance().error(myclass, "setChannelInUse", "Removing connection to " + saddr + " due to receive timeout");
                     // The overridden removeConnection also drops this channel's entry from
                     // channelInUseMap.
                     removeConnection(teardownChannel);
                  }
               };
               timer.schedule(stat.teardown, channelTimeout);
            }
         }
         else {
            //***** Stop timeout timer
            if (stat.teardown != null) stat.teardown.cancel();
            stat.inUse = inUse;
            stat.teardown = null;
         }
         channelInUseMap.put(channel, stat);
         // Only a release frees a channel, so only a release wakes one waiting sender.
         if (!inUse) channelList.notify();
      }
   }

   /**
    * Returns the next non-busy socket channel to a given address. If all channels are
    * busy, the call will block
    * @param address InetSocketAddress.
    * @return The next non-busy channel. NULL if no channel is available
    */
   public SocketChannel useNextChannel(SocketAddress address) {
      String mymethod = "useNextChannel";
      List channelList;
      SocketChannel retval = null;

      // Rescans after every wakeup; returns null when the address has no channel list or the
      // waiting thread is interrupted.
      while (retval == null) {
         if ((channelList = connectionMap.get(address)) != null) {
            synchronized(channelList) {
               // Find a channel that's not in use
               ListIterator iter = channelList.listIterator();
               while (iter.hasNext()) {
                  SocketChannel currval = (SocketChannel)iter.next();
                  boolean channelInUse = channelInUseMap.get(currval).inUse;
                  if (!channelInUse) {
                     N2BB_LogClient.instance().debug(myclass, mymethod, "Found channel to " + address);

                     retval = currval;
                     // Claimed while the list lock is still held (the monitor is reentrant), so no
                     // other sender can pick the same channel.
                     setChannelInUse(retval, true);
                     break;
                  }
               }

               // If no channels are free yet, put thread to sleep
               if (retval == null) {
                  N2BB_LogClient.instance().debug(myclass, mymethod, "All channels to " + address + " in use, waiting for available channel");
                  try {channelList.wait();} catch (InterruptedException ie) {return retval;}
               }
            }
         }
         else {
            // Channel has no more available connections
            break;
         }
      }
      return retval;
   }

   /**
    * Add a new connection to the given host.
    */
   public SocketChannel addConnection(SocketAddress address) throws IOException {
      SocketChannel retval = super.addConnection(address);
      // Every new channel starts free with an entry, so isChannelInUse and useNextChannel can find
      // it.
      setChannelInUse(retval, false);
      return retval;
   }

   public void registerConnection(SocketAddress address, SocketChannel channel) {
      super.registerConnection(address, channel);
      setChannelInUse(channel, false);
   }

   /**
    * Remove a connection and remove from active channel tracking
    */
   public void removeConnection(SocketChannel channel) {
      super.removeConnection(channel);
      channelInUseMap.remove(channel);
   }

   /**
    * Also stops the timer thread that runs the teardown and purge tasks.
    */
   public void shutdown() {
      super.shutdown();
      timer.cancel();
   }

   public void write(SocketData data) {
      // Queues data with its channel still unset, so SynchronousWriterThread picks a free channel
      // instead of the first one.
      writer.put(data);
   }
}
