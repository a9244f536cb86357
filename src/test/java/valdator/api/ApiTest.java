package valdator.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import valdator.api.client.common.ApiClient;
import valdator.api.client.common.ApiClientSession;
import valdator.api.client.services.ObjectClient;
import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.usage.ApiTimeoutException;
import valdator.api.common.session.ApiSession;
import valdator.api.object.handlers.BeanHandler;
import valdator.api.object.handlers.SortableHandler;
import valdator.api.object.providers.ProviderTreeResult;
import valdator.api.object.providers.SortingProvider;
import valdator.api.object.providers.SortingProviderContext;
import valdator.desk4web.address.sessionfacade.beans.D4wAddressContainerSessionFacade;
import valdator.desk4web.address.sessionfacade.beans.D4wAddressEmailSessionFacade;
import valdator.desk4web.address.sessionfacade.beans.D4wAddressPersonSessionFacade;
import valdator.desk4web.address.sessionfacade.beans.D4wAddressPhoneSessionFacade;
import valdator.home.api.common.ExternalLink;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.BaseObject;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.sessionfacade.beans.MetaDbPropertyBundleObjectSessionFacade;
import valdator.roi.sessionfacade.beans.MetaDbPropertyEntryObjectSessionFacade;
import valdator.roi.server.RoiServer;

/**
 * The REST and SOAP API's jobs over HTTP against the started server (database of its own, services
 * on, so the autoupdate ends and ApiContextListener publishes the services of the MetaDb seed).
 */
public class ApiTest {

  private static RoiServer server;
  private static String base;
  private static final HttpClient http = HttpClient.newHttpClient();
  /** names of this run */
  private static final String RUN = Long.toString(System.currentTimeMillis(), 36);

  @BeforeAll
  static void start() throws Exception {
    Properties settings = RoiServer.loadSettings();
    String dbUrl = settings.getProperty("server.db.url");
    dbUrl = dbUrl.substring(0, dbUrl.lastIndexOf('/') + 1);
    try (Connection con = DriverManager.getConnection(dbUrl, settings.getProperty("server.db.user"),
        settings.getProperty("server.db.password")); Statement st = con.createStatement()) {
      st.execute("DROP DATABASE IF EXISTS roi_p8api");
    }
    settings.setProperty("server.db.url", dbUrl + "roi_p8api");
    settings.setProperty("server.http.port", "0");
    server = new RoiServer(settings);
    server.start();
    base = "http://localhost:" + server.getPort() + "/api";
    // the API is published once the autoupdate has finished
    long end = System.currentTimeMillis() + 300000;
    while (call("GET", "/rest/system/version", null, null).status != 200) {
      assertTrue(System.currentTimeMillis() < end, "API not published");
      Thread.sleep(1000);
    }
  }

  @AfterAll
  static void stop() throws Exception {
    server.stop();
  }

  static class Answer {
    int status;
    String body;
    PropertyMap json;
  }

  /** a call with form fields (name, value, ...); the JSON answer is read with the code's Property */
  static Answer call(String method, String path, String session, String... nameValues) throws Exception {
    StringBuilder form = new StringBuilder();
    if (session != null) {
      form.append("sessionId=").append(session);
    }
    for (int i = 0; nameValues != null && i < nameValues.length; i += 2) {
      form.append(form.length() > 0 ? "&" : "").append(nameValues[i]).append('=')
          .append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
    }
    HttpRequest.Builder b = HttpRequest.newBuilder().header("Accept", "application/json");
    if (method.equals("GET")) {
      b.uri(URI.create(base + path + (form.length() > 0 ? "?" + form : ""))).GET();
    } else {
      b.uri(URI.create(base + path)).header("Content-Type", "application/x-www-form-urlencoded")
          .method(method, HttpRequest.BodyPublishers.ofString(form.toString()));
    }
    return answer(http.send(b.build(), HttpResponse.BodyHandlers.ofString()));
  }

  static Answer answer(HttpResponse<String> response) {
    Answer a = new Answer();
    a.status = response.statusCode();
    a.body = response.body();
    Property p = Property.fromString(a.body);
    a.json = p != null ? p.getMap() : null;
    return a;
  }

  static String login() throws Exception {
    Answer a = call("POST", "/rest/session", null, "username", "roiadmin", "password", "roi");
    assertEquals(200, a.status, a.body);
    return a.json.getString("sessionId");
  }

  /** uploads a file into the folder, answers its id */
  static String upload(String session, String folder, String name, String content) throws Exception {
    return upload("/rest/object/upload?sessionId=" + session + "&target=" + URLEncoder.encode(folder, "UTF-8"), name, content);
  }

  /** a multipart upload of one file to the path */
  static String upload(String path, String name, String content) throws Exception {
    String boundary = "----p8" + RUN;
    String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n" + content + "\r\n--" + boundary + "--\r\n";
    HttpRequest r = HttpRequest.newBuilder(URI.create(base + path)).header("Accept", "application/json")
        .header("Content-Type", "multipart/form-data; boundary=" + boundary)
        .POST(HttpRequest.BodyPublishers.ofString(body)).build();
    Answer a = answer(http.send(r, HttpResponse.BodyHandlers.ofString()));
    assertEquals(200, a.status, a.body);
    return a.json.getString("id");
  }

  static String folder(String session, String target, String name) throws Exception {
    Answer a = call("POST", "/rest/object/create", session, "data",
        "{\"classname\":\"FolderObject\",\"name\":\"" + name + "\",\"target\":\"" + target + "\"}", "properties", "id");
    assertEquals(200, a.status, a.body);
    return a.json.getMap("data").getString("id");
  }

  static PropertyArray names(String session, String folder) throws Exception {
    Answer a = call("GET", "/rest/object/read", session, "provider", "folder", "source", folder, "properties", "name");
    assertEquals(200, a.status, a.body);
    return a.json.getArray("data");
  }

  static boolean contains(PropertyArray items, String name) {
    for (Property item : items) {
      if (name.equals(item.getMap().getString("name"))) {
        return true;
      }
    }
    return false;
  }

  @Test
  void sessionLoginInfoLogoutAndWrongPassword() throws Exception {
    String session = login();
    Answer info = call("GET", "/rest/session", session);
    assertEquals("roiadmin", info.json.getString("userName"), info.body);
    assertEquals(200, call("DELETE", "/rest/session", session).status);
    assertFalse(call("GET", "/rest/session/isConnected", session).json.getBoolean("connected"));
    assertEquals(401, call("GET", "/rest/session", session).status);

    Answer wrong = call("POST", "/rest/session", null, "username", "roiadmin", "password", "wrong");
    assertEquals(403, wrong.status);
    assertEquals(1L, (long) wrong.json.getLong("errorClass"));
  }

