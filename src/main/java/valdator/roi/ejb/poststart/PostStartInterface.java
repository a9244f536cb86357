package valdator.roi.ejb.poststart;

import valdator.roi.ejb.common.SessionController;

/**
 * A task run once after the start, when the application updates are done (configured in the
 * MetaDb, see AutoUpdateApplicationService).
 */
public interface PostStartInterface {

   public void runPostStart(SessionController sessionController) throws Exception;
}
