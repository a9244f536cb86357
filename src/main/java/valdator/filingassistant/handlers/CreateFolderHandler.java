/*
 * Handles folder creation: it resolves the context folder named by parameters/context/id, creates
 * the path given by data/folderName beneath it and answers with the new folder's id. The bundle's
 * "/restricted" flag decides how the lookup runs. When set, it uses the user's session and checks
 * the user's effective access on the folder. Otherwise it uses the admin session with no access
 * check.
 */
package valdator.filingassistant.handlers;

import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.authentication.ApiAccessDeniedException;
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.api.common.utils.Objects;
import valdator.api.config.common.MetaDbUtil;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.common.FolderObject;
import valdator.roi.ejb.common.SessionController;

public class CreateFolderHandler extends BaseFileHandler {

	@Override
	public FileHandler.Response create(FileHandler.Request request, String area) throws ApiException {
		SessionController sessionController = request.sessionController;
		SessionController sessionControllerAdmin = request.sessionControllerAdmin;
		PropertyMap parameters = request.parameters;
		PropertyMap data = request.data;
		PropertyMap context = parameters.getMap("context");

		try (MetaDbUtil metaDbUtil = new MetaDbUtil(sessionController, request.bundleBase, true)) {
			// Defaults to true, so without the setting creation runs under the user's rights.
			boolean restricted = metaDbUtil.getBoolean("/restricted", true);

			// Hole das reine Objekt, ohne das Attribut "this"
			FolderObject folderObj;
			if (! restricted) {
				// Aktenanlage mit Adminrechten
				folderObj = (FolderObject)Objects.findObject(sessionControllerAdmin, context.getString("id"));
			} else {
				// Aktenanlage mit Rechten des Benutzers
				folderObj = (FolderObject)Objects.findObject(sessionController, context.getString("id"));
			}
			// Also rejects a null lookup result, as when the id is not found or not visible to the
			// chosen session.
			if (! (folderObj instanceof FolderObjectClientBean)) {
		        // Darf in diesem Lebenszyklus nicht passieren
				throw new ApiAccessDeniedException("_valdator.filingassistant.file.noAccess");
			}
			FolderObjectClientBean folder = (FolderObjectClientBean)folderObj;
			
			// Berechtigungsfrage für die Nicht-Admin-Aktenanlage
			if (restricted && ! folder.checkEffectiveAccess(0x4000L)) {
				throw new ApiAccessDeniedException("Sie haben keine Berechtigung, an dieser Stelle einen Ordner anzulegen");
			}

			// Folder anlegen
			Object areaName = folder.getExtendedAttribute("areaName", false); // bei Aktenanlage
			folder = folder.createPath(data.getString("folderName"));
			if (areaName != null) {
				folder.setExtendedAttribute("areaName", areaName);
			}
			return new FileHandler.Response(folder.getId().toString());
			
		} catch (ApiException ex) {
			throw ex;
    	} catch (Exception ex) {
			throw new ApiInternalServerErrorException("Bei der Ablage ist ein unbekannter Fehler aufgetreten", ex);
        }
	}
}
