package valdator.roi.scripting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import valdator.roi.autoupdate.recurring.UpdateScriptingLibrary;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.server.OwnDatabase;
import valdator.roi.server.RoiServer;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;

/**
 * Scripts on the Rhino engine: the libraries of /valdator/roi/Scripting/Libraries (as the recurring
 * autoupdate step installs them) and the sandbox, which hides the Java classes from a sandboxed
 * script.
 */
public class EngineContextTest {

  private static RoiServer server;
  private static SessionController sc;

  @BeforeAll
  public static void start() throws Exception {
    server = OwnDatabase.startContainer("roi_p4_scripting");
    sc = SessionControllerAdmin.getSessionControllerAdmin("EngineContextTest");
    new UpdateScriptingLibrary().runUpdate(sc, System.getProperty("jboss.server.home.dir") + "/deploy");
  }

  @AfterAll
  public static void stop() throws Exception {
    server.stopContainer();
  }

  @Test
  public void scriptRequiresAModuleOfTheLibrary() throws Exception {
    FolderObjectClientBean folder = ((FolderObjectClientBean) sc.findGlobalObjectByPath(EngineFactory.LIBRARY_PATH)).createPath("p4test");
    FileObjectSessionFacade file = new FileObjectSessionFacade(sc);
    file.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "greeting.js");
    file.setDestinationFolder(folder);
    file.setContentStream(new ByteArrayInputStream(
        "module.exports = { hello: function (name) { return 'Hello ' + name; } };".getBytes(StandardCharsets.UTF_8)));
    file.create();

    EngineContext context = new EngineContext(false, sc);
    try {
      assertEquals("Hello roi", context.eval("require('p4test/greeting').hello('roi')"));
    } finally {
      context.release();
    }
  }

  @Test
  public void sandboxedScriptIsRefusedAJavaClass() throws Exception {
    String script = "java.lang.System.getProperty('java.version')";
    EngineContext open = new EngineContext(false, sc);
    try {
      assertEquals(System.getProperty("java.version"), open.eval(script));
    } finally {
      open.release();
    }
    EngineContext sandboxed = new EngineContext(true, sc);
    try {
      assertThrows(RuntimeException.class, () -> sandboxed.eval(script));
    } finally {
      sandboxed.release();
    }
  }
}
