package valdator.roiprotocols.cmis.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Base64;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import valdator.roi.server.RoiServer;

/**
 * The CMIS repository "valdator" (MetaDb roiprotocols/cmis/control/Repositories, the Files area)
 * through OpenCMIS's browser binding at /cmis/browser: a document created in the root folder is
 * among the root folder's children, and its content reads back.
 */
public class ValdatorCmisServiceTest {

  private static RoiServer server;
  private static String base;
  private static CloseableHttpClient client;
  private static String auth;

  @BeforeAll
  public static void start() throws Exception {
    System.setProperty("server.http.port", "0");
    java.util.Properties settings = RoiServer.loadSettings();
    // the protocol tests share a database of their own (made and installed by the first of them)
    settings.setProperty("server.db.url", "jdbc:mariadb://localhost:3306/roi_p9");
    server = new RoiServer(settings);
    server.start();
    base = "http://127.0.0.1:" + server.getPort() + "/cmis/browser/valdator";
    auth = "Basic " + Base64.getEncoder().encodeToString(("roiadmin:" + settings.getProperty("server.admin.password")).getBytes("UTF-8"));
    client = HttpClients.createDefault();
  }

  @AfterAll
  public static void stop() throws Exception {
    client.close();
    server.stop();
  }

  private static String call(RequestBuilder request, int expected) throws Exception {
    HttpResponse response = client.execute(request.addHeader("Authorization", auth).build());
    String body = EntityUtils.toString(response.getEntity(), "UTF-8");
    assertEquals(expected, response.getStatusLine().getStatusCode(), body);
    return body;
  }

  @Test
  @Timeout(120)
  public void aDocumentCreatedInTheRootIsAmongItsChildren() throws Exception {
    String name = "cmis" + System.currentTimeMillis() + ".txt";
    String created = call(RequestBuilder.post(base + "/root").setEntity(MultipartEntityBuilder.create()
        .addTextBody("cmisaction", "createDocument")
        .addTextBody("propertyId[0]", "cmis:objectTypeId").addTextBody("propertyValue[0]", "cmis:document")
        .addTextBody("propertyId[1]", "cmis:name").addTextBody("propertyValue[1]", name)
        .addBinaryBody("content", "hello cmis".getBytes("UTF-8"), ContentType.TEXT_PLAIN, name).build()), 201);
    assertTrue(created.contains(name), created);

    String children = call(RequestBuilder.get(base + "/root?cmisselector=children"), 200);
    assertTrue(children.contains("\"" + name + "\""), children);

    String content = call(RequestBuilder.get(base + "/root/" + name + "?cmisselector=content"), 200);
    assertEquals("hello cmis", content);
  }

  @Test
  @Timeout(120)
  public void aDocumentsVersionsParentsAndItsFoldersDescendantsListWithoutTheirOptionalFlags() throws Exception {
    String name = "cmisv" + System.currentTimeMillis() + ".txt";
    String created = call(RequestBuilder.post(base + "/root").setEntity(MultipartEntityBuilder.create()
        .addTextBody("cmisaction", "createDocument")
        .addTextBody("propertyId[0]", "cmis:objectTypeId").addTextBody("propertyValue[0]", "cmis:document")
        .addTextBody("propertyId[1]", "cmis:name").addTextBody("propertyValue[1]", name).build()), 201);
    java.util.regex.Matcher id = java.util.regex.Pattern.compile("\"cmis:objectId\",[^}]*\"value\":\"(\\d+)\"").matcher(created);
    assertTrue(id.find(), created);
    assertTrue(call(RequestBuilder.get(base + "/root?cmisselector=versions&objectId=" + id.group(1)), 200).contains(name));
    assertTrue(call(RequestBuilder.get(base + "/root?cmisselector=descendants&depth=1"), 200).contains(name));
    assertTrue(call(RequestBuilder.get(base + "/root?cmisselector=parents&objectId=" + id.group(1)), 200).contains("cmis:folder"));
  }

  @Test
  @Timeout(120)
  public void descendantsOfAllLevelsListADocumentOfTheRoot() throws Exception {
    String name = "cmisd" + System.currentTimeMillis() + ".txt";
    call(RequestBuilder.post(base + "/root").setEntity(MultipartEntityBuilder.create()
        .addTextBody("cmisaction", "createDocument")
        .addTextBody("propertyId[0]", "cmis:objectTypeId").addTextBody("propertyValue[0]", "cmis:document")
        .addTextBody("propertyId[1]", "cmis:name").addTextBody("propertyValue[1]", name).build()), 201);
    // depth -1: all levels
    assertTrue(call(RequestBuilder.get(base + "/root?cmisselector=descendants&depth=-1"), 200).contains(name));
  }
}
