package valdator.tools;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

import valdator.roi.server.RoiServer;

/**
 * Stand-in of the application server's client side (its remote naming), which the command-line
 * tools that log in with SessionController.connect (ImportExportFilesFromNGFS, CorrectUserHomeAcls,
 * SendMailFromMailbox) looked up the server's enterprise beans through. The container stand-in
 * binds its beans in this JVM only, so this starts the server's core here on the server's database
 * and data folder (the settings of RoiServer, server.services false unless set) and then runs the
 * program's main: ServerClient CLASS ARGS...
 */
public class ServerClient {

  public static void main(String[] args) throws Throwable {
    if (System.getProperty("server.services") == null) {
      System.setProperty("server.services", "false");
    }
    RoiServer core = new RoiServer(RoiServer.loadSettings());
    core.startContainer();
    try {
      Class.forName(args[0]).getMethod("main", String[].class)
          .invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
    } catch (InvocationTargetException e) {
      throw e.getCause();
    } finally {
      core.stopContainer();
    }
  }
}
