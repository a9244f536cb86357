/*
 * Struts action that loads one folder's file list into the list form kept for the session. After
 * the timeout check it finds the folder, then fills the form in order: parent folder, item
 * containers, path navigation, item list, header and stored sort, sorting, pagination, start
 * position, pull-down and toolbar menus. Last come the thumbnail and extended attribute flags,
 * keyed by the folder id. Each step's duration is printed to stderr. A completed load returns
 * null, so no forward follows.
 */
package valdator.roiwebui.list.actions;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.PathHelper;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.list.actionforms.BaseListActionForm;
import valdator.roiwebui.list.actionforms.BaseListHolderActionForm;
import valdator.roiwebui.list.actionforms.DefaultFileListActionForm;
import valdator.roiwebui.list.common.DefaultFileListItemContainer;
import valdator.roiwebui.list.loadhelper.DefaultFileListLoadHelper;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.common.ListHeaderBean;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DefaultFileListLoadAction extends BaseListLoadAction
{
  
	/**  
	* Handle the Request.
	*/	
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {

		BaseListActionForm listForm = null;
		try
        {
		    RoiWebUILogin login = RoiWebUILogin.getInstance(request);
		    
		    // Eingeloggte Session Timeout Überprüfen
			ActionForward actionForward = login.checkSessionTimeOut(mapping);

			// Start time for the total printed just before the successful return.
			long timeCompl = System.currentTimeMillis();
			if(actionForward == null)
			{
				// Session des aktuellen Users
				SessionController sessionController = login.getSessionController();
				
				// Liste des Archivbaums wird geladen
				BaseListHolderActionForm holderForm = (BaseListHolderActionForm)form;

				
				
				// Startwert für die Navigation merken
				int startPos = 0;
				
				// A missing start position means the first page; a non-numeric value throws
				// NumberFormatException, which surfaces as a ServletException.
				if(holderForm.getNavigateStartPos() != null)
				{
					startPos = Integer.parseInt(holderForm.getNavigateStartPos());
				}
				
				// Listen Helfer um einige Standardfunktionalitäten zu bedienen
				DefaultFileListLoadHelper listHelper = new DefaultFileListLoadHelper(WebContext.getInstance(request), request);
				
				// The helper supplies the form that the rest of the load fills; the cast below
				// requires it to be a DefaultFileListActionForm.
				listForm = listHelper.getSessionActionForm(request, new DefaultFileListActionForm(), form);

				
				DefaultFileListActionForm fileListForm = (DefaultFileListActionForm)listForm;
				fileListForm.setWsSessionId(sessionController.getWebServiceSessionId());
				
				// Objekt holen in welches die Liste gehört
				FolderObjectClientBean folder = listHelper.getFolderObject(sessionController, fileListForm);
				// The flag is true whenever the folder returns any attachment collection at all,
				// even an empty one, since only null is tested.
				fileListForm.setHasAttachments(folder.getAllAttachments()!=null);
				
				// Elternordner behandeln
				long t1 = System.currentTimeMillis();
				listHelper.handleParentFolder(sessionController, fileListForm, folder);
				printTime("1: ", t1);
				
				// Item Container enthält die beiden Listen tree und files
				t1 = System.currentTimeMillis();
				DefaultFileListItemContainer itemContainer[] = listHelper.getItemContainerFromFolder(sessionController, folder, fileListForm.getDisplayIdentifier());
				printTime("2: ", t1);
				
				// Navigationspfad merken falls Archivbaum oder Datei geöffnet wird
				t1 = System.currentTimeMillis();
				PathHelper pathHelper = new PathHelper();
				// Chain id and start folder id from the form steer how the navigation path is
				// built.
				ArrayList naviList = pathHelper.generatePathNavigation(fileListForm.getChainId(), sessionController, folder, request, fileListForm.getStartFolderId());
				fileListForm.setPathNavigation(naviList);
				printTime("3: ", t1);
				
				// Liste mit Inhalt wird gefüllt
				t1 = System.currentTimeMillis();
				ArrayList itemList = listHelper.getItemList(fileListForm.getChainId(), itemContainer, 0);
				fileListForm.setItemList(itemList);
				printTime("4: ", t1);
				
	            // set header bean
	            t1 = System.currentTimeMillis();
	            // The header must be set before reSetSortAttribute, which reads it to apply the
	            // stored sort direction.
	            listForm.setListHeader(createFileListHeader(listForm));
				
				// Sortierattribute der Listen zurücksetzten
	            reSetSortAttribute(listForm, sessionController);
				printTime("5: ", t1);
				
				// Liste sortieren, das Ergebnis kontrollieren
				t1 = System.currentTimeMillis();
				// Sorting runs after the stored sort attribute is restored, so the user's saved
				// order is the one applied.
				listHelper.sortList(listForm);
				listHelper.sortFolderList(listForm);
				printTime("6: ", t1);
				
				// Pagination Leiste unten des Seitenendes erstellen
				t1 = System.currentTimeMillis();
				// A null item list counts as zero items for pagination.
				int subItemsCount = (itemList == null) ? 0 : itemList.size();
				listHelper.createListNavigation(startPos, subItemsCount, listForm);
				printTime("7: ", t1);
				
				// Position merken in welcher der Inhalt der Liste dargestellt ist
				t1 = System.currentTimeMillis();
				listHelper.findStartPosition(fileListForm);
				printTime("8: ", t1);
				
				// Pull down menu bestücken
				t1 = System.currentTimeMillis();
				// Both menus are built before the thumbnail and extended attribute handlers, since
				// those append their toggle entries to the toolbar menu.
				listHelper.createPullDownMenu(request, listForm, folder.getAreaName(), folder);
				printTime("9: ", t1);

				// Toolbar menu bestücken
				t1 = System.currentTimeMillis();
				listHelper.createToolbarMenu(request, listForm, folder.getAreaName(), folder);
				printTime("10: ", t1);

				t1 = System.currentTimeMillis();
				// The folder id as text becomes the list identifier, so each folder keeps its own
				// show or hide choice in the user profile.
				listForm.setGlobalListIdent(""+folder.getId());
				handlePreviewThumbnailsBeLoaded(listForm,listForm.getToolbarMenuBean(), request, sessionController, folder.getAreaName(), false, listForm.getGlobalListIdent());
				// fillDisplayState is true here, so every DefaultEntryBean in the item list set
				// above takes the display flag.
				handleExtendedAttributes(listForm, listForm.getToolbarMenuBean(), request, sessionController, folder.getAreaName(), false, listForm.getGlobalListIdent(),true);
				System.err.println("Time complete: "+(System.currentTimeMillis()-timeCompl));
				return null;
			
			} 
        	// A timeout forward skips the whole load and is handed back to Struts unchanged.
        	return actionForward;
        } 
        catch (Exception e)
        {
        	// An exception in any single step abandons the whole load, is logged and passed on.
        	e.printStackTrace(System.err);
        	// An exception in any single step stops the whole load and reaches the container as a
        	// ServletException.
        	throw new ServletException(e);
        }	
	}

	protected ListHeaderBean createFileListHeader(BaseListActionForm listForm)
	{
		ListHeaderBean listHeader = new ListHeaderBean();
		
		return null;
	}
	
	/**
	 * Prints the label and the milliseconds elapsed since t to stderr.
	 */
	private void printTime(String s, long t) {
		System.err.println("Time "+s+" "+(System.currentTimeMillis()-t));
	}
}
