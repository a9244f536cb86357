/*
 * Holds one SessionController for SMTP work and creates it lazily: connect logs in as the
 * configured system user with a service auth interface, a module tag and the client's IP address,
 * or asks an existing controller to reconnect if needed. disconnect always clears the controller,
 * so the next connect builds a new one, and externalConnect lets a caller supply one instead. The
 * connection methods are synchronized, so one instance can be shared by several connection
 * threads.
 */
package valdator.roiprotocols.smtp.common;

import valdator.commons.statistic.SystemStatistic;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.ServiceAuthInterface;
import valdator.roi.ejb.common.SessionController;
import valdator.roiprotocols.smtp.statistic.SmtpStatistic;

import java.net.Socket;

public class RoiSmtpSession implements SmtpSession
{
  private SessionController sessionController = null;

  private final SystemStatistic stat = SmtpStatistic.getInstance();

  // ---------------------------------------------------------------------------

  @Override
  public SessionController getSystemSession()
  {
    return sessionController;
  }

  // ---------------------------------------------------------------------------

  @Override
  public synchronized boolean isConnected() throws Exception
  {
    // Before the first connect or after disconnect this reports false without contacting anything.
    if (sessionController == null) return false;
    try
    {
      // The returned value is ignored; the session counts as connected whenever this call does not
      // throw.
      sessionController.isConnected();
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  // ---------------------------------------------------------------------------

  @Override
  public synchronized void connect(Socket socket) throws Exception
  {
    if (sessionController == null)
    {
      RoiProperties rp = new RoiProperties();

      CredentialObject credential = new CredentialObject();
      credential.setUserName(rp.getRoiSystemUser());
      credential.setAuthInterface(new ServiceAuthInterface());
      credential.setModulInfo("RoiSmtpSession");
      try
      {
        // An address that cannot be read is only logged and the login goes ahead without it; an
        // unconnected socket, whose getInetAddress is null, also lands in the catch.
        credential.setIp(socket.getInetAddress().getHostAddress());
      }
      catch (Exception e)
      {
        stat.warn("Could not get ip address of remote side", null, e);
      }

      sessionController = SessionController.connect(credential);
    }
    else
    {
      sessionController.reconnectIfNeeded();
    }
  }

  // ---------------------------------------------------------------------------

  @Override
  public synchronized void disconnect()
  {
    try
    {
      sessionController.disconnect();
    }
    catch (Exception e)
    {
      stat.error("Could not disconnect session", null, e);
    }
    finally
    {
      // Cleared even when disconnecting fails, so a later connect always starts a fresh login.
      sessionController = null;
    }
  }

  // ---------------------------------------------------------------------------

  public void externalConnect(SessionController sessionController)
  {
    // Replaces the current controller without disconnecting it; later connect calls then only run
    // reconnectIfNeeded on the supplied one.
    this.sessionController = sessionController;
  }

  // ---------------------------------------------------------------------------

}
