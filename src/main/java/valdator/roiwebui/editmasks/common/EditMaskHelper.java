/*
 * Helper methods for edit mask actions, in three groups: access gates, expiration-date conversion,
 * and path display data. Each gate returns null to let the action continue. Otherwise it returns
 * the "showEditMaskNoAccess" forward, after storing an EditMaskNoAccessActionForm that carries the
 * caller's error key under the request attribute of the same name. The expiration methods form a
 * pair: handleExpirationDate puts the object's date into the form, and buildExpirationDate reads
 * it back, using epoch 0 to mean no expiration. The path methods fill the form's "path"/"pathIcon"
 * or "pathInfos" attributes. The class holds no state; all results go into the request or the
 * form's attribute map.
 */
package valdator.roiwebui.editmasks.common;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.LockUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.PathHelper;
import valdator.roiwebui.common.PathInfoBean;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.roiwebui.editmasks.actionforms.EditMaskNoAccessActionForm;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Title: EditMaskHelper
 */
public class EditMaskHelper {

    /**
     * Check access for object
     * @param request HttpServletRequest
     * @param mapping ActionMapping
     * @param sessionController SessionController
     * @param objectId String
     * @param errorKey String
     * @return ActionForward
     */
    public ActionForward checkObjectEditAccess(
    		HttpServletRequest request,
            ActionMapping mapping,
            SessionController sessionController,
            String objectId,
            String errorKey
            ){
		// Stays null when every check passes, which tells the caller to go on with the edit.
		ActionForward actionForward = null;
		EditMaskNoAccessActionForm actionForm;
		try {
            LockUtils lu = new LockUtils();
			// Only the first id of a comma-separated list is checked: " 17 , 42" gives 17 after
			// trim. A non-numeric id throws NumberFormatException, and the catch below turns that
			// into the no-access forward.
			GlobalObjectClientBean globalObject = sessionController.getGlobalObjectById(new Long(objectId.split(",")[0].trim()));

			// The object must grant effective access mask value 2 and must not be locked; failing
			// either check denies the edit.
			if (! globalObject.checkEffectiveAccess(2L)
                || lu.checkIsLocked(globalObject) ){
				// no access
				actionForm = new EditMaskNoAccessActionForm();
				actionForm.setMessage(errorKey);
				request.setAttribute("EditMaskNoAccessActionForm" , actionForm);
				actionForward = mapping.findForward("showEditMaskNoAccess");
			}
			// The system flags are tested only when the access check passed, in else-if order.
			// NOTCHANGE blocks everyone. ADMINCHANGEONLY blocks non-admins, and when it is set
			// NOTCHANGENAME is never looked at, even for admins.
			if (actionForward == null){
				if ((globalObject.getSystemFlags() & GlobalObjectClientBean.SYSTEMFLAG_NOTCHANGE) != 0){
					// no change
					actionForm = new EditMaskNoAccessActionForm();
					actionForm.setMessage(errorKey);
					request.setAttribute("EditMaskNoAccessActionForm" , actionForm);
					actionForward = mapping.findForward("showEditMaskNoAccess");
				}
				else if ((globalObject.getSystemFlags() & GlobalObjectClientBean.SYSTEMFLAG_ADMINCHANGEONLY) != 0){
					// check if admin
					if ( ! sessionController.isAdminEnabled()){
						// not admin
						actionForm = new EditMaskNoAccessActionForm();
						actionForm.setMessage(errorKey);
						request.setAttribute("EditMaskNoAccessActionForm" , actionForm);
						actionForward = mapping.findForward("showEditMaskNoAccess");
					}
				}
				else if ((globalObject.getSystemFlags() & GlobalObjectClientBean.SYSTEMFLAG_NOTCHANGENAME) != 0){
					// This does not block the edit: the result stays null and only the
					// "NOTCHANGENAME" marker reaches the view.
					request.setAttribute("NOTCHANGENAME","true");
				}
			}
		}
		catch(Exception ex){
			// Any failure, such as a lookup error, a bad id or a null object, is treated as no
			// access with the same error key.
			actionForm = new EditMaskNoAccessActionForm();
			actionForm.setMessage(errorKey);
			request.setAttribute("EditMaskNoAccessActionForm" , actionForm);
			actionForward = mapping.findForward("showEditMaskNoAccess");
		}
		return(actionForward);
	}

