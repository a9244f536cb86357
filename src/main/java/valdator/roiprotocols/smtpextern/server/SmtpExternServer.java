package valdator.roiprotocols.smtpextern.server;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.statistic.SystemStatistic;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.ServiceAuthInterface;
import valdator.roi.ejb.common.SessionController;
import valdator.roiprotocols.smtpextern.common.SmtpExternProperties;
import valdator.roiprotocols.smtpextern.common.SmtpExternSession;
import valdator.roiprotocols.smtpextern.statistic.SmtpExternStatistic;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * SMTP receiving Server.
 *
 */
public final class SmtpExternServer extends Thread
{
	/**
	 * Port to listen
	 */
	private int serverSocket = 2501;

	/**
	 * Server Socket
	 */
	private ServerSocket smtpSocket;

	/**
	 * If true, server will shutdown
	 */
	private boolean shutdownServer = false;

	/**
	 * Logging object.
	 */
	private static final SystemStatistic stat = SmtpExternStatistic.getInstance();

	/**
	 * If true, server port was closed
	 */
	private boolean portClosed = false;

	/**
	 * Setup new server object
	 */
	public SmtpExternServer()
	{
		// The port comes from the MetaDb setting Port. If the lookup or the number parse fails,
		// the default 2501 stays and the error is only logged.
		SessionController sessionController = null;
		try
		{
			RoiProperties rp = new RoiProperties();
			CredentialObject credential = new CredentialObject();
			credential.setUserName(rp.getRoiSystemUser());
			credential.setAuthInterface(new ServiceAuthInterface());
			credential.setModulInfo("SmtpExternServer");

			sessionController = SessionController.connect(credential);
			MetaDb mdb = sessionController.getMetaDbInstance();
			serverSocket = new Integer(mdb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roiprotocols/smtpextern/control/Port")[0])
					.intValue();
		}
		catch (Exception e)
		{
			stat.error("Unable to get port setting", null, e);
		}
		finally
		{
			// The session is needed only for the port lookup and is released on every path.
			// Disconnect failures are ignored.
			if (sessionController != null)
			{
				try
				{
					sessionController.disconnect();
				}
				catch (Exception e)
				{
				}
			}
		}

		// Create Socket for incoming connections
		try
		{
			smtpSocket = new ServerSocket(serverSocket);
		}
		catch (IOException e)
		{
			stat.error("Unable to create smtpSocket", null, e);
			// Without a socket the thread is never started, and a later stopServer fails on the
			// missing socket.
			return;
		}

		// The thread starts from the constructor, so creating the object is enough to run the
		// server.
		start();
	}

	/**
	 * This loop received new requests and passes it to the interpreter.
	 */
	@Override
	public final void run()
	{
		try
		{
			do
			{
				Socket socket = null;
				try
				{
					if (stat.logDebug())
					{
						stat.debug("SMTP Server waiting for connection...", null, null);
					}
					socket = smtpSocket.accept();
				}
				catch (java.io.IOException ioexception)
				{
					// stopServer sets portClosed before closing the socket, so the accept failure
					// this causes is not logged as an error.
					if (!portClosed)
					{
						stat.error("Socket accept failed on port: " + smtpSocket, null, ioexception);
					}
					// A failed accept outside shutdown ends the loop. During shutdown the check
					// below skips the handler and the loop condition ends it.
					if (!shutdownServer)
					{
						break;
					}
				}
				if (!shutdownServer)
				{
					if (stat.logDebug())
					{
						stat.debug("SMTP Server starting new connection handler...", null, null);
					}

					// initialize session
					SmtpExternSession smtpSession = generateSmtpSession();

					// Start the interpreter.
					SmtpExternConnection interpreter = new SmtpExternConnection(smtpSession, socket);
					// Each connection runs on its own thread, so accept resumes at once.
					interpreter.start();
				}
			}
			while (!shutdownServer);
			stat.info("SMTP Server stopped", null, null);
		}
		catch (Exception exception)
		{
			stat.error("Exception in run loop", null, exception);
		}
	}

	/**
	 * Generates a new smtp session object dependend on server properties
	 */
	private SmtpExternSession generateSmtpSession()
		throws Exception
	{
		// A new session object is made for every connection from the configured class. Any failure
		// here escapes to the outer catch and stops accepting.
		String smtpSessionClass = SmtpExternProperties.getInstance().getSmtpSessionClass();
		Class<?> sessionClass = Class.forName(smtpSessionClass);
		SmtpExternSession smtpSession = (SmtpExternSession) sessionClass.newInstance();

		return smtpSession;
	}

	/**
	 * Create and start the server.
	 *
	 * @return a new instance of the server
	 */
	public static final SmtpExternServer startServer()
	{
		stat.info("Acme Suite SMTP Relay Server (c) 1999-2016 Acme Corp", null, null);

		// Start server thread. The server will Start by its own.
		return new SmtpExternServer();
	}

	/**
	 * Stop this server.
	 */
	public void stopServer()
	{
		stat.info("shutdown SMTP Server", null, null);
		// This is set before the socket closes so that run sees the shutdown when accept fails.
		shutdownServer = true;
		try
		{
			portClosed = true;
			smtpSocket.close();
		}
		catch (Exception e)
		{
			// When the server never started, the missing socket is logged at debug level only.
			if (stat.logDebug())
			{
				stat.debug("Server not started", null, e);
			}
		}
	}

	/**
	 * The server program.
	 */
	public static void main(String[] args)
	{
		try
		{
			startServer();
		}
		catch (Exception exception)
		{
			stat.error("Unable to start server", null, exception);
		}
	}
}
