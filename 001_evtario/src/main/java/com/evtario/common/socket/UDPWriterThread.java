/*
 * Sends each queued SocketData as one datagram to its stored address over its own channel;
 * WriterThread's run loop calls write once for each item it takes off the queue.
 */
package com.evtario.common.socket;

import com.evtario.LogModule.N2BB_LogClient;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;

public class UDPWriterThread extends WriterThread
{
	private String myclass = "UDPWriterThread";

	public void write(SocketData data)
	{
		String mymethod = "write";
		ByteBuffer rawBuf = data.data;
		try
		{
			 ((DatagramChannel)data.channel).send(rawBuf, data.address);
		}
		catch (IOException io)
		{
			// A failed send is only logged, and that item is dropped.
			N2BB_LogClient.instance().logStackTrace(myclass, mymethod, "IO Exception: ", io, 3);
		}
		catch (Exception ex)
		{
			N2BB_LogClient.instance().logStackTrace(myclass, mymethod, "General Exception: ", ex, 3);
		}
	}
}
