package valdator.roiprotocols.webdav.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Base64;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import valdator.roi.ejb.client.beans.SessionInfoObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.GenericMultiQueueHelper;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.ejb.common.UserManagerBean;
import valdator.roi.ejb.mbeans.PathDateService;
import valdator.roi.server.RoiServer;

/**
 * The WebDAV server at /webdav as the web application serves it: a user works in his share
 * "private" (MetaDb roiprotocols/webdav/control/SharePoints, his MyFiles) with MKCOL, PUT, GET,
 * PROPFIND, LOCK/UNLOCK, MOVE and DELETE.
 */
public class WebDavServletTest {

  private static RoiServer server;
  private static String user;
  private static String base;
  private static CloseableHttpClient client;

  @BeforeAll
  public static void start() throws Exception {
    System.setProperty("server.http.port", "0");
    server = new RoiServer(ownDatabase(RoiServer.loadSettings()));
    server.start();
    user = "dav" + System.currentTimeMillis();
    UserManagerBean umb = new UserManagerBean();
    umb.setUserName(user);
    umb.setPassword("secret");
    SessionControllerAdmin.getSessionControllerAdmin("WebDavServletTest").createUser(umb);
    base = "http://127.0.0.1:" + server.getPort() + "/webdav/private";
    client = HttpClients.createDefault();
  }

  @AfterAll
  public static void stop() throws Exception {
    client.close();
    server.stop();
  }

  private static HttpResponse call(RequestBuilder request) throws Exception {
    request.addHeader("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":secret").getBytes("UTF-8")));
    return client.execute(request.build());
  }

  private static int status(RequestBuilder request) throws Exception {
    HttpResponse response = call(request);
    EntityUtils.consumeQuietly(response.getEntity());
    return response.getStatusLine().getStatusCode();
  }

  @Test
  @Timeout(120)
  public void aUserCreatesReadsListsLocksMovesAndDeletesInHisShare() throws Exception {
    assertEquals(201, status(RequestBuilder.create("MKCOL").setUri(base + "/docs")));
    int put = status(RequestBuilder.put(base + "/docs/a.txt").setEntity(new StringEntity("hello webdav", "UTF-8")));
    assertTrue(put == 201 || put == 204, "PUT " + put);

    HttpResponse get = call(RequestBuilder.get(base + "/docs/a.txt"));
    assertEquals(200, get.getStatusLine().getStatusCode());
    assertEquals("hello webdav", EntityUtils.toString(get.getEntity(), "UTF-8"));

    HttpResponse list = call(RequestBuilder.create("PROPFIND").setUri(base + "/docs/").addHeader("Depth", "1"));
    assertEquals(207, list.getStatusLine().getStatusCode());
    assertTrue(EntityUtils.toString(list.getEntity(), "UTF-8").contains("a.txt"));

    HttpResponse lock = call(RequestBuilder.create("LOCK").setUri(base + "/docs/a.txt")
        .setEntity(new StringEntity("<?xml version=\"1.0\"?><D:lockinfo xmlns:D=\"DAV:\"><D:lockscope><D:exclusive/></D:lockscope>"
            + "<D:locktype><D:write/></D:locktype><D:owner>test</D:owner></D:lockinfo>", "UTF-8")));
    assertEquals(200, lock.getStatusLine().getStatusCode());
    String token = lock.getFirstHeader("Lock-Token").getValue();
    EntityUtils.consumeQuietly(lock.getEntity());
    assertEquals(204, status(RequestBuilder.create("UNLOCK").setUri(base + "/docs/a.txt").addHeader("Lock-Token", token)));

    assertEquals(201, status(RequestBuilder.create("MOVE").setUri(base + "/docs/a.txt").addHeader("Destination", base + "/docs/b.txt")));
    assertEquals(404, status(RequestBuilder.get(base + "/docs/a.txt")));
    assertEquals(204, status(RequestBuilder.delete(base + "/docs/b.txt")));
    assertEquals(404, status(RequestBuilder.get(base + "/docs/b.txt")));
  }

  @Test
  @Timeout(120)
  public void aClientReadsTheLastBytesAndRevalidatesByItsETag() throws Exception {
    int put = status(RequestBuilder.put(base + "/tail.txt").setEntity(new StringEntity("0123456789", "UTF-8")));
    assertTrue(put == 201 || put == 204, "PUT " + put);
    // The ETag carries the folder relation's sub change date, which the path date service stamps
    // a few seconds after a change: the ETag is read once its queue is worked off.
    GenericMultiQueueHelper pathDates = new GenericMultiQueueHelper();
    for (int i = 0; i < 120 && !pathDates.getQueueEntries(null, PathDateService.QUEUE_IDENT).isEmpty(); i++) {
      Thread.sleep(500);
    }
    HttpResponse tail = call(RequestBuilder.get(base + "/tail.txt").addHeader("Range", "bytes=-3"));
    assertEquals(206, tail.getStatusLine().getStatusCode());
    assertEquals("789", EntityUtils.toString(tail.getEntity(), "UTF-8"));
    String eTag = tail.getFirstHeader("ETag").getValue();
    assertEquals(304, status(RequestBuilder.get(base + "/tail.txt").addHeader("If-None-Match", eTag)));
    assertEquals(200, status(RequestBuilder.get(base + "/tail.txt").addHeader("If-None-Match", "\"0-0\"")));
    assertEquals(200, status(RequestBuilder.get(base + "/tail.txt").addHeader("If-Match", eTag)));
  }

  @Test
  @Timeout(120)
  public void aPropNameRequestListsTheWin32NamesInsideItsProp() throws Exception {
    int put = status(RequestBuilder.put(base + "/names.txt").setEntity(new StringEntity("names", "UTF-8")));
    assertTrue(put == 201 || put == 204, "PUT " + put);
    HttpResponse names = call(RequestBuilder.create("PROPFIND").setUri(base + "/names.txt").addHeader("Depth", "0")
        .setEntity(new StringEntity("<?xml version=\"1.0\"?><D:propfind xmlns:D=\"DAV:\"><D:propname/></D:propfind>", "UTF-8")));
    assertEquals(207, names.getStatusLine().getStatusCode());
    String xml = EntityUtils.toString(names.getEntity(), "UTF-8");
    org.w3c.dom.NodeList all = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new org.xml.sax.InputSource(new java.io.StringReader(xml))).getElementsByTagName("*");
    int win32 = 0;
    for (int i = 0; i < all.getLength(); i++) {
      if (all.item(i).getNodeName().contains("Win32")) {
        win32++;
        assertTrue(all.item(i).getParentNode().getNodeName().endsWith("prop"), xml);
      }
    }
    assertTrue(win32 > 0, xml);
  }

