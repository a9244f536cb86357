/*
 * Files an uploaded object into the folder named by parameters/context/id. The bundle's "/admin"
 * flag chooses the admin session for the lookup and skips the permission check. Otherwise the
 * user's session is used and effective access is checked. The object is first taken out of the
 * uploads, then added with the conflict strategy from "/conflict", and the target folder id is
 * returned for refreshing.
 */
package valdator.filingassistant.handlers;

import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.authentication.ApiAccessDeniedException;
import valdator.api.common.utils.Objects;
import valdator.api.config.common.MetaDbUtil;
import valdator.filingassistant.common.FilingAssistantUtils;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.FolderObject;
import valdator.roi.ejb.common.SessionController;

/**
 * Der "Teil" das alles kann. Mit kleinen Anpassungen für alle standardmäßigen
 * Ablage-Funktionen für Akten, Verzeichnisse und Projekte atomar verwendbar.
 */
public class DefaultFileHandler extends BaseFileHandler {

	@Override
    public FileHandler.Response file(FileHandler.Request request, GlobalObjectClientBean object, String area)
			throws ApiException {
		SessionController sessionController = request.sessionController;
		SessionController sessionControllerAdmin = request.sessionControllerAdmin;
		PropertyMap parameters = request.parameters;
		PropertyArray refresh = new PropertyArray();
		PropertyMap context = parameters.getMap("context");

		try (MetaDbUtil metaDbUtil = new MetaDbUtil(sessionController, request.bundleBase, true)) {
			// Defaults to false, so filing runs under the user's rights unless the bundle enables
			// admin.
			boolean admin = metaDbUtil.getBoolean("/admin", false);

            // Hole das reine Objekt, ohne das Attribut "this"
			FolderObject folderObj;
			if (admin) {
				folderObj = (FolderObject)Objects.findObject(sessionControllerAdmin, context.getString("id"));
			} else {
				folderObj = (FolderObject)Objects.findObject(sessionController, context.getString("id"));
			}
			if (! (folderObj instanceof FolderObjectClientBean)) {
        		// Darf in diesem Lebenszyklus nicht passieren
				throw new ApiAccessDeniedException("_valdator.filingassistant.file.noAccess");
			}
			FolderObjectClientBean folder = (FolderObjectClientBean)folderObj;
			
			// Berechtigungsfrage für die Nicht-Admin-Ablage
			if (! admin && ! folder.checkEffectiveAccess(0x4000L)) {
				throw new ApiAccessDeniedException("_valdator.filingassistant.file.noAccess");
			}

			// Objekt ablegen
	        FilingAssistantUtils.removeFromUploads(sessionController, sessionControllerAdmin, object);
			// A null strategy adds directly. On a name clash with a different object, "rename"
			// gives it the next free suffix, e.g. "memo.pdf" becomes "memo (1).pdf", and
			// "overwrite" copies its content into the existing item. An identical object only gets
			// the folder's ACL.
			add(folder, object, metaDbUtil.getString("/conflict"));
			refresh.add(folder.getId());
			
		} catch (Exception ex) {
			ApiException.handle(ex);
		}
		return new FileHandler.Response(null, refresh);
	}
}
