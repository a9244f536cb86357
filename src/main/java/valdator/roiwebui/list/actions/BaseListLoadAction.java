/*
 * Base Struts action for list pages, with shared helpers for its subclasses. Its own execute only
 * runs the session timeout check. The two handle methods decide whether the preview thumbnails and
 * extended attributes modules are offered and shown for one list. They write those flags and sizes
 * into the list form and append a toggle entry to a menu. reSetSortAttribute restores a folder's
 * stored sort order from the user profile into the form and its header, so the form must already
 * hold that header.
 */
package valdator.roiwebui.list.actions;

import valdator.roi.ejb.client.beans.AppUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.messaging.common.MessageUtils;
import valdator.roi.previewthumbnails.PreviewThumbnailsHelperGateway;
import valdator.roi.previewthumbnails.PreviewThumbnailsInterface;
import valdator.roiwebui.common.MenuEntryBean;
import valdator.roiwebui.common.ParameterAccessIdentifierHelper;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.common.WebHelper;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.roiwebui.ejb.designedattributestab.DesignedAttributesTabGateway;
import valdator.roiwebui.ejb.designedattributestab.ExtendedAttributesTabInterface;
import valdator.roiwebui.list.actionforms.BaseListActionForm;
import valdator.roiwebui.list.entrybeans.DefaultEntryBean;
import valdator.roiwebui.pagecontrol.beans.AreaNameControlBean;
import valdator.roiwebui.pagecontrol.xmlcontroller.AreaNameControllerConfigurator;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.common.ListHeaderBean;
import valdator.webcomponents.filelist.common.ListHeaderTitleBean;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;
import valdator.webcomponents.pulldownmenu.common.PullDownMenuBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class BaseListLoadAction extends Action{

	/**  
	* Handle the Request.
	*/	
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException 
	{
		try
		{
		    RoiWebUILogin login = RoiWebUILogin.getInstance(request);
		    
		    // Eingeloggte Session Timeout Überprüfen
			ActionForward actionForward = login.checkSessionTimeOut(mapping);
		
			if(actionForward == null)
			{
			    login.getSessionController();
		            
			} 
		    
			// A null result tells Struts that no forward follows.
			return actionForward;

		} 
		catch (Exception e)
	    {
		    // Any failure is printed to stderr and ends in null, so no forward happens.
		    e.printStackTrace(System.err);
			
			return null;
	    }
	
	}

	/**
	 * Computes two flags. supports needs the module installed, area support (forced true by
	 * areaSupportOverride or taken from the area's control bean) and the "PreviewThumbnails"
	 * access identifier. display is the user's per-list choice, with the module default filling in
	 * when no choice is stored. When the module is not installed nothing is set on the form and no
	 * menu entry is added.
	 */
	protected void handlePreviewThumbnailsBeLoaded(BaseListActionForm listForm, PullDownMenuBean pullDown, HttpServletRequest request, SessionController sessionController, String areaName, boolean areaSupportOverride, String listIdent) throws Exception {
		boolean supports = false;
		boolean display = false;
		PreviewThumbnailsHelperGateway helpGW = new PreviewThumbnailsHelperGateway();
		PreviewThumbnailsInterface helpPVN = helpGW.getPreviewThumbnailsInterface();
		if (helpPVN.isPreviewThumbnailsInstalled()) {
			if (areaSupportOverride==false) {
				AreaNameControllerConfigurator configurator = new AreaNameControllerConfigurator(request);
				AreaNameControlBean controlBean = configurator.getAreaNameControlBean(areaName);
				if ((controlBean!=null)&&(controlBean.isSupportsPreviewThumbNails())) {
					supports=true;
				}
			} else supports=true;
			if (supports) {
				WebHelper.getSession(request);
	        	ParameterAccessIdentifierHelper helper = ParameterAccessIdentifierHelper.getInstance(request);
	        	// Without the access identifier the list is treated as unsupported, so display
	        	// stays false.
	        	if (helper.getHasIdentifier("PreviewThumbnails")==false) supports=false;
	        	if (supports) {
					boolean defaultIsOn = helpPVN.isPreviewThumbnailsDefaultOn(sessionController);
	        		DirectoryUserObjectClientBean user = sessionController.getLoginUser();
	        		// The profile key ends in listIdent, so each list keeps its own choice. For
	        		// example, listIdent 42 gives
	        		// "valdator.previewthumbnails.ShowPreviewThumbnails_42".
	        		AppUserProfileObjectClientBean aupocb = user.getApplicationUserProfile("webui.previewthumbnails","valdator.previewthumbnails.ShowPreviewThumbnails_"+listIdent);
	        		boolean userWantShow = false;
	        		boolean userWantNotShow = false;
	        		// A stored value counts as a choice only when not null. "true" in any case
	        		// means show, and any other text, such as "no", means hide.
	        		if (aupocb!=null) {
	        			if (aupocb.getAppValue()!=null) {
	        				if (aupocb.getAppValue().equalsIgnoreCase("true")) userWantShow = true; else userWantNotShow=true;
	        			} 
	        		}
	        		// Example: default on with no stored value gives true, and with "false" gives
	        		// false. Default off with "TRUE" gives true, and with no stored value gives
	        		// false.
	        		if (defaultIsOn) {
	        			display=!userWantNotShow;
	        		} else display=userWantShow;
	        	}
			}
			if (display) {
				// The cloud event is sent on each load that shows thumbnails; any exception from
				// it is dropped so it cannot stop the list load.
				try {
	    			MessageUtils mu = new MessageUtils();
					mu.sendCloudEvent(""+sessionController.getLoginUser().getId(), sessionController.getLoginUser().getId(), "EVENT_USER_PREVIEWTHUMBNAILS", "Preview-Thumbnails", 1L, null);
				} catch (Exception e) { }
			}
			// These setters run whenever the module is installed, even when supports is false, so
			// an unsupported list is always written back with display off.
			listForm.setShowPreviewThumbnails(display);
			listForm.setPreviewThumbnailsSupported(supports);
			listForm.setPreviewThumbnailSize(helpPVN.getPreviewThumbnailSize(sessionController));
    		// An entry is added only when supported and a menu is given; both states are active
    		// and differ only in icon, so the toggle stays clickable.
    		if ((supports==true)&&(pullDown!=null)) {
    			WebResourcesProperties wrp = WebResourcesProperties.getInstance();
    			WebContext webContext = WebContext.getInstance(request);
    			MenuEntryBean entryBean3 = new MenuEntryBean();
    			// JavaScript menu entry
    			entryBean3.setType(5);
    			entryBean3.setTextKey(wrp.getText(webContext.getLocale(), "valdator.roiwebui.previewthumbnails.IconText"));
    			entryBean3.setParameterIdentifier("JavaScript:togglePreviewThumbnails()");
    			if (display) {
    				entryBean3.setIsActive(true);
    				entryBean3.setIcon("menu_icon_previewthumbnails_enabled.png");
    			} else {
    				entryBean3.setIsActive(true);
    				entryBean3.setIcon("menu_icon_previewthumbnails_disabled.png");
    			}
    			pullDown.getMainMenus().add(entryBean3);
    		}
		}	
	}

	/**
	 * Same decision rules as handlePreviewThumbnailsBeLoaded, using the "MetaDataInList"
	 * identifier and its own profile key. It returns display, which is false when the module is
	 * not installed. With fillDisplayState set, the display flag is also pushed into the loaded
	 * list entries, so call it after the item list is set on the form.
	 */
	protected boolean handleExtendedAttributes(BaseListActionForm listForm, PullDownMenuBean pullDown, HttpServletRequest request, SessionController sessionController, String areaName, boolean areaSupportOverride, String listIdent, boolean fillDisplayState) throws Exception {
		boolean supports = false;
		boolean display = false;
		ExtendedAttributesTabInterface eaInterface = DesignedAttributesTabGateway.getExtendedAttributesTabInstance();
		if (eaInterface.isEaInstalled()) {
			if (areaSupportOverride==false) {
				AreaNameControllerConfigurator configurator = new AreaNameControllerConfigurator(request);
				AreaNameControlBean controlBean = configurator.getAreaNameControlBean(areaName);
				if ((controlBean!=null)&&(controlBean.isSupportsExtendedAttributesInList())) {
					supports=true;
				}
			} else supports=true;
			if (supports) {
				WebHelper.getSession(request);
	        	ParameterAccessIdentifierHelper helper = ParameterAccessIdentifierHelper.getInstance(request);
	        	if (helper.getHasIdentifier("MetaDataInList")==false) supports=false;
	        	if (supports) {
					boolean defaultIsOn = eaInterface.isEaInListDefaultOn(sessionController);
	        		DirectoryUserObjectClientBean user = sessionController.getLoginUser();
	        		AppUserProfileObjectClientBean aupocb = user.getApplicationUserProfile("webui.extendedattributesinlist","valdator.extendedattributesinlist.ShowExtendedAttributesInList_"+listIdent);
	        		boolean userWantShow = false;
	        		boolean userWantNotShow = false;
	        		if (aupocb!=null) {
	        			if (aupocb.getAppValue()!=null) {
	        				if (aupocb.getAppValue().equalsIgnoreCase("true")) userWantShow = true; else userWantNotShow=true;
	        			} 
	        		}
	        		if (defaultIsOn) {
	        			display=!userWantNotShow;
	        		} else display=userWantShow;
	        	}
			}
			listForm.setShowExtendedAttributes(display);
			listForm.setExtendedAttributesSupported(supports);
			listForm.setExtendedAttributesSize(eaInterface.getExtendedAttributesInListSize(sessionController));
			// A null item list is skipped, and entries that are not DefaultEntryBean keep their
			// own flag.
			if (fillDisplayState) {
				ArrayList al = listForm.getItemList();
				if (al!=null) {
					for (int i=0;i<al.size();i++) {
						ListEntryBean leb = (ListEntryBean) al.get(i);
						if (leb instanceof DefaultEntryBean) {
							((DefaultEntryBean) leb).setDisplayMetaDataInList(display);
						}
					}
				}
			}
    		// The menu entry follows the same rule as for thumbnails: added only when supported
    		// and a menu exists, always active, with the icon showing the current state.
    		if ((supports==true)&&(pullDown!=null)) {
    			WebResourcesProperties wrp = WebResourcesProperties.getInstance();
    			WebContext webContext = WebContext.getInstance(request);
    			MenuEntryBean entryBean3 = new MenuEntryBean();
    			// JavaScript menu entry
    			entryBean3.setType(5);
    			entryBean3.setTextKey(wrp.getText(webContext.getLocale(), "valdator.roiwebui.eainlist.IconText"));
    			entryBean3.setParameterIdentifier("JavaScript:toggleExtendedAttributesInList()");
    			if (display) {
    				entryBean3.setIsActive(true);
    				entryBean3.setIcon("menu_icon_eainlist_enabled.png");
    			} else {
    				entryBean3.setIsActive(true);
    				entryBean3.setIcon("menu_icon_eainlist_disabled.png");
    			}
    			pullDown.getMainMenus().add(entryBean3);
    		}
		}	
		return display;
	}
	
	protected ListHeaderBean createFileListHeader()
	{
		ListHeaderBean listHeader = new ListHeaderBean();
		return null;
	}
	
    /**
     * Looks up the profile key "valdator.roiwebui.FolderSortStatus." plus the folder id; with no
     * stored entry the form is left as it is. Example: value "name/1" sets sort attribute "name"
     * and direction 1. A value with fewer than two tokens throws NoSuchElementException, and a
     * direction that is not an integer throws NumberFormatException.
     */
    protected void reSetSortAttribute(BaseListActionForm listForm, SessionController sessionController) throws Exception {
        String folderId = listForm.getFolderId();
        AppUserProfileObjectClientBean aupocb = sessionController.getLoginUser().getApplicationUserProfile("roiwebui","valdator.roiwebui.FolderSortStatus."+folderId);
        if (aupocb!=null) {
            // stored as "<sortAttribute>/<sortDirection>"
            StringTokenizer st = new StringTokenizer(aupocb.getAppValue(),"/");
            String sortAttribute = st.nextElement().toString();
            int sortDir = Integer.parseInt(st.nextElement().toString());
            listForm.setSortAttribute(sortAttribute);
            // The form's list header must already contain a title bean for the stored attribute,
            // or the direction cannot be set on it.
            ListHeaderTitleBean listHeader = listForm.getListHeader().getSortedHeaderTitleBean(sortAttribute);
            listHeader.setSortDirection(sortDir);
            listForm.getListHeader().setSortAttribute(sortAttribute);
        }
    }

}
