/*
 * Serves one SMTP relay client on its own thread. run reads command lines, splits each on spaces
 * and semicolons, and dispatches on the upper-cased first word. Sender, recipient list, user and
 * password are per-connection state built up by MAIL, RCPT and AUTH. DATA spools the body to a
 * temporary file and hands it, with sender and recipients, to a storage class named in the
 * properties. RCPT and DATA are refused with 530 until AUTH PLAIN or AUTH LOGIN has succeeded
 * through the session. The loop ends on QUIT, end of input or a read error, after which the socket
 * is closed.
 */
package valdator.roiprotocols.smtpextern.server;

import valdator.commons.statistic.SystemStatistic;
import valdator.commons.string.StringUtils;
import valdator.roiprotocols.smtpextern.common.SmtpExternProperties;
import valdator.roiprotocols.smtpextern.common.SmtpExternSession;
import valdator.roiprotocols.smtpextern.statistic.SmtpExternStatistic;
import valdator.roiprotocols.smtpextern.storage.MailStorageInterface;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.StringTokenizer;
import java.util.Vector;

public final class SmtpExternConnection extends Thread {

     /**
      * the socket to the client
      */
     private Socket clientSocket;

     /**
      * user input
      */
     private BufferedReader inStream;

     /**
      * output to the client
      */
     private PrintWriter outStream;

     /**
      * the sender of the mail
      */
     private String fromAddress = null;

     /**
      * the receiver of the mails
      */
     private Vector addresses;

     /**
      * SessionController for database connection
      */
     private SmtpExternSession smtpSession = null;

     /**
      * The User for authentication
      */
     private String authUser = null;

     /**
      * The Password for authentication
      */
     private String authPass = null;

     /**
      * parameters out of simple SMTP input command
      */
     private StringTokenizer paramTokens = null;

     /**
      * Statistics
      */
     private final SystemStatistic stat = SmtpExternStatistic.getInstance();

     /**
      * If opening either stream fails, the failure is logged and the socket is closed here.
      */
     public SmtpExternConnection(final SmtpExternSession smtpSession, final Socket socket) {
          this.addresses = new Vector();

          this.clientSocket = socket;
          this.smtpSession = smtpSession;

          try {
               this.inStream = new BufferedReader(new InputStreamReader(this.clientSocket.getInputStream()));
               this.outStream = new PrintWriter(new OutputStreamWriter(this.clientSocket.getOutputStream()));
          } catch (Exception exception) {
               stat.error("Exception in constructor", null, exception);
               try {
                    this.clientSocket.close();
               } catch (Exception ignored) {
               }
          }
     }

     /*
      * Sends a line to the client and logs it at debug level
      */
     private final void println(final String s) {
          // Each reply gets the CRLF line end SMTP requires and is flushed at once, so the client
          // sees it before the next read blocks.
          final PrintWriter printwriter = this.outStream;
          printwriter.print(s + "\r\n");
          printwriter.flush();
          if (stat.logDebug()) {
               stat.debug(s, null, null);
          }
     }

     /*
      * Returns the address between angle brackets, if there are any
      */
     private String convertMailAddress(final String mailAddress) {
          String tmpMailAddress = mailAddress;

          if ((tmpMailAddress.indexOf("<") >= 0) && (tmpMailAddress.indexOf(">") >= 0)) {
               tmpMailAddress = tmpMailAddress.substring(tmpMailAddress.indexOf("<") + 1, tmpMailAddress.indexOf(">"));
          }
          return tmpMailAddress;
     }

     private final void cmdDATA() {
          println("354 send the mail data, end with .");

          File temp = null;
          try {
               // The body is spooled to a fresh temporary file line by line, with CRLF added back
               // because readLine strips line ends.
               temp = File.createTempFile("tempmail", ".eml");

               BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(temp)));

