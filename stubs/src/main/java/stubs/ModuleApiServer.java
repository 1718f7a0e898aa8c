package stubs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stand-in for the module API server, which is not part of this project and cannot be had here.
 * It listens on 127.0.0.1, serves one connection after another, and answers each framed request
 * (four big-endian ints: total size, total size XOR the key, request code, reserved) with a reply
 * framed the same way that echoes the request body unchanged. A request whose XOR copy does not
 * match its size is dropped without a reply.
 */
public class ModuleApiServer implements Runnable {

	private static final int REQUEST_CALL_MODULE_API = 99;
	private static final int g_xor_key = 0xa9cd1981;

	private ServerSocket m_server;

	public ModuleApiServer(int port) throws IOException
	{
		m_server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public int getPort()
	{
		return m_server.getLocalPort();
	}

	public void close() throws IOException
	{
		m_server.close();
	}

	public void run()
	{
		while (!m_server.isClosed()) {
			try (Socket socket = m_server.accept()) {
				serve(socket);
			} catch (IOException e) {
				// a dropped connection ends only that connection; a closed server ends the loop
			}
		}
	}

	private void serve(Socket socket) throws IOException
	{
		DataInputStream in = new DataInputStream(socket.getInputStream());
		int total_size = in.readInt();

		if ((in.readInt() ^ g_xor_key) != total_size)
			return;

		in.readInt();	// request code
		in.readInt();	// reserved
		byte[] body = new byte[total_size - 16];
		in.readFully(body);

		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		out.writeInt(body.length + 16);
		out.writeInt((body.length + 16) ^ g_xor_key);
		out.writeInt(REQUEST_CALL_MODULE_API);
		out.writeInt(0);
		out.write(body);
		out.flush();
	}

	public static void main(String[] args) throws IOException
	{
		ModuleApiServer server = new ModuleApiServer(Integer.parseInt(args[0]));
		System.out.println("module API stand-in listening on 127.0.0.1:" + server.getPort());
		server.run();
	}
}
