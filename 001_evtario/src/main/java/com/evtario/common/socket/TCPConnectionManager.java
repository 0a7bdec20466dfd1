package com.evtario.common.socket;

import com.evtario.LogModule.N2BB_LogClient;
import com.evtario.common.util.Queue;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Keeps an address-to-channel map, one reader thread selecting every channel, one writer thread,
 * and an optional thread that reconnects removed addresses.
 */
public class TCPConnectionManager extends ConnectionManager {
   final String myclass = "TCPConnectionManager";

   protected class ConnectionRenewalThread extends Thread {
      final String myclass = "ConnectionRenewalThread";
      TCPConnectionManager m_connectionManager = null;

      /**
       * Addresses waiting to reconnect, guarded by this thread's monitor.
       */
      Queue m_renewalQueue = new Queue();

      /**
       * Milliseconds between renewal passes.
       */
      int m_sleepTime = 5000;

      public ConnectionRenewalThread(TCPConnectionManager mgr) {
         m_connectionManager = mgr;
      }

      public ConnectionRenewalThread(TCPConnectionManager mgr, int sleepTime) {
         this(mgr);
         setSleepTime(sleepTime);
      }

      public void setSleepTime(int sleepTime) {
         // Non-positive values are ignored and the previous delay is kept.
         if (sleepTime > 0) m_sleepTime = sleepTime;
      }

      /**
       * Runs until the manager is shut down; shutdown's interrupt cuts a wait or sleep short.
       */
      public void run() {
         while (!m_connectionManager.done) {
            renew();
            try {sleep(m_sleepTime);}
            catch (InterruptedException i) {}
         }
      }

      /**
       * Synchronized so the notify in scheduleRenewal wakes this wait. While a pass runs,
       * scheduleRenewal callers block on the same monitor, including during each connect.
       */
      private synchronized void renew() {
         String mymethod = "renew";
         if (m_renewalQueue.isEmpty()) {
            try {wait();} catch (InterruptedException e) {}
         }

         SocketAddress address = null;

         // Snapshot of the size, so addresses re-queued below wait for the next pass instead of
         // being retried in a tight loop.
         int count = m_renewalQueue.size();

         // If we re-add a connection to the queue, this loop will still process the original number
         // of items...avoiding an infinite loop
         while (count-- > 0) {
            address = (SocketAddress)m_renewalQueue.remove();
            try {
               N2BB_LogClient.instance().info(myclass, mymethod, "Lost connection to " + address + ". Reconnecting");
               m_connectionManager.addConnection(address);

               m_connectionManager.performPostRenewalActions(address);
            }
            catch (ConnectException ce) {
               // A refused connection is re-queued without logging and retried after m_sleepTime.
               m_renewalQueue.add(address);
            }
            catch (IOException io) {
               m_renewalQueue.add(address);
               N2BB_LogClient.instance().logStackTrace(myclass, mymethod, "Caught IO Exception", io, 3);
            }
         }
      }

      public synchronized void scheduleRenewal(SocketAddress address) {
         m_renewalQueue.add(address);
         notify();
      }
   }

   protected volatile boolean done = false;

   /** Thread that writes data to the network. */
   protected TCPWriterThread writer = null;

   /** Thread that reads data from the network. */
   protected TCPReaderThread reader = null;

   protected ConnectionRenewalThread renewalThread = null;

   /** Mapping of connections: socketaddrs to SocketChannel objects. */
   protected ConnectionMap connectionMap = new ConnectionMap();

   /**
    * Default TCP connection manager. A default instance of the TCP Reader/Writer are used.
    */
   public TCPConnectionManager() throws IOException {
      // Subclasses replace these after this constructor runs; the threads only start in start().
      writer = new TCPWriterThread();
      reader = new TCPReaderThread(this);
   }

   public TCPConnectionManager(boolean renewRemovedConnections) throws IOException {
      this();
      if (renewRemovedConnections) {
         // The renewal thread starts here, before start() is called.
         renewalThread = new ConnectionRenewalThread(this);
         renewalThread.start();
      }
   }

   public TCPConnectionManager(boolean renewRemovedConnections, int renewDelay) throws IOException {
      this(renewRemovedConnections);
      // renewDelay is in milliseconds; a value of 0 or less keeps 5000.
      if (renewalThread != null) renewalThread.setSleepTime(renewDelay);
   }

   public void start() {
      writer.start();
      reader.start();
   }

   public void shutdown() {
      done = true;
      reader.shutdown();
      reader.interrupt();

      writer.shutdown();
      writer.interrupt();

      if (renewalThread != null) renewalThread.interrupt();
   }

   /**
    * Addds a new listener to the system.
    * @param address - SocketAddress object
    * @return A ServerSocketChannel, configured in non-bocking mode
    */
   public ServerSocketChannel addListener(SocketAddress address) throws IOException {
      ServerSocketChannel channel = ServerSocketChannel.open();
      ServerSocket sock = channel.socket();

      // Lets the port be rebound while old connections linger; failure to set the option is
      // ignored.
      try {sock.setReuseAddress(true);} catch (SocketException se) {}
      try {sock.bind(address);} catch (IOException io) {channel.close(); throw io;}
      channel.configureBlocking(false);
      reader.registerListener(channel);

      return channel;
   }
   
