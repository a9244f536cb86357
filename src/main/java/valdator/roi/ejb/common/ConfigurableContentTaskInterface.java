package valdator.roi.ejb.common;

/**
 * A content task that reads its settings from its MetaDb definition (metaDbPath ends with "/").
 */
public interface ConfigurableContentTaskInterface {

   public void runTask(SessionController sessionController, ContentInterface contentInterface, boolean doDelete,
         String metaDbPath) throws Exception;
}
