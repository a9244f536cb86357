/*
 * Builds the search query for a folder history view and forwards to "show". A query template is
 * read from MetaDb, and its "${ID}" placeholder is replaced with the form's object ids, or with
 * the folder id when no object ids are given. Any Throwable while reading or filling the template
 * falls back to an "inpath:" query built from the object ids. The finished query is placed on the
 * form.
 */
package valdator.roiwebui.actions;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.string.StringUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.actionforms.ShowFolderHistoryActionForm;
import valdator.roiwebui.common.RoiWebUILogin;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ShowFolderHistoryAction extends Action {

	public ActionForward execute(
			ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response
	)
			throws IOException, ServletException {
		
		try
		{
			RoiWebUILogin login = RoiWebUILogin.getInstance(request);
			SessionController sessionController = login.getSessionController();
			
			ShowFolderHistoryActionForm actionForm = (ShowFolderHistoryActionForm)form;
			
			String query = null;
			try
			{
				MetaDb metaDb = sessionController.getMetaDbInstance();
				
				// Only the first value of the configured property is used as the template.
				query = metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roiwebui/control/FolderHistory/ShowFolderHistoryQuery")[0];
				
				StringUtils su = new StringUtils();
				
				// Object ids that are blank after trimming count as absent. Example: template
				// "history:${ID}" with folder id "7" and no object ids gives "history:7".
				if(actionForm.getObjectIds() != null && actionForm.getObjectIds().trim().length() > 0) {
					query = su.strReplace(query, "${ID}", actionForm.getObjectIds());
				}
				else {
					query = su.strReplace(query, "${ID}", actionForm.getFolderId());
				}
				
			}
			catch(Throwable e)
			{
				// no configured query, fall back to a path query
				query = "inpath:" + actionForm.getObjectIds();
			}
			
			// The view reads the query from the form, whether it came from the template or from
			// the fallback.
			actionForm.setQuery(query);
			
			return mapping.findForward("show");
		} 
		catch (Exception e) {
			e.printStackTrace(System.err);
		} 

		// Reached only after an exception has been logged.
		return null;
	}

}