               String input;
               while (true) {
                    input = this.inStream.readLine();
                    // A line holding only a dot ends the body. The writer is closed first so the
                    // storage class reads a complete file. After storing, the recipient list is
                    // replaced while the sender stays for the next message.
                    if (input.equals(".")) {
                         writer.close();
                         // fill queue
                         callStorage(temp);

                         // sends end confirmation
                         println("250 OK");
                         // cleans up
                         this.addresses = new Vector();
                         break;
                    } else {
                         writer.write(input + "\r\n");
                    }
               }
          } catch (Exception exception) {
               // Any failure while reading, writing or storing, including an error thrown by the
               // storage class, is answered with 550 instead of 250.
               println("550 ERROR");
               stat.error("Exception in cmdDATA", null, exception);
          } finally {
               // The temporary file is deleted in every case, after storage has returned or
               // failed.
               try {
                    temp.delete();
               } catch (Exception ignored) {
               }
          }
     }

     /**
      * Guards RCPT and DATA: with no authenticated user the client gets 530 and the command is not
      * run.
      */
     private boolean checkAuth() {
          if (this.authUser == null) {
               println("530 Authentication Required");
               return false;
          }
          return true;
     }

     /**
      * A second AUTH after a successful one is rejected with 503; run upper-cases the mechanism
      * name before it is compared here.
      */
     private final void cmdAUTH(final String param) {
          if (this.authUser != null) {
               println("503 User has previously authenticated.  Further authentication is not required!");
          } else if ((param == null) || (param.length() == 0)) {
               println("501 Usage: AUTH (authentication type) <challenge>");
          } else if (param.equals("PLAIN")) {
               doPlainAuth();
          } else if (param.equals("LOGIN")) {
               doLoginAuth();
          } else {
               println("504 Unrecognized Authentication Type");
          }
     }

     /**
      * Takes the PLAIN response either from the AUTH line itself or after a 334 prompt, decodes it
      * from Base64 and splits it at NUL characters.
      */
     private void doPlainAuth() {
          StringUtils stringUtils = new StringUtils();
          String userpass = null;

          try {
               userpass = readNextCommand("334 OK. Continue authentication");
               userpass.trim();
               userpass = stringUtils.decodeFromBase64(userpass);
          } catch (Exception e) {
               userpass = null;
          }

          if (userpass != null) {
               // StringTokenizer drops empty tokens, so an empty authorization identity shifts the
               // fields. "\0bob\0pw" yields only "bob" and "pw", the third nextToken throws, and
               // the catch moves them into place as user bob with password pw. With
               // "admin\0bob\0pw" all three tokens exist and admin stays only in authorizeId.
               final StringTokenizer authTokenizer = new StringTokenizer(userpass, "\0");
               final String authorizeId = authTokenizer.nextToken(); // Authorization Identity
               try {
                    this.authUser = authTokenizer.nextToken(); // Identity to authenticate
               } catch (Exception ignored) {
               }
               try {
                    this.authPass = authTokenizer.nextToken(); // Password
               } catch (Exception e) {
                    this.authPass = this.authUser;
                    this.authUser = authorizeId;
               }
          }

          // A failed decode or missing password ends in 501 and a rejected login in 535; both
          // clear authUser so checkAuth keeps refusing RCPT and DATA.
          if ((this.authUser == null) || (this.authPass == null)) {
               println("501 Could not decode parameters for AUTH PLAIN");
               this.authUser = null;
          } else if (authenticate()) {
               println("235 Authentication Successful");
          } else {
               println("535 Authentication Failed");
               this.authUser = null;
          }
     }

     /**
      * LOGIN collects user name and password in two steps. Each is taken from the AUTH line if
      * still present there, otherwise sent as a fixed 334 challenge and read from the next client
      * line, then Base64-decoded.
      */
     private void doLoginAuth() {
          StringUtils stringUtils = new StringUtils();
          this.authUser = null;

          try {
               this.authUser = readNextCommand("334 VXNlcm5hbWU6");
               this.authUser.trim();
               this.authUser = stringUtils.decodeFromBase64(this.authUser);
          } catch (Exception e) {
               this.authUser = null;
          }

          this.authPass = null;
          try {
               this.authPass = readNextCommand("334 UGFzc3dvcmQ6");
               this.authPass.trim();
               this.authPass = stringUtils.decodeFromBase64(this.authPass);
          } catch (Exception e) {
               this.authPass = null;
          }

          if ((this.authUser == null) || (this.authPass == null)) {
               println("501 Could not decode parameters for AUTH LOGIN");
               this.authUser = null;
          } else if (authenticate()) {
               println("235 Authentication Successful");
          } else {
               println("535 Authentication Failed");
               this.authUser = null;
          }
     }

     /**
      * The session is asked both to connect and whether it is connected, so a session whose
      * connect reports failure without throwing still yields false.
      */
     private boolean authenticate() {
          boolean isConnected = false;
          try {
               this.smtpSession.connect(this.clientSocket, this.authUser, this.authPass);
               isConnected = this.smtpSession.isConnected();
          } catch (Exception e) {
               stat.error("Authentication failed", null, e);
          }
          return isConnected;
     }

     /**
      * paramTokens still holds the rest of the current command line, so after "AUTH PLAIN abc="
      * the next token "abc=" is used without prompting. Only when the line is used up does it
      * prompt and read the next line, returning null on a read error.
      */
     private String readNextCommand(final String msgToClient) {
          if (this.paramTokens.hasMoreElements()) {
               return (String) this.paramTokens.nextElement();
          } else {
               println(msgToClient);
               try {
                    return this.inStream.readLine();
               } catch (Exception e) {
                    return null;
               }
          }
     }

     /**
      * Storage
      */
     private void callStorage(final File tempFile) throws Exception {
          // The storage class is looked up by name and instantiated for every message, so it needs
          // a public no-argument constructor and must implement this package's
          // MailStorageInterface, or the cast fails.
          final String mailStorageClass = SmtpExternProperties.getInstance().getMailStorageClass();
          final Class<?> storageClass = Class.forName(mailStorageClass);
          final MailStorageInterface mailStorageInterface = (MailStorageInterface) storageClass.newInstance();

          stat.info("Check if the session is connected", null, null);

          // If the session has dropped since AUTH, it is reconnected with the credentials kept
          // from authentication before storing.
          if (!this.smtpSession.isConnected()) {
               this.smtpSession.connect(this.clientSocket, this.authUser, this.authPass);
          }
          mailStorageInterface.store(this.smtpSession, tempFile, this.addresses, this.fromAddress);
     }

     @Override
     public final void run() {
          String param = null;

          if (stat.logDebug()) {
               stat.debug("new connection opened", null, null);
          }

          try {
               println("220 SMTP Server RoiMailServer ready.");

               while (true) {
                    String input;
                    try {
                         input = this.inStream.readLine();
                         // A null line means the client closed the connection, which ends the loop
                         // like QUIT but without disconnecting the session.
                         if (input == null) {
                              break;
                         }
                    } catch (Exception exception) {
                         stat.error("Exception occured : " + this.clientSocket, null, exception);
                         break;
                    }
                    // The tokenizer is kept in a field because the AUTH helpers read further
                    // tokens from it through readNextCommand.
                    this.paramTokens = new StringTokenizer(input, " ;");

                    String command;
                    try {
                         command = this.paramTokens.nextToken().toUpperCase();
                    } catch (Exception e) {
                         // empty lines are ignored
                         continue;
                    }

                    if ("DATA".equals(command)) {
                         if (checkAuth()) {
                              cmdDATA();
                         }
                    } else if ("RCPT".equals(command)) {
                         if (checkAuth()) {
                              // Finds the last character with code 60. RCPT is refused with 503
                              // until a sender was given, and with 501 if that character is
                              // absent; otherwise the tail from there goes through
                              // convertMailAddress and is appended.
                              final int i = input.lastIndexOf(60);

                              if (this.fromAddress == null) {
                                   println("503 Need MAIL before RCPT");
                              } else if (i < 0) {
                                   println("501 Syntax error in parameters or arguments");
                              } else {
                                   this.addresses.addElement(convertMailAddress(input.substring(i)));
                                   println("250 ok");
                              }
                         }
                    } else if (("MAIL".equals(command)) || ("SEND".equals(command)) || ("SAML".equals(command)) || ("SOML".equals(command))) {
                         // MAIL and its SEND, SAML and SOML variants need no authentication; a new
                         // sender replaces the previous one but leaves collected recipients in
                         // place.
                         final int j = input.lastIndexOf(60);
                         if (j < 0) {
                              println("501 Syntax error in parameters or arguments");
                         } else {
                              this.fromAddress = convertMailAddress(input.substring(j));
                              println("250 ok");
                         }
                    } else if (("HELO".equals(command)) || ("EHLO".equals(command))) {
                         // Discards recipients collected so far and advertises 8BITMIME and both
                         // AUTH mechanisms, in the AUTH= form and the standard form; the last line
                         // uses a space instead of a dash to end the multi-line reply.
                         this.addresses.removeAllElements();
                         println("250-valdator core SMTP Server (relay)");
                         println("250-8BITMIME");
                         println("250-AUTH=LOGIN PLAIN");
                         println("250 AUTH LOGIN PLAIN");
                    } else if ("RSET".equals(command)) {
                         // RSET clears only the recipients; the sender and authentication stay.
                         this.addresses.removeAllElements();
                         println("250 valdator core SMTP Server");
                    } else if ("NOOP".equals(command)) {
                         println("250 OK");
                    } else if ("AUTH".equals(command)) {
                         param = null;

                         // Get AUTH parameter
                         try {
                              // A bare AUTH leaves param null, which cmdAUTH answers with 501.
                              param = this.paramTokens.nextToken().toUpperCase();
                         } catch (Exception ignored) {
                         }
                         cmdAUTH(param);
                    } else if (("HELP".equals(command)) || ("EXPN".equals(command)) || ("VRFY".equals(command))) {
                         println("502 " + command + " is not supported");
                    } else if ("QUIT".equals(command)) {
                         println("221 Service closing transmission channel");
                         // QUIT also disconnects the session, so a later connect has to log in
                         // again.
                         this.smtpSession.disconnect();
                         break;
                    } else {
                         // Unknown commands get an error reply and are logged, and the loop
                         // continues.
                         println("-Err unknown command.");
                         stat.error("Unknown command received: " + command, null, null);
                    }
               }
               // Reached after QUIT, end of input or a read error; an exception thrown by a
               // command handler skips this close and is logged below.
               this.clientSocket.close();
          } catch (Exception exception) {
               stat.error("Exception in run loop", null, exception);
          }
          if (stat.logDebug()) {
               stat.debug("Connection closed", null, null);
          }
     }
}
