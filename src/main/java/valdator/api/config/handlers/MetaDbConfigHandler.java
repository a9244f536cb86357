/*
 * Meta-database variant of the tree handler: the full constructor opens a MetaDbUtil for the given
 * base path with the same read-only flag, and close releases it.
 */
package valdator.api.config.handlers;

import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.session.ApiSession;
import valdator.api.config.common.MetaDbUtil;
import valdator.roi.ejb.common.SessionController;

/** <p>Handler for management of configuration nodes organized as trees, backed by the meta database.</p>
 *
 */
public abstract class MetaDbConfigHandler extends TreeConfigHandler {
   protected MetaDbUtil metaDbUtil;

   /**
    * Leaves metaDbUtil null, so an instance built this way can serve only as a prototype and
    * cannot be closed.
    */
   protected MetaDbConfigHandler() {
   }

   protected MetaDbConfigHandler(ApiSession session, SessionController sessionController, PropertyMap parameters, boolean readOnly, String basePath) throws ApiException {
      super(session, sessionController, parameters, readOnly);
      this.metaDbUtil = new MetaDbUtil(sessionController, basePath, readOnly);
   }

   @Override
   public void close() throws ApiException {
      metaDbUtil.close();
   }
}
