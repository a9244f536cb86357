/*
 * Defines the backend session an SMTP connection uses: SmtpConnection calls connect with the
 * client socket whenever isConnected reports false, before each storage call, and getSystemSession
 * exposes the underlying session object.
 */
package valdator.roiprotocols.smtp.common;

import java.net.Socket;

public interface SmtpSession
{

  // ---------------------------------------------------------------------------

  public abstract Object getSystemSession();

  // ---------------------------------------------------------------------------

  public abstract boolean isConnected() throws Exception;

  // ---------------------------------------------------------------------------

  public abstract void connect(Socket socket) throws Exception;

  // ---------------------------------------------------------------------------

  public abstract void disconnect();

  // ---------------------------------------------------------------------------

}
