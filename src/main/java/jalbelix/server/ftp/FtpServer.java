package jalbelix.server.ftp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;

import jalbelix.util.BaseProperties;

/**
 * The FTP server, configured from ftpd.conf and run by Apache FtpServer. The keys, all starting
 * with FtpServer.server.config.:
 * <ul>
 * <li>server.host - address to listen on (all addresses when empty or missing)</li>
 * <li>self.host - address told to clients for passive data connections (server.host when
 * missing)</li>
 * <li>port - control port (21)</li>
 * <li>data.port.pool - passive data ports, e.g. "2000,2001" or "2000-2010" (any free port when
 * missing or 0)</li>
 * <li>login - maximum number of logins (10)</li>
 * <li>anonymous, anonymous.login - anonymous login allowed (false) and its maximum (10)</li>
 * <li>default.root - home folder of the anonymous user, read only, relative to the folder of
 * ftpd.conf</li>
 * <li>default.idle - idle time of a connection in seconds (300)</li>
 * <li>user.file - the users in Apache FtpServer's users.properties format (passwords as SHA-512
 * hex), relative to the folder of ftpd.conf</li>
 * </ul>
 */
public class FtpServer {

	private static final String PREFIX = "FtpServer.server.config.";

	private org.apache.ftpserver.FtpServer server = null;
	private String host = null;
	private int port = 21;

	public FtpServer(File configFile) throws Exception {
		BaseProperties bp = new BaseProperties(configFile);

		host = bp.getString(PREFIX + "server.host", "");
		port = bp.getInteger(PREFIX + "port", 21);

		DataConnectionConfigurationFactory dataFactory = new DataConnectionConfigurationFactory();
		String selfHost = bp.getString(PREFIX + "self.host", host);
		if (selfHost.length() > 0) {
			dataFactory.setPassiveExternalAddress(selfHost);
		}
		String dataPorts = bp.getString(PREFIX + "data.port.pool", "0");
		dataFactory.setPassivePorts(dataPorts.replaceAll("\\s", ""));

		ListenerFactory listenerFactory = new ListenerFactory();
		if (host.length() > 0) {
			listenerFactory.setServerAddress(host);
		}
		listenerFactory.setPort(port);
		listenerFactory.setIdleTimeout(bp.getInteger(PREFIX + "default.idle", 300));
		listenerFactory.setDataConnectionConfiguration(dataFactory.createDataConnectionConfiguration());

		boolean anonymous = bp.getBoolean(PREFIX + "anonymous", false);
		int maxAnonymous = bp.getInteger(PREFIX + "anonymous.login", 10);
		ConnectionConfigFactory connectionFactory = new ConnectionConfigFactory();
		connectionFactory.setMaxLogins(bp.getInteger(PREFIX + "login", 10));
		connectionFactory.setAnonymousLoginEnabled(anonymous);
		connectionFactory.setMaxAnonymousLogins(maxAnonymous);

		PropertiesUserManagerFactory userFactory = new PropertiesUserManagerFactory();
		String userFile = bp.getString(PREFIX + "user.file", "");
		if (userFile.length() > 0) {
			userFactory.setFile(getFile(configFile, userFile));
		}
		UserManager userManager = userFactory.createUserManager();
		if (anonymous && !userManager.doesExist(UserManager.ANONYMOUS)) {
			BaseUser anonymousUser = new BaseUser();
			anonymousUser.setName(UserManager.ANONYMOUS);
			anonymousUser.setHomeDirectory(getFile(configFile, bp.getString(PREFIX + "default.root")).getPath());
			List<Authority> authorities = new ArrayList<Authority>();
			authorities.add(new ConcurrentLoginPermission(maxAnonymous, maxAnonymous));
			anonymousUser.setAuthorities(authorities);
			userManager.save(anonymousUser);
		}

		FtpServerFactory serverFactory = new FtpServerFactory();
		serverFactory.addListener("default", listenerFactory.createListener());
		serverFactory.setConnectionConfig(connectionFactory.createConnectionConfig());
		serverFactory.setUserManager(userManager);
		server = serverFactory.createServer();
	}

	/**
	 * A relative path is taken relative to the folder of ftpd.conf.
	 */
	private File getFile(File configFile, String path) {
		File f = new File(path);
		if (!f.isAbsolute()) {
			f = new File(configFile.getAbsoluteFile().getParentFile(), path);
		}
		return f;
	}

	public void start() throws Exception {
		server.start();
		System.err.println("FTP server listening on " + (host.length() > 0 ? host : "*") + ":" + port);
	}

	public void stop() {
		server.stop();
		System.err.println("FTP server stopped");
	}
}
