package com.evtario.common.socket;

import com.evtario.LogModule.N2BB_LogClient;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

import org.apache.commons.pool.KeyedPoolableObjectFactory;

/**
 * This class is a factory class for a keyed socket pool.
 * It is responsible for creating, validating, and tearing down the sockets that
 * are pooled by the pool. It is a keyed pool, in that a single factory is
 * responsible for generating a pool of socket connections for each remote
 * InetSocketAddress.
 */

class SynchronousConnectionFactory implements KeyedPoolableObjectFactory {
    // Managed class name
    private static final String myclass = "SynchronousConnectionFactory";

    public SynchronousConnectionFactory() {
        super();
    }
    
    /**
     * Keys must be InetSocketAddress, or this throws ClassCastException. Each call opens a new
     * socket, connecting with the platform's default blocking behavior.
     */
    public Object makeObject(Object key) throws Exception {
        InetSocketAddress sa = (InetSocketAddress) key;
        return new Socket(sa.getAddress(), sa.getPort());
    }

    public void destroyObject(Object key, Object obj) throws Exception {
        Socket sock = (Socket) obj;
        sock.close();
    }

    /**
     * A socket passes only if it is open both ways, connected, and has a known remote address.
     */
    public boolean validateObject(Object key, Object obj) {
        final String mymethod = "validateObject";
        Socket sock = (Socket) obj;
        SocketAddress remoteAddr = sock.getRemoteSocketAddress();
        N2BB_LogClient.instance().debug(myclass, mymethod,
                "Validating socket for key " + key + ":  remoteAddr = " + remoteAddr);
        return !(sock.isClosed() || sock.isInputShutdown() || sock.isOutputShutdown()
                || !sock.isConnected() || remoteAddr == null);
    }

    /**
     * Sockets are handed out and returned unchanged.
     */
    public void activateObject(Object key, Object obj) throws Exception {
        // Intentional no-op
    }

    public void passivateObject(Object key, Object obj) throws Exception {
        // Intentional no-op
    }

}
