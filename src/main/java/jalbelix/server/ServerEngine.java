package jalbelix.server;

import jalbelix.server.ftp.FtpServer;

/**
 * Starts and stops a server.
 */
public class ServerEngine {

	private FtpServer server = null;

	public ServerEngine(FtpServer server) {
		this.server = server;
	}

	public void startServer() throws Exception {
		server.start();
	}

	public void stopServer() {
		server.stop();
	}
}
