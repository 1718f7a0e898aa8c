/*
 * Tests KMP handles and calls against an in-process server started once for the whole class on a
 * free loopback port. The server echoes each request body, so a successful call returns the text
 * that was sent. A failed call returns null and leaves a reason readable through GetErrorMessage.
 */
package com.alsarel.kmp;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.ModuleApiServer;

public class KMPTest {

	private static ModuleApiServer m_server;
	private static String m_addr;

	@BeforeClass
	public static void startServer() throws Exception
	{
		// Port 0 lets the system pick a free port, which is read back through getPort.
		m_server = new ModuleApiServer(0);
		Thread thread = new Thread(m_server);
		// Daemon, so the thread blocked in accept cannot keep the JVM alive after the tests.
		thread.setDaemon(true);
		thread.start();
		m_addr = "127.0.0.1:" + m_server.getPort();
	}

	@AfterClass
	public static void stopServer() throws Exception
	{
		// Closing the socket ends the server's accept loop.
		m_server.close();
	}

	@Test
	public void handlesRunInOrderAndDie() throws Exception
	{
		KMP kmp = new KMP();
		// Handle numbers start at 0 and follow creation order; a destroyed handle cannot be
		// destroyed again.
		assertEquals(0, kmp.CreateHandle());
		assertEquals(1, kmp.CreateHandle());
		assertEquals(2, kmp.CreateHandle());
		assertEquals(0, kmp.DestroyHandle(1));
		assertEquals(-1, kmp.DestroyHandle(1));

		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Calls on the destroyed handle print invalid handle to stderr, which is captured here and
		// restored in finally.
		System.setErr(new PrintStream(printed, true));
		try {
			assertNull(kmp.CallModuleAPI(1, m_addr, "{}"));
			assertNull(kmp.GetErrorMessage(1));
		} finally {
			System.setErr(err);
		}
		// \r is stripped so the check holds with either line ending.
		assertEquals("invalid handle\ninvalid handle\n", printed.toString().replace("\r", ""));
		// Destroying handle 1 leaves handle 2 usable.
		assertNotNull(kmp.CallModuleAPI(2, m_addr, "{}"));
	}

	@Test
	public void callReturnsTheReplyText() throws Exception
	{
		KMP kmp = new KMP();
		long handle = kmp.CreateHandle();
		String request = "{\"name\":\"h\u00e9llo \ud55c\uae00\"}";
		// The non-ASCII request survives the round trip unchanged.
		assertEquals(request, kmp.CallModuleAPI(handle, m_addr, request));
	}

	@Test
	public void requestCharsetSetsTheBytesSent() throws Exception
	{
		KMP kmp = new KMP();
		long handle = kmp.CreateHandle();
		kmp.SetRequestCharset(handle, "ISO-8859-1");
		// é goes out as the single byte 0xe9, which the UTF-8 reply cannot decode
		assertEquals("caf\ufffd", kmp.CallModuleAPI(handle, m_addr, "caf\u00e9"));
	}

	@Test
	public void failedCallsSayWhy() throws Exception
	{
		KMP kmp = new KMP();
		long handle = kmp.CreateHandle();
		// An address without a port is rejected before any connection is tried.
		assertNull(kmp.CallModuleAPI(handle, "127.0.0.1", "{}"));
		assertEquals("cannot set service address", kmp.GetErrorMessage(handle));

		int port;
		// Binds a free loopback port and closes it again, so the call meets a port with no
		// listener.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = closed.getLocalPort();
		}
		assertNull(kmp.CallModuleAPI(handle, "127.0.0.1:" + port, "{}"));
		assertEquals("cannot connect to server (127.0.0.1:" + port + ")", kmp.GetErrorMessage(handle));
	}
}
