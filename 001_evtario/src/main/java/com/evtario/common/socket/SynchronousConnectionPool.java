package com.evtario.common.socket;

import com.evtario.LogModule.N2BB_LogClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.apache.commons.pool.impl.GenericKeyedObjectPool;

/**
 * Sends each request on a socket borrowed from a pool keyed by address and reads one reply;
 * subclasses define where a reply ends.
 */
public abstract class SynchronousConnectionPool {

   private static final String myClass = "SynchronousConnectionPool";

   protected GenericKeyedObjectPool connectionPool = null;

   /**
    * When false, each socket is destroyed after a single request.
    */
   private boolean keepConnection = true;

   public SynchronousConnectionPool(int maxTotal, boolean keepConnection) {
      connectionPool = new GenericKeyedObjectPool(new SynchronousConnectionFactory());

      // The pool runs the factory's validation on every borrow and every return.
      connectionPool.setTestOnBorrow(true);
      connectionPool.setTestOnReturn(true);
      connectionPool.setMaxTotal(maxTotal);

      this.keepConnection = keepConnection;
   }

   public void addConnection(InetSocketAddress address) throws Exception {
      connectionPool.addObject(address);
   }
   
   public byte[] writeWithWait(InetSocketAddress address, byte[] data) throws Exception {

      String myMethod = "writeWithWait";

      byte[] retval = null;

      N2BB_LogClient.instance().LogMethodEntry(myClass, myMethod);

      Socket sock = (Socket)connectionPool.borrowObject(address);

      try {
         OutputStream os = sock.getOutputStream();
         os.write(data);
         os.flush();
         InputStream is = sock.getInputStream();
         retval = readResponse(is);
      } catch (IOException e) {
         N2BB_LogClient.instance().error(myClass, myMethod, "Encountered an error when writing to a socket. Will invalidate socket and try to connect again. Error was: " + e.getMessage());
         // On an IOException the socket is discarded, a new one is added for the address and the
         // request is sent once more. A second failure discards that socket too and propagates to
         // the caller.
         connectionPool.invalidateObject(address, sock);
         addConnection(address);
         
         sock = (Socket)connectionPool.borrowObject(address);
         try {
            OutputStream os = sock.getOutputStream();
            os.write(data);
            InputStream is = sock.getInputStream();
            retval = readResponse(is);
         } catch (Exception retryError) {
            connectionPool.invalidateObject(address, sock);
            throw retryError;
         }
      } catch (Exception e) {
         // Any other failure also discards the socket, so its pool slot is freed.
         connectionPool.invalidateObject(address, sock);
         throw e;
      }

      // The socket goes back to the pool for reuse or is destroyed.
      if (keepConnection) {
         connectionPool.returnObject(address, sock);
      } else {
         connectionPool.invalidateObject(address, sock);
      }

      N2BB_LogClient.instance().LogMethodExit(myClass, myMethod);

      return retval;
   }

   /**
    * Read the response from a synchronous message
    * @param is - Input stream from socket object
    * @return Byte array containing response
    * @throws Exception
    */
   protected abstract byte[] readResponse(InputStream is) throws Exception;
}
