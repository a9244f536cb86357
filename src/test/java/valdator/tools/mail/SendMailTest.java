package valdator.tools.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

public class SendMailTest {

  @TempDir
  Path dir;

  /** A minimal SMTP listener on loopback that keeps the commands and the data of one mail. */
  static class SmtpListener extends Thread {
    final ServerSocket server;
    final List<String> commands = new ArrayList<String>();
    final StringBuilder data = new StringBuilder();

    SmtpListener() throws Exception {
      server = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
    }

    public void run() {
      try (Socket s = server.accept()) {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "US-ASCII"));
        OutputStream out = s.getOutputStream();
        out.write("220 localhost ESMTP test\r\n".getBytes());
        String line;
        while ((line = in.readLine()) != null) {
          commands.add(line);
          String cmd = line.toUpperCase();
          if (cmd.startsWith("EHLO")) {
            out.write("250 localhost\r\n".getBytes());
          } else if (cmd.startsWith("DATA")) {
            out.write("354 go ahead\r\n".getBytes());
            while (!(line = in.readLine()).equals(".")) {
              data.append(line).append("\n");
            }
            out.write("250 queued\r\n".getBytes());
          } else if (cmd.startsWith("QUIT")) {
            out.write("221 bye\r\n".getBytes());
            break;
          } else {
            out.write("250 ok\r\n".getBytes());
          }
          out.flush();
        }
      } catch (Exception e) {
        data.append("listener error: " + e);
      }
    }
  }

  @Test
  @Timeout(30)
  public void deliversTheMailWithAttachmentToTheSmtpServer() throws Exception {
    SmtpListener smtp = new SmtpListener();
    smtp.start();
    Path body = dir.resolve("body.txt");
    Files.write(body, "Hello from SendMail".getBytes("US-ASCII"));
    Path att = dir.resolve("report.txt");
    Files.write(att, "attached text".getBytes("US-ASCII"));

    new SendMail(new String[] {"-t=receiver@example.test", "-f=sender@example.test", "-s=Test subject",
        "-b=" + body, "-a=" + att, "-h=127.0.0.1", "-p=" + smtp.server.getLocalPort()}).send();
    smtp.join(10000);
    smtp.server.close();

    assertTrue(smtp.commands.contains("MAIL FROM:<sender@example.test>"), smtp.commands.toString());
    assertTrue(smtp.commands.contains("RCPT TO:<receiver@example.test>"), smtp.commands.toString());
    String mail = smtp.data.toString();
    assertTrue(mail.contains("Subject: Test subject"), mail);
    assertTrue(mail.contains("Hello from SendMail"), mail);
    assertTrue(mail.contains("filename=report.txt"), mail);
    assertEquals("QUIT", smtp.commands.get(smtp.commands.size() - 1));
  }
}
