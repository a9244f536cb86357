/*
 * Serves one SMTP client on its own thread: run sends the 220 greeting, then reads commands line
 * by line until QUIT or end of input. RCPT and VRFY look each address up through a
 * MailStorageInterface; accepted RCPT addresses collect in addresses, and DATA spools the message
 * to a temporary file and hands file and recipients to the storage. The storage class is named in
 * SmtpProperties and created anew for each lookup or store, and getStorage first connects the
 * shared SmtpSession if it reports not connected. Replies end in CRLF and are flushed at once.
 */
package valdator.roiprotocols.smtp.server;

import valdator.commons.statistic.SystemStatistic;
import valdator.roiprotocols.smtp.common.SmtpProperties;
import valdator.roiprotocols.smtp.common.SmtpSession;
import valdator.roiprotocols.smtp.statistic.SmtpStatistic;
import valdator.roiprotocols.smtp.storage.MailStorageInterface;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public final class SmtpConnection extends Thread
{

  private Socket clientSocket;

  private BufferedReader inStream;

  private PrintWriter outStream;

  /**
   * Recipients accepted by RCPT for the current message; replaced after a stored DATA, cleared by
   * HELO, EHLO and RSET, and kept when DATA fails.
   */
  private List<String> addresses;

  /**
   * Supplied by the caller; SmtpServer passes one instance to all of its connections.
   */
  private SmtpSession smtpSession = null;

  // ----------------------------------------------------------------------------

  private final SystemStatistic stat = SmtpStatistic.getInstance();

  // ----------------------------------------------------------------------------

  public SmtpConnection(SmtpSession smtpSession, Socket socket)
  {
    addresses = new ArrayList<String>();
    clientSocket = socket;
    this.smtpSession = smtpSession;

    try
    {
      // Both streams use the platform default charset.
      inStream = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
      outStream = new PrintWriter(new OutputStreamWriter(clientSocket.getOutputStream()));
    }
    catch (Exception exception)
    {
      // The socket is closed and the streams stay null.
      stat.error("Error creating SMTP connection", null, exception);
      try
      {
        clientSocket.close();
      }
      catch (Exception e)
      {
        // ignore
      }
    }
  }

  // ----------------------------------------------------------------------------

  private final void cmdDATA()
  {
    if (stat.logDebug()) stat.debug("beginning DATA receive", null, null);
    println("354 send the mail data, end with .");
    String input;
    File temp = null;
    try
    {
      temp = File.createTempFile("tempmail", ".eml");
      BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(temp)));
      do
      {
        input = inStream.readLine();
        // A line holding a single dot ends the message and is not written; if the client closes
        // instead, readLine gives null, equals throws and the catch replies 550.
        if (input.equals(".")) break;

        // Undoes dot-stuffing: a line "..sig" is stored as ".sig"; only the leading pair is
        // reduced to one dot.
        input = input.replaceAll("^\\.\\.", ".");

        // readLine strips the line end, so every line is written with CRLF whatever the client
        // sent.
        writer.write(input + "\r\n");
      } while (true);

      writer.close();

      callStorage(temp);

      // A fresh list, so the next message starts with no recipients.
      addresses = new ArrayList<String>();

      println("250 OK");
    }
    catch (Exception exception)
    {
      // Also reached when storage throws; the recipients then stay in place.
      println("550 ERROR");
      stat.error("Error receiving SMTP DATA part", null, exception);
    }
    finally
    {
      if (stat.logDebug()) stat.debug("SMTP DATA part received", null, null);
      try
      {
        // The spool file is removed on success and failure alike, so the storage must be done with
        // it when store returns.
        if (temp != null) temp.delete();
      }
      catch (Exception e)
      {
        // ignore
      }
    }
  }

  // ----------------------------------------------------------------------------

  /**
   * Liefert die Adresse zwischen spitzen Klammern, sonst den Text unverändert.
   * 
   * @param mailAddress
   * @return die reine Mailadresse
   */
  private String convertMailAddress(String mailAddress)
  {
    // Example: "Bob <bob@host>" becomes "bob@host"; "bob@host", or "<bob@host" with no '>', comes
    // back unchanged.
    if (mailAddress.indexOf("<") >= 0 && mailAddress.indexOf(">") >= 0)
    {
      mailAddress = mailAddress.substring(mailAddress.indexOf("<") + 1, mailAddress.indexOf(">"));
    }
    return mailAddress;
  }

  // ----------------------------------------------------------------------------

  private final void println(String s)
  {
    // Flushing each reply lets it reach the client before the next read blocks.
    PrintWriter printwriter = outStream;
    printwriter.print(s + "\r\n");
    printwriter.flush();
  }

  // ----------------------------------------------------------------------------

  private void callStorage(File tempFile) throws Exception
  {
    MailStorageInterface mailStorageInterface = getStorage();
    mailStorageInterface.store(smtpSession, tempFile, addresses);
  }

  // ----------------------------------------------------------------------------

  private boolean mailboxExists(String mailAddress) throws Exception
  {
    MailStorageInterface mailStorageInterface = getStorage();
    return mailStorageInterface.mailboxExists(smtpSession, mailAddress);
  }

  // ----------------------------------------------------------------------------

  private MailStorageInterface getStorage() throws Exception
  {
    String mailStorageClass = SmtpProperties.getInstance().getMailStorageClass();
    // Needs a no-arg constructor; a bad class name throws, and from RCPT or VRFY that exception
    // leaves the command loop through run's outer catch.
    Class<?> storageClass = Class.forName(mailStorageClass);
    MailStorageInterface mailStorageInterface = (MailStorageInterface) storageClass.newInstance();
    // Connecting here means each storage call sees a connected session; the client socket is
    // passed so RoiSmtpSession can take the IP on its first login.
    if (!smtpSession.isConnected()) smtpSession.connect(clientSocket);
    return mailStorageInterface;
  }

  // ----------------------------------------------------------------------------

  public final void run()
  {
    if (stat.logDebug()) stat.debug("new Connection opened", null, null);
    try
    {
      println("220 SMTP Server RoiMailServer ready.");

      do
      {
        String input = null;
        try
        {
          input = inStream.readLine();
          // null means the client closed its side.
          if (input == null) break;
        }
        catch (Exception readException)
        {
          stat.error("Error reading input from remote side", null, readException);
          break;
        }
        // Space and semicolon both separate tokens, so "MAIL FROM:<a@b>" yields "MAIL";
        // upper-casing lets "rcpt" match as well.
        StringTokenizer stringtokenizer = new StringTokenizer(input, " ;");
        String command;
        try
        {
          // A blank line gets no reply and is skipped.
          if (!stringtokenizer.hasMoreTokens()) continue;
          command = stringtokenizer.nextToken().toUpperCase();
        }
        catch (Exception commandException)
        {
          stat.error("Error reading command", null, commandException);
          continue;
        }

        if (stat.logDebug()) stat.debug("Command: " + command, input, null, null);

        if ("DATA".equals(command))
        {
          cmdDATA();
        }
        else if ("RCPT".equals(command))
        {
          int i = input.lastIndexOf(60);
          if (i < 0)
          {
            println("501 syntax error in parameters");
            continue;
          }
          String mailAddress = convertMailAddress(input.substring(i));
          if (mailboxExists(mailAddress))
          {
            if (stat.logDebug()) stat.debug("Accepted Mail-Address: " + mailAddress, null, null);
            // A repeated address is added again.
            addresses.add(mailAddress);
            println("250 ok");
          }
          else
          {
            if (stat.logDebug()) stat.debug("Rejected Mail-Address: " + mailAddress, null, null);
            println("550 mailbox does not exist");
          }
        }
        else if ("VRFY".equals(command))
        {
          int i = input.lastIndexOf(60);
          if (i < 0)
          {
            println("501 syntax error in parameters");
            continue;
          }
          String mailAddress = convertMailAddress(input.substring(i));
          // Same lookup as RCPT, but nothing is added to addresses.
          if (mailboxExists(mailAddress))
          {
            if (stat.logDebug()) stat.debug("Accepted Mail-Address: " + mailAddress, null, null);
            println("250 ok");
          }
          else
          {
            if (stat.logDebug()) stat.debug("Rejected Mail-Address: " + mailAddress, null, null);
            println("550 mailbox does not exist");
          }
        }
        else if ("MAIL".equals(command))
        {
          // The sender is accepted without being checked or stored, as with SEND, SAML and SOML.
          println("250 ok");
        }
        else if ("SEND".equals(command))
        {
          println("250 ok");
        }
        else if ("SAML".equals(command))
        {
          println("250 ok");
        }
        else if ("SOML".equals(command))
        {
          println("250 ok");
        }
        else if ("HELO".equals(command))
        {
          // A new greeting drops recipients gathered so far.
          addresses.clear();
          println("250 valdator core SMTP Server");
        }
        else if ("EHLO".equals(command))
        {
          addresses.clear();
          println("250 valdator core SMTP Server");
        }
        else if ("RSET".equals(command))
        {
          addresses.clear();
          println("250 valdator core SMTP Server");
        }
        else if ("QUIT".equals(command))
        {
          println("221 Service closing transmission channel");
          break;
        }
        else
        {
          // This reply carries no numeric code.
          println("-Err unknown command.");
          stat.warn("Unknown command received: " + command, null, null);
        }
      } while (true);

      // Reached after QUIT, end of input or a read error; an exception from a storage lookup skips
      // this and goes to the catch.
      clientSocket.close();
    }
    catch (Exception exception)
    {
      stat.error("Error in handling command", null, exception);
    }
    if (stat.logDebug()) stat.debug("Connection closed", null, null);
  }

}
