package valdator.roi.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.jupiter.api.Test;

public class RoiServerTest {

  @Test
  public void startServesTheWebApplication() throws Exception {
    System.setProperty("server.http.port", "0");
    RoiServer server = new RoiServer(RoiServer.loadSettings());
    server.start();
    try {
      HttpURLConnection con = (HttpURLConnection) new URL("http://localhost:" + server.getPort() + "/WEB-INF/web.xml").openConnection();
      // the web application answers, and keeps its descriptor to itself
      assertEquals(404, con.getResponseCode());
      assertEquals("true", System.getProperty("valdator.roi.server.Started"));
      assertTrue(new java.io.File(System.getProperty("jboss.server.home.dir")).isDirectory());
    } finally {
      server.stop();
    }
  }
}
