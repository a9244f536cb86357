package valdator.roiprotocols.smtpextern.common;

import java.net.Socket;

/**
 * The session of the SMTP submission server: connected with the credentials the client gave in
 * AUTH; the storage works in it.
 */
public interface SmtpExternSession
{
     public Object getSystemSession();

     public boolean isConnected();

     public void connect(Socket socket, String user, String password);

     public void disconnect();
}
