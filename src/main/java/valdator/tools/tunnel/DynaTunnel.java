/*
 * Relays TCP connections to a target that each client names itself. The main loop accepts
 * connections on a given port and interface. For each connection, the constructor reads an 8-byte
 * little-endian length and then that many header bytes, parses comma-separated name=value pairs,
 * and opens a socket to tunnelAddress:tunnelPort. It then starts two SendThreads that copy bytes
 * in opposite directions. Each thread closes its output side when its input reaches end of stream.
 */
package valdator.tools.tunnel;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class DynaTunnel {

	/**
	 * Reads an 8 byte header length and a header of the form
	 * "tunnelAddress=...,tunnelPort=..." from the client, then tunnels to that target.
	 */
	public DynaTunnel(Socket cl) {
		try {
			byte[] bytes = new byte[8];
			cl.getInputStream().read(bytes);

			// For example, a first byte of 26 followed by seven zero bytes decodes to 26, so 26
			// header bytes are read next.
			long headerLen = byteToLong(bytes, 0);

			System.err.println("headerLength: " + headerLen);

			byte[] headerBytes = new byte[(int) headerLen];
			cl.getInputStream().read(headerBytes, 0, (int) headerLen);
			String header = new String(headerBytes);

			System.err.println("header: " + header);

			Hashtable params = parseHeader(header);

			String tunnelServer = (String) params.get("tunnelAddress");
			// A missing tunnelPort entry yields null, which makes parseInt throw
			// NumberFormatException. The catch below handles it by printing "Connection error".
			int tunnelPort = Integer.parseInt((String) params.get("tunnelPort"));

			System.err.println("tunneling to: " + tunnelServer + ":" + tunnelPort);

			Socket server = new Socket(tunnelServer, tunnelPort);
			System.err.println("Got tunnel connection ...");

			// The two threads run independently of each other. The constructor returns right after
			// starting them, so main can accept the next client.
			SendThread st = new SendThread(cl, server);
			st.start();

			SendThread rt = new SendThread(server, cl);
			rt.start();

		} catch (Exception e) {
			System.out.println("Connection error");
			e.printStackTrace();
		}
	}

	/**
	 * Splits the header on commas, then each token on '='. A token without '=' throws
	 * NoSuchElementException on the second nextElement. A repeated name keeps its last value, and
	 * a value is cut off at its first '='.
	 */
	private Hashtable parseHeader(String header) {
		Hashtable params = new Hashtable();

		StringTokenizer stt = new StringTokenizer(header, ",");

		while (stt.hasMoreElements()) {
			String token = (String) stt.nextElement();

			StringTokenizer stt2 = new StringTokenizer(token, "=");

			String name = (String) stt2.nextElement();
			String value = (String) stt2.nextElement();

			params.put(name, value);
		}

		return params;
	}

	public static void main(String[] args) {
		if (args.length < 2) {
			System.out.println("Usage: valdator.tests.tunnel.DynaTunnel -ListenPort -Interface");
		} else {
			try {
				System.err.println("Programm gestartet");

				// args[0] is the listen port and args[1] is the address to bind. A backlog of 0
				// leaves the queue length to the default.
				InetAddress bindAdr = InetAddress.getByName(args[1]);

				ServerSocket socket = new ServerSocket(Integer.valueOf(args[0]).intValue(), 0, bindAdr);

				boolean fertig = false;
				// fertig never changes inside the loop, so the server runs until accept or tunnel
				// setup in this loop throws.
				while (!fertig) {
					Socket cl = socket.accept();
					cl.setTcpNoDelay(true);

					new DynaTunnel(cl);
				}

			} catch (Exception e) {
				e.printStackTrace(System.err);
			}
		}
	}

	/**
	 * Copies bytes in one direction. It reads from the first constructor socket, stored as client,
	 * and writes to the second, stored as server.
	 */
	public class SendThread extends Thread {
		private Socket server;

		private Socket client;

		public SendThread(Socket c, Socket s) {
			try {
				c.setTcpNoDelay(true);
				s.setTcpNoDelay(true);
			} catch (Exception e) {
			}

			client = c;
			server = s;
		}

		@Override
		public void run() {
			boolean fertig = false;
			OutputStream ServerOut = null;
			InputStream ServerIn = null;
			OutputStream ClientOut = null;
			InputStream ClientIn = null;

			try {
				ServerIn = server.getInputStream();
				ServerOut = server.getOutputStream();
				ClientIn = client.getInputStream();
				ClientOut = client.getOutputStream();
			} catch (Exception e) {
				System.out.println("Connectionerror");
				fertig = true;
			}

			while (!fertig) {
				try {
					// Reads up to 1460 bytes at a time and flushes each chunk immediately. When
					// read returns -1, the output stream is closed, which also closes that socket.
					byte[] puffer = new byte[1460];
					int len = ClientIn.read(puffer);

					if (len >= 0) {
						ServerOut.write(puffer, 0, len);
						ServerOut.flush();
					} else {
						ServerOut.close();
						fertig = true;
					}
				} catch (Exception e) {
					System.out.println("Connection- or Protocolerror");
					fertig = true;
				}
			}
		}
	}

	/**
	 * Decodes 8 little-endian bytes into a long.
	 */
	private long byteToLong(byte[] ba, int offset) {

		// Masking with 0xff turns each signed byte into a value from 0 to 255.
		int byte0 = ba[offset++] & 0xff;
		int byte1 = ba[offset++] & 0xff;
		int byte2 = ba[offset++] & 0xff;
		int byte3 = ba[offset++] & 0xff;
		int byte4 = ba[offset++] & 0xff;
		int byte5 = ba[offset++] & 0xff;
		int byte6 = ba[offset++] & 0xff;
		int byte7 = ba[offset++] & 0xff;

		// byte3 and byte7 are cast to long so that the shift by 24 stays positive. For example,
		// 0x80 becomes 0x80000000 instead of a negative int.
		long low32 = byte0 + (byte1 << 8) + (byte2 << 16) + ((long) byte3 << 24);
		long high32 = byte4 + (byte5 << 8) + (byte6 << 16) + ((long) byte7 << 24);

		return low32 + (high32 << 32);
	}

}