  @Test
  void aClosedSessionDisconnectsTheControllerItActedAsAUserWith() throws Exception {
    ApiSession session = new ApiSession("doAs" + RUN);
    SessionController doAs = session.doAs("roiadmin", SessionControllerAdmin.getSessionControllerAdmin("ApiTest"));
    doAs.isConnected();
    session.close();
    assertThrows(Exception.class, () -> doAs.isConnected());
  }

  @Test
  void aTransactionEndedAfterItsTimeoutIsRolledBackAndItsThreadEnds() throws Exception {
    ApiSession session = new ApiSession("timeout" + RUN);
    String transactionId = session.startTransaction(1);
    Thread.sleep(1500);
    assertThrows(ApiTimeoutException.class, () -> session.endTransaction(transactionId, false));
    boolean running = true;
    for (int i = 0; i < 50 && running; i++) {
      Thread.sleep(100);
      running = false;
      for (Thread t : Thread.getAllStackTraces().keySet()) {
        running |= t.getName().equals("ApiTransaction_" + transactionId);
      }
    }
    assertFalse(running);
  }

  @Test
  void soapLogin() throws Exception {
    String envelope = "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:s=\"http://valdator.com/api/service/1.0\">"
        + "<soap:Body><s:login><arg0><password>%s</password><username>roiadmin</username></arg0></s:login></soap:Body></soap:Envelope>";
    HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(base + "/service/session"))
        .header("Content-Type", "application/soap+xml; charset=UTF-8");
    HttpResponse<String> ok = http.send(b.POST(HttpRequest.BodyPublishers.ofString(String.format(envelope, "roi"))).build(),
        HttpResponse.BodyHandlers.ofString());
    assertEquals(200, ok.statusCode(), ok.body());
    assertTrue(ok.body().matches("(?s).*<sessionId>[0-9a-f]+</sessionId>.*"), ok.body());
    HttpResponse<String> fault = http.send(b.POST(HttpRequest.BodyPublishers.ofString(String.format(envelope, "wrong"))).build(),
        HttpResponse.BodyHandlers.ofString());
    assertEquals(500, fault.statusCode());
    assertTrue(fault.body().contains("Authentication failed"), fault.body());
  }

  @Test
  void objectCreateGetUpdateUploadDownloadCopyMoveDelete() throws Exception {
    String session = login();
    String folder = folder(session, "/valdator/roi/Files", "api" + RUN);
    String sub = folder(session, folder, "sub");
    String file = upload(session, folder, "a.txt", "hello api");

    assertEquals("hello api", download(session, file));

    Answer update = call("PUT", "/rest/object/update", session, "id", file, "data", "{\"name\":\"b.txt\",\"description\":\"d\"}",
        "properties", "name");
    assertEquals(200, update.status, update.body);
    Answer get = call("GET", "/rest/object/get", session, "id", file, "properties", "name", "properties", "description");
    assertEquals("b.txt", get.json.getMap("data").getString("name"));
    assertEquals("d", get.json.getMap("data").getString("description"));

    assertEquals(200, call("POST", "/rest/object/copy", session, "id", file, "target", sub).status);
    assertTrue(contains(names(session, sub), "b.txt"));
    Answer move = call("POST", "/rest/object/move", session, "id", file, "target", sub, "parameters",
        "{\"parent\":[\"" + folder + "\"]}");
    assertEquals(200, move.status, move.body);
    assertFalse(contains(names(session, folder), "b.txt"));
    assertEquals(2, names(session, sub).size());

    assertEquals(200, call("DELETE", "/rest/object/delete", session, "id", file).status);
    assertEquals(1, names(session, sub).size());
    // a move without the parent it leaves is refused
    assertEquals(400, call("POST", "/rest/object/move", session, "id", sub, "target", folder).status);
  }

  static String download(String session, String id) throws Exception {
    return http.send(HttpRequest.newBuilder(URI.create(base + "/rest/object/download/" + id + "?sessionId=" + session)).build(),
        HttpResponse.BodyHandlers.ofString()).body();
  }

  @Test
  void checkoutAndCheckin() throws Exception {
    String session = login();
    String file = upload(session, "/valdator/roi/Files", "co" + RUN + ".txt", "version 1");
    Answer checkout = call("POST", "/rest/object/checkout", session, "id", file);
    assertEquals(200, checkout.status, checkout.body);
    String copy = checkout.json.getString("privateWorkingCopyId");
    assertEquals(409, call("POST", "/rest/object/checkout", session, "id", file).status);
    upload("/rest/object/upload/" + copy + "?sessionId=" + session, "co" + RUN + ".txt", "version 2");
    assertEquals("version 1", download(session, file));
    assertEquals(200, call("POST", "/rest/object/checkin", session, "id", file).status);
    assertEquals("version 2", download(session, file));
    assertEquals(409, call("POST", "/rest/object/checkin", session, "id", file).status);
  }

  @Test
  void searchProvider() throws Exception {
    String session = login();
    String word = "unique" + RUN;
    String file = upload(session, "/valdator/roi/Files", "search" + RUN + ".txt", "a text with the word " + word);
    // the text index services index the file in the background (the index may not be readable before)
    long end = System.currentTimeMillis() + 120000;
    Answer a;
    do {
      Thread.sleep(1000);
      a = call("GET", "/rest/object/read", session, "provider", "search", "query", word, "properties", "id");
    } while ((a.status != 200 || a.json.getArray("data").size() == 0) && System.currentTimeMillis() < end);
    assertEquals(200, a.status, a.body);
    PropertyArray found = a.json.getArray("data");
    assertEquals(1, found.size());
    assertEquals(file, found.getMap(0).getString("id"));
  }

  /** the trashcan's entry (delete record) of the object, null when there is none */
  static PropertyMap trashEntry(String session, String id) throws Exception {
    Answer trash = call("GET", "/rest/object/read", session, "provider", "trashcan", "properties", "rightObject",
        "properties", "rightobject.name");
    assertEquals(200, trash.status, trash.body);
    for (Property item : trash.json.getArray("data")) {
      if (id.equals(String.valueOf(item.getMap().getLong("rightObject")))) {
        return item.getMap();
      }
    }
    return null;
  }

  @Test
  void trashcanListsDeletedObjectAndRestoreBringsItBack() throws Exception {
    String session = login();
    String folder = folder(session, "/valdator/roi/Files", "trash" + RUN);
    String file = upload(session, folder, "t.txt", "trashed");
    assertEquals(200, call("DELETE", "/rest/object/delete", session, "id", file, "parameters", "{\"trash\":true}").status);
    assertFalse(contains(names(session, folder), "t.txt"));
    assertEquals("t.txt", trashEntry(session, file).getString("rightobject.name"));

    Answer restore = call("POST", "/rest/object/restore", session, "id", file, "target", folder);
    assertEquals(200, restore.status, restore.body);
    assertTrue(contains(names(session, folder), "t.txt"));
    assertEquals(null, trashEntry(session, file));
  }

  @Test
  void trashcanSelectsByDeletionTimeGivenInSeconds() throws Exception {
    String session = login();
    String file = upload(session, folder(session, "/valdator/roi/Files", "trashtime" + RUN), "t.txt", "trashed");
    assertEquals(200, call("DELETE", "/rest/object/delete", session, "id", file, "parameters", "{\"trash\":true}").status);
    long now = System.currentTimeMillis() / 1000;
    Answer trash = call("GET", "/rest/object/read", session, "provider", "trashcan", "properties", "rightObject", "parameters",
        "{\"fromTime\":" + (now - 3600) + ",\"toTime\":" + (now + 3600) + "}");
    assertEquals(200, trash.status, trash.body);
    boolean found = false;
    for (Property item : trash.json.getArray("data")) {
      found |= file.equals(String.valueOf(item.getMap().getLong("rightObject")));
    }
    assertTrue(found, trash.body);
  }

  @Test
  void aTreeLooksAheadThroughTheChildrenOverloadWithProperties() throws Exception {
    SortingProvider provider = new SortingProvider() {
      @Override
      protected SortableHandler getRoot(SessionController sc, String source, Collection<String> properties,
          SortingProviderContext context, PropertyMap parameters) {
        try {
          return BeanHandler.getHandler(sc, sc.findGlobalObjectByPath(source), context);
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      }

      @Override
      protected boolean isLeaf(SessionController sc, SortableHandler node, PropertyMap parameters) {
        return false;
      }

      @Override
      protected long gatherChildren(SessionController sc, SortableHandler root, String query, Collection<String> properties,
          SortingProviderContext context, PropertyMap parameters, List<SortableHandler> result) {
        result.add(root);
        return 1;
      }
    };
    ProviderTreeResult tree = provider.getObjects(SessionControllerAdmin.getSessionControllerAdmin("ApiTest"),
        "/valdator/roi/Files", null, null, new PropertyMap(), null, null, 0);
    assertNull(tree.root.children);
  }

  @Test
  void genericMultiQueueAddListRemove() throws Exception {
    String session = login();
    String file = upload(session, "/valdator/roi/Files", "queued" + RUN + ".txt", "queued");
    String queue = "q" + RUN;
    assertEquals(200, call("POST", "/rest/genericMultiQueue/add/" + file, session, "ident", queue, "data", "d1").status);
    Answer list = call("GET", "/rest/object/read", session, "provider", "genericmultiqueue", "query", queue,
        "properties", "id", "properties", "genericMultiQueueData");
    assertEquals(1, list.json.getArray("data").size(), list.body);
    assertEquals("d1", list.json.getArray("data").getMap(0).getString("genericMultiQueueData"));
    assertEquals(200, call("DELETE", "/rest/genericMultiQueue/remove/" + file, session, "ident", queue).status);
    assertEquals(0, call("GET", "/rest/object/read", session, "provider", "genericmultiqueue", "query", queue,
        "properties", "id").json.getArray("data").size());
  }

  @Test
  void lockAndUnlock() throws Exception {
    String session = login();
    String resource = "res" + RUN;
    Answer lock = call("POST", "/rest/lock/" + resource, session, "timeout", "60000");
    assertEquals(200, lock.status, lock.body);
    assertEquals(409, call("POST", "/rest/lock/" + resource, session, "timeout", "60000").status);
    // unlock takes its request from the query
    String unlock = "/rest/lock/" + lock.json.getString("token") + "?sessionId=" + session;
    assertEquals(200, call("DELETE", unlock, null).status);
    assertEquals(404, call("DELETE", unlock, null).status);
    assertEquals(200, call("POST", "/rest/lock/" + resource, session, "timeout", "60000").status);
    // a lock without a timeout is held until it is unlocked
    assertEquals(200, call("POST", "/rest/lock/" + resource + "free", session).status);
    assertEquals(409, call("POST", "/rest/lock/" + resource + "free", session).status);
  }

  @Test
  void configReadAndWrite() throws Exception {
    String session = login();
    Answer list = call("GET", "/rest/config", session);
    assertTrue(list.json.getArray("handlers").get(0).getMap().getBoolean("access"), list.body);
    Answer save = call("POST", "/rest/config/activefolder", session, "data", "{\"children\":[]}");
    assertEquals(200, save.status, save.body);
    Answer load = call("GET", "/rest/config/activefolder", session);
    assertEquals("root", load.json.getMap("data").getString("type"), load.body);
    assertEquals(0, load.json.getMap("data").getArray("children").size());
  }

  @Test
  void cronJobStartedAndStatusRead() throws Exception {
    String session = login();
    assertEquals(200, call("POST", "/rest/cron/start/UserImport", session).status);
    assertEquals(404, call("POST", "/rest/cron/start/NoSuchJob", session).status);
    long end = System.currentTimeMillis() + 30000;
    PropertyMap status;
    do {
      status = call("GET", "/rest/cron/status", session).json.getArray("status").getMap(0);
    } while (status.getBoolean("running", true) && System.currentTimeMillis() < end);
    assertEquals(1L, (long) status.getLong("runCounter"));
    assertFalse(status.getBoolean("error"));
    assertNotNull(status.getString("endTime"));
  }

  @Test
  void customJsService() throws Exception {
    String session = login();
    String script = upload(session, "/valdator/roi/Files", "custom" + RUN + ".js",
        "({ answer: 6 * 7, method: request.method, path: request.path })");
    Answer entry = call("POST", "/rest/object/create", session, "handler", "metadb", "data",
        "{\"key\":\"MAIN_MODULE_MANAGEMENT/api/control/Services/Custom/Services/s" + RUN + "\",\"value\":\"" + script + "\"}");
    assertEquals(200, entry.status, entry.body);
    Answer custom = call("GET", "/rest/custom/s" + RUN + "/a/b", session);
    assertEquals(42L, (long) custom.json.getLong("answer"), custom.body);
    assertEquals("GET", custom.json.getString("method"));
    assertEquals("a/b", custom.json.getString("path"));
    assertEquals(404, call("GET", "/rest/custom/none" + RUN + "/", session).status);
  }

  @Test
  void featureSwitched() throws Exception {
    String session = login();
    String module = "m" + RUN;
    for (String[] kv : new String[][] { { "Active", "false" }, { "PAI", "" }, { "Required", "" } }) {
      assertEquals(200, call("POST", "/rest/object/create", session, "handler", "metadb", "data",
          "{\"key\":\"MAIN_MODULE_MANAGEMENT/features/" + module + "/Demo/" + kv[0] + "\",\"value\":\"" + kv[1] + "\"}").status);
    }
    String list = "/rest/feature/list/" + module;
    assertFalse(call("GET", list, session).json.getArray("data").getMap(0).getBoolean("available"));
    assertEquals(200, call("POST", "/rest/feature/Demo", session).status);
    assertTrue(call("GET", list, session).json.getArray("data").getMap(0).getBoolean("available"));
    assertEquals(200, call("DELETE", "/rest/feature/Demo", session).status);
    assertFalse(call("GET", list, session).json.getArray("data").getMap(0).getBoolean("available"));
  }

  @Test
  void parseXml() throws Exception {
    String session = login();
    String folder = folder(session, "/valdator/roi/Files", "xml" + RUN);
    Answer parse = call("POST", "/rest/parse/xml", session, "target", folder, "xml",
        "<ObjectList><FolderObject><Name>fromxml</Name><XMLReturnValue>id</XMLReturnValue></FolderObject></ObjectList>");
    assertEquals(200, parse.status, parse.body);
    assertEquals(1, parse.json.getArray("data").size(), parse.body);
    assertTrue(contains(names(session, folder), "fromxml"));
  }

  @Test
  void systemVersionAndTranslateWithoutLogin() throws Exception {
    assertEquals("1.0.0", call("GET", "/rest/system/version", null).json.getString("version"));
    Answer translate = call("GET", "/rest/translate/valdator.roiwebui.menu", null);
    assertEquals(200, translate.status, translate.body);
    assertFalse(translate.json.getMap("translation").isEmpty(), translate.body);
  }

  @Test
  void homeCategoriesAndExternalLinkTicket() throws Exception {
    String session = login();
    Answer categories = call("GET", "/rest/home/categories", session);
    assertEquals("Core", categories.json.getArray("categories").getMap(0).getString("name"), categories.body);

    String file = upload(session, "/valdator/roi/Files", "link" + RUN + ".txt", "shared");
    BaseObject object = (BaseObject) SessionControllerAdmin.getSessionControllerAdmin("ApiTest").getGlobalObjectById(Long.parseLong(file));
    PropertyMap data = new PropertyMap();
    data.put("direction", "download");
    data.put("until", "2099-12-31");
    String link = new ExternalLink(new BaseObject[] { object }).create(data);
    String ticket = link.substring(link.lastIndexOf('/') + 1);
    assertEquals("/api/rest/home/link/" + ticket, link);

    Answer info = call("GET", "/rest/home/linkInfo/" + ticket, null);
    assertTrue(info.json.getBoolean("valid"), info.body);
    assertEquals("download", info.json.getString("direction"));
    HttpResponse<byte[]> zip = http.send(HttpRequest.newBuilder(URI.create(base + "/rest/home/link/" + ticket)).build(),
        HttpResponse.BodyHandlers.ofByteArray());
    assertEquals(200, zip.statusCode());
    assertEquals("PK", new String(zip.body(), 0, 2, StandardCharsets.ISO_8859_1));
    assertFalse(call("GET", "/rest/home/linkInfo/" + ticket + "x", null).json.getBoolean("valid"));
    assertEquals(404, call("GET", "/rest/home/link/" + ticket + "x", null).status);
  }

  @Test
  void filingAssistantRefusesUnlicensedConfiguration() throws Exception {
    String session = login();
    Answer other = call("GET", "/rest/filingAssistant/config", session, "configuration", "Other");
    assertEquals(403, other.status);
    assertEquals("Invalid configuration", other.json.getString("message"));
    Answer standard = call("GET", "/rest/filingAssistant/config", session, "configuration", "Standard");
    assertEquals(403, standard.status);
    assertEquals("Consistency check failed", standard.json.getString("message"));
  }

  @Test
  void apiClientRoundTrip() throws Exception {
    ApiClientSession session = new ApiClient("http://localhost:" + server.getPort()).login("roiadmin", "roi");
    assertNotNull(session.getSessionId());
    PropertyMap files = new ObjectClient(session, "folder").read("/valdator/roi", "name");
    assertTrue(contains(files.getArray("data"), "Files"), files.toString());
    session.logout();
  }

  // an external link is made through the object API's handler externallink

  @Test
  void anExternalLinkIsMadeThroughTheObjectApiAndItsTicketDownloadsWithItsPassword() throws Exception {
    String session = login();
    String file = upload(session, "/valdator/roi/Files", "shared" + RUN + ".txt", "shared by a link");
    Answer created = call("POST", "/rest/object/create", session, "handler", "externallink", "source", file, "data",
        "{\"direction\":\"download\",\"until\":\"2099-12-31\",\"password\":\"secret\"}");
    assertEquals(200, created.status, created.body);
    String link = created.json.getMap("data").getString("link");
    String ticket = link.substring(link.lastIndexOf('/') + 1);
    assertEquals("/api/rest/home/link/" + ticket, link);

    Answer links = call("GET", "/rest/home/links", session, "ids", file);
    assertEquals(link, links.json.getArray("links").getMap(0).getString("link"), links.body);
    HttpResponse<byte[]> zip = http.send(HttpRequest.newBuilder(URI.create(base + "/rest/home/link/" + ticket + "?password=secret")).build(),
        HttpResponse.BodyHandlers.ofByteArray());
    assertEquals(200, zip.statusCode());
    assertEquals("PK", new String(zip.body(), 0, 2, StandardCharsets.ISO_8859_1));
    assertFalse(call("GET", "/rest/home/linkInfo/" + ticket, null, "password", "wrong").json.getBoolean("passwordValid"));
  }

  // ---- audit providers, session token, filing assistant v2, active folder types, address handler ----

  @Test
  void auditProvidersReadTheEntriesOfAFileAndItsFolder() throws Exception {
    String session = login();
    String folder = folder(session, "/valdator/roi/Files", "audit" + RUN);
    String file = upload(session, folder, "audited.txt", "audited");
    String fileUuid = call("GET", "/rest/object/get", session, "id", file, "properties", "uuid").json.getMap("data").getString("uuid");
    String folderUuid = call("GET", "/rest/object/get", session, "id", folder, "properties", "uuid").json.getMap("data").getString("uuid");
    // the relation entry (folder to file) names both uuids
    Answer audit = null;
    PropertyMap relation = null;
    long end = System.currentTimeMillis() + 60000;
    while (relation == null && System.currentTimeMillis() < end) {
      audit = call("GET", "/rest/object/read", session, "provider", "audit", "source", fileUuid, "parameters",
          "{\"timeFrom\":\"2000-01-01T00:00:00Z\",\"timeTo\":\"2099-12-31T00:00:00Z\"}", "properties", "leftobjectuuid",
          "properties", "rightobjectuuid", "properties", "ishead");
      assertEquals(200, audit.status, audit.body);
      for (Property item : audit.json.getArray("data")) {
        if (fileUuid.equals(item.getMap().getString("rightobjectuuid"))) {
          relation = item.getMap();
        }
      }
      Thread.sleep(relation == null ? 1000 : 0);
    }
    assertNotNull(relation, audit.body);
    assertEquals(folderUuid, relation.getString("leftobjectuuid"));

    Answer items = call("GET", "/rest/object/read", session, "provider", "auditfolder", "source", folderUuid, "parameters",
        "{\"time\":\"2099-12-31T00:00:00Z\"}", "properties", "objectname", "properties", "rightobjectuuid");
    assertEquals(200, items.status, items.body);
    assertEquals("audited.txt", items.json.getArray("data").getMap(0).getString("objectname"), items.body);
  }

  @Test
  void auditSearchPagesFromStart() throws Exception {
    String session = login();
    String folder = folder(session, "/valdator/roi/Files", "auditpage" + RUN);
    String files = "";
    for (String name : new String[] { "a.txt", "b.txt", "c.txt" }) {
      String file = upload(session, folder, name, name);
      files += call("GET", "/rest/object/get", session, "id", file, "properties", "uuid").json.getMap("data").getString("uuid");
    }
    String parameters = "{\"leftobjectuuid\":\"" + call("GET", "/rest/object/get", session, "id", folder, "properties", "uuid")
        .json.getMap("data").getString("uuid") + "\"}";
    // the relation entries (folder to each file) are written in the background
    PropertyArray all;
    int related;
    long end = System.currentTimeMillis() + 60000;
    do {
      Thread.sleep(1000);
      all = call("GET", "/rest/object/read", session, "provider", "auditsearch", "parameters", parameters, "properties",
          "rightobjectuuid", "limit", "100").json.getArray("data");
      related = 0;
      for (Property item : all) {
        related += files.contains(String.valueOf(item.getMap().getString("rightobjectuuid"))) ? 1 : 0;
      }
    } while (related < 3 && System.currentTimeMillis() < end);
    assertEquals(3, related, all.toString());
    Answer page = call("GET", "/rest/object/read", session, "provider", "auditsearch", "parameters", parameters, "properties",
        "rightobjectuuid", "start", String.valueOf(all.size() - 1), "limit", "2");
    assertEquals(200, page.status, page.body);
    assertEquals(1, page.json.getArray("data").size(), page.body);
  }

  @Test
  void sessionTokenLogsInOnce() throws Exception {
    String session = login();
    Answer token = call("POST", "/rest/session/token", session);
    assertEquals(200, token.status, token.body);
    Answer byToken = call("POST", "/rest/session", null, "token", token.json.getString("token"));
    assertEquals(200, byToken.status, byToken.body);
    assertEquals("roiadmin", call("GET", "/rest/session", byToken.json.getString("sessionId")).json.getString("userName"));
    // the seeded NumberOfReuse (1) makes the token one-time
    assertEquals(403, call("POST", "/rest/session", null, "token", token.json.getString("token")).status);
  }

  @Test
  void filingAssistantV2WithoutConfigurationSaysSo() throws Exception {
    Answer config = call("GET", "/rest/filingAssistant/v2/config", login());
    assertEquals(500, config.status, config.body);
    assertEquals("No configuration found for this user", config.json.getString("message"), config.body);
  }

  @Test
  void activeFolderConfigurationSavesAnUploadFolder() throws Exception {
    String session = login();
    String folder = folder(session, "/valdator/roi/Files", "uploads" + RUN);
    Answer save = call("POST", "/rest/config/activefolder", session, "data", "{\"children\":[{\"type\":\"filingAssistantUpload\","
        + "\"folder\":\"" + folder + "\",\"text\":\"uploads\",\"config\":{\"configurations\":\"Standard\"}}]}");
    assertEquals(200, save.status, save.body);
    Answer load = call("GET", "/rest/config/activefolder", session);
    PropertyMap child = load.json.getMap("data").getArray("children").getMap(0);
    assertEquals("filingAssistantUpload", child.getString("type"), load.body);
    assertEquals("Standard", child.getMap("config").getString("configurations"));
    assertEquals(200, call("POST", "/rest/config/activefolder", session, "data", "{\"children\":[]}").status);
  }

  @Test
  void aJdbcDataSourceTakesABackslashOfTheQueryAsWritten() throws Exception {
    SessionController sc = SessionControllerAdmin.getSessionControllerAdmin("ApiTest");
    MetaDbPropertyBundleObjectSessionFacade bundle = new MetaDbPropertyBundleObjectSessionFacade(sc);
    bundle.setWithTransaction(true);
    bundle.setDestinationFolder((FolderObjectClientBean) sc.findGlobalObjectByPath("/valdator/ngos/MetaDb/MAIN_MODULE_MANAGEMENT"));
    bundle.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "Jdbc" + RUN);
    FolderObjectClientBean source = (FolderObjectClientBean) bundle.create();
    Properties settings = RoiServer.loadSettings();
    String[][] entries = {{"Class", "valdator.api.object.data.JdbcDataHandler"}, {"Query", "SELECT '${query}' AS text"},
        {"URL", settings.getProperty("server.db.url")}, {"Username", settings.getProperty("server.db.user")}, {"Password", null}};
    for (String[] entry : entries) {
      MetaDbPropertyEntryObjectSessionFacade facade = new MetaDbPropertyEntryObjectSessionFacade(sc);
      facade.setWithTransaction(true);
      facade.setDestinationFolder(source);
      facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, entry[0]);
      if (entry[1] != null) {
        facade.setAttribute("STRINGVALUE", entry[1]);
        facade.setAttribute("ENTRYDATATYPE", 1L);
      } else {
        facade.setEncryptedValue(settings.getProperty("server.db.password"));
      }
      facade.create();
    }
    Answer a = call("GET", "/rest/object/read", login(), "provider", "data", "source", "MAIN_MODULE_MANAGEMENT/Jdbc" + RUN,
        "query", "c:\\temp", "properties", "text");
    assertEquals(200, a.status, a.body);
    assertEquals("c:\\temp", a.json.getArray("data").getMap(0).getString("text"), a.body);
  }

  @Test
  void aProviderDataSourceSortsByItsColumn() throws Exception {
    String session = login();
    String folder = folder(session, "/valdator/roi/Files", "provided" + RUN);
    for (String name : new String[] { "b.txt", "c.txt", "a.txt" }) {
      upload(session, folder, name, name);
    }
    String source = "MAIN_MODULE_MANAGEMENT/Provider" + RUN;
    for (String[] kv : new String[][] { { "Class", "valdator.api.object.data.ProviderDataHandler" }, { "Provider", "folder" },
        { "Source", folder }, { "Columns/text", "name" } }) {
      assertEquals(200, call("POST", "/rest/object/create", session, "handler", "metadb", "data",
          "{\"key\":\"" + source + "/" + kv[0] + "\",\"value\":\"" + kv[1] + "\"}").status);
    }
    Answer a = call("GET", "/rest/object/read", session, "provider", "data", "source", source, "properties", "text",
        "sort", "[{\"property\":\"text\",\"direction\":\"DESC\"}]");
    assertEquals(200, a.status, a.body);
    String texts = "";
    for (Property item : a.json.getArray("data")) {
      texts += item.getMap().getString("text") + " ";
    }
    assertEquals("c.txt b.txt a.txt ", texts, a.body);
  }

  @Test
  void addressHandlerAnswersPhoneMailDataAndType() throws Exception {
    SessionController sc = SessionControllerAdmin.getSessionControllerAdmin("ApiTest");
    D4wAddressPersonSessionFacade person = new D4wAddressPersonSessionFacade(sc);
    person.setNameWithId(true);
    person.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "D4WADDRESSPERSON_$$ID$$");
    person.setAttribute("FAMILYNAME", "Address" + RUN);
    D4wAddressEmailSessionFacade email = new D4wAddressEmailSessionFacade(sc);
    email.setNameWithId(true);
    email.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "D4WADDRESSEMAIL_$$ID$$");
    email.setAttribute("MAILADDRESS", "a" + RUN + "@example.org");
    D4wAddressPhoneSessionFacade phone = new D4wAddressPhoneSessionFacade(sc);
    phone.setNameWithId(true);
    phone.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "D4WADDRESSPHONE_$$ID$$");
    phone.setAttribute("NUMBER", "4711");
    D4wAddressContainerSessionFacade container = new D4wAddressContainerSessionFacade(sc);
    container.setWithTransaction(true);
    container.setNameWithId(true);
    container.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "D4WADDRESSCONTAINER_$$ID$$");
    container.setDestinationFolder((FolderObjectClientBean) sc.findGlobalObjectByPath("/valdator/roi/Address"));
    container.setD4wAddressPersonSessionFacade(person);
    container.addD4wAddressEmailSessionFacade(email);
    container.addD4wAddressPhoneSessionFacade(phone);
    String id = container.create().getId().toString();

    Answer get = call("GET", "/rest/object/get", login(), "handler", "address", "id", id, "properties", "type",
        "properties", "data", "properties", "phone", "properties", "mail");
    assertEquals(200, get.status, get.body);
    PropertyMap data = get.json.getMap("data");
    assertEquals("person", data.getString("type"), get.body);
    assertEquals("Address" + RUN, data.getMap("data").getString("lastName"));
    assertEquals("4711", data.getArray("phone").getMap(0).getString("local"));
    assertEquals("a" + RUN + "@example.org", data.getArray("mail").getMap(0).getString("address"));
  }

  @Test
  void folderMovedIntoItsOwnSubFolderIsRefused() throws Exception {
    String session = login();
    String folder = folder(session, "/valdator/roi/Files", "cycle" + RUN);
    String sub = folder(session, folder, "sub");
    Answer move = call("POST", "/rest/object/move", session, "id", folder, "target", sub, "parameters",
        "{\"parent\":[\"/valdator/roi/Files\"]}");
    assertEquals(409, move.status, move.body);
    assertTrue(contains(names(session, "/valdator/roi/Files"), "cycle" + RUN));
    assertEquals(0, names(session, sub).size());
  }

  @Test
  void createWithCreatetargetMakesTheMissingFolders() throws Exception {
    String session = login();
    String target = "/valdator/roi/Files/ct" + RUN + "/a";
    Answer create = call("POST", "/rest/object/create", session, "data",
        "{\"classname\":\"FolderObject\",\"name\":\"x\",\"target\":\"" + target + "\",\"createtarget\":true}");
    assertEquals(200, create.status, create.body);
    assertTrue(contains(names(session, target), "x"));
  }

  @Test
  void eventAssistanceCountsANewObjectOfAWatchedFolder() throws Exception {
    String session = login();
    String folder = folder(session, "/valdator/roi/Files", "watched" + RUN);
    assertEquals(200, call("POST", "/rest/eventAssistance", session, "objectIds", "[\"" + folder + "\"]").status);
    assertEquals(0, call("GET", "/rest/eventAssistance/count", session).json.getLong("count").longValue());
    Answer roi = call("POST", "/rest/session", null, "username", "roi", "password", "roi");
    upload(roi.json.getString("sessionId"), folder, "new.txt", "new in a watched folder");
    long count = 0;
    for (int i = 0; i < 60 && count == 0; i++) {
      Thread.sleep(1000);
      count = call("GET", "/rest/eventAssistance/count", session).json.getLong("count");
    }
    assertEquals(1, count);
  }

  @Test
  void aRemovedEventAssistanceEntryLeavesTheListUntilUnremoved() throws Exception {
    String session = login();
    String folder = folder(session, "/valdator/roi/Files", "watchedlist" + RUN);
    assertEquals(200, call("POST", "/rest/eventAssistance", session, "objectIds", "[\"" + folder + "\"]").status);
    Answer roi = call("POST", "/rest/session", null, "username", "roi", "password", "roi");
    String file = upload(roi.json.getString("sessionId"), folder, "listed.txt", "listed");
    String list = "";
    for (int i = 0; i < 60 && !list.contains(file); i++) {
      Thread.sleep(1000);
      list = call("GET", "/rest/object/read", session, "provider", "ea", "properties", "id").body;
    }
    assertTrue(list.contains(file), list);
    assertEquals(200, call("POST", "/rest/eventAssistance/remove", session, "eaIdList", file).status);
    list = call("GET", "/rest/object/read", session, "provider", "ea", "properties", "id").body;
    assertFalse(list.contains(file), list);
    assertEquals(200, call("POST", "/rest/eventAssistance/unremove", session, "eaIdList", file).status);
    list = call("GET", "/rest/object/read", session, "provider", "ea", "properties", "id").body;
    assertTrue(list.contains(file), list);
  }

  @Test
  void folderTaskConfigSavedWithoutADefinitionDropsIt() throws Exception {
    String session = login();
    String definition = "{\"text\":\"d" + RUN + "\",\"active\":true,\"leaf\":true,\"type\":\"folderNameInheritance\","
        + "\"baseFolder\":\"/valdator/roi/Files\",\"extendedAttributes\":[],\"stopAtLastAttribute\":false}";
    Answer save = call("POST", "/rest/config/foldertask", session, "data",
        "{\"children\":[{\"active\":false,\"children\":[" + definition + "]}]}");
    assertEquals(200, save.status, save.body);
    assertEquals(1, call("GET", "/rest/config/foldertask", session).json.getMap("data").getArray("children").getMap(0)
        .getArray("children").size());
    assertEquals(200, call("POST", "/rest/config/foldertask", session, "data", "{\"children\":[{\"active\":false,\"children\":[]}]}").status);
    Answer load = call("GET", "/rest/config/foldertask", session);
    assertEquals(0, load.json.getMap("data").getArray("children").getMap(0).getArray("children").size(), load.body);
  }

  // the text content service's update (doNotEA) gives no event assistance entry

  @Test
  void aReadEntryOfANewTextFileStaysReadAfterItsTextIsExtracted() throws Exception {
    String session = login();
    String folder = folder(session, "/valdator/roi/Files", "watchedtext" + RUN);
    assertEquals(200, call("POST", "/rest/eventAssistance", session, "objectIds", "[\"" + folder + "\"]").status);
    Answer roi = call("POST", "/rest/session", null, "username", "roi", "password", "roi");
    String word = "extracted" + RUN;
    String file = upload(roi.json.getString("sessionId"), folder, "extracted.txt", "a text with the word " + word);
    String list = "";
    for (int i = 0; i < 60 && !list.contains(file); i++) {
      Thread.sleep(1000);
      list = call("GET", "/rest/object/read", session, "provider", "ea", "properties", "id").body;
    }
    assertTrue(list.contains(file), list);
    assertEquals(200, call("POST", "/rest/eventAssistance/remove", session, "eaIdList", file).status);
    // the search finds the word once the text content service has extracted the text (and sent its update)
    long end = System.currentTimeMillis() + 120000;
    Answer found;
    do {
      Thread.sleep(1000);
      found = call("GET", "/rest/object/read", session, "provider", "search", "query", word, "properties", "id");
    } while ((found.status != 200 || found.json.getArray("data").size() == 0) && System.currentTimeMillis() < end);
    assertEquals(file, found.json.getArray("data").getMap(0).getString("id"), found.body);
    list = call("GET", "/rest/object/read", session, "provider", "ea", "properties", "id").body;
    assertFalse(list.contains(file), list);
  }

  // a deleted user's name is given again; a note's recipients get an event assistance entry

  static String user(String session, String name, String password) throws Exception {
    Answer a = call("POST", "/rest/object/create", session, "handler", "user", "data",
        "{\"username\":\"" + name + "\",\"password\":\"" + password + "\",\"emailaddresses\":\"" + name + "@example.org\"}");
    assertEquals(200, a.status, a.body);
    return a.json.getMap("data").getString("id");
  }

  @Test
  void aDeletedUsersNameIsGivenAgainAndLogsInWithItsNewPassword() throws Exception {
    String session = login();
    String name = "again" + RUN;
    user(session, name, "first");
    assertEquals(200, call("DELETE", "/rest/object/delete", session, "id", "user://" + name).status);
    user(session, name, "second");
    Answer again = call("POST", "/rest/session", null, "username", name, "password", "second");
    assertEquals(200, again.status, again.body);
    // the mail folders the deleted user left are the new user's
    Answer inbox = call("GET", "/rest/object/read", again.json.getString("sessionId"), "provider", "folder", "source",
        "/Home/" + name + "/Mail/inbox", "properties", "name");
    assertEquals(200, inbox.status, inbox.body);
    assertEquals(403, call("POST", "/rest/session", null, "username", name, "password", "first").status);
    assertEquals(409, call("POST", "/rest/object/create", session, "handler", "user", "data",
        "{\"username\":\"" + name + "\",\"password\":\"third\",\"emailaddresses\":\"other" + name + "@example.org\"}").status);
  }

  @Test
  void aNotesRecipientsGetAnEventAssistanceEntryAndAnotherUserNone() throws Exception {
    String session = login();
    String[] sessions = new String[3];
    for (int i = 0; i < 3; i++) {
      user(session, "recipient" + i + RUN, "pw");
      sessions[i] = call("POST", "/rest/session", null, "username", "recipient" + i + RUN, "password", "pw").json.getString("sessionId");
    }
    String file = upload(session, "/valdator/roi/Files", "noted" + RUN + ".txt", "a file with a note");
    Answer note = call("POST", "/rest/object/create", session, "handler", "note", "data",
        "{\"target\":\"" + file + "\",\"content\":\"read me\",\"recipients\":\"recipient0" + RUN + ";recipient1" + RUN + "\"}");
    assertEquals(200, note.status, note.body);
    String id = note.json.getMap("data").getString("id");
    for (int i = 0; i < 2; i++) {
      String list = "";
      for (int t = 0; t < 60 && !list.contains(id); t++) {
        Thread.sleep(1000);
        list = call("GET", "/rest/object/read", sessions[i], "provider", "ea", "properties", "id").body;
      }
      assertTrue(list.contains(id), list);
    }
    assertEquals(0, call("GET", "/rest/eventAssistance/count", sessions[2]).json.getLong("count").longValue());
  }

  // a plain user checks out his own file (the system user is seen by him); a file's versions go with it

  @Test
  void aPlainUserChecksOutChecksInAndCancelsACheckOutOfHisFile() throws Exception {
    String name = "plain" + RUN;
    user(login(), name, "pw");
    String session = call("POST", "/rest/session", null, "username", name, "password", "pw").json.getString("sessionId");
    String file = upload(session, "/Home/" + name + "/MyFiles", "mine.txt", "version 1");
    Answer checkout = call("POST", "/rest/object/checkout", session, "id", file);
    assertEquals(200, checkout.status, checkout.body);
    upload("/rest/object/upload/" + checkout.json.getString("privateWorkingCopyId") + "?sessionId=" + session, "mine.txt", "version 2");
    assertEquals(200, call("POST", "/rest/object/checkin", session, "id", file).status);
    assertEquals("version 2", download(session, file));
    assertEquals(200, call("POST", "/rest/object/checkout", session, "id", file).status);
    assertEquals(200, call("POST", "/rest/object/cancelCheckout", session, "id", file).status);
    assertFalse(call("GET", "/rest/object/get", session, "id", file, "properties", "checkedOut").json.getMap("data").getBoolean("checkedOut"));
  }

  @Test
  void aFileWithVersionsAndAFolderHoldingOneAreDeletedWithTheirVersions() throws Exception {
    String session = login();
    String folder = folder(session, "/valdator/roi/Files", "versions" + RUN);
    String[] files = { upload(session, "/valdator/roi/Files", "versioned" + RUN + ".txt", "v1"), upload(session, folder, "inside.txt", "v1") };
    for (String v : new String[] { "v2", "v3" }) {
      for (String file : files) {
        upload("/rest/object/upload/" + file + "?sessionId=" + session + "&forceHistory=true", "v.txt", v);
      }
    }
    String versions = query("select group_concat(r.RIGHTOBJECT) from roi_p8api.RELATIONOBJECT r join roi_p8api.CHANGEHISTORYRELATIONOBJECT c"
        + " on c.ID = r.ID where r.LEFTOBJECT in (" + files[0] + "," + files[1] + ")");
    assertEquals(4, versions.split(",").length);
    // the history provider counts all versions, not those of one page
    Answer page = call("GET", "/rest/object/read", session, "provider", "history", "source", files[0], "limit", "1");
    assertEquals(2L, (long) page.json.getLong("total"), page.body);
    Answer deleted = call("DELETE", "/rest/object/delete", session, "id", files[0]);
    assertEquals(200, deleted.status, deleted.body);
    deleted = call("DELETE", "/rest/object/delete", session, "id", folder);
    assertEquals(200, deleted.status, deleted.body);
    assertEquals("0", query("select (select count(*) from roi_p8api.GLOBALOBJECT where ID in (" + versions + ")) + (select count(*)"
        + " from roi_p8api.RELATIONOBJECT where LEFTOBJECT in (" + versions + "," + files[0] + "," + files[1] + ") or RIGHTOBJECT in (" + versions + "))"));
  }

  @Test
  void eachVersionOfAFileIsOneHistoryObjectAndItsDeleteRemovesThem() throws Exception {
    String session = login();
    String name = "history" + RUN + ".txt";
    String file = upload(session, "/valdator/roi/Files", name, "v1");
    for (String v : new String[] { "v2", "v3", "v4" }) {
      upload("/rest/object/upload/" + file + "?sessionId=" + session + "&forceHistory=true", name, v);
    }
    String count = "select count(*) from roi_p8api.GLOBALOBJECT where NAME = '" + name + "'";
    assertEquals("4", query(count));
    assertEquals(200, call("DELETE", "/rest/object/delete", session, "id", file).status);
    assertEquals("0", query(count));
  }

  // restoring a version of a file brings back its content with its name

  @Test
  void restoringAVersionOfAFileBringsBackItsNameAndContent() throws Exception {
    String session = login();
    String name = "restored" + RUN + ".txt";
    String file = upload(session, "/valdator/roi/Files", name, "content of version one");
    upload("/rest/object/upload/" + file + "?sessionId=" + session + "&forceHistory=true", name, "content of version TWO, longer");
    String versions = "select %s from roi_p8api.RELATIONOBJECT r join roi_p8api.CHANGEHISTORYRELATIONOBJECT c on c.ID = r.ID where r.LEFTOBJECT = " + file;
    String version = query(String.format(versions, "r.RIGHTOBJECT"));
    Answer restored = call("PUT", "/rest/object/update", session, "id", file, "data", "{\"restorehistory\":" + version + "}");
    assertEquals(200, restored.status, restored.body);
    assertEquals(name, call("GET", "/rest/object/get", session, "id", file, "properties", "name").json.getMap("data").getString("name"));
    assertEquals("content of version one", download(session, file));
    // the state before the restore is one version of its own, the restored version keeps its content
    assertEquals("2", query(String.format(versions, "count(*)")));
    assertEquals("content of version TWO, longer", download(session, query(String.format(versions, "max(r.RIGHTOBJECT)"))));
    assertEquals("content of version one", download(session, version));
  }

  @Test
  void aTrashedObjectIsDeletedOnceItsExpirationDateHasPassed() throws Exception {
    String session = login();
    String[] files = { upload(session, "/valdator/roi/Files", "expired" + RUN + ".txt", "e"),
        upload(session, "/valdator/roi/Files", "kept" + RUN + ".txt", "k") };
    for (String file : files) {
      assertEquals(200, call("DELETE", "/rest/object/delete", session, "id", file, "parameters", "{\"trash\":true}").status);
    }
    query("update roi_p8api.GLOBALOBJECT set EXPIRATIONDATE = " + (System.currentTimeMillis() - 3600000) + " where ID = " + files[0]);
    new valdator.roi.ejb.mbeans.ExpirationDateService().run();
    assertEquals("0", query("select count(*) from roi_p8api.GLOBALOBJECT where ID = " + files[0]));
    assertEquals("1", query("select count(*) from roi_p8api.GLOBALOBJECT where ID = " + files[1]));
  }

  /** the first column of the first row of a select, null for an update */
  static String query(String sql) throws Exception {
    Properties settings = RoiServer.loadSettings();
    try (Connection con = DriverManager.getConnection(settings.getProperty("server.db.url"), settings.getProperty("server.db.user"),
        settings.getProperty("server.db.password")); Statement st = con.createStatement()) {
      if (!st.execute(sql)) {
        return null;
      }
      java.sql.ResultSet rs = st.getResultSet();
      rs.next();
      return rs.getString(1);
    }
  }
}
