package valdator.api.config.handlers;

import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.session.ApiSession;
import valdator.roi.ejb.common.SessionController;

/** <p>Handler for loading and saving configuration nodes.</p>
 *
 */
public interface ConfigHandler {
   /** <p>Loads a configuration node</p>
    *
    * @param session /
    * @param sessionController /
    * @param path path of the node to load
    * @param parameters configured parameters
    * @return loaded structure starting with the node found at the given path
    * @throws ApiException if the node cannot be loaded
    */
   PropertyMap load(ApiSession session, SessionController sessionController, String path, PropertyMap parameters) throws ApiException;

   /** <p>Saves (creates, deletes, modifies) the content of an existing node and its subtree.</p>
    *
    * <p>If node {@code "id"} values are present, conflict detection must be used to prevent two users from overwriting each other's changes.
    * The conflict detection uses the node {@code id} and the {@code tag} property of the {@code meta} property.</p>
    *
    * @param session /
    * @param sessionController /
    * @param path path of the node to save
    * @param parameters configured parameters
    * @param nodeData structure representing the tree/subtree
    * @return updates to apply to the saved nodes
    * @throws ApiException if the node cannot be saved
    */
   PropertyArray save(ApiSession session, SessionController sessionController, String path, PropertyMap parameters, PropertyMap nodeData) throws ApiException;
}