    /**
     * Check access for object
     * @param request HttpServletRequest
     * @param mapping ActionMapping
     * @param sessionController SessionController
     * @param objectId String
     * @param errorKey String
     * @return ActionForward
     */
    public ActionForward checkObjectAddItemAccess(
    		HttpServletRequest request,
            ActionMapping mapping,
            SessionController sessionController,
            String objectId,
            String errorKey
            ){
		ActionForward actionForward = null;
		EditMaskNoAccessActionForm actionForm;
		try {
            LockUtils lu = new LockUtils();
			// Unlike checkObjectEditAccess, the whole id is parsed without splitting, so "17,42"
			// throws and ends in the no-access forward.
			GlobalObjectClientBean globalObject = sessionController.getGlobalObjectById(new Long(objectId));

			// Adding items requires effective access mask value 16384 and an unlocked object.
			if (! globalObject.checkEffectiveAccess(16384L)
                    || lu.checkIsLocked(globalObject)){
				// no access
				actionForm = new EditMaskNoAccessActionForm();
				actionForm.setMessage(errorKey);
				request.setAttribute("EditMaskNoAccessActionForm" , actionForm);
				actionForward = mapping.findForward("showEditMaskNoAccess");
			}
		}
		catch(Exception ex){
			actionForm = new EditMaskNoAccessActionForm();
			actionForm.setMessage(errorKey);
			request.setAttribute("EditMaskNoAccessActionForm" , actionForm);
			actionForward = mapping.findForward("showEditMaskNoAccess");
		}
		return(actionForward);
	}



    /**
     * Check access for object
     * @param globalObject GlobalObjectClientBean
     * @return boolean
     */
    public boolean checkObjectGrantAccess(GlobalObjectClientBean globalObject){
		try {
            LockUtils lu=new LockUtils();
			// Requires mask value 64 and an unlocked object. This gate returns a boolean rather
			// than a forward, so the caller chooses the response.
			if (! globalObject.checkEffectiveAccess(64L)
            || lu.checkIsLocked(globalObject)){
				// no access
				return(false);
			}
		}
		catch(Exception ex){
			// A null object or a failing check counts as no grant access.
			return(false);
		}
		return(true);
	}


	/**
	 * Handle expiration date in a GenericEditMaskActionForm
	 * @param actionForm GenericEditMaskActionForm
	 * @param globalObject GlobalObjectClientBean
	 * @throws Exception
	 */
	public void handleExpirationDate(GenericEditMaskActionForm actionForm, GlobalObjectClientBean globalObject) throws Exception {
		if (globalObject != null) {
			Date expirationDate = globalObject.getExpirationDate();
			// A null date or epoch 0 both mean no expiration and are shown as an empty string;
			// buildExpirationDate maps the empty string back to Date(0).
			if (expirationDate != null && expirationDate.getTime() != 0) {
				actionForm.setAttribute("expirationDate", expirationDate);
			}
			else {
				actionForm.setAttribute("expirationDate", "");
			}

            // Disable expiration date if there is no access for this.
            if (globalObject.checkEffectiveAccess(16L)){
                actionForm.setAttribute("disableExpirationDate", "false");
            }else{
                actionForm.setAttribute("disableExpirationDate", "true");
			}
        }
		else {
            // With no object, the field is enabled, and "expirationDate" is left as it was in the
            // form.
            actionForm.setAttribute("disableExpirationDate", "false");
		}

	}

	/**
	 * Build expiration date from actionForm
	 * @param actionForm GenericEditMaskActionForm
	 * @return Date
	 * @throws Exception
	 */
	public Date buildExpirationDate(GenericEditMaskActionForm actionForm) throws Exception {

		// The attribute must be an eight-digit year-month-day text; any other text, including the
		// toString of a Date object, makes parse throw ParseException to the caller.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		// Date(0) is returned for a missing or blank value and stands for no expiration, matching
		// handleExpirationDate.
		Date expirationDate = new Date(0);
		if (actionForm.getAttribute("expirationDate") != null) {
			String expirationDateStr = actionForm.getAttribute("expirationDate").toString();
			if (expirationDateStr != null && expirationDateStr.trim().length() > 0) {
				expirationDate = sdf.parse(expirationDateStr);
			}
		}

		return (expirationDate);

	}


    /**
     * Handle pathInfos in a GenericEditMaskActionForm
     * @param sessionController SessionController
     * @param request HttpServletRequest
     * @param actionForm GenericEditMaskActionForm
     * @throws Exception
     */
    public void handlePathInfos(
            SessionController sessionController,
            HttpServletRequest request,
            GenericEditMaskActionForm actionForm
            ) throws Exception {

        // A null folder id or "-1" both mean no parent folder, giving an empty path and icon.
        if (actionForm.getFolderId() != null && ! actionForm.getFolderId().equals("-1")){
            try {
                // read parent folder
                GlobalObjectClientBean parent = sessionController.getGlobalObjectById(new Long(actionForm.getFolderId()));

                // create path infos, check access
                PathHelper pathHelper = new PathHelper();
                // getPath can return null; the path then stays "" while the icon is still set.
                PathInfoBean pathInfoBean = pathHelper.getPath(parent, request);
                String path = "";
                if (pathInfoBean != null){
                    // e.g.:
                    // /fname1/fname2/..../parent.getDisplayName()
                    path = "/"+ pathInfoBean.getPath();
                }

                // For example, a PathInfoBean path of "A/B" is stored as "/A/B".
                actionForm.setAttribute("path", path);

                // read icon for path
                WebResourcesProperties wrp = WebResourcesProperties.getInstance();
                actionForm.setAttribute("pathIcon", wrp.getSmallIcon(parent));
            } catch (Exception e) {
            	// Any failure in lookup, path or icon falls back to the same empty values as the
            	// no-folder case.
            	actionForm.setAttribute("path", "");
            	actionForm.setAttribute("pathIcon", "");
			}
        } else {
        	actionForm.setAttribute("path", "");
        	actionForm.setAttribute("pathIcon", "");
		}

    }

