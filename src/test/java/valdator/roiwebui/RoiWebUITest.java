package valdator.roiwebui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Store;
import javax.mail.internet.MimeUtility;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.server.RoiServer;
import valdator.roiwebui.common.EventAssistanceHelper;

/**
 * The web UI's jobs through HTTP against the started server (context /roiwebui, Struts module
 * /roiwebui_module), as a browser does them: each test logs in its own session.
 */
public class RoiWebUITest {

  private static RoiServer server;
  private static String base;
  /** names of this run */
  private static final String RUN = Long.toString(System.currentTimeMillis(), 36);

  @BeforeAll
  static void start() throws Exception {
    // a database of its own, made anew and installed (with the web UI's seed) by the start
    Properties settings = RoiServer.loadSettings();
    String dbUrl = settings.getProperty("server.db.url");
    dbUrl = dbUrl.substring(0, dbUrl.lastIndexOf('/') + 1);
    try (Connection con = DriverManager.getConnection(dbUrl, settings.getProperty("server.db.user"),
        settings.getProperty("server.db.password")); Statement st = con.createStatement()) {
      st.execute("DROP DATABASE IF EXISTS roi_p6webui");
    }
    settings.setProperty("server.db.url", dbUrl + "roi_p6webui");
    settings.setProperty("server.http.port", "0");
    // the services: the text index the search reads is written by them
    settings.setProperty("server.services", "true");
    server = new RoiServer(settings);
    server.start();
    // the autoupdates and then the API start in the background
    for (int i = 0; i < 1200 && !(valdator.roi.common.Startup.isReady() && valdator.roi.ejb.common.ServiceUtils.autoupdateFinished()); i++) {
      Thread.sleep(500);
    }
    base = "http://localhost:" + server.getPort() + "/roiwebui";
    // a JSP requested before anyone logs in, as the PreCompileJspTool requests each JSP
    new Browser().get("/roiwebui_module/editmasks/EditMaskTab.jsp");
  }

  @AfterAll
  static void stop() throws Exception {
    server.stop();
  }

  /** a browser: keeps its cookies (the web session), follows redirects */
  static class Browser {
    final CookieManager cookies = new CookieManager();
    int status;

    String get(String path) throws Exception {
      return send("GET", path, null, null);
    }

    String post(String path, String... nameValues) throws Exception {
      StringBuilder b = new StringBuilder();
      for (int i = 0; i < nameValues.length; i += 2) {
        b.append(b.length() == 0 ? "" : "&").append(URLEncoder.encode(nameValues[i], "UTF-8")).append('=')
            .append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
      }
      return send("POST", path, "application/x-www-form-urlencoded", b.toString().getBytes("UTF-8"));
    }

    String send(String method, String path, String contentType, byte[] body) throws Exception {
      URL url = new URL(path.startsWith("http") ? path : base + path);
      for (int redirects = 0; ; redirects++) {
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setInstanceFollowRedirects(false);
        con.setRequestMethod(method);
        con.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; Linux x86_64) Firefox/115.0");
        java.util.Map<String, java.util.List<String>> c = cookies.get(url.toURI(), new java.util.HashMap<String, java.util.List<String>>());
        for (java.util.Map.Entry<String, java.util.List<String>> e : c.entrySet()) {
          for (String v : e.getValue()) {
            con.addRequestProperty(e.getKey(), v);
          }
        }
        if (body != null) {
          con.setDoOutput(true);
          con.setRequestProperty("Content-Type", contentType);
          try (OutputStream out = con.getOutputStream()) {
            out.write(body);
          }
        }
        status = con.getResponseCode();
        cookies.put(url.toURI(), con.getHeaderFields());
        if (status >= 300 && status < 400 && con.getHeaderField("Location") != null && redirects < 10) {
          // as a browser does, with the |s of a Location encoded (checkLoginExternal's p=objectIds||<id>)
          url = new URL(url, con.getHeaderField("Location").replace("|", "%7C"));
          method = "GET";
          body = null;
          continue;
        }
        InputStream in = status >= 400 ? con.getErrorStream() : con.getInputStream();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        if (in != null) {
          byte[] buf = new byte[8192];
          for (int n; (n = in.read(buf)) > 0;) {
            b.write(buf, 0, n);
          }
          in.close();
        }
        return b.toString("UTF-8");
      }
    }

