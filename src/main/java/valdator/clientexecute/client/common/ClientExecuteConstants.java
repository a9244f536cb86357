package valdator.clientexecute.client.common;

import java.io.File;

/**
 * Fixed places of the client installation.
 */
public class ClientExecuteConstants {

  /**
   * The base folder of the client installation (it holds winclient, clientexecute/scripts, libs and
   * .version.info): the parent of the folder the client is started in, as the relative paths
   * "../config" and "..\libs" of EnvironmentHelper and JUtil take it.
   */
  public static String getBasePath() {
    return new File(System.getProperty("user.dir")).getAbsoluteFile().getParent();
  }
}
