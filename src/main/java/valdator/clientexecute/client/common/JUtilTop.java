/*
 * Native window lookup by title and focusing, loaded from ..\libs\JUtilTop.dll relative to the
 * working directory.
 */
package valdator.clientexecute.client.common;

import java.io.File;

public final class JUtilTop {
  static native public int getHwnd(String title);
  static native public void setFocus(int hwnd);
  static {
    File f = new File(".");
    System.load(f.getAbsolutePath() + "\\..\\libs\\JUtilTop.dll");
  }
}
