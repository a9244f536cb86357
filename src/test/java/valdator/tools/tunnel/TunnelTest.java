package valdator.tools.tunnel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

public class TunnelTest {

  @TempDir
  Path dir;

  @Test
  @Timeout(30)
  public void relaysBytesBothWaysAndLogsThem() throws Exception {
    InetAddress lo = InetAddress.getLoopbackAddress();
    // the server behind the tunnel answers each byte with the byte plus one
    final ServerSocket target = new ServerSocket(0, 0, lo);
    Thread server = new Thread() {
      public void run() {
        try (Socket s = target.accept()) {
          InputStream in = s.getInputStream();
          OutputStream out = s.getOutputStream();
          int b;
          while ((b = in.read()) >= 0) {
            out.write(b + 1);
            out.flush();
          }
        } catch (Exception e) {
        }
      }
    };
    server.start();

    Path log = dir.resolve("tunnel.log");
    try (ServerSocket listen = new ServerSocket(0, 0, lo);
        Socket client = new Socket(lo, listen.getLocalPort())) {
      Socket accepted = listen.accept();
      new Tunnel(accepted, lo.getHostAddress(), target.getLocalPort(), 0, log.toString());

      client.getOutputStream().write(new byte[] {'a', 'b', 'c'});
      client.getOutputStream().flush();
      byte[] answer = new byte[3];
      new DataInputStream(client.getInputStream()).readFully(answer);
      assertEquals("bcd", new String(answer, "US-ASCII"));
    }
    server.join(5000);
    target.close();

    String logged = new String(Files.readAllBytes(log), "US-ASCII");
    assertTrue(logged.startsWith("C: a") || logged.startsWith("C: abc"), logged);
    assertTrue(logged.contains("S: b") || logged.contains("S: bcd"), logged);
  }
}
