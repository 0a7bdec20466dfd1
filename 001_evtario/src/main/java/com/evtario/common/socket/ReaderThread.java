/*
 * Runs a Selector loop on its own thread and hands what it reads to consumer threads through a
 * queue: handleKey passes readable channels to the subclass's read() and queues the result, and
 * get() blocks until something arrives. Registration calls pause the loop via pauseSelector, and
 * shutdown() stops the loop and any waiting consumers.
 */
package com.evtario.common.socket;

import com.evtario.LogModule.N2BB_LogClient;
import com.evtario.common.util.Queue;

import java.io.IOException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;

/**
 * This class provides a framework for reading data from java NIO sockets in a
 * Selector loop, and pushing that data from another thread via a Queue.
 */

public abstract class ReaderThread extends Thread {
    private String myclass = "ReaderThread";
    private Queue readQueue;
    protected Selector selector;
    /**
     * volatile because run() reads it without holding a lock.
     */
    private volatile boolean done = false;
    protected boolean pauseSelector = false;

    public ReaderThread() throws IOException {
        super();
        readQueue = new Queue();
        selector = Selector.open();
    }

    public void register(SelectableChannel channel) throws ClosedChannelException {
        // We need to pause the selector, because register will block
        // if the select method is being called concurrently
        synchronized (this) {
            pauseSelector = true;
        }
        // wakeup makes a blocked select() return so run() reaches its pauseSelector check and
        // waits instead of selecting again.
        selector.wakeup();
        channel.register(selector, SelectionKey.OP_READ);
        synchronized (this) {
            pauseSelector = false;
            // Releases run() from its wait; in this class only run() waits on this monitor.
            notify();
        }
    }

    public void deregister(SelectableChannel channel) throws IOException {
        synchronized (this) {
            pauseSelector = true;
        }
        selector.wakeup();
        // Closing the channel cancels its selection key, which the selector drops at its next
        // select.
        channel.close();
        synchronized (this) {
            pauseSelector = false;
            notify();
        }
    }

    /**
     * This class's handleKey acts only on readable keys, so accept readiness is handled only if a
     * subclass overrides handleKey.
     */
    public void registerListener(SelectableChannel channel) throws ClosedChannelException {
        synchronized (this) {
            pauseSelector = true;
        }
        selector.wakeup();
        channel.register(selector, SelectionKey.OP_ACCEPT);
        synchronized (this) {
            pauseSelector = false;
            notify();
        }
    }

    /**
     * run() and get() stop looping once they next check done; a blocked select() and a get()
     * waiting on an empty queue are woken to see it.
     */
    public void shutdown() {
        this.done = true;
        selector.wakeup();
        synchronized (readQueue) {
            readQueue.notifyAll();
        }
    }

    protected void put(SocketData data) {
        synchronized (readQueue) {
            readQueue.add(data);
            // notify wakes one waiting get() for the one item added.
            readQueue.notify();
        }
    }

    /**
     * Blocks until an item arrives, treating a null from remove as an empty queue. Once shutdown
     * has run it returns null, even if items remain queued.
     */
    public SocketData get() {
        SocketData retval = null;

        synchronized (readQueue) {
            while (!done) {
                retval = (SocketData) readQueue.remove();
                if (retval != null) {
                    break;
                } else {
                    try {
                        readQueue.wait();
                    } catch (InterruptedException ie) {
                    }
                }
            }
        }
        return retval;
    }

    public void run() {
        final String mymethod = "run";

        while (!done) {
            synchronized (this) {
                if (pauseSelector) {
                    try {
                        this.wait();
                    } catch (InterruptedException ie) {
                    }
                }
            }
            try {
                if (selector.select() > 0) {
                    Iterator it = selector.selectedKeys().iterator();
                    while (it.hasNext()) {
                        SelectionKey currentKey = (SelectionKey) it.next();
                        // The selector never clears its selected-key set itself, so without this
                        // the key would be handled again after the next select.
                        it.remove();
                        handleKey(currentKey);
                    }
                }
            } catch (IOException io) {
                // The error is logged and the loop keeps running.
                N2BB_LogClient.instance().logStackTrace(myclass, mymethod,
                    "Caught IO Exception", io, 3);
            }

        }
    }

    protected void handleKey(SelectionKey currentKey) throws IOException {
        // A key cancelled by deregister or by a closed channel is skipped.
        if (!currentKey.isValid()) {
            return;
        }

        if (currentKey.isReadable()) {
            SelectableChannel sc = currentKey.channel();
            SocketData data = read(sc);
            put(data);
        }
    }

    protected abstract SocketData read(SelectableChannel channel);

}
