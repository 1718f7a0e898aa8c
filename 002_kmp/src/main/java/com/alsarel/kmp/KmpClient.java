/*
 * Sends one request string to a host:port server over a new TCP socket and returns the reply text.
 * CallModuleAPI builds a 16-byte header in front of the encoded request and parses the address,
 * then makes up to three connection attempts. Each attempt writes the frame, reads and checks an
 * 8-byte size pair, reads the rest of the reply and closes the socket. Each failure records its
 * reason in m_msg, which GetMessage returns.
 */
package com.alsarel.kmp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;

public class KmpClient {

    private Socket 			m_socket = null;
    /**
     * Holds the last failure reason; a later success does not clear it.
     */
    private String 			m_msg = "";
    private String 			m_addr = null;
    private int 				m_port = 0;
    /**
     * Used only to encode the request; the reply is always decoded as UTF-8.
     */
    private String 			m_request_charset = "UTF-8";

    private static final int REQUEST_CALL_MODULE_API = 99;
    /**
     * Size fields in both directions are masked with this value so each side can check the other's
     * size pair.
     */
    private static final int g_xor_key = 0xa9cd1981;

    public		String		GetMessage()
    {
    	return m_msg;
    }

    public 		String 		CallModuleAPI(String host_addr, String request) throws IOException
    {
		ByteBuffer headBuffer;
		int i;
        byte[] recvBuff = null;
        int expected_recv_size;
        int recv_size = 0;

        // set header
        byte[] content = request.getBytes(m_request_charset);
        // The header takes the first 16 bytes and the request starts at offset 16, so a 5-byte
        // request gives a 21-byte frame.
        byte[] headBytes = new byte[16 + content.length];
       
        System.arraycopy(content, 0, headBytes, 16, content.length);
        
        // set total size and xor_size for weak cryption
        int total_size = headBytes.length;
        int xor_size = total_size ^ g_xor_key;

        headBuffer = ByteBuffer.wrap(headBytes);
        // A wrapped ByteBuffer is big-endian by default, so the four header ints are sent in
        // network byte order.
        headBuffer.putInt(0, total_size);
        headBuffer.putInt(4, xor_size);
        
        // set request_code
        headBuffer.putInt(8, REQUEST_CALL_MODULE_API);
        
        // set reserved 0
        headBuffer.putInt(12, 0);
        
        // A missing colon returns null here, before any connection is tried.
        if (SetServiceAddr(host_addr) < 0) {
			m_msg = "cannot set service address";
			
        	return null;
        }
        
        // Each failed step records m_msg and moves on to the next attempt; only a complete reply
        // breaks out, leaving i below 3.
        for(i=0; i < 3; i++) {
			try {
				m_socket = new Socket(m_addr, m_port);
				m_socket.setReuseAddress(true);
				m_socket.setSoLinger(true, 0);
				m_socket.setKeepAlive(true);
			}
			catch (IOException e) {
				m_msg = "cannot connect to server (" + m_addr + ":" + m_port + ")";
				continue;
			}

			InputStream commStream = m_socket.getInputStream();
			OutputStream sendStream = m_socket.getOutputStream();
			
			try {
				sendStream.write(headBytes);
			} catch (IOException e) {
				m_msg = "cannot write to socket";
				m_socket.close();				
				continue;
			}
				
			// read 8 bytes
			byte[] recv8Bytes = new byte[8];
			
			recv_size = 0;
			
			try {
				recv_size = socketRead(commStream, recv8Bytes);
			} catch (IOException e) {
				m_msg = "socketRead failed. (nread:" + recv_size + ")";
				m_socket.close();				
				continue;
			}
			
	        if(recv_size != 8) {
	        	m_msg = "cannot receive 8-byte size information. (nread:" + recv_size + ")";
				m_socket.close();				
	        	continue;
	        }
			
	        ByteBuffer buffer8Bytes = ByteBuffer.wrap(recv8Bytes);
			expected_recv_size = buffer8Bytes.getInt(0);
			// The second int, once unmasked, must equal the first, otherwise the attempt counts as
			// a version mismatch.
			int compat_size = buffer8Bytes.getInt(4) ^ g_xor_key;
			
			if(expected_recv_size != compat_size) {
				m_msg = "incompatible client version";
				m_socket.close();				
	        	continue;
			}

			// Rejecting sizes below 16 keeps the remainder at least 8 bytes, so skipping 8 bytes
			// below stays in range.
			if(expected_recv_size < 16) {
				m_msg = "invalid response size (" + expected_recv_size + ")";
				m_socket.close();
	        	continue;
			}

			// read the rest of data
			int adj_recv_size = expected_recv_size - 8;
			recv_size = 0;
			
			try {
				recvBuff = readChunked(commStream, adj_recv_size);
				recv_size = recvBuff.length;
			} catch (IOException e) {
				m_msg = e.toString();
				m_socket.close();				
	        	continue;
			}
			
			m_socket.close();				

			// readChunked stops early at end of stream, so a short array means the server closed
			// before sending everything.
			if (recv_size == adj_recv_size) {
				break;
			} else {
				m_msg = "cannot receive data (got=" + recv_size + ", expected=" + adj_recv_size + ")";				
				m_socket.close();				
			}
        }

        // i reaches 3 only when every attempt failed, and m_msg then holds the last attempt's
        // reason.
        if(i == 3)
        	return null;
        
		// extract response content
		byte[] content_chunk = new byte[recvBuff.length - 8];
		System.arraycopy(recvBuff, 8, content_chunk, 0, content_chunk.length);
		
		String response = new String(content_chunk, "UTF-8");    

		// trim strips leading and trailing characters up to space, including NUL padding.
		return response.trim();
    }