  @Test
  @Timeout(120)
  public void aLoginToAShareThatIsNotThereLeavesNoSessionOpen() throws Exception {
    String agent = "noshare" + System.nanoTime();
    for (int i = 0; i < 2; i++) {
      status(RequestBuilder.get(base.replace("/private", "/noshare" + System.nanoTime() + "/")).addHeader("User-Agent", agent));
    }
    SessionController admin = SessionControllerAdmin.getSessionControllerAdmin("WebDavServletTest");
    int active = -1;
    for (int wait = 0; wait < 40 && active != 0; wait++) {
      SuperObjectClientBean[] infos = admin.getSuperObjectByAttribute(admin, SessionInfoObjectClientBean.SICLIENTINFO_ATTRIBUTE,
          agent, false, admin.getClassObject(SessionInfoObjectClientBean.CLASS_NAME));
      active = 0;
      for (int i = 0; infos != null && i < infos.length; i++) {
        active += ((SessionInfoObjectClientBean) infos[i]).getSiActive() ? 1 : 0;
      }
      if (active != 0) {
        Thread.sleep(500);
      }
    }
    assertEquals(0, active);
  }

  /**
   * The protocol tests share a database of their own (made and installed by the first of them), so
   * they find the seed and the modules' autoupdate data of this build.
   */
  static java.util.Properties ownDatabase(java.util.Properties settings) {
    settings.setProperty("server.db.url", "jdbc:mariadb://localhost:3306/roi_p9");
    return settings;
  }
}