    /**
     * Handle pathInfos in a GenericEditMaskActionForm
     * @param sessionController SessionController
     * @param request HttpServletRequest
     * @param actionForm GenericEditMaskActionForm
     * @param withPath parent createing with path or only parent
     * @throws Exception
     */
    public void handleMainObjectInfos(
            SessionController sessionController,
            HttpServletRequest request,
            GenericEditMaskActionForm actionForm,
            boolean withPath) throws Exception {

        // The id is parsed as one Long, so a comma list throws and gives empty values.
        if (actionForm.getObjectIds() != null && ! actionForm.getObjectIds().equals("-1")){
            try {
                // read parent folder
                GlobalObjectClientBean globalObject = sessionController.getGlobalObjectById(new Long(actionForm.getObjectIds()));
                // The path and icon describe the object's main object, not the object whose id was
                // given.
                GlobalObjectClientBean mainObject = globalObject.getMainObject();

                // create path infos, check access
                String path = "";
                // When withPath is false, or when no path can be built, only the main object's
                // display name is used.
                if (withPath) {
                    PathHelper pathHelper = new PathHelper();
                    PathInfoBean pathInfoBean = pathHelper.getPath(mainObject, request);
                    if (pathInfoBean != null){
                        // e.g.:
                        // /fname1/fname2/..../parent.getDisplayName()
                        path = "/"+ pathInfoBean.getPath();
                    } else {
                    	path = mainObject.getDisplayName();
                    }
                } else {
                	path = mainObject.getDisplayName();
                }
                actionForm.setAttribute("path", path);

                // read icon for path
                WebResourcesProperties wrp = WebResourcesProperties.getInstance();
                actionForm.setAttribute("pathIcon", wrp.getSmallIcon(mainObject));
            } catch (Exception e) {
            	// Failures, including a null main object, leave both attributes as empty strings.
            	actionForm.setAttribute("path", "");
            	actionForm.setAttribute("pathIcon", "");
			}
        } else {
        	actionForm.setAttribute("path", "");
        	actionForm.setAttribute("pathIcon", "");
		}

    }

    /**
     * Handle multiple pathInfos in a GenericEditMaskActionform
     * path => PathInfoBean with ArrayList in actionform
     * @param sessionController SessionController
     * @param request HttpServletRequest
     * @param actionForm GenericEditMaskActionForm
     * @throws Exception
     */
    public void handleMultiplePathInfos(
            SessionController sessionController,
            HttpServletRequest request,
            GenericEditMaskActionForm actionForm
            ) throws Exception {
        // Collects one PathInfoBean per id whose main object has a path, in the order the ids
        // appear.
        ArrayList paths = new ArrayList();

        WebResourcesProperties wrp = WebResourcesProperties.getInstance();

        if (actionForm.getObjectIds() != null && ! actionForm.getObjectIds().equals("-1")){
            try {
                String objectIds = actionForm.getObjectIds();
                // Tokens are not trimmed, so "5, 9" makes new Long(" 9") throw, and the whole list
                // is replaced by an empty one.
                StringTokenizer tokenizer = new StringTokenizer(objectIds, ",");
                // create path infos, check access
                PathHelper pathHelper = new PathHelper();

                while (tokenizer.hasMoreElements()) {
                    String id = tokenizer.nextToken();
                    GlobalObjectClientBean globalObject = sessionController.getGlobalObjectById(new Long(id));
                    GlobalObjectClientBean mainObject = globalObject.getMainObject();

                    PathInfoBean pathInfoBean = pathHelper.getPath(mainObject, request);
                    if (pathInfoBean != null){
                        String path = "/"+ pathInfoBean.getPath();
                        // The bean returned by PathHelper is changed in place so that its path
                        // gains a leading "/".
                        pathInfoBean.setPath(path);

                        // read icon for path
                        try {
                            // A missing icon only leaves that entry without an icon; the entry is
                            // still added.
                            String smallIcon = wrp.getSmallIcon(mainObject);
                            pathInfoBean.setIcon(smallIcon);
                        } catch (Exception e) {
                          // IGNORE
                        }
                        // Ids whose path is null are skipped, so the list can be shorter than the
                        // id list.
                        paths.add(pathInfoBean);
                    }

                }
                // "pathInfos" is always set to a list, possibly empty, and never left unset.
                actionForm.setAttribute("pathInfos", paths);
            } catch (Exception e) {
                e.printStackTrace(System.err);
                // One failing id discards every path collected so far.
                actionForm.setAttribute("pathInfos", new ArrayList());
			}
        } else {
            actionForm.setAttribute("pathInfos", new ArrayList());
		}

    }

}
