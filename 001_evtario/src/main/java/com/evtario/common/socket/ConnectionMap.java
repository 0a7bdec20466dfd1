/*
 * Tracks SocketChannels by remote SocketAddress in connectionMap, with channelMap as the reverse
 * index; put and both remove methods keep the two in step. Each address's bucket can be locked so
 * only one thread at a time works with that address, and lock holders must pair lock with unlock
 * or unlockAndRemove.
 */
package com.evtario.common.socket;

import com.evtario.LogModule.N2BB_LogClient;

import java.net.SocketAddress;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

/**
 * This class provides a framework for storing SocketChannel connections
 * in a map keyed by their SocketAddress.  The important behavior supported by 
 * this collection is to ensure that all threads accessing this collection
 * don't simultaneously attempt to write data to a single SocketChannel.
 */

class ConnectionMap {
    // Managed class name
    private static final String myclass = "ConnectionMap";

    // This is the internal class used for storing connections.
    // It is made threadsafe in order to prevent more than one
    // thread writing data to a single SocketChannel.
    class ConnectionMapBucket {
        /**
         * Set between lock and unlock; getChannels and removeChannel wait while it is set, so a
         * thread holding the lock must not call them itself.
         */
        boolean inUse;
        List channels;

        public ConnectionMapBucket() {
            inUse = false;
            channels = null;
        }

        /**
         * Waits for a current holder to unlock, so only one thread holds the bucket at a time.
         */
        public synchronized void lock() {
            try {
                // Rechecked after every wakeup because unlock's notifyAll wakes all waiters and
                // only the first to run takes the bucket.
                while (inUse) {
                    wait();
                }
            } catch (Exception ignore) {
            }
            inUse = true;
        }

        public synchronized void unlock() {
            inUse = false;
            notifyAll();
        }

        /**
         * Does not wait on inUse, so channels can be added while another thread holds the bucket.
         */
        public synchronized void addChannel(SocketChannel sc) {
            if (channels == null) {
                channels = new LinkedList();
            }
            channels.add(sc);
        }

        /**
         * Returns the live list, not a copy, or null if no channel was ever added.
         */
        public synchronized List getChannels() {
            try {
                while (inUse) {
                    wait();
                }
            } catch (Exception ignore) {
            }
            return channels;
        }

        /**
         * Only the first matching entry is removed; a channel added twice keeps its second entry.
         */
        public synchronized void removeChannel(SocketChannel sc) {
            try {
                while (inUse) {
                    wait();
                }
            } catch (Exception ignore) {
            }
            if (channels != null) {
                ListIterator li = channels.listIterator();
                while (li.hasNext()) {
                    SocketChannel curr = (SocketChannel) li.next();
                    if (curr.equals(sc)) {
                        li.remove();
                        break;
                    }
                }
            }
        }
    }

    protected Map connectionMap = null;
    protected Map channelMap = null;

    public ConnectionMap() {
        connectionMap = new HashMap(1000);
        channelMap = new HashMap(1000);
    }

    public ConnectionMap(int initSize) {
        connectionMap = new HashMap(initSize);
        channelMap = new HashMap(initSize);
    }

    /**
     * The reverse entry is written first; putting the same channel twice leaves one channelMap
     * entry but two entries in the bucket's list.
     */
    public void put(SocketAddress sa, SocketChannel sc) {
        ConnectionMapBucket bucket = null;
        channelMap.put(sc, sa);
        bucket = getBucket(sa);
        if (bucket == null) {
            bucket = new ConnectionMapBucket();
            connectionMap.put(sa, bucket);
        }
        bucket.addChannel(sc);
    }

    public ConnectionMapBucket getBucket(SocketAddress sa) {
        return (ConnectionMapBucket) connectionMap.get(sa);
    }

    public SocketAddress get(SocketChannel sc) {
        return (SocketAddress) channelMap.get(sc);
    }

    /**
     * Null both for an unknown address and for a bucket from createAndLock that has no channels
     * yet.
     */
    public List get(SocketAddress sa) {
        ConnectionMapBucket bucket = null;
        bucket = getBucket(sa);
        if (bucket == null) {
            return null;
        } else {
            return bucket.getChannels();
        }
    }

    /**
     * Drops the bucket and then each of its channels' reverse entries; the channels themselves are
     * not closed.
     */
    public void remove(SocketAddress sa) {
        final String mymethod = "remove";
        ConnectionMapBucket bucket = null;

        bucket = (ConnectionMapBucket) connectionMap.remove(sa);
        if (bucket == null) {
            N2BB_LogClient.instance().error(myclass, mymethod,
                    "ConnectionMapBucket is null for " + sa);
            return;
        }
        List connectionList = bucket.getChannels();
        if (connectionList != null) {
            for (int i = 0; i < connectionList.size(); i++) {
                SocketChannel channel = (SocketChannel) connectionList.get(i);
                channelMap.remove(channel);
            }
        }
    }

    /**
     * Example: address X has channels A and B; remove(A) leaves B, then remove(B) empties the list
     * and drops X's bucket. An unknown channel changes nothing.
     */
    public void remove(SocketChannel sc) {
        final String mymethod = "remove";
        SocketAddress sa = null;
        ConnectionMapBucket bucket = null;

        sa = (SocketAddress) channelMap.remove(sc);
        if (sa != null) {
            bucket = (ConnectionMapBucket) connectionMap.get(sa);
        }
        if (bucket != null) {
            bucket.removeChannel(sc);
            if (bucket.getChannels().size() == 0) {
                N2BB_LogClient.instance().critical(myclass, mymethod,
                        "Last connection to " + sa + " removed, removing list from connectionMap");
                connectionMap.remove(sa);
            }
        }
    }

    public Set keySet() {
        return connectionMap.keySet();
    }

    /**
     * Does nothing for an address with no bucket; createAndLock makes one first.
     */
    public void lock(SocketAddress sa) {
        ConnectionMapBucket bucket = null;
        bucket = (ConnectionMapBucket) connectionMap.get(sa);
        if (bucket != null) {
            bucket.lock();
        }
    }

    public ConnectionMapBucket createAndLock(SocketAddress sa) {
        ConnectionMapBucket bucket = (ConnectionMapBucket) connectionMap.get(sa);
        if (bucket == null) {
            bucket = new ConnectionMapBucket();
            connectionMap.put(sa, bucket);
        }
        bucket.lock();
        return bucket;
    }

    /**
     * Must run before remove(SocketAddress) for the same address, since afterwards no bucket is
     * found and nothing is released.
     */
    public void unlock(SocketAddress sa) {
        ConnectionMapBucket bucket = (ConnectionMapBucket) connectionMap.get(sa);
        if (bucket != null) {
            bucket.unlock();
        }
    }

    /**
     * Unlocks the removed bucket so its waiters resume; unlike remove(SocketAddress), the bucket's
     * channels stay in channelMap.
     */
    public void unlockAndRemove(SocketAddress sa) {
        ConnectionMapBucket bucket = (ConnectionMapBucket) connectionMap.remove(sa);
        if (bucket != null) {
            bucket.unlock();
        }
    }
}
