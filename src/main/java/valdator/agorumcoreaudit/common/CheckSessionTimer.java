/*
 * Checks every five seconds, after a one-second delay, whether the session behind a cached
 * ContentChangeThread is still connected. While ContentChangeProvider still caches the ident, a
 * failed or missing session stops the timer, clears the thread's running flag and removes the
 * cache entry. Once the entry is gone, the timer just cancels itself.
 */
package valdator.agorumcoreaudit.common;

import valdator.agorumcoreaudit.api.object.providers.ContentChangeProvider;
import valdator.roi.ejb.common.SessionController;

import java.util.Timer;
import java.util.TimerTask;

public final class CheckSessionTimer extends TimerTask {
  private final SessionController sessionController;
  private final String ident;
  private final ContentChangeThread cct;
  private final Timer timer;

  public static void startCheck(SessionController sessionController, String ident, ContentChangeThread cct) {
    Timer timer = new Timer();
    // Each check owns a new Timer, and so its own timer thread, which run cancels to end it.
    CheckSessionTimer checkSession = new CheckSessionTimer(sessionController, ident, cct, timer);    
    timer.schedule(checkSession, 1000l, 5000l);
  }

  private CheckSessionTimer(SessionController sessionController, String ident, ContentChangeThread cct, Timer timer) {
    this.sessionController = sessionController;
    this.ident = ident;
    this.cct = cct;
    this.timer = timer;
  }

  @Override
  public void run() {
    // check, if thread still available
    if (ContentChangeProvider.threadIsCached(ident)) {
      boolean isConnected = false;
      try {

        if (sessionController != null) {
          // The return value is ignored; only an exception or a null controller counts as
          // disconnected.
          sessionController.isConnected(false);
          isConnected = true;
        }
      } catch (Exception e) {
      }

      if (!isConnected) {
        timer.cancel();
        cct.running = false;
        ContentChangeProvider.removeThread(ident);
      }
    } else {
      // thread not in cache anymore, stop check session thread...
      timer.cancel();
    }
  }
}