    /**
     * Sends the first form of the page as a browser does (multipart): its fields with their values (a select
     * its selected option), the given fields (name, value ...) in place of theirs, a file field if fileName is not null.
     */
    String submit(String page, String fileField, String fileName, byte[] file, String... nameValues) throws Exception {
      Matcher form = Pattern.compile("<form[^>]*action=\"([^\"]*)\"[^>]*>(.*?)</form>", Pattern.DOTALL).matcher(page);
      assertTrue(form.find(), page);
      java.util.Map<String, String> fields = new java.util.LinkedHashMap<String, String>();
      Matcher input = Pattern.compile("<(input|textarea)([^>]*)>(?:([^<]*)</textarea>)?").matcher(form.group(2));
      while (input.find()) {
        String attrs = input.group(2);
        Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(attrs);
        Matcher value = Pattern.compile("value=\"([^\"]*)\"").matcher(attrs);
        if (!name.find() || attrs.contains("type=\"file\"") || attrs.contains("type=\"submit\"")
            || (attrs.contains("type=\"checkbox\"") && !attrs.contains("checked"))) {
          continue;
        }
        String v = input.group(1).equals("textarea") ? input.group(3) : (value.find() ? value.group(1) : "");
        fields.put(unescape(name.group(1)), unescape(v));
      }
      // a select sends its selected option, else its first
      Matcher select = Pattern.compile("(?s)<select[^>]*name=\"([^\"]*)\"[^>]*>(.*?)</select>").matcher(form.group(2));
      while (select.find()) {
        Matcher option = Pattern.compile("<option value=\"([^\"]*)\"([^>]*)>").matcher(select.group(2));
        String v = null;
        while (option.find()) {
          if (v == null || option.group(2).contains("selected")) {
            v = option.group(1);
          }
        }
        if (v != null) {
          fields.put(unescape(select.group(1)), unescape(v));
        }
      }
      for (int i = 0; i < nameValues.length; i += 2) {
        fields.put(nameValues[i], nameValues[i + 1]);
      }
      String boundary = "----roiwebuitest" + System.nanoTime();
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      for (java.util.Map.Entry<String, String> f : fields.entrySet()) {
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.getKey() + "\"\r\n\r\n" + f.getValue()
            + "\r\n").getBytes("UTF-8"));
      }
      if (fileName != null) {
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\"" + fileName
            + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
        body.write(file);
        body.write("\r\n".getBytes("UTF-8"));
      }
      body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
      return send("POST", unescape(form.group(1)).replaceFirst("^/roiwebui", ""), "multipart/form-data; boundary=" + boundary,
          body.toByteArray());
    }

    /** runs a parameter identifier of the page control on objects of a folder; the page its window loads */
    String execute(String parameterIdentifier, String folderId, String objectIds) throws Exception {
      String page = get("/roiwebui_module/executeAction.do?parameterIdentifier=" + parameterIdentifier
          + (folderId == null ? "" : "&p=" + URLEncoder.encode("folderId||" + folderId, "UTF-8"))
          + (objectIds == null ? "" : "&p=" + URLEncoder.encode("objectIds||" + objectIds, "UTF-8")));
      Matcher frame = Pattern.compile("id=\"(?:subPage|process)\"[^>]*src=\"/roiwebui([^\"]*)\"").matcher(page);
      return frame.find() ? get(unescape(frame.group(1))) : page;
    }

    String login(String user, String password) throws Exception {
      return post("/roiwebui_module/login.do", "userName", user, "passWord", password);
    }
  }

  static String unescape(String s) {
    return s.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
  }

  static String find(String page, String regex) {
    Matcher m = Pattern.compile(regex).matcher(page);
    assertTrue(m.find(), "no " + regex + " in " + page);
    return unescape(m.group(1));
  }

  /** the list a portal menu entry opens (its tab, the file manager in it, the list beside the tree) */
  static String areaList(Browser browser, String parameterIdentifier) throws Exception {
    String page = browser.execute(parameterIdentifier, null, null);
    Matcher list = Pattern.compile("id=\"list\"[^>]*src=\"/roiwebui([^\"]*)\"").matcher(page);
    return list.find() ? browser.get(unescape(list.group(1))) : page;
  }

  /** the list of the folder of that name in the list */
  static String open(Browser browser, String list, String name) throws Exception {
    return browser.get(find(list, "class=\"folder\" href=\"/roiwebui([^\"]*)\">" + Pattern.quote(name) + "<"));
  }

  /** the folder a list shows (the one its menu functions run on) */
  static String folderId(String list) {
    return find(list, "executeParameter\\(parameterIdentifier, '(\\d+)'");
  }

  /** the list again (through the last link of its path, the folder it shows) */
  static String reload(Browser browser, String list) throws Exception {
    Matcher link = Pattern.compile("<a href=\"/roiwebui([^\"]*)\"").matcher(find(list, "(?s)<div id=\"path\">(.*?)</div>"));
    String last = null;
    while (link.find()) {
      last = link.group(1);
    }
    assertTrue(last != null, list);
    return browser.get(unescape(last));
  }

  /** uploads a file through the upload mask into the folder of the list (its link has the name URL-encoded); its id */
  static String upload(Browser browser, String list, String name, String content) throws Exception {
    String mask = browser.execute("parameter.file.Upload", folderId(list), null);
    String done = browser.submit(mask, "formFile", name, content.getBytes("UTF-8"), "attribute(name)", name);
    assertTrue(done.contains("id=\"closeTab\""), done);
    return find(reload(browser, list), "href=\"/roiwebui/files/" + Pattern.quote(URLEncoder.encode(name, "UTF-8")) + "/:(\\d+)\"");
  }

  @Test
  public void loginOfTheAdminReachesThePortalAndAWrongPasswordReturnsToTheLogin() throws Exception {
    Browser browser = new Browser();
    String page = browser.get("/roiwebui_module/Login.jsp");
    assertEquals(200, browser.status);
    assertTrue(page.contains("id=\"loginForm\""), page);

    page = browser.login("roiadmin", "wrong");
    assertTrue(page.contains("id=\"wrongLogin\""), page);

    page = browser.login("roiadmin", "roi");
    assertTrue(page.contains("id=\"portal\""), page);
    assertEquals("roiadmin", find(page, "id=\"loginUser\">([^<]*)<"));
    // the portal menu shows its sections, the entries of the section chosen
    page = browser.get("/roiwebui_module/portalMenuLoadAction.do");
    assertTrue(page.contains("parameterIdentifier=parameter.portalmenu.User"), page);
    page = browser.get(find(page, "href=\"/roiwebui([^\"]*)\"><b>Files<"));
    assertTrue(page.contains("parameterIdentifier=parameter.portalmenu.MyFiles"), page);
  }

  @Test
  public void theRootFolderLists() throws Exception {
    Browser browser = new Browser();
    browser.login("roiadmin", "roi");
    // the portal menu entry opens a tab with the file manager of the area's start folder, its list beside the tree
    String tab = browser.get("/roiwebui_module/executeAction.do?parameterIdentifier=parameter.portalmenu.Files");
    String manager = browser.get(find(tab, "id=\"subPage\"[^>]*src=\"/roiwebui([^\"]*)\""));
    String list = browser.get(find(manager, "id=\"list\"[^>]*src=\"/roiwebui([^\"]*)\""));
    assertTrue(list.contains("id=\"items\""), list);
    assertTrue(list.contains(">valdator</a>"), list);
  }

  @Test
  public void aFileIsUploadedThroughTheUploadMaskAndDownloadedThroughFiles() throws Exception {
    Browser browser = new Browser();
    browser.login("roiadmin", "roi");
    String files = open(browser, open(browser, open(browser, areaList(browser, "parameter.portalmenu.Files"), "valdator"), "roi"), "Files");
    String id = upload(browser, files, "upload" + RUN + ".txt", "uploaded through the web UI");
    assertEquals("uploaded through the web UI", browser.get("/files/upload" + RUN + ".txt/:" + id));
    assertEquals(200, browser.status);
  }

  @Test
  public void aFolderIsCreatedThroughTheFolderMaskAndLists() throws Exception {
    Browser browser = new Browser();
    browser.login("roiadmin", "roi");
    String list = open(browser, areaList(browser, "parameter.portalmenu.MyFiles"), "My files");
    String name = "folder" + RUN;
    String mask = browser.execute("parameter.folder.New", folderId(list), null);
    String done = browser.submit(mask, null, null, null, "attribute(name)", name);
    assertTrue(done.contains("id=\"closeTab\""), done);
    // the new folder's list (empty), the folder last in its path
    String folder = open(browser, reload(browser, list), name);
    assertTrue(folder.contains("id=\"items\""), folder);
    assertEquals(name, find(folder, "(?s)<div id=\"path\">(?:(?!</div>).)*>([^<]*)</a></div>"));
  }

  @Test
  public void theQuickSearchOfThePortalFooterFindsAnUploadedFileByItsText() throws Exception {
    Browser browser = new Browser();
    String portal = browser.login("roiadmin", "roi");
    String list = open(browser, areaList(browser, "parameter.portalmenu.MyFiles"), "My files");
    String word = "quokka" + RUN;
    String name = "search" + RUN + ".txt";
    String id = upload(browser, list, name, "a text with the word " + word + " in it");

    // the footer's form with its option "Full text"; the services index the file a while later
    String footer = browser.get(find(portal, "name=\"portalFooter\" src=\"/roiwebui([^\"]*)\""));
    String search = find(footer, "<form method=\"get\" action=\"/roiwebui([^\"]*)\"") + "?areaName="
        + URLEncoder.encode(find(footer, "name=\"areaName\" value=\"([^\"]*)\""), "UTF-8") + "&searchOption="
        + URLEncoder.encode(find(footer, "<option value=\"([^\"]*)\">Full text<"), "UTF-8") + "&query=" + word;
    String hit = "href=\"/roiwebui/files/" + name + "/:" + id + "\"";
    String result = browser.get(search);
    for (int i = 0; i < 90 && !result.contains(hit); i++) {
      Thread.sleep(2000);
      result = browser.get(search);
    }
    assertTrue(result.contains(hit), result);
  }

  @Test
  public void aFileIsLockedAndUnlocked() throws Exception {
    Browser browser = new Browser();
    browser.login("roiadmin", "roi");
    String list = open(browser, areaList(browser, "parameter.portalmenu.MyFiles"), "My files");
    String id = upload(browser, list, "lock" + RUN + ".txt", "to lock");
    String row = "value=\"" + id + "\"><img class=\"symbol\" src=\"[^\"]*/";

    assertTrue(browser.execute("parameter.object.Lock", folderId(list), id).contains("id=\"finishLocking\""));
    assertEquals("document_locked_own_small.gif", find(reload(browser, list), row + "([^\"]*)\""));
    browser.execute("parameter.object.Unlock", folderId(list), id);
    assertEquals("document_small.gif", find(reload(browser, list), row + "([^\"]*)\""));
  }

  @Test
  public void aDeletedFileGoesToTheTrashAndIsRestored() throws Exception {
    Browser browser = new Browser();
    browser.login("roiadmin", "roi");
    String list = open(browser, areaList(browser, "parameter.portalmenu.MyFiles"), "My files");
    String name = "trash" + RUN + ".txt";
    String id = upload(browser, list, name, "to the trash");

    // the question, then its answer "yes"
    String question = browser.execute("parameter.object.Delete", folderId(list), id);
    assertTrue(browser.get(find(question, "executeBackgroundAction\\(&quot;/roiwebui(.*?)&quot;")).contains("id=\"finishClipBoard\""));
    assertFalse(reload(browser, list).contains(">" + name + "<"));

    String trash = areaList(browser, "parameter.portalmenu.TrashCan");
    String restore = find(trash, "class=\"restore\" href=\"/roiwebui([^\"]*objectIds=" + id + "&[^\"]*)\"");
    assertTrue(browser.get(restore).contains("id=\"closeTab\""));
    assertTrue(reload(browser, list).contains(">" + name + "<"));
  }

  @Test
  public void aCutFileIsPastedIntoAnotherFolder() throws Exception {
    Browser browser = new Browser();
    browser.login("roiadmin", "roi");
    String files = open(browser, open(browser, open(browser, areaList(browser, "parameter.portalmenu.Files"), "valdator"), "roi"), "Files");
    String mine = open(browser, areaList(browser, "parameter.portalmenu.MyFiles"), "My files");
    String name = "move" + RUN + ".txt";
    String id = upload(browser, files, name, "to move");

    assertTrue(browser.execute("parameter.object.Cut", folderId(files), id).contains("id=\"finishClipBoard\""));
    // the file's ACL is not the one of the private folder: the question, answered with its OK button (keep the ACL)
    String question = browser.execute("parameter.object.Paste", folderId(mine), null);
    Matcher ok = Pattern.compile("submit\\('(\\w+)', (\\d+), (-?\\d+), '(\\w+)'\\)").matcher(question);
    assertTrue(ok.find(), question);
    String done = browser.get("/roiwebui_module/" + ok.group(1) + ".do?folderId=" + ok.group(2) + "&portalTabNumber=" + ok.group(3)
        + "&pasteWithLinks=" + ok.group(4) + "&handleAcl=KEEP");
    assertTrue(done.contains("id=\"finishClipBoard\""), done);
    assertFalse(reload(browser, files).contains(">" + name + "<"));
    assertTrue(reload(browser, mine).contains(">" + name + "<"));
  }

  @Test
  public void aCutFilePastedIntoItsOwnFolderStaysThere() throws Exception {
    Browser browser = new Browser();
    browser.login("roiadmin", "roi");
    String mine = open(browser, areaList(browser, "parameter.portalmenu.MyFiles"), "My files");
    String name = "stay" + RUN + ".txt";
    String id = upload(browser, mine, name, "to stay");

    assertTrue(browser.execute("parameter.object.Cut", folderId(mine), id).contains("id=\"finishClipBoard\""));
    String done = browser.execute("parameter.object.Paste", folderId(mine), null);
    assertTrue(done.contains("id=\"finishClipBoard\""), done);
    assertTrue(reload(browser, mine).contains(">" + name + "<"));
  }

  @Test
  public void aUserAndAGroupAreCreatedThroughTheirMasks() throws Exception {
    Browser browser = new Browser();
    browser.login("roiadmin", "roi");
    String users = areaList(browser, "parameter.portalmenu.User");
    String mask = browser.execute("parameter.user.New", folderId(users), null);
    browser.submit(mask, null, null, null, "attribute(name)", "webuser" + RUN, "attribute(passWord1)", "secret",
        "attribute(passWord2)", "secret", "attribute(familyName)", "User");
    assertTrue(reload(browser, users).contains(">webuser" + RUN + "</a>"));

    String groups = areaList(browser, "parameter.portalmenu.Group");
    mask = browser.execute("parameter.group.New", folderId(groups), null);
    browser.submit(mask, null, null, null, "attribute(name)", "webgroup" + RUN);
    assertTrue(reload(browser, groups).contains(">webgroup" + RUN + "</a>"));
  }

  @Test
  public void theTreeAndTheAjaxQueriesAnswer() throws Exception {
    Browser browser = new Browser();
    browser.login("roiadmin", "roi");
    String root = folderId(areaList(browser, "parameter.portalmenu.Files"));
    String tree = browser.get("/roiwebui_module/defaultTreeLoadAction.do?startFolderId=" + root);
    assertTrue(tree.contains("treeClickFromTree"), tree);
    assertTrue(browser.get("/roiwebui_module/getAllUsersAction.do").contains("\"name\":\"roiadmin\""));
    String valdator = find(tree, "treeClickFromTree\\('','',escape\\('(\\d+)'\\),'" + root + "','\\d+', false\\)\"[^>]*>(?:<[^>]*>)*valdator");
    assertTrue(browser.get("/roiwebui_module/objectTreeAction.do?command=getSubObjects&levels=1&classNames=FOLDEROBJECT&parentId="
        + root + "&objectId=" + valdator).contains("\"name\":\"roi\""));
  }

  // the tree opens below its start; Open from a list's menu opens a folder in its own file manager

  @Test
  public void theTreeOpensThreeLevelsBelowItsStart() throws Exception {
    Browser browser = new Browser();
    browser.login("roiadmin", "roi");
    String root = folderId(areaList(browser, "parameter.portalmenu.Files"));
    String tree = browser.get("/roiwebui_module/defaultTreeLoadAction.do?startFolderId=" + root);
    // the "+" of valdator, then of roi in it, then of webui in that (the tree's openCloseTree), each time its parents stay open
    for (String name : new String[] {"valdator", "roi", "webui"}) {
      tree = browser.get(find(tree, "window.location.href = '/roiwebui([^']*openNodeId=)' \\+ chainId") + find(tree,
          "openCloseTree\\(escape\\('(\\w+)'\\)\\);\"><img[^>]*btnPlus.gif\"><img[^>]*></a><img[^>]*><a name=\"\\w+\"href=\"[^\"]*\" class=\"\\w+\">" + name + "<"));
    }
    assertTrue(tree.contains(">valdator<") && tree.contains(">roi<") && tree.contains(">webui<") && tree.contains(">Portal<"), tree);
  }

  @Test
  public void openFromAListsMenuOpensAFolderInItsFileManagerWithItsTreeOpenDownToIt() throws Exception {
    Browser browser = new Browser();
    browser.login("roiadmin", "roi");
    String mail = open(browser, areaList(browser, "parameter.portalmenu.MyFiles"), "Mail");
    String inbox = find(mail, "folderId=(\\d+)[^\"]*\">Inbox<");
    String manager = browser.execute("parameter.class.Open", folderId(mail), inbox);
    String list = browser.get(find(manager, "id=\"list\"[^>]*src=\"/roiwebui([^\"]*)\""));
    assertEquals(inbox, folderId(list));
    String tree = browser.get(find(manager, "name=\"tree\" src=\"/roiwebui([^\"]*)\""));
    assertTrue(tree.contains(">Mail<") && tree.contains("node_selected_gray\">inbox<"), tree);
  }

  @Test
  public void anAclIsCreatedAndEditedThroughItsMasksAndThePermissionOfAnEntryChangedInItsList() throws Exception {
    Browser browser = new Browser();
    browser.login("roiadmin", "roi");
    String roles = areaList(browser, "parameter.portalmenu.Role");
    String name = "webacl" + RUN;
    browser.submit(browser.execute("parameter.acl.New", folderId(roles), null), null, null, null, "attribute(name)", name);
    String id = find(reload(browser, roles), "folderId=(\\d+)&[^\"]*\">" + Pattern.quote(name) + "<");

    // its Edit mask: another name, a description
    String mask = browser.execute("parameter.class.Edit", folderId(roles), id);
    assertEquals(name, find(mask, "name=\"attribute\\(name\\)\" id=\"name\" value=\"([^\"]*)\""));
    String done = browser.submit(mask, null, null, null, "attribute(name)", name + "e", "attribute(description)", "edited");
    assertTrue(done.contains("id=\"closeTab\""), done);
    roles = areaList(browser, "parameter.portalmenu.Role");
    assertEquals("edited", find(roles, "folderId=" + id + "&[^\"]*\">" + Pattern.quote(name) + "e</a></td>\\s*<td>[^<]*</td>\\s*<td>([^<]*)<"));

    // an entry: the mask "Check acl structure" grants a user READ on it
    String guest = find(areaList(browser, "parameter.portalmenu.User"), "objectIds%7C%7C(\\d+)&[^\"]*\">guest<");
    mask = browser.execute("parameter.acl.CheckStructure", folderId(roles), null);
    done = browser.submit(mask, null, null, null, "attribute(setAclIds)", guest + "|" + id);
    assertTrue(done.contains("id=\"closeTab\""), done);
    String entries = open(browser, roles, name + "e");
    String row = "(?s)(<tr class=\"item\">(?:(?!</tr>).)*<td>guest</td>)";
    String entry = find(entries, row);
    String read = find(entry, "(<input type=\"checkbox\" name=\"pbRead\" value=\"\\d+\" checked>)");
    String number = find(entry, "name=\"pbWrite\" value=\"(\\d+)\" >");

    // in the list of entries its Read unchecked, its Write checked, saved: the ACL's entry list shows Write
    browser.submit(entries.replace(read, read.replace(" checked", "")), null, null, null, "pbWrite", number);
    entry = find(open(browser, areaList(browser, "parameter.portalmenu.Role"), name + "e"), row);
    assertTrue(entry.contains("name=\"pbWrite\" value=\"" + number + "\" checked>"), entry);
    assertFalse(entry.contains("name=\"pbRead\" value=\"" + number + "\" checked>"), entry);
  }

  @Test
  public void theEventAssistanceListShowsANewObjectOfAWatchedFolder() throws Exception {
    Browser roi = new Browser();
    roi.login("roi", "roi");
    String files = open(roi, open(roi, open(roi, areaList(roi, "parameter.portalmenu.Files"), "valdator"), "roi"), "Files");
    // roiadmin watches the folder (his application profile, as the API and the web services set it)
    CredentialObject credential = new CredentialObject();
    credential.setUserName("roiadmin");
    credential.setPassWord("roi");
    credential.setModulInfo("RoiWebUITest");
    new EventAssistanceHelper(SessionController.connect(credential)).storeToAppUserProfile("EventAssistance", folderId(files), null);
    String name = "watched" + RUN + ".txt";
    upload(roi, files, name, "new in a watched folder");

    Browser browser = new Browser();
    // the portal's hidden frame runs the new-events check, which alerts for the new entry; the list seen, no more
    String check = find(browser.login("roiadmin", "roi"), "name=\"eventAssistanceManager\" src=\"/roiwebui([^\"]*)\"");
    String alert = "";
    for (int i = 0; i < 60 && !alert.contains("id=\"shouldAlert\">true<"); i++) {
      Thread.sleep(1000);
      alert = browser.get(check);
    }
    assertTrue(alert.contains("id=\"shouldAlert\">true<"), alert);
    String list = areaList(browser, "parameter.portalmenu.EventAssistance");
    assertTrue(list.contains(">" + name + "<"), list);
    alert = browser.get(check);
    assertTrue(alert.contains("id=\"shouldAlert\">false<"), alert);
  }

  // the page control's configuration is read whatever request comes first

  @Test
  public void aMaskOpensAfterAJspWasRequestedBeforeTheLogin() throws Exception {
    Browser browser = new Browser();
    // as the PreCompileJspTool does (and start() before any login): the JSP requested directly
    browser.get("/roiwebui_module/editmasks/EditMaskTab.jsp");
    browser.login("roiadmin", "roi");
    String list = open(browser, areaList(browser, "parameter.portalmenu.MyFiles"), "My files");
    String mask = browser.execute("parameter.folder.New", folderId(list), null);
    assertTrue(mask.contains("name=\"attribute(name)\""), mask);
  }

  @Test
  public void aSecondRequestWhileTheLoginStillReadsTheConfigurationGetsItWhole() throws Exception {
    Browser browser = new Browser();
    browser.get("/roiwebui_module/Login.jsp");
    String[] manager = new String[1];
    Thread login = new Thread(() -> {
      try {
        browser.login("roiadmin", "roi");
      } catch (Exception e) {
      }
    });
    Thread second = new Thread(() -> {
      try {
        manager[0] = browser.execute("parameter.portalmenu.MyFiles", null, null);
      } catch (Exception e) {
      }
    });
    // the configuration is read under this lock: the login's request is held while it reads
    synchronized (valdator.webcomponents.xmlcontroller.XmlController.class) {
      login.start();
      for (int i = 0; i < 600 && !readsTheConfiguration(); i++) {
        Thread.sleep(100);
      }
      assertTrue(readsTheConfiguration());
      second.start();
      second.join(10000);
    }
    login.join(60000);
    second.join(60000);
    // the file manager of the area, its list beside the tree
    assertTrue(manager[0] != null && manager[0].contains("id=\"list\""), manager[0]);
  }

  /** whether a request waits to read the configuration of the web session */
  static boolean readsTheConfiguration() {
    for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
      if (t.getKey().getState() == Thread.State.BLOCKED && t.getValue().length > 0
          && t.getValue()[0].getClassName().equals("valdator.webcomponents.xmlcontroller.XmlController")
          && t.getValue()[0].getMethodName().equals("getInstance")) {
        return true;
      }
    }
    return false;
  }

  @Test
  public void theAssociatedRoleGroupSavedInTheUserMaskShowsInTheUserList() throws Exception {
    Browser browser = new Browser();
    browser.login("roiadmin", "roi");
    String group = "rolegroup" + RUN;
    browser.submit(browser.execute("parameter.group.New", folderId(areaList(browser, "parameter.portalmenu.Group")), null), null,
        null, null, "attribute(name)", group);
    String users = areaList(browser, "parameter.portalmenu.User");
    String name = "roleuser" + RUN;
    browser.submit(browser.execute("parameter.user.New", folderId(users), null), null, null, null, "attribute(name)", name,
        "attribute(passWord1)", "pw", "attribute(passWord2)", "pw", "attribute(associatedRole)", group);
    users = reload(browser, users);
    assertTrue(Pattern.compile("(?s)>" + name + "</a>(?:(?!</tr>).)*<td>" + group + "</td>").matcher(users).find(), users);
  }

  @Test
  public void aUserMadeThroughTheUserMaskLogsIn() throws Exception {
    Browser browser = new Browser();
    browser.login("roiadmin", "roi");
    String mask = browser.execute("parameter.user.New", folderId(areaList(browser, "parameter.portalmenu.User")), null);
    browser.submit(mask, null, null, null, "attribute(name)", "wui_anna" + RUN, "attribute(passWord1)", "anna1pw",
        "attribute(passWord2)", "anna1pw");
    String page = new Browser().login("wui_anna" + RUN, "anna1pw");
    assertTrue(page.contains("id=\"portal\""), page);
  }

  @Test
  public void theDirectoryUserSearchFindsAUserByPartOfItsName() throws Exception {
    Browser browser = new Browser();
    browser.login("roiadmin", "roi");
    String root = folderId(areaList(browser, "parameter.portalmenu.Files"));
    String found = browser.get("/roiwebui_module/directoryUserSearchAction.do?query=oiadmi&folderId=" + root);
    assertTrue(found.contains("roiadmin"), found);
  }

  // logout, the opened document and the report viewer, the ACL's paste

  @Test
  public void theLogoutLinkOfThePortalEndsTheSession() throws Exception {
    Browser browser = new Browser();
    String portal = browser.login("roiadmin", "roi");
    String page = browser.get(find(portal, "id=\"logout\" target=\"_top\" href=\"/roiwebui([^\"]*)\""));
    assertTrue(page.contains("<body id=\"logout\">"), page);
    // the next request of the browser is no longer logged in
    page = browser.get("/roiwebui_module/portalMenuLoadAction.do");
    assertTrue(page.contains("<body id=\"logout\">"), page);
    assertFalse(page.contains("parameterIdentifier=parameter.portalmenu"), page);
  }

  @Test
  public void aFileOpensAndTheReportViewerShowsItsReport() throws Exception {
    Browser browser = new Browser();
    browser.login("roiadmin", "roi");
    String list = open(browser, areaList(browser, "parameter.portalmenu.MyFiles"), "My files");
    String name = "open" + RUN + ".txt";
    String id = upload(browser, list, name, "to open");
    String page = browser.execute("parameter.document.Open", folderId(list), id);
    assertEquals(200, browser.status, page);
    assertTrue(page.contains("href=\"/roiwebui/files/" + name + "/:" + id + "\""), page);

    // the viewer of a report ticket (as the report web service makes one)
    String ticket = valdator.reporting.common.ReportUtils.generateReportTicket(new java.util.HashMap(), "report" + RUN,
        new valdator.reporting.beans.ReportViewerControlBean(), null, null);
    page = browser.get("/roiwebui_module/jrEditAction.do?reportTicket=" + ticket + "&type=html");
    assertEquals(200, browser.status, page);
    assertTrue(page.contains("id=\"report\" src=\"/roiwebui/jrviewerservlet/report?type=html&reportTicket=" + ticket + "\""), page);
  }

  @Test
  public void theMailMasksAddressSearchFindsAPersonOfTheAddressBook() throws Exception {
    // a person of the address book with her mail address (as the person mask saves it)
    CredentialObject credential = new CredentialObject();
    credential.setUserName("roiadmin");
    credential.setPassWord("roi");
    credential.setModulInfo("RoiWebUITest");
    SessionController sc = SessionController.connect(credential);
    String family = "Mailsearch" + RUN;
    valdator.desk4web.address.sessionfacade.beans.D4wAddressPersonSessionFacade person =
        new valdator.desk4web.address.sessionfacade.beans.D4wAddressPersonSessionFacade(sc);
    person.setNameWithId(true);
    person.setAttribute("NAME", "D4WADDRESSPERSON_$$ID$$");
    person.setAttribute("GIVENNAME", "Clara");
    person.setAttribute("FAMILYNAME", family);
    valdator.desk4web.address.sessionfacade.beans.D4wAddressEmailSessionFacade email =
        new valdator.desk4web.address.sessionfacade.beans.D4wAddressEmailSessionFacade(sc);
    email.setNameWithId(true);
    email.setAttribute("NAME", "D4WADDRESSEMAIL_$$ID$$");
    email.setAttribute("TYPE", "mail");
    email.setAttribute("DEFAULTMAILADDRESS", Boolean.TRUE);
    email.setAttribute("MAILADDRESS", "clara" + RUN + "@example.org");
    valdator.desk4web.address.sessionfacade.beans.D4wAddressContainerSessionFacade container =
        new valdator.desk4web.address.sessionfacade.beans.D4wAddressContainerSessionFacade(sc);
    container.setWithTransaction(true);
    container.setNameWithId(true);
    container.setAttribute("NAME", "D4WADDRESSCONTAINER_$$ID$$");
    container.setDestinationFolder(sc.findGlobalObjectByPath("/valdator/roi/Address"));
    container.setD4wAddressPersonSessionFacade(person);
    container.addD4wAddressEmailSessionFacade(email);
    container.create();

    // the mail mask's address book search (users of the index and persons of the address book)
    Browser browser = new Browser();
    browser.login("roiadmin", "roi");
    String page = browser.get("/address_module/d4wAddressMailAddressBookSearchAction.do?query=" + family);
    assertTrue(page.contains("Clara " + family + " &lt;clara" + RUN + "@example.org&gt;"), page);
  }

  @Test
  public void aFileIsMadeFromATemplateThroughTheFoldersNewMenu() throws Exception {
    Browser browser = new Browser();
    browser.login("roiadmin", "roi");
    String list = open(browser, areaList(browser, "parameter.portalmenu.MyFiles"), "My files");
    assertTrue(list.contains("runMenuEntry('parameter.d4w.file.FromTemplate')"), list);
    String template = upload(browser, list, "template" + RUN + ".txt", "a template");
    String mask = browser.execute("parameter.d4w.file.FromTemplate", folderId(list), null);
    String done = browser.submit(mask, null, null, null, "attribute(resultlist)", template, "attribute(name)", "fromtemplate" + RUN,
        "attribute(description)", "made from a template");
    assertTrue(done.contains("id=\"closeTab\""), done);
    String id = find(reload(browser, list), "href=\"/roiwebui/files/fromtemplate" + RUN + ".txt/:(\\d+)\"");
    assertEquals("a template", browser.get("/files/fromtemplate" + RUN + ".txt/:" + id));
  }

  @Test
  public void theEntryOfAnAclIsViewedAndRemovedThroughTheAclsMenu() throws Exception {
    Browser browser = new Browser();
    browser.login("roiadmin", "roi");
    String roles = areaList(browser, "parameter.portalmenu.Role");
    String name = "entryacl" + RUN;
    browser.submit(browser.execute("parameter.acl.New", folderId(roles), null), null, null, null, "attribute(name)", name);
    String acl = find(reload(browser, roles), "folderId=(\\d+)&[^\"]*\">" + Pattern.quote(name) + "<");
    String guest = find(areaList(browser, "parameter.portalmenu.User"), "objectIds%7C%7C(\\d+)&[^\"]*\">guest<");
    browser.submit(browser.execute("parameter.acl.CheckStructure", folderId(roles), null), null, null, null, "attribute(setAclIds)",
        guest + "|" + acl);
    String entries = open(browser, reload(browser, roles), name);
    String entry = find(entries, "(?s)<tr class=\"item\">\\s*<td><input type=\"checkbox\" name=\"objectIds\" value=\"(\\d+)\">(?:(?!</tr>).)*<td>guest</td>");

    // the ACL's menus: no folder paste; the entry's grantee viewed, the entry removed
    assertFalse(entries.contains("runMenuEntry('parameter.object.Paste')"), entries);
    assertTrue(entries.contains("runMenuEntry('parameter.acl.ViewEntry')"), entries);
    String view = browser.execute("parameter.acl.ViewEntry", acl, entry);
    assertTrue(view.contains(">guest<"), view);
    assertTrue(browser.execute("parameter.acl.RemoveEntry", acl, entry).contains("id=\"finishClipBoard\""));
    assertFalse(open(browser, areaList(browser, "parameter.portalmenu.Role"), name).contains("<td>guest</td>"));
  }

  @Test
  public void aMemberIsRemovedFromAGroupThroughTheGroupsMenu() throws Exception {
    Browser browser = new Browser();
    browser.login("roiadmin", "roi");
    String guest = find(areaList(browser, "parameter.portalmenu.User"), "objectIds%7C%7C(\\d+)&[^\"]*\">guest<");
    String groups = areaList(browser, "parameter.portalmenu.Group");
    String name = "membergroup" + RUN;
    browser.submit(browser.execute("parameter.group.New", folderId(groups), null), null, null, null, "attribute(name)", name);
    String group = find(reload(browser, groups), "folderId=(\\d+)&[^\"]*\">" + Pattern.quote(name) + "<");
    // guest a member (as the group's member picker stores it)
    browser.post("/roiwebui_module/addToGroupAction.do", "folderId", group, "attribute(userGroupList)", guest);
    String members = open(browser, reload(browser, groups), name);
    assertTrue(members.contains("value=\"" + guest + "\">"), members);

    assertTrue(members.contains("runMenuEntry('parameter.group.RemoveMember')"), members);
    assertTrue(browser.execute("parameter.group.RemoveMember", group, guest).contains("id=\"finishClipBoard\""));
    assertFalse(reload(browser, members).contains("value=\"" + guest + "\">"));
  }

  // the group's paste, the download manager

  @Test
  public void aUserCutInTheUserListIsPastedIntoAGroup() throws Exception {
    Browser browser = new Browser();
    browser.login("roiadmin", "roi");
    String users = areaList(browser, "parameter.portalmenu.User");
    String guest = find(users, "objectIds%7C%7C(\\d+)&[^\"]*\">guest<");
    String groups = areaList(browser, "parameter.portalmenu.Group");
    String name = "pastegroup" + RUN;
    browser.submit(browser.execute("parameter.group.New", folderId(groups), null), null, null, null, "attribute(name)", name);
    String group = find(reload(browser, groups), "folderId=(\\d+)&[^\"]*\">" + Pattern.quote(name) + "<");
    String members = open(browser, reload(browser, groups), name);
    assertFalse(members.contains("value=\"" + guest + "\">"), members);

    // guest cut in the User list, pasted through the group's menu
    assertTrue(users.contains("runMenuEntry('parameter.object.Cut')"), users);
    assertTrue(browser.execute("parameter.object.Cut", folderId(users), guest).contains("id=\"finishClipBoard\""));
    // the group's menus: its paste, not the folder's
    assertTrue(members.contains("runMenuEntry('parameter.group.PasteMember')"), members);
    assertFalse(members.contains("runMenuEntry('parameter.object.Paste')"), members);
    String done = browser.execute("parameter.group.PasteMember", group, null);
    assertTrue(done.contains("id=\"finishClipBoard\""), done);
    assertTrue(reload(browser, members).contains("value=\"" + guest + "\">"));
  }

  @Test
  public void theDownloadManagerOfAFoldersMenuListsTheChosenDocuments() throws Exception {
    Browser browser = new Browser();
    browser.login("roiadmin", "roi");
    String list = open(browser, areaList(browser, "parameter.portalmenu.MyFiles"), "My files");
    String name = "manager" + RUN + ".txt";
    String id = upload(browser, list, name, "through the download manager");
    assertTrue(reload(browser, list).contains("runMenuEntry('parameter.object.DownloadManager')"));
    String manager = browser.execute("parameter.object.DownloadManager", folderId(list), id);
    String url = find(manager, "href=\"(/roiwebui/files/" + id + "/" + Pattern.quote(name) + "\\?[^\"]*)\"");
    assertEquals("through the download manager", browser.get(url.substring("/roiwebui".length())));
  }

  // a document viewed as PDF (the object info's PDF view) and as HTML (the HTML view of the menus)

  /** an RTF document with the text */
  static String rtf(String text) {
    return "{\\rtf1\\ansi{\\fonttbl\\f0\\fswiss Helvetica;}\\f0\\pard " + text + "\\par}";
  }

  @Test
  public void theObjectInfoOfADocumentLinksItsPdfView() throws Exception {
    Browser browser = new Browser();
    browser.login("roiadmin", "roi");
    String list = open(browser, areaList(browser, "parameter.portalmenu.MyFiles"), "My files");
    String id = upload(browser, list, "pdfview" + RUN + ".rtf", rtf("seen as PDF"));
    String info = browser.execute("parameter.class.View", folderId(list), id);
    String pdf = find(info, "id=\"pdfView\" target=\"_blank\" href=\"/roiwebui([^\"]*)\"");
    assertTrue(pdf.startsWith("/files/" + id + "/"), pdf);
    assertTrue(browser.get(pdf).startsWith("%PDF"));
    assertEquals(200, browser.status);
  }

  // the portal runs the function it is handed (the object info's Url: the object's Open), logged in and after the login
  @Test
  public void theUrlOfTheObjectInfoOpensTheObjectLoggedInAndAfterTheLogin() throws Exception {
    Browser browser = new Browser();
    browser.login("roiadmin", "roi");
    String home = areaList(browser, "parameter.portalmenu.MyFiles");
    String mail = find(home, "folderId=(\\d+)[^\"]*\">Mail<");
    String url = find(browser.execute("parameter.class.View", folderId(home), mail), "(http://[^\"<\\s]*checkLoginExternal\\.do[^\"<\\s]*)");
    Browser stranger = new Browser();
    String login = stranger.get(url);
    String[] portals = {browser.get(url), stranger.submit(login, null, null, null, "userName", "roiadmin", "passWord", "roi")};
    Browser[] browsers = {browser, stranger};
    for (int i = 0; i < 2; i++) {
      // the portal's window: the folder's file manager, its list
      String tab = browsers[i].get(find(portals[i], "name=\"portalMain\" src=\"/roiwebui([^\"]*)\""));
      String manager = browsers[i].get(find(tab, "id=\"subPage\"[^>]*src=\"/roiwebui([^\"]*)\""));
      assertEquals(mail, folderId(browsers[i].get(find(manager, "id=\"list\"[^>]*src=\"/roiwebui([^\"]*)\""))));
    }
  }

  @Test
  public void aDocumentIsViewedAsHtmlThroughTheObjectsMenu() throws Exception {
    Browser browser = new Browser();
    browser.login("roiadmin", "roi");
    String list = open(browser, areaList(browser, "parameter.portalmenu.MyFiles"), "My files");
    String word = "wombat" + RUN;
    String id = upload(browser, list, "htmlview" + RUN + ".rtf", rtf("a text with the word " + word));
    assertTrue(reload(browser, list).contains("runMenuEntry('parameter.document.HtmlView')"));
    String view = browser.execute("parameter.document.HtmlView", folderId(list), id);
    String start = browser.get(find(view, "id=\"view\" src=\"/roiwebui([^\"]*)\""));
    assertEquals(200, browser.status);
    assertTrue(start.contains(word), start);
  }

  // the clipboard's attach, one-path and link-structure pastes, the upload manager

  @Test
  public void aFileCutIsAttachedToAnotherThroughTheFoldersMenu() throws Exception {
    Browser browser = new Browser();
    browser.login("roiadmin", "roi");
    String list = open(browser, areaList(browser, "parameter.portalmenu.MyFiles"), "My files");
    String attachment = upload(browser, list, "attachment" + RUN + ".txt", "the attachment");
    String target = upload(browser, list, "attachedto" + RUN + ".txt", "has an attachment");
    assertTrue(reload(browser, list).contains("runMenuEntry('parameter.object.Attach')"));
    assertTrue(browser.execute("parameter.object.Cut", folderId(list), attachment).contains("id=\"finishClipBoard\""));
    String done = browser.execute("parameter.object.Attach", folderId(list), target);
    assertTrue(done.contains("id=\"finishClipBoard\""), done);
    CredentialObject credential = new CredentialObject();
    credential.setUserName("roiadmin");
    credential.setPassWord("roi");
    credential.setModulInfo("RoiWebUITest");
    valdator.roi.ejb.client.beans.GlobalObjectClientBean[] attachments =
        SessionController.connect(credential).getGlobalObjectById(Long.valueOf(target)).getAllAttachments();
    assertEquals(1, attachments.length);
    assertEquals(attachment, attachments[0].getId().toString());
  }

  @Test
  public void theOnePathPasteGivesTheFolderCut() throws Exception {
    Browser browser = new Browser();
    browser.login("roiadmin", "roi");
    String list = open(browser, areaList(browser, "parameter.portalmenu.MyFiles"), "My files");
    String name = "onepath" + RUN;
    browser.submit(browser.execute("parameter.folder.New", folderId(list), null), null, null, null, "attribute(name)", name);
    String folder = folderId(open(browser, reload(browser, list), name));
    assertTrue(browser.execute("parameter.object.Cut", folderId(list), folder).contains("id=\"finishClipBoard\""));
    String result = browser.get("/roiwebui_module/clipBoardPasteOnePathAction.do");
    assertTrue(result.contains("id=\"result\"") && result.contains(">" + folder + "<") && result.contains("/" + name + "<"), result);
  }

  @Test
  public void aFolderCutIsPastedAsLinksInANewStructureByWhomHasItsAccessIdentifier() throws Exception {
    Browser browser = new Browser();
    browser.login("roiadmin", "roi");
    String list = open(browser, areaList(browser, "parameter.portalmenu.MyFiles"), "My files");
    String source = "structure" + RUN;
    String target = "links" + RUN;
    browser.submit(browser.execute("parameter.folder.New", folderId(list), null), null, null, null, "attribute(name)", source);
    browser.submit(browser.execute("parameter.folder.New", folderId(list), null), null, null, null, "attribute(name)", target);
    String sourceList = open(browser, reload(browser, list), source);
    String file = upload(browser, sourceList, "linked" + RUN + ".txt", "linked in a new structure");
    String targetList = open(browser, reload(browser, list), target);
    assertTrue(targetList.contains("runMenuEntry('parameter.object.PasteAsLinksInNewStructure')"), targetList);
    // the access identifier is the administrators' until granted: a user's own folder offers the paste, not this one
    String user = "wui_pai" + RUN;
    browser.submit(browser.execute("parameter.user.New", folderId(areaList(browser, "parameter.portalmenu.User")), null), null, null, null,
        "attribute(name)", user, "attribute(passWord1)", "pai1pw", "attribute(passWord2)", "pai1pw");
    Browser other = new Browser();
    other.login(user, "pai1pw");
    String own = open(other, areaList(other, "parameter.portalmenu.MyFiles"), "My files");
    assertTrue(own.contains("runMenuEntry('parameter.object.PasteAsLink')"), own);
    assertFalse(own.contains("parameter.object.PasteAsLinksInNewStructure"), own);

    assertTrue(browser.execute("parameter.object.Cut", folderId(list), folderId(sourceList)).contains("id=\"finishClipBoard\""));
    String done = browser.execute("parameter.object.PasteAsLinksInNewStructure", folderId(targetList), null);
    assertTrue(done.contains("id=\"finishClipBoard\""), done);
    String newStructure = open(browser, reload(browser, targetList), source);
    assertFalse(folderId(newStructure).equals(folderId(sourceList)));
    assertTrue(newStructure.contains("/:" + file + "\""), newStructure);
    assertTrue(reload(browser, sourceList).contains("/:" + file + "\""));
  }

  @Test
  public void theUploadManagerOfAFoldersMenuUploadsSeveralFilesIntoTheFolder() throws Exception {
    Browser browser = new Browser();
    browser.login("roiadmin", "roi");
    String list = open(browser, areaList(browser, "parameter.portalmenu.MyFiles"), "My files");
    assertTrue(list.contains("runMenuEntry('parameter.folder.UploadManager')"), list);
    String manager = browser.execute("parameter.folder.UploadManager", folderId(list), null);
    assertTrue(manager.contains("id=\"uploadManager\"") && manager.contains("My files"), manager);
    // the page's script: each file chosen posted to the form's address with its name
    String url = find(manager, "<form id=\"uploadForm\" action=\"/roiwebui([^\"]*)\"");
    for (int i = 1; i <= 2; i++) {
      String name = "managed" + i + RUN + ".txt";
      String id = browser.send("POST", url + "&name=" + URLEncoder.encode(name, "UTF-8"), "application/octet-stream",
          ("uploaded " + i).getBytes("UTF-8")).trim();
      assertEquals(200, browser.status);
      assertEquals("uploaded " + i, browser.get("/files/" + name + "/:" + id));
      assertTrue(reload(browser, list).contains(">" + name + "<"));
    }
  }

  // the actions of the pickers and widgets answer with their entries

  /** the page once it contains the text (the services index new objects a while later) */
  static String waitFor(Browser browser, String path, String text) throws Exception {
    String page = browser.get(path);
    for (int i = 0; i < 90 && !page.contains(text); i++) {
      Thread.sleep(2000);
      page = browser.get(path);
    }
    assertTrue(page.contains(text), page);
    return page;
  }

  @Test
  public void thePickersAndWidgetsFindTheirEntries() throws Exception {
    Browser browser = new Browser();
    browser.login("roiadmin", "roi");
    String m = "/roiwebui_module/";
    assertTrue(browser.get(m + "miniCalendarLoadAction.do").contains("<li>January</li>"));
    assertTrue(browser.get(m + "aclSearchAction.do?query=Private").contains(">Private<"));
    assertTrue(browser.get(m + "userGroupSearchAction.do?query=roiadmin").contains(">roiadmin (user)<"));
    assertTrue(browser.get(m + "userSearchAction.do?query=oiadmi").contains(">roiadmin<"));
    String list = open(browser, areaList(browser, "parameter.portalmenu.MyFiles"), "My files");
    String csv = upload(browser, list, "picker" + RUN + ".csv", "Name;City\nMueller;Berlin\n");
    assertTrue(browser.get(m + "csvSearchAction.do?field=muell&csvId=" + csv).contains("<name>Mueller, Berlin</name>"));

    // a file and a user, found through the index
    String word = "kiwi" + RUN;
    String name = "picker" + RUN + ".txt";
    upload(browser, list, name, "the word " + word);
    String user = "picker" + RUN;
    String mask = browser.execute("parameter.user.New", folderId(areaList(browser, "parameter.portalmenu.User")), null);
    browser.submit(mask, null, null, null, "attribute(name)", user, "attribute(passWord1)", "secret", "attribute(passWord2)", "secret",
        "attribute(familyName)", "Fam" + RUN);
    waitFor(browser, m + "commonObjectSearchAction.do?query=" + word, ">" + name + "\u00a0");
    assertTrue(browser.get(m + "objectPathSearchAction.do?query=" + word).contains(">" + name + "<"));
    assertTrue(browser.get(m + "ajaxObjectPathSearchAction.do?searchOption=%24%24QUERY%24%24&query=" + word).contains("<name>" + name + "</name>"));
    waitFor(browser, m + "userObjectSearchAction.do?query=fam" + RUN, ">" + user + " (");
    assertTrue(browser.get(m + "userObjectSearchActionNEW.do?query=fam" + RUN).contains(">" + user + "<"));
  }

  // a folder's history, a user's view, the mail filters

  @Test
  public void theHistoryOfAFolderFromItsMenuListsTheDocumentsInIt() throws Exception {
    Browser browser = new Browser();
    browser.login("roiadmin", "roi");
    String list = open(browser, areaList(browser, "parameter.portalmenu.MyFiles"), "My files");
    String name = "history" + RUN;
    browser.submit(browser.execute("parameter.folder.New", folderId(list), null), null, null, null, "attribute(name)", name);
    String folder = open(browser, reload(browser, list), name);
    String id = upload(browser, folder, name + ".txt", "in the folder's history");
    assertTrue(folder.contains("runMenuEntry('parameter.folder.History')"), folder);
    // the folder's query runs in the search list; the services index the document a while later
    String hit = "href=\"/roiwebui/files/" + name + ".txt/:" + id + "\"";
    String history = browser.execute("parameter.folder.History", folderId(folder), null);
    for (int i = 0; i < 90 && !history.contains(hit); i++) {
      Thread.sleep(2000);
      history = browser.execute("parameter.folder.History", folderId(folder), null);
    }
    assertTrue(history.contains(hit), history);
  }

  @Test
  public void aUserIsViewedThroughTheUserListsMenu() throws Exception {
    Browser browser = new Browser();
    browser.login("roiadmin", "roi");
    String users = areaList(browser, "parameter.portalmenu.User");
    String guest = find(users, "objectIds%7C%7C(\\d+)&[^\"]*\">guest<");
    assertTrue(users.contains("runMenuEntry('parameter.user.View')"), users);
    String view = browser.execute("parameter.user.View", folderId(users), guest);
    assertEquals("guest", find(view, "id=\"name\">([^<]*)<"));
  }

  // the user list's Delete opens the user delete mask; the note mask keeps its text

  @Test
  public void aUserDeletedThroughTheUserListsDeleteLeavesHisObjectsToTheUserChosen() throws Exception {
    Browser browser = new Browser();
    browser.login("roiadmin", "roi");
    String users = areaList(browser, "parameter.portalmenu.User");
    String name = "gone" + RUN;
    browser.submit(browser.execute("parameter.user.New", folderId(users), null), null, null, null, "attribute(name)", name,
        "attribute(passWord1)", "pw", "attribute(passWord2)", "pw");
    users = reload(browser, users);
    String gone = find(users, "objectIds%7C%7C(\\d+)&[^\"]*\">" + name + "<");
    Browser his = new Browser();
    his.login(name, "pw");
    String myFiles = folderId(open(his, areaList(his, "parameter.portalmenu.MyFiles"), "My files"));

    assertTrue(users.contains("runMenuEntry('parameter.user.Delete')"), users);
    String mask = browser.execute("parameter.user.Delete", folderId(users), gone);
    assertTrue(mask.contains("<li>" + name + "</li>") && mask.contains("name=\"attribute(resultlist)\""), mask);
    // the take-over user as the mask's user search finds him
    String heir = find(browser.get("/roiwebui_module/userSearchAction.do?query=roiadmin"), "(\\d+)</td></tr><tr><th>name</th><td id=\"\">roiadmin<");
    assertTrue(browser.submit(mask, null, null, null, "attribute(resultlist)", heir).contains("id=\"closeTab\""));
    assertFalse(reload(browser, users).contains(">" + name + "<"));
    assertEquals("roiadmin", find(browser.execute("parameter.class.View", folderId(users), myFiles), "id=\"owner\">([^<]*)<"));
  }

  @Test
  public void aNoteTypedInTheNoteMaskShowsItsTextWhenEdited() throws Exception {
    Browser browser = new Browser();
    browser.login("roiadmin", "roi");
    String list = open(browser, areaList(browser, "parameter.portalmenu.MyFiles"), "My files");
    String file = upload(browser, list, "noted" + RUN + ".txt", "a file with a note");
    String mask = browser.execute("parameter.note.New", folderId(list), file);
    assertTrue(mask.contains("<textarea name=\"attribute(content)\""), mask);
    assertTrue(browser.submit(mask, null, null, null, "attribute(content)", "typed in the mask").contains("id=\"closeTab\""));
    String note = find(browser.execute("parameter.class.View", folderId(list), file), "(?s)id=\"noteObjectItemList\">.*?<th>id</th><td id=\"\">(\\d+)<");
    String edit = browser.execute("parameter.class.Edit", folderId(list), note);
    assertEquals("typed in the mask", find(edit, "<textarea name=\"attribute\\(content\\)\"[^>]*>([^<]*)<"));
  }

  // a note roiadmin writes to a user opens for him (the seed's users are Published)

  @Test
  public void aNoteOfRoiadminOpensForItsRecipient() throws Exception {
    Browser browser = new Browser();
    browser.login("roiadmin", "roi");
    String name = "noterecipient" + RUN;
    browser.submit(browser.execute("parameter.user.New", folderId(areaList(browser, "parameter.portalmenu.User")), null), null, null, null,
        "attribute(name)", name, "attribute(passWord1)", "pw", "attribute(passWord2)", "pw");
    String files = open(browser, open(browser, open(browser, areaList(browser, "parameter.portalmenu.Files"), "valdator"), "roi"), "Files");
    String file = upload(browser, files, "notedfor" + RUN + ".txt", "a file with a note");
    browser.submit(browser.execute("parameter.note.New", folderId(files), file), null, null, null, "attribute(content)", "for you",
        "attribute(recipients)", name);
    Browser his = new Browser();
    his.login(name, "pw");
    String note = find(his.execute("parameter.class.View", folderId(files), file), "(?s)id=\"noteObjectItemList\">.*?<th>id</th><td id=\"\">(\\d+)<");
    String opened = his.execute("parameter.class.Edit", folderId(files), note);
    assertTrue(opened.contains("for you"), opened);
  }

  @Test
  public void aMailFilterIsMadeInTheInboxFilterFolderThroughItsListsMenu() throws Exception {
    Browser browser = new Browser();
    browser.login("roiadmin", "roi");
    // the folder the login makes (CreateInboxFilterFolder) opens in the mail filter list
    String mail = open(browser, areaList(browser, "parameter.portalmenu.MyFiles"), "Mail");
    String filters = open(browser, mail, "Inbox filter");
    assertTrue(filters.contains("Sort id"), filters);
    assertTrue(filters.contains("runMenuEntry('parameter.mailfilter.New')"), filters);
    String name = "mailfilter" + RUN;
    String mask = browser.execute("parameter.mailfilter.New", folderId(filters), null);
    assertTrue(mask.contains("name=\"attribute(toAddress)\""), mask);
    String done = browser.submit(mask, null, null, null, "attribute(name)", name, "attribute(action)", "4",
        "attribute(toAddress)", "forward" + RUN + "@example.org");
    assertTrue(done.contains("id=\"closeTab\""), done);
    // the filter in its list: its action (forward), active
    filters = reload(browser, filters);
    assertTrue(Pattern.compile("(?s)<td>" + name + "</td>\\s*<td>[^<]*</td>\\s*<td>forward</td>").matcher(filters).find(), filters);
  }

  // attachments in a folder's list, the mail folders' names, the user list's menu, the PDF view of a PDF

  @Test
  public void theFolderListShowsTheFilesAttachedToAnotherByTheirOwnNames() throws Exception {
    Browser browser = new Browser();
    browser.login("roiadmin", "roi");
    String list = open(browser, areaList(browser, "parameter.portalmenu.MyFiles"), "My files");
    String first = upload(browser, list, "attached1" + RUN + ".txt", "the first attachment");
    String second = upload(browser, list, "attached2" + RUN + ".txt", "the second attachment");
    String target = upload(browser, list, "attachedto2" + RUN + ".txt", "has two attachments");
    assertTrue(browser.execute("parameter.object.Cut", folderId(list), first + "," + second).contains("id=\"finishClipBoard\""));
    assertTrue(browser.execute("parameter.object.Attach", folderId(list), target).contains("id=\"finishClipBoard\""));
    String attached = reload(browser, list);
    assertTrue(attached.contains("/:" + first + "\">attached1" + RUN + ".txt<"), attached);
    assertTrue(attached.contains("/:" + second + "\">attached2" + RUN + ".txt<"), attached);
  }

  @Test
  public void theMailFoldersSubFoldersShowTheirNames() throws Exception {
    Browser browser = new Browser();
    browser.login("roiadmin", "roi");
    // the folders the login makes (CreateMailDraftsFolder, CreateInboxFilterFolder)
    String mail = open(browser, areaList(browser, "parameter.portalmenu.MyFiles"), "Mail");
    assertTrue(mail.contains("class=\"folder\"") && !mail.contains(">valdator.roi.objects."), mail);
    assertTrue(mail.contains(">Drafts</a>") && mail.contains(">Inbox filter</a>"), mail);
  }

  // Drafts and Inbox filter (the areas MailDrafts, InboxFilter) take a cut file and give it on
  @Test
  public void aCutFileIsPastedIntoDraftsAndCutFromThereIntoTheInboxFilter() throws Exception {
    Browser admin = new Browser();
    admin.login("roiadmin", "roi");
    String mask = admin.execute("parameter.user.New", folderId(areaList(admin, "parameter.portalmenu.User")), null);
    admin.submit(mask, null, null, null, "attribute(name)", "wui_drafts" + RUN, "attribute(passWord1)", "draftspw",
        "attribute(passWord2)", "draftspw");
    // a user, not an administrator (the Drafts folder itself only administrators may take out of Mail)
    Browser browser = new Browser();
    browser.login("wui_drafts" + RUN, "draftspw");
    String home = areaList(browser, "parameter.portalmenu.MyFiles");
    String mine = open(browser, home, "My files");
    String mail = open(browser, home, "Mail");
    String drafts = open(browser, mail, "Drafts");
    String filters = open(browser, mail, "Inbox filter");
    String name = "draft" + RUN + ".txt";
    String file = upload(browser, mine, name, "a draft");
    assertTrue(browser.execute("parameter.object.Cut", folderId(mine), file).contains("id=\"finishClipBoard\""));
    assertTrue(browser.execute("parameter.object.Paste", folderId(drafts), null).contains("id=\"finishClipBoard\""));
    assertTrue(reload(browser, drafts).contains(">" + name + "<"));
    assertTrue(browser.execute("parameter.object.Cut", folderId(drafts), file).contains("id=\"finishClipBoard\""));
    assertTrue(browser.execute("parameter.object.Paste", folderId(filters), null).contains("id=\"finishClipBoard\""));
    assertFalse(reload(browser, drafts).contains(">" + name + "<"));
    assertTrue(reload(browser, filters).contains(">" + name + "<"));
  }

  // a mail is written in the web UI's mail mask

  @Test
  public void aMailWrittenInTheMailMaskThroughTheMailFoldersMenuReachesTheRecipientsInbox() throws Exception {
    Browser admin = new Browser();
    admin.login("roiadmin", "roi");
    String mask = admin.execute("parameter.user.New", folderId(areaList(admin, "parameter.portalmenu.User")), null);
    admin.submit(mask, null, null, null, "attribute(name)", "wui_writer" + RUN, "attribute(passWord1)", "writerpw",
        "attribute(passWord2)", "writerpw", "attribute(emailAddress)", "wui_writer" + RUN + "@localhost");
    Browser user = new Browser();
    user.login("wui_writer" + RUN, "writerpw");
    String mail = open(user, areaList(user, "parameter.portalmenu.MyFiles"), "Mail");
    assertTrue(mail.contains("runMenuEntry('parameter.mail.New')"), mail);
    // the mask (NewMail granted to every user): the sender chosen from the user's addresses
    mask = user.execute("parameter.mail.New", folderId(mail), null);
    assertTrue(mask.contains("<option value=\"wui_writer" + RUN + "@localhost\" selected>"), mask);
    String done = user.submit(mask, null, null, null, "attribute(toAddress)", "wui_writer" + RUN + "@localhost",
        "attribute(subject)", "written" + RUN, "attribute(text)", "a mail to myself");
    assertTrue(done.contains("id=\"closeTab\""), done);
    waitFor(user, find(mail, "class=\"folder\" href=\"/roiwebui([^\"]*)\">Inbox<"), ">written" + RUN + "<");
  }

  // umlauts in a mail's text, a mail's Edit from its list

  @Test
  public void aMailWithUmlautsWrittenInTheMailMaskReadsAsTypedOverImapWithAndWithoutAnAttachment() throws Exception {
    Browser admin = new Browser();
    admin.login("roiadmin", "roi");
    String mask = admin.execute("parameter.user.New", folderId(areaList(admin, "parameter.portalmenu.User")), null);
    String name = "wui_umlaut" + RUN;
    admin.submit(mask, null, null, null, "attribute(name)", name, "attribute(passWord1)", "umlautpw",
        "attribute(passWord2)", "umlautpw", "attribute(emailAddress)", name + "@localhost");
    Browser user = new Browser();
    user.login(name, "umlautpw");
    String mine = open(user, areaList(user, "parameter.portalmenu.MyFiles"), "My files");
    String attached = "m7u_" + RUN + "_Größe.txt";
    String file = upload(user, mine, attached, "attached");
    String text = "Grüße von Anna";
    for (String ids : new String[] {null, file}) {
      mask = user.execute(ids == null ? "parameter.mail.New" : "parameter.mail.SendAsMail", folderId(mine), ids);
      assertTrue(user.submit(mask, null, null, null, "attribute(toAddress)", name + "@localhost", "attribute(subject)", text,
          "attribute(text)", text).contains("id=\"closeTab\""));
    }
    Store store = javax.mail.Session.getInstance(new Properties()).getStore("imap");
    store.connect("127.0.0.1", 143, name, "umlautpw");
    Folder inbox = store.getFolder("INBOX");
    inbox.open(Folder.READ_ONLY);
    for (int i = 0; i < 90 && inbox.getMessageCount() < 2; i++) {
      Thread.sleep(2000);
      inbox.close(false);
      inbox.open(Folder.READ_ONLY);
    }
    assertEquals(2, inbox.getMessageCount());
    for (Message m : inbox.getMessages()) {
      Object body = m.getContent();
      assertEquals(text, m.getSubject());
      assertEquals(text, (body instanceof Multipart ? ((Multipart) body).getBodyPart(0).getContent() : body).toString().trim());
      if (body instanceof Multipart) {
        // the attachment's name as typed
        assertEquals(attached, MimeUtility.decodeText(((Multipart) body).getBodyPart(1).getFileName()));
      }
    }
    store.close();
  }

  @Test
  public void theEditOfAMailInItsListOpensItInTheMailMask() throws Exception {
    Browser admin = new Browser();
    admin.login("roiadmin", "roi");
    String mask = admin.execute("parameter.user.New", folderId(areaList(admin, "parameter.portalmenu.User")), null);
    admin.submit(mask, null, null, null, "attribute(name)", "wui_edit" + RUN, "attribute(passWord1)", "editpw",
        "attribute(passWord2)", "editpw", "attribute(emailAddress)", "wui_edit" + RUN + "@localhost");
    Browser user = new Browser();
    user.login("wui_edit" + RUN, "editpw");
    String mail = open(user, areaList(user, "parameter.portalmenu.MyFiles"), "Mail");
    user.submit(user.execute("parameter.mail.New", folderId(mail), null), null, null, null, "attribute(subject)", "draft" + RUN,
        "attribute(action)", "save");
    String drafts = open(user, mail, "Drafts");
    String edit = user.execute("parameter.class.Edit", folderId(drafts), find(drafts, "name=\"objectIds\" value=\"(\\d+)\""));
    assertTrue(edit.contains("name=\"attribute(subject)\" id=\"subject\" value=\"draft" + RUN + "\""), edit);
  }

  // the view mask of a received mail (the MAILOBJECT view of roiwebui_misc.xml)
  @Test
  public void theViewMaskOfAReceivedMailShowsItsHeaderItsTextAndItsAttachments() throws Exception {
    Browser admin = new Browser();
    admin.login("roiadmin", "roi");
    String mask = admin.execute("parameter.user.New", folderId(areaList(admin, "parameter.portalmenu.User")), null);
    String name = "wui_mailview" + RUN;
    admin.submit(mask, null, null, null, "attribute(name)", name, "attribute(passWord1)", "mailviewpw",
        "attribute(passWord2)", "mailviewpw", "attribute(emailAddress)", name + "@localhost");
    Browser user = new Browser();
    user.login(name, "mailviewpw");
    String home = areaList(user, "parameter.portalmenu.MyFiles");
    String mine = open(user, home, "My files");
    String files = upload(user, mine, "view1_" + RUN + ".txt", "one") + "," + upload(user, mine, "view2_" + RUN + ".txt", "two");
    assertTrue(user.submit(user.execute("parameter.mail.SendAsMail", folderId(mine), files), null, null, null,
        "attribute(toAddress)", name + "@localhost", "attribute(subject)", "viewed" + RUN, "attribute(text)", "two files\nin a <mail>")
        .contains("id=\"closeTab\""));
    String inbox = waitFor(user, find(open(user, home, "Mail"), "class=\"folder\" href=\"/roiwebui([^\"]*)\">Inbox<"), ">viewed" + RUN + "<");
    String view = user.get("/roiwebui_module/genericViewMaskLoadAction.do?viewMaskName=MailObjectViewMask&folderId="
        + folderId(inbox) + "&objectIds=" + find(inbox, "name=\"objectIds\" value=\"(\\d+)\""));
    assertTrue(view.contains("<td id=\"subject\">viewed" + RUN + "<") && view.contains("<td id=\"text\">two files\r<br>in a &lt;mail&gt;<")
        && view.contains("<td id=\"fromAddress\">" + name + "@localhost<") && view.contains("<td id=\"toAddress\">" + name + "@localhost<"), view);
    assertFalse(find(view, "<td id=\"mailDate\">([^<]*)<").isEmpty());
    String attachments = find(view, "(?s)<fieldset id=\"Tab_attachments\">(.*?)</fieldset>");
    assertTrue(attachments.contains(">view1_" + RUN + ".txt<") && attachments.contains(">view2_" + RUN + ".txt<"), attachments);
  }

  // the view mask of an address note (the D4WADDRESSNOTE view of desk4web_misc.xml)
  @Test
  public void theViewMaskOfAnAddressNoteShowsItsText() throws Exception {
    Browser browser = new Browser();
    browser.login("roiadmin", "roi");
    String book = areaList(browser, "parameter.portalmenu.AddressBook");
    String name = "Noted " + RUN;
    browser.submit(browser.execute("parameter.d4w.address.NewOrganisation", folderId(book), null), null, null, null, "attribute(name)", name);
    String organisation = open(browser, reload(browser, book), name);
    String done = browser.submit(browser.execute("parameter.d4w.address.NewNote", folderId(organisation), null), null, null, null,
        "attribute(subject)", "note" + RUN, "attribute(content)", "first line a<b\nsecond line");
    assertTrue(done.contains("id=\"closeTab\""), done);
    CredentialObject credential = new CredentialObject();
    credential.setUserName("roiadmin");
    credential.setPassWord("roi");
    credential.setModulInfo("RoiWebUITest");
    SessionController sc = SessionController.connect(credential);
    Long note = sc.getSuperObjectByAttribute(sc, "SUBJECT", "note" + RUN, false, sc.getClassObject("D4WADDRESSNOTE"))[0].getId();
    String view = browser.get("/roiwebui_module/genericViewMaskLoadAction.do?viewMaskName=D4wAddressNoteViewMask&folderId="
        + folderId(organisation) + "&objectIds=" + note);
    assertTrue(view.contains("<td id=\"text\">first line a&lt;b<br>second line<"), view);
  }

  @Test
  public void theUserListsMenuLabelsTheUsersViewApartFromTheObjectInfo() throws Exception {
    Browser browser = new Browser();
    browser.login("roiadmin", "roi");
    String users = areaList(browser, "parameter.portalmenu.User");
    String entry = "data-parameter=\"%s\" href=\"[^\"]*\">([^<]*)<";
    assertFalse(find(users, String.format(entry, "parameter.user.View")).equals(find(users, String.format(entry, "parameter.class.View"))));
  }

  @Test
  public void thePdfViewOfAPdfDocumentGivesThePdf() throws Exception {
    Browser browser = new Browser();
    browser.login("roiadmin", "roi");
    String list = open(browser, areaList(browser, "parameter.portalmenu.MyFiles"), "My files");
    String pdf = "%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
        + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 200]>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n";
    String id = upload(browser, list, "pdfview" + RUN + ".pdf", pdf);
    String info = browser.execute("parameter.class.View", folderId(list), id);
    assertEquals(pdf, browser.get(find(info, "id=\"pdfView\" target=\"_blank\" href=\"/roiwebui([^\"]*)\"")));
    assertEquals(200, browser.status);
  }

  // an edit mask's list; the mail mask's search and the CSV export of addresses entered in their masks

  @Test
  public void theConditionsOfAMailFilterStayWhenItsEditMaskIsSavedUnchanged() throws Exception {
    Browser browser = new Browser();
    browser.login("roiadmin", "roi");
    String mail = open(browser, areaList(browser, "parameter.portalmenu.MyFiles"), "Mail");
    String filters = browser.get(find(mail, "class=\"folder\" href=\"/roiwebui([^\"]*)\">Inbox filter<"));
    String name = "conditions" + RUN;
    browser.submit(browser.execute("parameter.mailfilter.New", folderId(filters), null), null, null, null, "attribute(name)", name,
        "attribute(action)", "4", "attribute(toAddress)", "kept" + RUN + "@example.org", "attribute(filterList)", "Subject;kept" + RUN);
    String filter = find(reload(browser, filters), "(?s)<input type=\"checkbox\" name=\"objectIds\" value=\"(\\d+)\">(?:(?!</tr>).)*<td>" + name + "</td>");
    String field = "name=\"attribute(filterList)\" id=\"filterList\" value=\"Subject;kept" + RUN + "\"";
    String mask = browser.execute("parameter.class.Edit", folderId(filters), filter);
    assertTrue(mask.contains(field), mask);
    assertTrue(browser.submit(mask, null, null, null).contains("id=\"closeTab\""));
    mask = browser.execute("parameter.class.Edit", folderId(filters), filter);
    assertTrue(mask.contains(field), mask);
  }

  @Test
  public void anOrganisationIsFoundByTheMailMasksSearchAndAPersonsSalutationIsExported() throws Exception {
    CredentialObject credential = new CredentialObject();
    credential.setUserName("roiadmin");
    credential.setPassWord("roi");
    credential.setModulInfo("RoiWebUITest");
    valdator.roi.ejb.client.beans.FolderObjectClientBean book =
        (valdator.roi.ejb.client.beans.FolderObjectClientBean) SessionController.connect(credential).findGlobalObjectByPath("/valdator/roi/Address");
    Browser browser = new Browser();
    browser.login("roiadmin", "roi");
    // an organisation with its e-mail address and a person with the salutation Frau, as their masks save them
    browser.post("/roiwebui_module/genericEditMaskSaveAction.do", "editMaskName", "D4wAddressOrganisationMask", "folderId", book.getId().toString(),
        "attribute(name)", "Firm" + RUN, "attribute(emailList)", "new||create||true||office" + RUN + "@firm.example.org");
    browser.post("/roiwebui_module/genericEditMaskSaveAction.do", "editMaskName", "D4wAddressPersonMask", "folderId", book.getId().toString(),
        "attribute(givenName)", "Eva", "attribute(familyName)", "Salut" + RUN, "attribute(salutation)", "Frau");

    String page = browser.get("/address_module/d4wAddressMailAddressBookSearchAction.do?query=office" + RUN);
    assertTrue(page.contains("Firm" + RUN + " &lt;office" + RUN + "@firm.example.org&gt;"), page);

    String person = null;
    for (valdator.roi.ejb.client.beans.GlobalObjectClientBean item : book.getItems()) {
      if (item instanceof valdator.desk4web.address.ejb.client.beans.D4wAddressContainerClientBean
          && ((valdator.desk4web.address.ejb.client.beans.D4wAddressContainerClientBean) item).getD4wAddressPerson() != null
          && ("Salut" + RUN).equals(((valdator.desk4web.address.ejb.client.beans.D4wAddressContainerClientBean) item).getD4wAddressPerson().getFamilyName())) {
        person = item.getId().toString();
      }
    }
    String csv = browser.get(find(browser.get("/address_module/d4wAddressExportCsvAction.do?addressIds=" + person), "class=\"file\" href=\"/roiwebui([^\"]*)\""));
    String[] lines = csv.split("\n");
    assertEquals("SALUTATION", lines[0].split(";")[7]);
    assertEquals("Frau", lines[1].split(";")[7], csv);
  }

  // display names where no filing assistant configuration is active; a watched forum topic's answer

  @Test
  public void anOrganisationMadeThroughItsMaskIsListedByItsNameInTheAddressBook() throws Exception {
    Browser browser = new Browser();
    browser.login("roiadmin", "roi");
    String book = areaList(browser, "parameter.portalmenu.AddressBook");
    String name = "Kranichwerk " + RUN;
    String mask = browser.execute("parameter.d4w.address.NewOrganisation", folderId(book), null);
    String done = browser.submit(mask, null, null, null, "attribute(name)", name);
    assertTrue(done.contains("id=\"closeTab\""), done);
    book = reload(browser, book);
    assertTrue(book.contains("\">" + name + "</a>"), book);
  }

  @Test
  public void anAnswerToAWatchedForumTopicIsNotifiedInThePortalAndListed() throws Exception {
    // roi writes a topic and watches it (the mask's checkbox)
    Browser roi = new Browser();
    roi.login("roi", "roi");
    String forum = areaList(roi, "parameter.portalmenu.Forum");
    String subject = "Watched topic " + RUN;
    String mask = roi.execute("parameter.d4w.forum.New", folderId(forum), null);
    String done = roi.submit(mask, null, null, null, "attribute(subject)", subject, "attribute(text)", "Who knows?",
        "attribute(toEventAssistance)", "true");
    assertTrue(done.contains("id=\"closeTab\""), done);
    String topic = find(reload(roi, forum), "objectIds%7C%7C(\\d+)&[^\"]*\">" + Pattern.quote(subject) + "<");

    // roiadmin answers through the topic's Answer
    Browser admin = new Browser();
    admin.login("roiadmin", "roi");
    done = admin.submit(admin.execute("parameter.d4w.forum.New", topic, null), null, null, null, "attribute(subject)",
        "Re: " + subject, "attribute(text)", "I do.");
    assertTrue(done.contains("id=\"closeTab\""), done);

    Browser browser = new Browser();
    String check = find(browser.login("roi", "roi"), "name=\"eventAssistanceManager\" src=\"/roiwebui([^\"]*)\"");
    String alert = "";
    for (int i = 0; i < 30 && !alert.contains("id=\"shouldAlert\">true<"); i++) {
      Thread.sleep(1000);
      alert = browser.get(check);
    }
    assertTrue(alert.contains("id=\"shouldAlert\">true<"), alert);
    String list = areaList(browser, "parameter.portalmenu.EventAssistance");
    assertTrue(list.contains("name=\"objectIds\" value=\"" + topic + "\""), list);
  }

  // the Mail folder is of the area Mail

  @Test
  public void theMailFolderListsItsBoxesWithTheirLabelsAndIconsAndTakesAPastedFile() throws Exception {
    Browser admin = new Browser();
    admin.login("roiadmin", "roi");
    String mask = admin.execute("parameter.user.New", folderId(areaList(admin, "parameter.portalmenu.User")), null);
    admin.submit(mask, null, null, null, "attribute(name)", "wui_mail" + RUN, "attribute(passWord1)", "mail1pw",
        "attribute(passWord2)", "mail1pw");
    Browser user = new Browser();
    user.login("wui_mail" + RUN, "mail1pw");
    for (Browser browser : new Browser[] {admin, user}) {
      String mail = open(browser, areaList(browser, "parameter.portalmenu.MyFiles"), "Mail");
      assertTrue(mail.contains("mail_inbox_small.gif") && mail.contains(">Inbox</a>") && mail.contains(">Sent</a>"), mail);
    }
    String home = areaList(user, "parameter.portalmenu.MyFiles");
    String mine = open(user, home, "My files");
    String file = upload(user, mine, "tomail" + RUN + ".txt", "into Mail");
    assertTrue(user.execute("parameter.object.Cut", folderId(mine), file).contains("id=\"finishClipBoard\""));
    String mail = open(user, home, "Mail");
    assertTrue(user.execute("parameter.object.Paste", folderId(mail), null).contains("id=\"finishClipBoard\""));
    assertTrue(reload(user, mail).contains(">tomail" + RUN + ".txt<"));
  }

  // a folder without an area has the DEFAULT File menu; the user delete mask takes all users selected; "-" closes

  @Test
  public void aFolderWithoutAnAreaHasTheDefaultFileMenu() throws Exception {
    Browser browser = new Browser();
    browser.login("roiadmin", "roi");
    String list = open(browser, areaList(browser, "parameter.portalmenu.MyFiles"), "My files");
    assertTrue(find(list, "(?s)<b>File</b>:(.*?)</span>").contains("'parameter.folder.New'"), list);
  }

  @Test
  public void twoUsersSelectedInTheUserListAreDeletedTogether() throws Exception {
    Browser browser = new Browser();
    browser.login("roiadmin", "roi");
    String users = areaList(browser, "parameter.portalmenu.User");
    for (String name : new String[] {"del1" + RUN, "del2" + RUN}) {
      browser.submit(browser.execute("parameter.user.New", folderId(users), null), null, null, null, "attribute(name)", name,
          "attribute(passWord1)", "pw", "attribute(passWord2)", "pw");
    }
    users = reload(browser, users);
    String ids = find(users, "objectIds%7C%7C(\\d+)&[^\"]*\">del1" + RUN + "<") + "," + find(users, "objectIds%7C%7C(\\d+)&[^\"]*\">del2" + RUN + "<");
    String mask = browser.execute("parameter.user.Delete", folderId(users), ids);
    assertTrue(mask.contains("<li>del1" + RUN + "</li>") && mask.contains("<li>del2" + RUN + "</li>"), mask);
    String heir = find(browser.get("/roiwebui_module/userSearchAction.do?query=roiadmin"), "(\\d+)</td></tr><tr><th>name</th><td id=\"\">roiadmin<");
    browser.submit(mask, null, null, null, "attribute(resultlist)", heir);
    users = reload(browser, users);
    assertFalse(users.contains(">del1" + RUN + "<") || users.contains(">del2" + RUN + "<"), users);
  }

  @Test
  public void theMinusOfAnAncestorOfTheFolderOpenInTheTreeClosesIt() throws Exception {
    Browser browser = new Browser();
    browser.login("roiadmin", "roi");
    String list = open(browser, areaList(browser, "parameter.portalmenu.MyFiles"), "My files");
    String parent = list;
    for (String name : new String[] {"ta", "tb", "tc"}) {
      browser.submit(browser.execute("parameter.folder.New", folderId(list), null), null, null, null, "attribute(name)", name + RUN);
      parent = list;
      list = open(browser, reload(browser, list), name + RUN);
    }
    String manager = browser.execute("parameter.class.Open", folderId(parent), folderId(list));
    String tree = browser.get(find(manager, "name=\"tree\" src=\"/roiwebui([^\"]*)\""));
    // the "-" of ta, the grandparent of tc
    tree = browser.get(find(tree, "window.location.href = '/roiwebui([^']*openNodeId=)' \\+ chainId") + find(tree,
        "openCloseTree\\(escape\\('(\\w+)'\\)\\);\"><img[^>]*btnMinus.gif\"><img[^>]*></a><img[^>]*><a name=\"\\w+\"href=\"[^\"]*\" class=\"\\w+\">ta" + RUN + "<"));
    assertTrue(tree.contains(">ta" + RUN + "<") && !tree.contains(">tb" + RUN + "<"), tree);
  }

  // "-" closes a node opened with its "+"

  @Test
  public void theMinusOfAFolderOpenedWithItsPlusInTheTreeClosesIt() throws Exception {
    Browser browser = new Browser();
    browser.login("roiadmin", "roi");
    String page = browser.execute("parameter.portalmenu.MyFiles", null, null);
    String list = open(browser, browser.get(find(page, "id=\"list\"[^>]*src=\"/roiwebui([^\"]*)\"")), "My files");
    browser.submit(browser.execute("parameter.folder.New", folderId(list), null), null, null, null, "attribute(name)", "tp" + RUN);
    String tree = browser.get(find(page, "name=\"tree\" src=\"/roiwebui([^\"]*)\""));
    // "+", "-" and "+" of My files, not an ancestor of the selected node (the tree's start)
    for (String button : new String[] {"Plus", "Minus", "Plus"}) {
      tree = browser.get(find(tree, "window.location.href = '/roiwebui([^']*openNodeId=)' \\+ chainId") + find(tree,
          "openCloseTree\\(escape\\('(\\w+)'\\)\\);\"><img[^>]*btn" + button + ".gif\"><img[^>]*></a><img[^>]*><a name=\"\\w+\"href=\"[^\"]*\" class=\"\\w+\">My files<"));
      assertEquals(button.equals("Plus"), tree.contains(">tp" + RUN + "<"), tree);
    }
  }

  // a node opened with its "+" stays open while another node is opened

  @Test
  public void aFolderOpenedWithItsPlusInTheTreeStaysOpenWhenAnotherIsOpened() throws Exception {
    Browser browser = new Browser();
    browser.login("roiadmin", "roi");
    String page = browser.execute("parameter.portalmenu.MyFiles", null, null);
    String files = open(browser, browser.get(find(page, "id=\"list\"[^>]*src=\"/roiwebui([^\"]*)\"")), "My files");
    for (String[] names : new String[][] {{"ts", "tt"}, {"tr", "tq"}}) {
      browser.submit(browser.execute("parameter.folder.New", folderId(files), null), null, null, null, "attribute(name)", names[0] + RUN);
      String list = open(browser, reload(browser, files), names[0] + RUN);
      browser.submit(browser.execute("parameter.folder.New", folderId(list), null), null, null, null, "attribute(name)", names[1] + RUN);
    }
    String tree = browser.get(find(page, "name=\"tree\" src=\"/roiwebui([^\"]*)\""));
    // the "+" of My files, then of ts (with tt in it), then of tr (with tq in it), beside ts: ts stays open
    for (String name : new String[] {"My files", "ts" + RUN, "tr" + RUN}) {
      tree = browser.get(find(tree, "window.location.href = '/roiwebui([^']*openNodeId=)' \\+ chainId") + find(tree,
          "openCloseTree\\(escape\\('(\\w+)'\\)\\);\"><img[^>]*btnPlus.gif\"><img[^>]*></a><img[^>]*><a name=\"\\w+\"href=\"[^\"]*\" class=\"\\w+\">" + name + "<"));
    }
    assertTrue(tree.contains(">tt" + RUN + "<") && tree.contains(">tq" + RUN + "<"), tree);
  }

  // a wrong password at a download is asked again (the guest's 401, as without a password)

  @Test
  public void aWrongPasswordAtADownloadIsAskedForAgain() throws Exception {
    Browser browser = new Browser();
    browser.login("roiadmin", "roi");
    String id = upload(browser, open(browser, areaList(browser, "parameter.portalmenu.MyFiles"), "My files"), "pw" + RUN + ".txt", "mine");
    HttpURLConnection con = (HttpURLConnection) new URL(base + "/files/pw" + RUN + ".txt/:" + id).openConnection();
    con.setRequestProperty("Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString("roiadmin:wrong".getBytes("UTF-8")));
    assertEquals(401, con.getResponseCode());
  }

  @Test
  public void aProfileRestoreThatFailsReleasesItsAdminSession() throws Exception {
    SessionController admin = valdator.roi.ejb.common.SessionControllerAdmin.getSessionControllerAdmin("RoiWebUITest");
    valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm form =
        new valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm();
    form.setAttribute("userList", "nohome" + RUN);
    form.setAttribute("profileType", "base");
    java.util.Hashtable parameters = new java.util.Hashtable();
    parameters.put("BaseProfilePath", "/" + admin.getRootFolder().createPath("profile" + RUN).getName());
    form.setParameters(parameters);
    int before = activeSessions(admin, "TestRootFolder");
    try {
      new valdator.desk4web.editmasks.admin.userprofile.actions.D4wAdminRestoreUserProfileSaveAction()
          .preSaveTabValues(null, form, null, admin, null);
    } catch (Exception e) {
      // the user has no home folder to restore into
    }
    assertEquals(before, activeSessions(admin, "TestRootFolder"));
  }

  private static int activeSessions(SessionController admin, String modulInfo) throws Exception {
    valdator.roi.ejb.client.beans.SuperObjectClientBean[] infos = admin.getSuperObjectByAttribute(admin,
        valdator.roi.ejb.client.beans.SessionInfoObjectClientBean.SIMODULINFO_ATTRIBUTE, modulInfo, false,
        admin.getClassObject(valdator.roi.ejb.client.beans.SessionInfoObjectClientBean.CLASS_NAME));
    int active = 0;
    for (int i = 0; infos != null && i < infos.length; i++) {
      active += ((valdator.roi.ejb.client.beans.SessionInfoObjectClientBean) infos[i]).getSiActive() ? 1 : 0;
    }
    return active;
  }

  // the upload protocol takes a file sent with no folder (its id back, as with folderId -1)

  @Test
  public void anUploadWithoutAFolderGivesTheNewFilesId() throws Exception {
    Browser browser = new Browser();
    browser.login("roiadmin", "roi");
    String id = browser.send("POST", "/filetransfer/upload?aktion=uploadFile&getId=true&name=nofolder" + RUN + ".txt",
        "application/octet-stream", "no folder".getBytes("UTF-8"));
    assertTrue(id.matches("\\d+\n"), id);
  }
}
