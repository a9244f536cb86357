/*
 * Wraps one system session controller for an SMTP relay connection. When no controller exists,
 * connect logs in with the client's user name, password and remote IP; otherwise it asks the
 * existing controller to reconnect if needed. connect never throws, so callers learn the outcome
 * only through isConnected. disconnect drops the controller even if closing it fails, so the next
 * connect logs in anew, and externalConnect installs a controller that is already logged in.
 */
package valdator.roiprotocols.smtpextern.common;

import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.SessionController;

import java.net.Socket;

public class RoiSmtpExternSession implements SmtpExternSession {

     private SessionController sessionController = null;

     @Override
     public Object getSystemSession() {
          System.err.println("RoiSmtpSession.getSystemSession()");
          return sessionController;
     }

     @Override
     public synchronized boolean isConnected() {
          System.err.println("RoiSmtpSession.isConnected()");
          boolean isConnectedFlag = false;
          try {
               // The return value is not used: the session counts as connected whenever this call
               // does not throw, and with no controller set the null reference throws, so the
               // answer is false.
               sessionController.isConnected();
               System.err.println("sessionController is connected");
               isConnectedFlag = true;
          } catch (Exception ignored) {
          }
          return isConnectedFlag;
     }

     @Override
     public void connect(final Socket socket, final String user, final String password) {
          try {
               System.err.println("check, if we are connected");
               if (this.sessionController == null) {
                    System.err.println("no more connected, reconnect");
                    CredentialObject credential = new CredentialObject();
                    credential.setUserName(user);
                    credential.setPassWord(password);
                    credential.setModulInfo("RoiSmtpExternSession");
                    // A socket whose remote address cannot be read leaves the IP unset instead of
                    // failing the login.
                    try {
                         credential.setIp(socket.getInetAddress().getHostAddress());
                    } catch (Exception ignored) {
                    }
                    this.sessionController = SessionController.connect(credential);
               } else {
                    this.sessionController.reconnectIfNeeded();
                    System.err.println("still connected");
               }
          } catch (Exception e) {
               e.printStackTrace(System.err);
          }

     }

     @Override
     public synchronized void disconnect() {
          try {
               this.sessionController.disconnect();
          } catch (Exception ignored) {
          } finally {
               this.sessionController = null;
          }
          System.err.println("RoiSmtpSession.disConnect()");
     }

     public void externalConnect(final SessionController sessionController) {
          this.sessionController = sessionController;
     }

}
