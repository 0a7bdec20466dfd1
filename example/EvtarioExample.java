/*
 * Formats one equipment id into the three CSG forms and parses each back. It then starts two
 * TCPConnectionManagers, binds a listener on one, connects the other to it, and exchanges one
 * request and one reply before shutting both down. Both managers are started before the listener
 * and the connection are added.
 */
import static java.nio.charset.StandardCharsets.UTF_8;

import com.evtario.common.billing.csg.CSGSTBFormatter;
import com.evtario.common.socket.SocketData;
import com.evtario.common.socket.TCPConnectionManager;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * Uses the library as a caller would: an equipment id turned into CSG's forms and parsed back,
 * then one message sent and answered through two TCPConnectionManagers on 127.0.0.1.
 */
public class EvtarioExample
{
	public static void main(String[] args) throws Exception
	{
		CSGSTBFormatter csg = new CSGSTBFormatter();
		String id = "001a0000ffff";
		for (String form : new String[] {csg.getSA(id), csg.getDAC(id), csg.getNAS(id)})
			System.out.println("CSG form " + form + " of " + id + " parses back to " + csg.parseEquipmentId(form));

		TCPConnectionManager server = new TCPConnectionManager();
		TCPConnectionManager client = new TCPConnectionManager();
		server.start();
		client.start();
		// Port 0 lets the system choose a free port. The real address is read back from the bound
		// socket so that the client can connect to it.
		InetSocketAddress address = (InetSocketAddress) server
			.addListener(new InetSocketAddress("127.0.0.1", 0)).socket().getLocalSocketAddress();
		SocketChannel channel = client.addConnection(address);

		client.write(new SocketData(address, channel, ByteBuffer.wrap("hello".getBytes(UTF_8))));
		SocketData request = server.read();
		System.out.println("Listener on " + address + " read: " + UTF_8.decode(request.data));

		// The reply reuses the address and channel from the SocketData that was read, so it goes
		// back over the accepted connection.
		server.write(new SocketData(request.address, request.channel, ByteBuffer.wrap("hello back".getBytes(UTF_8))));
		System.out.println("Client read the answer: " + UTF_8.decode(client.read().data));

		client.shutdown();
		server.shutdown();
	}
}
