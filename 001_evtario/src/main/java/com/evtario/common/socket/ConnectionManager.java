/*
 * Abstract socket transport: subclasses supply start, shutdown, and SocketData read and write.
 */
package com.evtario.common.socket;

public abstract class ConnectionManager {

    public ConnectionManager(){}
	
    public abstract SocketData read();
    
    public abstract void write(SocketData data);
    
    public abstract void start();
    
    public abstract void shutdown();
    

}
