/*
 * Display helpers for repository objects in the web UI: resolving a user's shown name, checking
 * for named relations, filling an ObjectInfoBean, finding language-specific text files, and
 * choosing the pull-down menu start folder and the bookmark folder name. The owner, creator and
 * last-modifier methods all feed getFullName, which falls back from the profile full name to the
 * account name to a localized unknown-user text. Most lookups go through the request's session
 * controller or web context, so they expect a logged-in session.
 */
package valdator.roiwebui.common;

import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.ejb.client.beans.PullDownMenuAreaClientBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.common.WebSessionHelper;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class RoiWebUIHelper {
	/**
	 * returns the owners full Name as String
	 */
	public String getFullNameFromOwner(WebContext webContext, GlobalObjectClientBean object) {
		DirectoryUserObjectClientBean userObject = null;
		// If the owner lookup fails, the user stays null, and getFullName turns that into the
		// localized unknown-user text.
		try {
			userObject = object.getOwner();
		} catch (Exception e) {
		}
		return getFullName(webContext, userObject);
	}

	/**
	 * returns the creators full Name as String
	 */
	public String getFullNameFromCreator(WebContext webContext, GlobalObjectClientBean object) {
		DirectoryUserObjectClientBean userObject = null;
		// A failed creator lookup leaves the user null, which leads to the same unknown-user
		// fallback.
		try {
			userObject = object.getCreator();
		} catch (Exception e) {
		}
		return getFullName(webContext, userObject);
	}

	/**
	 * returns the last modifiers full Name as String
	 */
	public String getFullNameFromLastModifier(WebContext webContext, GlobalObjectClientBean object) {
		DirectoryUserObjectClientBean userObject = null;
		// A failed last-modifier lookup also ends in the unknown-user fallback.
		try {
			userObject = object.getLastModifier();
		} catch (Exception e) {
		}
		return getFullName(webContext, userObject);
	}

	/**
	 * Resolves a name in three steps: the trimmed profile full name, else the trimmed account
	 * name, else the localized text for "valdator.roiwebui.username.Unknown". Any exception
	 * returns whatever was found so far, which can be null.
	 */
	public String getFullName(WebContext webContext, DirectoryUserObjectClientBean userObject) {
		String fullName = null;
		try {
			if (userObject != null && userObject.getInfoUserProfile() != null) {
				fullName = userObject.getInfoUserProfile().getFullName().trim();
			}
			// An empty or blank profile name counts as missing: a full name of "  " trims to ""
			// and falls through to the account name.
			if ((fullName == null || fullName.length() == 0) && userObject != null) {
				fullName = userObject.getName().trim();
			}
			if (fullName == null || (fullName.length() == 0)) {
				WebResourcesProperties webResources = WebResourcesProperties.getInstance();
				fullName = webResources.getText(webContext.getLocale(), "valdator.roiwebui.username.Unknown");
			}
		} catch (Exception e) {
		}
		return fullName;
	}

	/**
	 * @param relationName
	 * @return returns true if at least one relation is from the given name
	 */
	public boolean hasRelation(GlobalObjectClientBean globalObject, String relationName) throws Exception {
		// Scans the leftward relations with the given name and stops at the first one whose left
		// object loads and is non-null. Relations whose left object throws while loading are
		// skipped, and a null relations array returns false.
		boolean found = false;
		RelationObjectClientBean[] relations = globalObject.getLeftwardRelations(relationName);
		if (relations != null) {
			int len = relations.length;
			for (int i = 0; i < len; i++) {
				GlobalObjectClientBean leftObject = null;
				try {
					leftObject = relations[i].getLeftObject();
				} catch (Exception e) {
				}

				if (leftObject != null) {
					found = true;
					break;
				}
			}
		}
		return found;
	}

	public ObjectInfoBean getObjectInfo(GlobalObjectClientBean globalObject, HttpServletRequest request) throws Exception {
		ObjectInfoBean objectInfo = new ObjectInfoBean();
		WebHelper webHelper = new WebHelper();
		WebContext webContext = WebContext.getInstance(request);
		// The display name comes from WebHelper using the request's web context, not from the raw
		// object name.
		String name = webHelper.getObjectDisplayName(webContext, globalObject);
		objectInfo.setName(name);

		// The id is stored as a string by concatenating it with an empty string.
		objectInfo.setId("" + globalObject.getId());

		WebResourcesProperties webResourcesProperties = WebResourcesProperties.getInstance();
		String smallIcon = webResourcesProperties.getSmallIcon(globalObject);
		objectInfo.setSymbol(smallIcon);

		// Only the first parent is used as the folder id. An object with no parents throws here;
		// the exception is swallowed and the folder id stays unset.
		try {
			objectInfo.setFolderId("" + globalObject.getParents()[0].getId());
		} catch (Exception ex) {
		}

		// The file flag is decided by the object's own session controller.
		objectInfo.setIsFile(globalObject.getSessionController().isFile(globalObject));

		objectInfo.setHasPreview(globalObject.supportsPreview());

		return objectInfo;
	}

	public FileObjectClientBean findFileObjectInFolderWithLanguage(SessionController sessionController, String searchPath, HttpServletRequest request) {
		// The locale is read from the Struts locale attribute of the session, and the search only
		// looks for the "txt" extension.
		Locale locale = (Locale) WebHelper.getSession(request).getAttribute("org.apache.struts.action.LOCALE");
		RoiFileSystem rfs = new RoiFileSystem(sessionController);
		return rfs.findFileObjectInFolderWithLanguage(searchPath, locale, "txt");
	}

	public FolderObjectClientBean getPullDownMenuStartFolder(HttpServletRequest request, String areaName) throws Exception {
		SessionController sessionController = (SessionController) WebSessionHelper.getSessionController(request);
		// get the start folder of the PullDownMenu's
		String fullPath = null;
		ClassObjectClientBean classObject = sessionController.getClassObject(PullDownMenuAreaClientBean.CLASS_NAME);
		// A null area name skips the area lookup. If the area has no match, the code falls back to
		// the entries registered under "DEFAULT".
		SuperObjectClientBean[] superObjects = (areaName == null) ? null : sessionController.getSuperObjectByAttribute(sessionController, "REFERENCEAREANAME", areaName, false, classObject);
		if (superObjects == null || superObjects.length == 0) {
			superObjects = sessionController.getSuperObjectByAttribute(sessionController, "REFERENCEAREANAME", "DEFAULT", false, classObject);
		}

		// At least one match is required here; an empty or null result throws before any folder is
		// chosen.
		FolderObjectClientBean menuFolder = (FolderObjectClientBean) superObjects[0];
		// With several matches, the locale variant picks the tenant. A path under
		// PullDownMenu/<variant>/ wins at once, while a DefaultMandator path is remembered and can
		// still be replaced by a later variant match. Example: with variant "X" and paths
		// .../DefaultMandator/ then .../X/, the second path is chosen.
		if (superObjects.length > 1) {
			String mandatorIdent = WebContext.getInstance(request).getLocale().getVariant();

			int lenS = superObjects.length;
			for (int s = 0; s < lenS; s++) {
				fullPath = ((GlobalObjectClientBean) superObjects[s]).getAnyFolderPath();
				if (mandatorIdent != null && mandatorIdent.length() > 0 && fullPath.startsWith("/valdator/roi/webui/Portal/PullDownMenu/" + mandatorIdent + "/")) {
					menuFolder = (FolderObjectClientBean) superObjects[s];
					break;
				}
				if (fullPath.startsWith("/valdator/roi/webui/Portal/PullDownMenu/DefaultMandator/")) {
					menuFolder = (FolderObjectClientBean) superObjects[s];
				}
			}
		}
		return menuFolder;
	}

	public String getBookmarkFolder(SessionController sessionController, HttpServletRequest request) throws Exception {
		// Client-integration sessions for non-admin users get "TrayIconContextMenu". A session
		// counts as client integration when its "ClientIntegration" attribute equals "true" in any
		// case. Every other session gets "MyBookMarks".
		String sBookmarkFolder = "MyBookMarks";
		String clientIntegration = (String) WebHelper.getSession(request).getAttribute("ClientIntegration");
		if (clientIntegration != null && clientIntegration.equalsIgnoreCase("true") && sessionController.isAdminEnabled() == false) {
			sBookmarkFolder = "TrayIconContextMenu";
		}
		return sBookmarkFolder;
	}
}
