/*
 * Opens a list area in a tab. It picks an area configuration, fills the tab text and window size,
 * resolves the start and folder ids, and forwards to the tab loader action with the list page as
 * sub-page. The area comes from the AreaName parameter; without it, from the startFolderId
 * transport parameter or from the start folder on folderId's path. If neither matches, the area is
 * looked up by AreaName, which may then be null. Request parameters override the area's texts,
 * while a window size configured for the area overrides the request's size.
 */
package valdator.roiwebui.pagecontrol.controller;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.PathHelper;
import valdator.roiwebui.common.PathInfoBean;
import valdator.roiwebui.pagecontrol.actionforms.ExecuteActionForm;
import valdator.roiwebui.pagecontrol.actionforms.TabLoaderActionForm;
import valdator.roiwebui.pagecontrol.beans.AreaNameControlBean;
import valdator.roiwebui.pagecontrol.xmlcontroller.AreaNameControllerConfigurator;
import valdator.webcomponents.common.WebSessionHelper;

import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ListLoaderController extends BaseController implements
		ControllerInterface {
	@Override
	public ActionForward execute(ExecuteActionForm actionForm,
			HttpServletRequest request, ActionMapping mapping) {
		try {
	  //Doku: hier wird die Session des Users geholt
			SessionController sessionController = (SessionController) WebSessionHelper
					.getSessionController(request);
	  
			String areaName = (String) actionForm.getParameters().get(
					"AreaName");

			AreaNameControllerConfigurator configurator = new AreaNameControllerConfigurator(
					request);

			AreaNameControlBean areaInfo = null;

			if (areaName == null) {
				String sFolderId = (String) actionForm.getTransParameters()
						.get("startFolderId");
				
				// An explicit startFolderId transport parameter is tried first; when it names no
				// area, the folderId fallback below derives a start folder instead.
				if(sFolderId != null)
					areaInfo = configurator.getAreaNameControlBeanById(sFolderId);

				if (areaInfo == null) {
					String folderIdTmp = (String) actionForm
							.getTransParameters().get("folderId");
	
					if (folderIdTmp != null) {
						GlobalObjectClientBean folderObject = sessionController
								.getGlobalObjectById(new Long(folderIdTmp));
	
						PathHelper pathHelper = new PathHelper();
	
						PathInfoBean pathInfoBean = pathHelper.getPath(
								folderObject, request);
	
						// sFolderId is replaced only when a path was found; otherwise the earlier
						// startFolderId value is tried again.
						if (pathInfoBean != null)
							sFolderId = pathInfoBean.getStartFolderId();
	
					}
	
					if (sFolderId != null)
						areaInfo = configurator
								.getAreaNameControlBeanById(sFolderId);
				}
			}
			// The tab form is created only after the area has been chosen; the URL helper below
			// writes into it.
			tabActionForm = new TabLoaderActionForm();
			TabLoaderActionForm tabLoaderForm = (TabLoaderActionForm) tabActionForm;

			if (areaInfo == null) {
				// Reached when AreaName was given or when no folder-based match was found; in the
				// second case AreaName is null.
				areaInfo = configurator.getAreaNameControlBean(areaName);
			}

			tabActionForm.setTabText(areaInfo.getTextKey());
			tabActionForm.setWindowDescription(areaInfo.getTextKey());
			// Request sizes are applied first so that sizes configured for the area, checked next,
			// take precedence.
			if (actionForm.getParameters().get("WindowWidth") != null) {
				tabActionForm.setWindowWidth((String) actionForm
						.getParameters().get("WindowWidth"));
				tabActionForm.setWindowHeight((String) actionForm
						.getParameters().get("WindowHeight"));
			}

			if (areaInfo.getWindowHeight() != null) {
				tabActionForm.setWindowHeight(areaInfo.getWindowHeight());
			}

			if (areaInfo.getWindowWidth() != null) {
				tabActionForm.setWindowWidth(areaInfo.getWindowWidth());
			}

			if (areaInfo.getWindowHeight() != null) {
				tabActionForm.setWindowHeight(areaInfo.getWindowHeight());
			}

			// A request TabDescription or WindowDescription overrides the area's text key.
			if (actionForm.getParameters().get("TabDescription") != null) {
				tabActionForm.setTabText(actionForm.getParameters()
						.get("TabDescription").toString());
			}

			if (actionForm.getParameters().get("WindowDescription") != null) {
				tabActionForm.setWindowDescription(actionForm.getParameters()
						.get("WindowDescription").toString());
			}

			String startFolderId = areaInfo.getStartFolderId();
			String folderId = areaInfo.getFolderId();

			String relativeFolderPath = (String) actionForm.getParameters()
					.get("RelativeFolderPath");
			// The relative path is resolved against the area's folder id through
			// findGlobalObjectByPath, and the id of the object found is used instead.
			if (relativeFolderPath != null) {
				folderId = sessionController
						.findGlobalObjectByPath(new Long(folderId),
								relativeFolderPath).getId().toString();
			}
			String relativeStartFolderPath = (String) actionForm
					.getParameters().get("RelativeStartFolderPath");
			if (relativeStartFolderPath != null) {
				startFolderId = sessionController
						.findGlobalObjectByPath(new Long(startFolderId),
								relativeStartFolderPath).getId().toString();
			}
			// startFolderId and folderId request parameters, when present, take precedence over
			// these area values in the URL.
			handleUrlParameters(startFolderId, folderId, actionForm);

			String urlParameters = tabLoaderForm.getUrlParameters();

			String subPage = (String) actionForm.getParameters().get("ListPage");

			if (subPage != null && subPage.indexOf("?") == -1
					&& (urlParameters == null || urlParameters.indexOf("?") == -1)) {
				subPage += "?a=b";
			}

			if (subPage != null) {
				tabLoaderForm.setSubPage(subPage);
			} else {

				// Without a ListPage, the default file manager loader becomes the sub-page.
				String add = "";
				if (urlParameters == null || urlParameters.indexOf("?") == -1) {
					add = "?a=b";
				}

				tabLoaderForm
						.setSubPage("/roiwebui_module/defaultFileManagerLoadAction.do"
								+ add);

			}// Doku: Hier wird auf die TabLoaderAction umgeleitet
			ActionForward af = new ActionForward(null, "/roiwebui_module/tabLoaderAction.do", false, true);
			return af;

		} catch (Exception e) {
			// Any failure is logged and yields a null forward.
			e.printStackTrace(System.err);
			return null;
		}
	}

	/**
	 * Request startFolderId and folderId parameters take precedence over the area values, and the
	 * pair is passed unencoded as extra parameters. For example, 5 and 7 give
	 * ...&startFolderId=5&folderId=7, or ?startFolderId=5&folderId=7 when there are no transport
	 * parameters.
	 */
	private void handleUrlParameters(String startFolderId, String folderId,
			ExecuteActionForm actionForm) throws UnsupportedEncodingException {
		String urlParameters = "";
		String pStartFolderId = (String) actionForm.getParameters().get(
				"startFolderId");
		String pFolderId = (String) actionForm.getParameters().get("folderId");

		pStartFolderId = pStartFolderId == null ? startFolderId
				: pStartFolderId;

		pFolderId = pFolderId == null ? folderId : pFolderId;

		handleUrlParameters(actionForm, "startFolderId=" + pStartFolderId
				+ "&folderId=" + pFolderId);
	}
}
