/*
 * Prepares the portal menu entry main tab by building two form lists: the menu functions an entry
 * can target and the bookmark destinations. preLoadTabValues reads the isSearch and isCustomList
 * flags. When a current folder is set, it gathers pull-down menu entries from that folder's area
 * tree and then prepends fixed actions. Gathered entries are filtered by client integration,
 * MyIcon, the need for an object id, parameter access identifiers and folder rights; a shared
 * Hashtable keeps each parameter identifier to one entry across the recursion. Bookmark
 * destinations are gathered recursively from the user's MyAdmin bookmark folder and always end
 * with a "create new" option.
 */
package valdator.roiwebui.editmasks.portalmenuentry.actions;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.ObjectInfoBean;
import valdator.roiwebui.common.ParameterAccessIdentifierHelper;
import valdator.roiwebui.common.RoiWebUIHelper;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskHelper;
import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;
import valdator.roiwebui.editmasks.portalmenuentry.common.MenuItemInfoBean;
import valdator.roiwebui.ejb.client.beans.MenuEntryClientBean;
import valdator.roiwebui.ejb.client.beans.PortalMenuEntryMainClientBean;
import valdator.roiwebui.pagecontrol.beans.ParameterControlBean;
import valdator.roiwebui.pagecontrol.xmlcontroller.ParameterControllerConfigurator;
import valdator.webcomponents.common.WebSessionHelper;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class PortalMenuEntryMainTabLoadAction implements EditMaskLoadActionInterface {

	/* (non-Javadoc)
	 * @see valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface#preLoadTabValues(valdator.roiwebui.editmasks.common.EditMaskContext, valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm, javax.servlet.http.HttpServletRequest, valdator.roi.ejb.common.SessionController, org.apache.struts.action.ActionMapping)
	 */
  public ActionForward preLoadTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception {
	  RoiWebUIHelper rwHelper = new RoiWebUIHelper();
	  // The bookmark folder name is later appended to the user's MyAdmin path.
	  String sBookmarkFolder = rwHelper.getBookmarkFolder(sessionController, request);
		
    ActionForward actionForward = null;
  
    EditMaskHelper editMaskHelper = new EditMaskHelper();
    editMaskHelper.handlePathInfos(sessionController, request, actionForm);
    
    boolean isSearch = false;
    // Only the exact string "true" sets the flag; a missing or other value leaves it false.
    if (actionForm.getAttribute("isSearch") != null && actionForm.getAttribute("isSearch").equals("true")) {
    	isSearch = true;
    }
    
    boolean isCustomList = false;
    String customAction = null;
    String customTextKey = null;
    // The custom action and its text key are read only for a custom list; the text key may still
    // be null.
    if (actionForm.getAttribute("isCustomList") != null && actionForm.getAttribute("isCustomList").equals("true")) {
    	customAction = (String) actionForm.getAttribute("customAction");
    	customTextKey = (String) actionForm.getAttribute("customTextKey");
    	isCustomList = true;
    }
    
    
    FolderObjectClientBean actFolder = null;
    
    ArrayList menuFunctions = new ArrayList();
    // A null folder id or "-1" means there is no current folder, so only the fixed actions below
    // are offered.
    if (actionForm.getFolderId() != null && !actionForm.getFolderId().equals("-1")) {
      actFolder = (FolderObjectClientBean) sessionController.getGlobalObjectById(new Long(actionForm.getFolderId()));
    }
    if (actFolder != null) {
      // Gathered entries go into the list first, in depth-first order.
      getPullDownMenus(menuFunctions, request, actionForm, actFolder);
    }
    
    MenuItemInfoBean menuItem = new MenuItemInfoBean();
    menuItem.setIdentifier("parameter.OpenWebLink");
    menuItem.setTextKey("valdator.roiwebui.editmask.portalmenuentry.OpenLinkAction");
    // Each fixed action is inserted at index 0, so later insertions end up earlier. For example,
    // with object ids, no search and no custom list, the final order is OpenList, Open,
    // OpenWebLink, then the gathered entries.
    menuFunctions.add(0, menuItem);
    
    if (actionForm.getObjectIds() != null) {
	    menuItem = new MenuItemInfoBean();
	    menuItem.setIdentifier("parameter.class.Open");
	    menuItem.setTextKey("valdator.roiwebui.editmask.portalmenuentry.OpenAction");
	    menuFunctions.add(0, menuItem);
		}
    
    if (!isSearch) {
    	// A custom list without a customAction falls back to the standard OpenList action.
    	if (isCustomList && customAction != null) {
	    	menuItem = new MenuItemInfoBean();
	      menuItem.setIdentifier(customAction);
	      menuItem.setTextKey(customTextKey);
	      menuFunctions.add(0, menuItem);
	    } else {
		    menuItem = new MenuItemInfoBean();
		    menuItem.setIdentifier("parameter.OpenList");
		    menuItem.setTextKey("valdator.roiwebui.editmask.portalmenuentry.JumpAction");
		    menuFunctions.add(0, menuItem);
	    }
    } else {
    	// In search mode the search action replaces the list or custom action at the head of the
    	// list.
    	menuItem = new MenuItemInfoBean();
	    menuItem.setIdentifier("parameter.search.OpenSearch");
	    menuItem.setTextKey("valdator.roiwebui.editmask.portalmenuentry.SearchAction");
	    menuFunctions.add(0, menuItem);
    }
  
    
    actionForm.setAttribute("menuFunctions",menuFunctions);
      
    
    // Bookmark Destination
    FolderObjectClientBean bookmarkFolder = null;
    try {
		// The path has the form "/Home/<user>/MyAdmin/<bookmark folder>". Any failure, including a
		// failed cast, leaves bookmarkFolder null, and then the list holds only the create-new
		// option.
		bookmarkFolder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath("/Home/" + sessionController.getLoginUser().getName() + "/MyAdmin/" +  sBookmarkFolder);
	} catch (Exception e) {
	}
    ArrayList bookmarkList = new ArrayList();
		// Bookmarks ab dem Bookmarkfolder rekursiv sammeln
    listBookmarkFoldersRec(bookmarkList, bookmarkFolder);
		ObjectInfoBean objectInfo = new ObjectInfoBean();
		// The id "-1" marks the option to create a new destination; its name is a text key. It is
		// always added last.
		objectInfo.setId("-1");
		objectInfo.setName("valdator.roiwebui.editmask.portalmenuentry.CreateNewDest");
		bookmarkList.add(objectInfo);
    actionForm.setAttribute("destFolders", bookmarkList);
  	
  	return null;
  }


  private void getPullDownMenus(ArrayList menuFunctions, HttpServletRequest request, GenericEditMaskActionForm actionForm, FolderObjectClientBean actualFolder) throws Exception {
		RoiWebUILogin login = RoiWebUILogin.getInstance(request);
		login.getSessionController();
  	RoiWebUIHelper roiWebHelper = new RoiWebUIHelper();
  	// Pull-down entries are searched starting from the menu start folder of the current folder's
  	// area.
  	FolderObjectClientBean menuFolder = roiWebHelper.getPullDownMenuStartFolder(request, actualFolder.getAreaName());
  	// The table is keyed by parameter identifier and passed through every recursion level, so the
  	// first occurrence found depth-first wins.
  	Hashtable paiDoubleHash = new Hashtable();
  	getPullDownMenusRec(menuFunctions, request, actionForm, menuFolder, actualFolder, paiDoubleHash);
  }

	private void getPullDownMenusRec(ArrayList menuFunctions, HttpServletRequest request, GenericEditMaskActionForm actionForm, FolderObjectClientBean folder, FolderObjectClientBean actualFolder, Hashtable paiDoubleHash) throws Exception {
		ParameterControllerConfigurator configurator = new ParameterControllerConfigurator(request);
		GlobalObjectClientBean[] subItems = folder.getItems();
    if (subItems != null) {
      for (int i=0,len=subItems.length;i<len;i++) {
        // An item is checked as a menu entry and then separately as a folder, so either check can
        // apply to it.
        if ((Object) subItems[i] instanceof MenuEntryClientBean) {
	        MenuEntryClientBean menuEntry = (MenuEntryClientBean) (Object) subItems[i];
        	String parameterIdentifier = menuEntry.getParameterIdentifier();
	        // The control bean is null for an identifier the configurator does not know; such
	        // entries are skipped further down.
	        ParameterControlBean parameterBean = configurator.getParameterControlBean(parameterIdentifier);

	        //--- Ändern Sie diesen Block nur nach reiflicher Überlegung --
	        boolean clientIntegration = true;
	        boolean showMenuEntry = true;
	        try {
	          // If parameterBean is null, the exception is swallowed and clientIntegration stays
	          // true. Boolean parses "true" case-insensitively, and any other value gives false.
	          if (parameterBean.getParameters().containsKey("ClientIntegration")) {
		          clientIntegration = new Boolean((String) parameterBean.getParameters().get("ClientIntegration")).booleanValue();
	          }
	        } catch (Exception e) {
	        }
	        boolean inClient = false;
	        // Any value of the session attribute "ClientIntegration" counts as running inside the
	        // client; there, entries marked ClientIntegration=false are hidden.
	        if (WebSessionHelper.getSession(request).getAttribute("ClientIntegration") != null) {
	        	inClient = true;
	        }
	        if (inClient) {
	        	if (!clientIntegration) {
	        		showMenuEntry = false;
	        	}
	        }
	      	//------------------ Bis hier und nicht weiter, unten geht's weiter! ----------------------
        
          
	        if (showMenuEntry && parameterBean != null) {
	        	// isActive starts false, so only MyIcon entries can qualify, and each following
	        	// check can only switch it off.
	        	boolean isActive = false;
	
	        	// -------------------- hier werden alle Bedingungen geprüft ------------
	        	
	        	// ist eine MyIcon?
	        	if (parameterBean.getParameters().get("MyIcon") != null && parameterBean.getParameters().get("MyIcon").toString().equalsIgnoreCase("true")) {
	        		isActive = true;	        		
	        	}
	        	
	        	// benötigt diese ein ObjectId und wir haben keines?
	        	if (isActive && actionForm.getObjectIds() == null && parameterBean.getParameters().get("MyIconNeedsObjectId") != null && parameterBean.getParameters().get("MyIconNeedsObjectId").toString().equalsIgnoreCase("true")) {
	        		isActive = false;
	        	}
	        	
	        	//prüfen der Parameter Access Identifier
	        	if (isActive) {
		        	String pai = parameterBean.getParameterAccessIdentifier();
		          if (pai != null) {
		          	ParameterAccessIdentifierHelper paiHelper = ParameterAccessIdentifierHelper.getInstance(request);
		          	// Entries without an access identifier skip this check; otherwise the user
		          	// must hold that identifier.
		          	isActive = paiHelper.getHasIdentifier(pai);
		          }	        		
	        	}
	
	        	//prüfen auf Ordnerrechte
	        	if (isActive) {
  	        String folderAccess = (String) parameterBean.getParameters().get("FolderAccess");
  	        if (folderAccess != null) {
  	          // This check runs only for entries that declare FolderAccess, and it tests the
  	          // rights on the current folder, not on the menu folder.
  	          isActive = checkEffectiveAccess(folderAccess, actualFolder, isActive);
  	        }
	        	}
	        	
	        	
	        	if (isActive) {
	        		// nicht doppelt vorhanden?
	        		if (!paiDoubleHash.containsKey(parameterIdentifier)) {
        	      MenuItemInfoBean menuInfoBean = new MenuItemInfoBean();
        	      menuInfoBean.setIdentifier(parameterIdentifier);
      	    	  // The menu text key is the entry's key with ".Full" appended, so "a.b" becomes
      	    	  // "a.b.Full".
      	    	  menuInfoBean.setTextKey(menuEntry.getTextKey()+".Full");
        	      menuFunctions.add(menuInfoBean);
        	      paiDoubleHash.put(parameterIdentifier, "");
	        		}
	        	}
	        }
        }    
        if (subItems[i] instanceof FolderObjectClientBean) {
      	  // Subfolders are searched recursively with the same current folder and duplicate table.
      	  getPullDownMenusRec(menuFunctions, request, actionForm, (FolderObjectClientBean)subItems[i], actualFolder, paiDoubleHash);
        }
      }
  	}  	
  }

	/**
	 * Returns the incoming isActive for any FolderAccess value other than AddItem or RemoveItem. A
	 * match replaces it with the current folder's effective-access result for that right bit and
	 * logs the check to standard error.
	 */
	private boolean checkEffectiveAccess(String folderAccess, GlobalObjectClientBean actualFolder, boolean isActive) throws Exception {
    if (folderAccess != null) {
      // 16384 = Recht AddItem, 32768 = Recht RemoveItem
      if (folderAccess.equals("AddItem")) {
        System.err.println("Checking Access: AddItem");
      	isActive = actualFolder.checkEffectiveAccess(16384L);
      } else if (folderAccess.equals("RemoveItem")) {
        System.err.println("Checking Access: RemoveItem");
      	isActive = actualFolder.checkEffectiveAccess(32768L);
      }
    }
		return isActive;
	}

  /* (non-Javadoc)
   * @see valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface#postLoadTabValues(valdator.roiwebui.editmasks.common.EditMaskContext, valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm, javax.servlet.http.HttpServletRequest, valdator.roi.ejb.common.SessionController, org.apache.struts.action.ActionMapping)
   */
  public ActionForward postLoadTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception {
    // No post-load work is needed for this tab.
    return null;
  }
	
	/**
	 * Flattens a bookmark folder tree depth-first into id and text-key pairs for
	 * PortalMenuEntryMain items, descending into nested folders; a null folder adds nothing.
	 */
	private void listBookmarkFoldersRec(ArrayList bookmarkList, FolderObjectClientBean bookmarkFolder) throws Exception {
		if (bookmarkFolder != null) {	        	
			GlobalObjectClientBean[] portalMenus = bookmarkFolder.getItems();  

			if(portalMenus != null){    	
				for(int i=0, len=portalMenus.length;i<len;i++){
//					Wenn der Bookmarkfolder ein Bookmark hat
					if ((Object) portalMenus[i] instanceof PortalMenuEntryMainClientBean ) {
						ObjectInfoBean objectInfo = new ObjectInfoBean();
						// The numeric object id is stored as a string to match the "-1" id of the
						// create-new option.
						objectInfo.setId("" + portalMenus[i].getId());
						objectInfo.setName(((PortalMenuEntryMainClientBean) (Object) portalMenus[i]).getTextKey());
						bookmarkList.add(objectInfo);
					} else if (portalMenus[i] instanceof FolderObjectClientBean) {
						listBookmarkFoldersRec(bookmarkList, (FolderObjectClientBean) portalMenus[i]);		        		
					}
				}
			}
		}
	}
}