    /**
     * Loops until the array is full or the stream ends and returns the bytes actually read; a
     * result below the array length means the stream ended first.
     */
    private int socketRead(InputStream commStream, byte[] recvBuff) throws IOException {
    	int remain_size = recvBuff.length;
    	int offset = 0;
    	
    	while(remain_size > 0) {
    		int nread_chunk = commStream.read(recvBuff, offset, remain_size);
    		
    		if(nread_chunk < 0)
    			break;
    		
    		offset += nread_chunk;
    		remain_size -= nread_chunk;
    	}
    	
    	return offset;
    }

    /**
     * Reads in pieces of up to 8192 bytes into a growing buffer, so a large declared size is not
     * allocated up front; it ends early at end of stream.
     */
    private byte[] readChunked(InputStream commStream, int size) throws IOException {
    	byte[] chunk = new byte[8192];
    	ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(size, chunk.length));
    	int remain_size = size;
    	
    	while(remain_size > 0) {
    		int nread_chunk = commStream.read(chunk, 0, Math.min(chunk.length, remain_size));
    		
    		if(nread_chunk < 0)
    			break;
    		
    		out.write(chunk, 0, nread_chunk);
    		remain_size -= nread_chunk;
    	}
    	
    	return out.toByteArray();
    }

    /**
     * Splits at the first colon into host and port; only a missing colon returns -1, while a
     * non-numeric port makes parseInt throw.
     */
    private 	int SetServiceAddr(String strIPaddr) {
		int delim;

		delim = strIPaddr.indexOf(":");

		// IP주소에 delimeter가 없는 경우 오류 발생
		if(delim < 0)
			return -1;

		m_addr = strIPaddr.substring(0, delim);

		String strPort = strIPaddr.substring(delim + 1).trim(); 
		m_port = Integer.parseInt(strPort);
		
		return 0;
    }

	/**
	 * Applies from the next CallModuleAPI, where an unsupported charset name makes getBytes throw.
	 */
	public void SetRequestCharset(String charset) {
		m_request_charset = charset;
	}
	
}
