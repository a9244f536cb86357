/*
 * Resolves a file path as the client sees it into the PDF view URL of the matching stored object.
 * The action reads the drive locations that MetaDb holds for the form's unique id. It compares the
 * client path against each location's MountTo prefix, and on the first match it swaps that prefix
 * for the location's StartPath. It then looks up the object by the resulting server path and
 * forwards to its /files URL. A path that matches no mount, or an object that cannot be found, is
 * reported through ExceptionUtils with a message key.
 */
package valdator.roiwebui.actions;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.string.StringUtils;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.actionforms.PdfViewActionForm;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.common.WebHelper;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Forward action that maps a client drive path to the PDF view URL of the stored file
 */
public class PdfViewAction extends Action {

	public ActionForward execute(
			ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response
	)
			throws IOException, ServletException {
		
		RoiTransactionHandler rth = null;
		
		try
		{
			ActionForward af = null;
			RoiWebUILogin login = RoiWebUILogin.getInstance(request);
			// A non-null forward means the session has timed out, and it is returned unchanged
			// without any lookup.
			ActionForward actionForward = login.checkSessionTimeOut(mapping);
	

			if(actionForward == null) {
				
				PdfViewActionForm actionForm = (PdfViewActionForm)form;
				
				String forwardId = null;
				SessionController sessionController = login.getSessionController();
				
				MetaDb metaDb = sessionController.getMetaDbInstance();
				
				// Gets the drive locations tied to the form's unique id. When this is null the
				// loop is skipped, serverPath stays null and the FolderNotFound branch runs.
				String locations[] = metaDb.getAllDriveLocations(actionForm.getUniqueId());
				
				String realFullPath = null;
				String clientPath	= actionForm.getFileName();
				
				// + is removed during the GET
				StringUtils su = new StringUtils();
				// The caller sends a plus sign as the placeholder, which is turned back into "+"
				// here before the prefix comparison.
				clientPath = su.strReplace(clientPath, "$$plus$$", "+");
				
				
				String serverPath = null;
				
				// calculate the absolute server path
				if(locations != null) {
					
					int len = locations.length;
					for(int i = 0; i < len; i++) {
						
						String[] mountTo = metaDb.getSimplePropertyValue(locations[i]+"/MountTo");
						
						// Both sides use forward slashes and upper case, so the prefix test
						// ignores case and slash style. The trimmed path carried into serverPath
						// is therefore upper-case too.
						clientPath = clientPath.replace('\\', '/').toUpperCase();
						String mt = mountTo[0].replace('\\', '/').toUpperCase();
	
						// Example: client "c:\docs\a.pdf" and MountTo "C:\" become "C:/DOCS/A.PDF"
						// and "C:/". After the prefix is cut and a slash added, this gives
						// "/DOCS/A.PDF". With StartPath "/store" the result is
						// "/store/DOCS/A.PDF".
						if(clientPath.startsWith(mt)) {
							clientPath = clientPath.substring(mt.length());
							if(!clientPath.startsWith("/")) {
								clientPath = "/" + clientPath;
							}
							
							serverPath = clientPath;

							String[] startPath = metaDb.getSimplePropertyValue(locations[i]+"/StartPath");
							serverPath = startPath[0] + serverPath;
							// The first location whose mount prefix matches wins, and later
							// locations are not checked.
							break;
						}
	
					}
				}

				if(serverPath != null) {
					
					GlobalObjectClientBean gocb = null;
					
					gocb = sessionController.findGlobalObjectByPath(serverPath);
					
					if(gocb == null) {
						ExceptionUtils.handleException(
								"File could not be found in System: " + clientPath + ", " + serverPath,
								"valdator.roi.remote.exception.FileNotFound",
								112
						);		
					}

					String name = gocb.getName();
					// Builds the forward path "/files/<id>/<name>.pdf" with openDirect and pdfView
					// set. The third argument is false, so it is not sent as a redirect.
					actionForward = new ActionForward(null, "/files/" + gocb.getId() + "/" + name + ".pdf?openDirect=true&pdfView=true", false, true);
					
				}
				else {
					// Reached when the client path matched none of the mount prefixes, or when
					// there were no locations at all.
					ExceptionUtils.handleException(
							"Path could not be found in MetaDB: " + clientPath,
							"valdator.roi.remote.exception.FolderNotFound",
							64
					);	
				}
			}
			
			return actionForward;
		} 
		catch (Exception e) {
			// Any Exception becomes an error page that WebHelper builds from the mapping and the
			// request.
			e.printStackTrace(System.err);
			WebHelper  webHelper = new WebHelper();
			return webHelper.generateErrorPage(mapping, request, e);
		} 
		catch (Throwable e)
		{
			// Other Throwables are only logged, and control then falls through to the final return
			// of null.
			e.printStackTrace(System.err);
		}
		finally
		{
			try
			{
				// Aborts the transaction handler if one was assigned, and ignores any failure that
				// the abort raises.
				if (rth != null)
				{
					rth.abort();
				}
			}
			catch (Exception e)
			{
			}
		}
			
		return null;
	}

}
