/*
 * Relays accepted TCP connections to one fixed host and port, with the same accept loop and
 * two-thread layout as Tunnel. Here each SendThread reads at most a set number of bytes per read
 * and writes without an explicit flush. The log files are fixed paths, one per direction. The
 * outputFile argument is only kept in globalOutputFile.
 */
package valdator.tools.tunnel;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class TunnelOneByte {

	public String globalOutputFile = null;

	/**
	 * Each direction gets its own fixed file path and a read size of 1024 bytes. Unlike Tunnel, no
	 * socket here has setTcpNoDelay called.
	 */
	public TunnelOneByte(Socket cl, String ToServer, int ToPort, long waitTime, String outputFile) {
		try {
			
			globalOutputFile = outputFile;
			
			Socket server = new Socket(ToServer, ToPort);
			SendThread st = new SendThread(cl, server, waitTime, "C: ", "c:\\clientToServer.log", 1024);
			st.start();

			SendThread rt = new SendThread(server, cl, waitTime, "S: ", "c:\\serverToClient.log", 1024);
			rt.start();

		} catch (Exception e) {
			System.out.println("Connection error");
			e.printStackTrace();
		}
	}

	
	public static void main(String[] args) {
		if (args.length < 6) {
			System.out.println("Usage: valdator.tests.tunnel.Tunnel -ListenPort -ToServer -ToPort -waitTime -outputFile -Interface");
		} else {
			try {
				System.err.println("Programm gestartet");

				InetAddress bindAdr = InetAddress.getByName(args[5]);

				ServerSocket socket = new ServerSocket(Integer.valueOf(args[0]).intValue(), 0, bindAdr);

				boolean fertig = false;
				// Any exception from accept or tunnel setup ends the loop, and main returns
				// without printing anything, because the catch is empty.
				while (!fertig) {
					Socket cl = socket.accept();					
					new TunnelOneByte(cl, args[1], Integer.valueOf(args[2]), Long.valueOf(args[3]), args[4]);				
				}

			} catch (Exception e) {
			}
		}
	}

	public class SendThread extends Thread {
		private Socket server;

		private Socket client;

		private long waitTime;
		
		private String richtung = null;
		
		RandomAccessFile raf = null;
		
		/**
		 * The default of 1 holds only until the constructor assigns amount, which then sets the
		 * size of every read buffer.
		 */
		int amount = 1;

		public SendThread(Socket c, Socket s, long waitTime, String richtung, String fileName, int amount) {
			this.amount = amount;
			
			client = c;
			server = s;
			this.waitTime = waitTime;
			this.richtung = richtung;
			try {
				raf = new RandomAccessFile(fileName, "rw");
				// Positions the file at its end so that existing content is kept.
				raf.seek(raf.length());
			} catch (Exception e) {
				e.printStackTrace(System.err);
			}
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
					sleep(waitTime);

					// read returns from 1 to amount bytes, or -1 at end of stream. With amount
					// 1024, a 3000-byte message is forwarded in at least three writes.
					byte[] puffer = new byte[amount];
					int len = ClientIn.read(puffer);
					
					if (raf != null) {
					}
					
					if (len >= 0) {
						if (raf != null) {
						}
						ServerOut.write(puffer, 0, len);
					} else {
						ServerOut.close();
						fertig = true;
					}
				} catch (Exception e) {
					System.out.println("Connection- or Protocolerror");
					fertig = true;
				}
			}
			
			try {
				// If opening the file failed, raf is null here, and the NullPointerException is
				// swallowed by the empty catch.
				raf.close();
			} catch (Exception e) { }
		}
	}


}
