/*
 * Listens for SMTP clients on a port read from the meta database and hands each accepted socket to
 * a new SmtpConnection thread. The constructor binds the ServerSocket and then starts this thread,
 * so startServer returns a server that is already running. run builds a single SmtpSession from
 * the class named in SmtpProperties and passes it to every connection. stopServer sets the
 * shutdown flags and closes the socket, which makes the blocked accept throw and ends the loop.
 */
package valdator.roiprotocols.smtp.server;

import valdator.agceptit.metadb.client.common.MetaDbException;
import valdator.commons.statistic.SystemStatistic;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roiprotocols.smtp.common.SmtpProperties;
import valdator.roiprotocols.smtp.common.SmtpSession;
import valdator.roiprotocols.smtp.statistic.SmtpStatistic;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public final class SmtpServer extends Thread
{
  /**
   * Port number; the constructor always replaces this with the configured value.
   */
  private int serverSocket = 2500;

  private ServerSocket smtpSocket;

  private boolean shutdownServer = false;

  /**
   * Set before closing the socket so the resulting accept failure is not logged as an error.
   */
  private boolean portClosed = false;

  private final SystemStatistic stat = SmtpStatistic.getInstance();

  // ----------------------------------------------------------------------------

  public SmtpServer() throws IOException, MetaDbException
  {
    SessionController sessionController = SessionControllerAdmin.getSessionControllerAdmin("SmtpServer");

    // 25 is passed as the default for this setting.
    serverSocket = sessionController.getMetaDbInstance().getInt("MAIN_MODULE_MANAGEMENT/roiprotocols/smtp/control/Port", 25);
    stat.info("Try to listen on port: " + serverSocket, null, null);
    // If the port is taken this throws IOException to startServer's caller, and no thread is
    // started.
    smtpSocket = new ServerSocket(serverSocket);
    stat.info("Listening on port: " + serverSocket, null, null);

    // Started only after binding, so run never sees a null smtpSocket.
    start();
  }

  // ----------------------------------------------------------------------------

  public final void run()
  {
    try
    {
      // If this fails, for example on an unknown class name, run ends before any accept while the
      // port stays bound.
      SmtpSession smtpSession = generateSmtpSession();

      do
      {
        Socket socket = null;
        try
        {
          if (stat.logDebug()) stat.debug("SMTP Server waiting for connection...", null, null);
          socket = smtpSocket.accept();
        }
        catch (IOException ioexception)
        {
          if (!portClosed) stat.error("Socket accept failed on port: " + smtpSocket, null, ioexception);
          // Trace: an unexpected accept failure with shutdownServer false breaks out here; after
          // stopServer the flag is true, the check below skips the connection and the loop
          // condition ends it, so no connection ever gets a null socket.
          if (!shutdownServer) break;
        }
        if (!shutdownServer)
        {
          if (stat.logDebug()) stat.debug("SMTP Server starting new connectionhandler...", null, null);
          // Each client gets its own thread; nothing limits their number.
          new SmtpConnection(smtpSession, socket).start();
        }
      } while (!shutdownServer);

      stat.info("SMTP Server stopped", null, null);
    }
    catch (Exception exception)
    {
      stat.error("Exception happened in SMTP run loop", null, exception);
    }
  }

  // ----------------------------------------------------------------------------

  private SmtpSession generateSmtpSession() throws Exception
  {
    String smtpSessionClass = SmtpProperties.getInstance().getSmtpSessionClass();
    Class<?> sessionClass = Class.forName(smtpSessionClass);
    SmtpSession smtpSession = (SmtpSession) sessionClass.newInstance();
    return smtpSession;
  }

  // ----------------------------------------------------------------------------

  public static final SmtpServer startServer() throws IOException, MetaDbException
  {
    return new SmtpServer();
  }

  // ----------------------------------------------------------------------------

  public void stopServer()
  {
    stat.info("Beginning shutdown of SMTP Server", null, null);
    shutdownServer = true;
    try
    {
      portClosed = true;
      smtpSocket.close();
    }
    catch (Exception e)
    {
      stat.error("Error closing socket", null, e);
    }
    stat.info("shutdown of SMTP Server finished", null, null);

  }

  // ----------------------------------------------------------------------------------------------

  public static void main(String args[]) throws Exception
  {
    // Started from main, the server thread is not a daemon, so the JVM keeps running after main
    // returns.
    startServer();
  }
}
