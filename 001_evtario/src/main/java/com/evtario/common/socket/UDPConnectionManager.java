package com.evtario.common.socket;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.SocketAddress;
import java.nio.channels.DatagramChannel;

/**
 * Unlike the TCP manager, this keeps no per-peer map; channels are only registered with the
 * reader.
 */
public class UDPConnectionManager extends ConnectionManager {
   /** Thread that writes data to the network. */
   private UDPWriterThread writer = null;

   /** Thread that reads data from the network. */
   private UDPReaderThread reader = null;

   /**
    * Creates the ConnectionManager.
    */
   public UDPConnectionManager() throws IOException {
      writer = new UDPWriterThread();
      reader = new UDPReaderThread();
   }

   public void start() {
      writer.start();
      reader.start();
   }

   public void shutdown() {
      // The reader is stopped before the writer.
      reader.shutdown();
      reader.interrupt();
      writer.shutdown();
      writer.interrupt();
   }

   /**
    * Addds a new channel to the system.
    * @returns - A DatagramChannel, configured in non-bocking mode
    */
   public DatagramChannel addChannel() throws IOException {
      DatagramChannel channel = DatagramChannel.open();
      // Must be non-blocking before it is registered with the reader's selector.
      channel.configureBlocking(false);
      reader.register(channel);

      return channel;
   }

   /**
    * Addds a new channel bound to a particular udp port to the system.
    * @param address - SocketAddress to bind socket to
    * @return - A DatagramChannel, configured in non-bocking mode
    */
   public DatagramChannel addListener(SocketAddress address) throws IOException {
      DatagramChannel channel = addChannel();
      DatagramSocket sock = channel.socket();
      
      // Bound after registration. A channel from addChannel that is never bound gets an ephemeral
      // port on its first send. A channel that cannot be bound is closed.
      try {sock.bind(address);} catch (IOException io) {removeListener(channel); throw io;}

      return channel;
   }

   /**
    * Removes a UDP listener from the reader
    * @param channel - DatagramChannel to close
    */
   public void removeListener(DatagramChannel channel) {
      // Closing cancels the channel's selector key, so the reader stops selecting it; close errors
      // are ignored.
      try {channel.close();} catch (IOException io) {}
   }

   /**
    * Writes the data to the network.
    * @param data SocketData object to send
    */
   public void write(SocketData data) {
      writer.put(data);
   }

   /**
    * Reads data from the network.
    * @return SocketData object with information from socket
    */
   public SocketData read() {
      return reader.get();
   }
}
