package valdator.roi.ejb.common;

/**
 * A content task: runs after the content of a document was written (configured under
 * MAIN_MODULE_MANAGEMENT/roi/control/contenttask, see ContentUtils.performContentTask).
 */
public interface ContentTaskInterface {

   public void runTask(SessionController sessionController, ContentInterface contentInterface, boolean doDelete)
         throws Exception;
}