   /**
    * Inform the connection manager that the given address should be repaired. Using this method
    * will cause a new connection to the host to be added. The method of automatically removing the
    * connection (refer to TCPReaderThread) will also be employed. To start the connection manager
    * with a populated connection list, append the connections to the connection manager using
    * the scheduleRenewal method before starting.
    */
   public void scheduleRenewal(SocketAddress sockAddr) {
      if (renewalThread != null) renewalThread.scheduleRenewal(sockAddr);
   }

   /**
    * Addds a new connection to the system.
    * @param address - SocketAddress object
    * @return SocketChannel configured in non-blocking mode
    */
   public SocketChannel addConnection(SocketAddress address) throws IOException {
      // open(address) connects in blocking mode, so finishConnect returns at once. The channel
      // must be non-blocking before a selector accepts it.
      SocketChannel sch = SocketChannel.open(address);
      sch.finishConnect();
      sch.configureBlocking(false);
      reader.register(sch);

      registerConnection(address, sch);

      return sch;
   }

   public synchronized void removeConnection(SocketChannel sock) {
      String mymethod = "removeConnection";
      try {
         // Looked up before removal, because afterwards the channel no longer maps to an address.
         SocketAddress address = connectionMap.get(sock);
         reader.deregister(sock);
         connectionMap.remove(sock);
         N2BB_LogClient.instance().debug(myclass, mymethod, "removed " + address + " from connectionMap");

         // One renewal per removed channel, so each lost channel is replaced by one new
         // connection.
         scheduleRenewal(address);
      }  catch (IOException io) {
         N2BB_LogClient.instance().logStackTrace(myclass, mymethod, "IO Exception: ", io, 3);
      }
   }

   public synchronized void removeConnection(SocketAddress address) {
      String mymethod = "removeConnection";
      try {
         // Remove address from reader (so channels can't be read on anymore)
         List connectionList = getConnection(address);
         if (connectionList != null) {
            for (int i = 0; i < connectionList.size(); i++) {
               SocketChannel sock = (SocketChannel)connectionList.get(i);
               if (sock != null) {
                  reader.deregister(sock);
               }
            }
         }

         // Remove from ConnectionMap
         connectionMap.remove(address);

         scheduleRenewal(address);
      } catch (IOException io) {
         N2BB_LogClient.instance().logStackTrace(myclass, mymethod, "IO Exception: ", io, 3);
      }
   }

   public synchronized SocketAddress getAddress(SocketChannel sch) {
      return connectionMap.get(sch);
   }

   public List getConnection(SocketAddress address) {
      ConnectionMap.ConnectionMapBucket bucket = null;
      synchronized (this) {
         bucket = connectionMap.getBucket(address);
      }
      List retval = null;
      // No need for synchronization if object is immutable
      if (bucket != null) retval = bucket.getChannels();
      return retval;
   }

   /**
    * Assumes every key is an InetSocketAddress. Returns the list for the first key with that host,
    * whatever its port.
    */
   public synchronized List getConnection(InetAddress inetaddr) {
      List retval = null;
      Set s = connectionMap.keySet();
      Iterator i = s.iterator();
      while (i.hasNext()) {
         InetSocketAddress sockaddr = (InetSocketAddress)i.next();
         if (sockaddr.getAddress().equals(inetaddr)) {
            retval = getConnection(sockaddr);
            break;
         }
      }
      return retval;
   }

   public SocketChannel getOrCreateConnection(SocketAddress address) throws IOException {
      ConnectionMap.ConnectionMapBucket bucket = null;
      boolean createConnection = false;
      // Check and create run under one lock, so only the thread that creates the bucket connects.
      // Other threads use the bucket's first channel.
      synchronized (this) {
         bucket = connectionMap.getBucket(address);
         if (bucket == null) {
            bucket = connectionMap.createAndLock(address);
            createConnection = true;
         }
      }

      SocketChannel channel = null;
      if (createConnection) {
         try {
            channel = addConnection(address);
         }
         catch (IOException io) {
            // After a failed connect, channel stays null and the IOException below is thrown.
            connectionMap.unlockAndRemove(address);
         }
         finally {
            connectionMap.unlock(address);
         }
      }
      else {
         List connectionList = bucket.getChannels();
         if (connectionList != null && connectionList.size() > 0) {
            // Just use the first object
            channel = (SocketChannel)connectionList.get(0);
         }
      }

      // Also thrown when an existing bucket has no channels yet.
      if (channel == null) throw new IOException ("Unable to connect to host");
      return channel;

   }

   /**
    * Writes the data to the network.
    * @param data SocketData object to send
    */
   public void write(SocketData data) {
      String mymethod = "write";
      // Fills in the first channel for the address. If none exists, the data is queued with a null
      // channel.
      synchronized (this) {
         if (data.channel == null) {
            List connectionList = getConnection(data.address);
            if (connectionList != null && connectionList.size() > 0) {
               data.channel = (SocketChannel)connectionList.get(0);
            }
            else {
               N2BB_LogClient.instance().error(myclass, mymethod, "Unable to find channel for address " + data.address);
            }
         }
      }
      writer.put(data);
   }

   /**
    * Reads data from the network.
    * @return SocketData object with information from socket
    */
   public SocketData read() {
      return reader.get();
   }

   public synchronized void registerConnection(SocketAddress address, SocketChannel channel) {
      connectionMap.put(address, channel);
   }

   /**
    * No-op hook run after each successful reconnect.
    */
   void performPostRenewalActions(SocketAddress address){}
}
