/*
 * Chooses the page to open for an object from its class name and the requested Action, then
 * forwards to the tab loader or hands off to ExecuteAction. It first settles the object id: the id
 * is dropped when WithoutObjectId is set, and otherwise comes from the collect-list cache,
 * objectId or objectIds. It then fills the folder transport parameters through
 * handleFolderParameters and builds the URL parameters. Without a ClassName parameter, the class
 * name is read from the global object of the first id. ClassNameActionControllerConfigurator
 * supplies the control bean whose URL, window size and texts fill the tab form. When the object
 * was looked up and is a file, a bean chosen by file extension can take over if no URL is
 * configured.
 */
package valdator.roiwebui.pagecontrol.controller;

import valdator.commons.cache.GenericCache;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.PathHelper;
import valdator.roiwebui.common.PathInfoBean;
import valdator.roiwebui.msgbox.common.MsgBoxHelper;
import valdator.roiwebui.pagecontrol.actionforms.ExecuteActionForm;
import valdator.roiwebui.pagecontrol.actionforms.TabLoaderActionForm;
import valdator.roiwebui.pagecontrol.actions.ExecuteAction;
import valdator.roiwebui.pagecontrol.beans.ClassNameActionControlBean;
import valdator.roiwebui.pagecontrol.beans.OpenDocumentByFileExtensionControlBean;
import valdator.roiwebui.pagecontrol.xmlcontroller.ClassNameActionControllerConfigurator;
import valdator.roiwebui.pagecontrol.xmlcontroller.OpenDocumentByFileExtensionControllerConfigurator;
import valdator.webcomponents.common.WebSessionHelper;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ClassNameDependendController extends BaseController implements
		ControllerInterface {
	@Override
	public ActionForward execute(ExecuteActionForm actionForm,
			HttpServletRequest request, ActionMapping mapping) {
		OpenDocumentByFileExtensionControlBean openDocumentByFileExtControlBean = null;
		try {
			// Assigned first because handleUrlParameters and handleUrlParametersSecond both write
			// into it.
			tabActionForm = new TabLoaderActionForm();
			TabLoaderActionForm tabLoaderForm = (TabLoaderActionForm) tabActionForm;

			// The caller's parameters are copied in first; when a URL is configured, they are
			// later replaced by the control bean's parameters.
			tabActionForm.setParameters(actionForm.getParameters());

			String className = (String) actionForm.getParameters().get(
					"ClassName");
			String action = (String) actionForm.getParameters().get("Action");
			String objectId = null;

			String withoutObjId = (String) actionForm.getParameters().get(
					"WithoutObjectId");

			// Any WithoutObjectId value other than a case-insensitive false drops the object.
			// Unless KeepObjectId is set to something other than false, the ids are removed from
			// the transport parameters and the cached collect-list ids are evicted, so the target
			// page opens without an object.
			if (withoutObjId != null && !withoutObjId.equalsIgnoreCase("false")) {
				if (withoutObjId != null || withoutObjId.equalsIgnoreCase("true")) {
					String keepObjectId = (String) actionForm.getParameters()
							.get("KeepObjectId");
					if (keepObjectId == null || keepObjectId.equalsIgnoreCase("false")) {
						actionForm.getTransParameters().remove("objectId");
						actionForm.getTransParameters().remove("objectIds");
						String collectItemsId = (String) actionForm
								.getTransParameters().get("collectItemsId");
						if (collectItemsId != null) {
							GenericCache gc = GenericCache.getInstance(
									"RoiWebUI.CollectListItemsCache",
									Integer.MAX_VALUE, 10000, 600000);
							gc.remove(collectItemsId + "_objectIds");
						}
					}
				}

			} else {
				String collectItemsId = (String) actionForm
						.getTransParameters().get("collectItemsId");
				if (collectItemsId != null) {
					GenericCache gc = GenericCache.getInstance(
							"RoiWebUI.CollectListItemsCache", Integer.MAX_VALUE,
							10000, 600000);
					// The whole comma-separated list from the cache becomes objectId; it is cut to
					// its first id only later, when the class name has to be looked up.
					objectId = (String) gc.get(collectItemsId + "_objectIds");
				}
				// A single objectId is copied into objectIds when that key is absent, so both keys
				// carry the id in the transport parameters and in the URL built from them.
				if (objectId == null) {
					objectId = (String) actionForm.getTransParameters().get(
							"objectId");
					if (objectId != null
							&& actionForm.getTransParameters().get("objectIds") == null) {
						actionForm.getTransParameters().put("objectIds",
								objectId);
					}
				}

				if (objectId == null) {
					objectId = (String) actionForm.getTransParameters().get(
							"objectIds");
					// When no source gives an id, the class name is discarded too, which leads to
					// the NoObjectSelected box further down.
					if (objectId == null)
						className = null;
				}
			}

			SessionController sessionController = (SessionController) WebSessionHelper
					.getSessionController(request);
			// Runs before handleUrlParameters so that any folderId, startFolderId and chainId it
			// adds are included in the URL.
			handleFolderParameters(sessionController, request, actionForm,
					objectId);

			handleUrlParameters(actionForm, null);

			GlobalObjectClientBean object = null;

			// Only the first id of a list is used, e.g. "12,34" looks up 12, and its class name
			// stands in for the missing ClassName parameter.
			if (className == null && objectId != null) {
				StringTokenizer st = new StringTokenizer(objectId, ",");
				objectId = st.nextToken().toString();
				try {
					System.err.println("Looking for Object with id: "
							+ objectId);
					object = sessionController
							.getGlobalObjectById(new Long(objectId));
					className = object.getClassName();
					System.err.println("Found, className: " + className);
				} catch (Exception e) {
					System.err.println("Object with ID: " + objectId
							+ " not found");
					String tabNumber = (String) actionForm
							.getTransParameters().get("portalTabNumber");
					MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request,
							mapping);
					ActionForward af = null;
					// Without a portal tab number, the failed lookup is reported as
					// NoRightsOnObject on tab 0; with one, it is reported as NoObjectFound on that
					// tab.
					if (tabNumber == null) {
						af = msgBoxHelper
								.showControllerMsgBox(
										"valdator.roiwebui.NoRightsOnObject", "0");
						return af;
					}
					af = msgBoxHelper.showControllerMsgBox(
							"valdator.roiwebui.NoObjectFound", tabNumber);
					return af;
				}
			}

			System.err.println("Looking: " + className + ", " + action);

			ActionForward actionForward = null;
			if (className != null) {
				// object is non-null only when the class name came from the lookup above, so
				// extension-based handling is never chosen when ClassName was given.
				if (object != null && sessionController.isFile(object)) {
					OpenDocumentByFileExtensionControllerConfigurator configurator = new OpenDocumentByFileExtensionControllerConfigurator(
							request);
					if (object != null) {
						String docName = object.getName();

						openDocumentByFileExtControlBean = configurator
								.getOpenDocumentByFileExtensionControlBean(docName);
					}
				}
				ClassNameActionControllerConfigurator configurator = new ClassNameActionControllerConfigurator(
						request);
				ClassNameActionControlBean controlBean = configurator
						.getClassNameActionControlBean(className, action);

				// Appends the control bean's transport parameters to the query string already
				// built from the request's own.
				handleUrlParametersSecond(actionForm, controlBean
						.getTransParameters());

				// A configured WindowWidth is taken together with its WindowHeight; otherwise the
				// window defaults to 500 by 500.
				if (controlBean.getParameters().get("WindowWidth") != null) {
					tabActionForm.setWindowWidth(controlBean.getParameters()
							.get("WindowWidth").toString());
					tabActionForm.setWindowHeight(controlBean.getParameters()
							.get("WindowHeight").toString());
				} else {
					tabActionForm.setWindowWidth("500");
					tabActionForm.setWindowHeight("500");
				}

				if (controlBean.getUrl() != null) {
					String url = controlBean.getUrl();

					// When neither the URL nor the built parameter string contains ?, the
					// placeholder pair ?a=b gives the URL a query part, e.g. /page.do becomes
					// /page.do?a=b.
					if (url != null
							&& url.indexOf("?") == -1
							&& (tabLoaderForm.getUrlParameters() == null || tabLoaderForm
									.getUrlParameters().indexOf("?") == -1)) {
						url += "?a=b";
					}

					tabLoaderForm.setSubPage(url);
					tabActionForm.setTabText(controlBean.getParameters()
							.get("TabDescription").toString());
					tabActionForm.setWindowDescription(controlBean
							.getParameters().get("WindowDescription")
							.toString());
					tabActionForm.setParameters(controlBean.getParameters());
					
					actionForward = new ActionForward(null,
											"/roiwebui_module/tabLoaderAction.do",
											false, true);
					
					
				} else {
					// Without a configured URL, the extension-based bean takes precedence over the
					// control bean's own parameter identifier; if neither applies, actionForward
					// stays null and null is returned.
					if (openDocumentByFileExtControlBean != null) {
						ExecuteAction executeAction = new ExecuteAction();
						actionForward = executeAction.execute(mapping,
								actionForm, request,
								openDocumentByFileExtControlBean
										.getParameterIdentifier());
					} else {
						if (openDocumentByFileExtControlBean == null
								&& controlBean.getParameterIdentifier() != null) {
							ExecuteAction executeAction = new ExecuteAction();
							actionForward = executeAction.execute(mapping,
									actionForm, request,
									controlBean.getParameterIdentifier());
						}
					}
				}
			} else {
				// Reached when no class name could be determined.
				String tabNumber = (String) actionForm.getTransParameters()
						.get("portalTabNumber");

				MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
				actionForward = msgBoxHelper.showControllerMsgBox(
						"valdator.roiwebui.NoObjectSelected", tabNumber);
			}

			return actionForward;
		} catch (Exception e) {
			// Any failure is logged to standard error and results in a null forward.
			e.printStackTrace(System.err);
			return null;
		}
	}

	/**
	 * Does nothing when startFolderId is already present (a list hands on its own folderId only,
	 * which the object's path then replaces). A failed lookup, including a null or
	 * comma-separated objectId, leaves the parameters unchanged. A folder is its own path start;
	 * for other objects the parents are tried in order and the first one with a path wins.
	 */
	private void handleFolderParameters(SessionController sessionController,
			HttpServletRequest request, ExecuteActionForm actionForm,
			String objectId) {
		if (!actionForm.getTransParameters().containsKey("startFolderId")) {
			GlobalObjectClientBean globalObject = null;
			try {
				globalObject = sessionController.getGlobalObjectById(new Long(
						objectId));
			} catch (Exception e) {
			}
			try {
				if (globalObject != null) {

					FolderObjectClientBean[] parents = globalObject
							.getParents();

					boolean isFolder = false;
					// A FolderObjectClientBean counts as a folder only when getIsFolder is true;
					// otherwise its parents are searched like those of any other object.
					if (globalObject instanceof FolderObjectClientBean) {
						FolderObjectClientBean folder = (FolderObjectClientBean) globalObject;
						if (folder.getIsFolder()) {
							isFolder = true;
						}
					}
					if (!isFolder) {
						parents = globalObject.getParents();
					} else {
						parents = new FolderObjectClientBean[1];
						parents[0] = (FolderObjectClientBean) globalObject;

					}
					PathHelper pathHelper = new PathHelper();

					PathInfoBean pathInfoBean = null;
					if (parents != null) {
						int len = parents.length;
						for (int i = 0; i < len; i++) {
							pathInfoBean = pathHelper.getPath(parents[i],
									request);

							// folderId, startFolderId and chainId are all written from the same
							// path, so the three keys describe one location.
							if (pathInfoBean != null) {
								actionForm.getTransParameters().put("folderId",
										pathInfoBean.getFolderId());
								actionForm.getTransParameters().put(
										"startFolderId",
										pathInfoBean.getStartFolderId());
								actionForm.getTransParameters().put("chainId",
										pathInfoBean.getChainId());
								break;
							}
						}
					}
				}
			} catch (Exception e) {
				// A failure in the path lookups is only logged, so execute continues with whatever
				// transport parameters exist.
				e.printStackTrace(System.err);
			}
		}
	}
}
