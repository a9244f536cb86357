/*
 * Fills the main object-info tab for the first selected object. It writes the object's identity,
 * description, icon, external open URL, display name, dates, ACL names, creator, owner and last
 * modifier, lock state and a PDF-view flag onto the form as attributes. When no folder id was
 * passed, the id of the first parent is used, and the web-service session id is exposed as well.
 * It also puts the extended-attribute key prefix on the shared view mask context. With no object
 * ids it loads nothing and returns a forward to a message box, the only path where the result is
 * not null.
 */
package valdator.roiwebui.viewmasks.objectinfo.actions;

import valdator.commons.string.StringUtils;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.preview.PreviewHelperGateway;
import valdator.roiwebui.common.RoiWebUIHelper;
import valdator.roiwebui.common.WebHelper;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.roiwebui.msgbox.common.MsgBoxHelper;
import valdator.roiwebui.viewmasks.actionforms.GenericViewMaskActionForm;
import valdator.roiwebui.viewmasks.common.ViewMaskContext;
import valdator.roiwebui.viewmasks.common.ViewMaskLoadActionInterface;
import valdator.roiwebui.viewmasks.extendedattributes.actions.ExtendedAttributesTabLoadAction;
import valdator.webcomponents.common.WebContext;

import java.util.Date;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ObjectInfoMainTabLoadAction implements ViewMaskLoadActionInterface
{
	@Override
	public ActionForward loadTabValues(ViewMaskContext viewMaskContext, GenericViewMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception
    {
		ActionForward actionForward = null;
		
		if(actionForm.getObjectIds() != null)
		{
			StringTokenizer st = new StringTokenizer(actionForm.getObjectIds(), ",");			
		 
			String objectId = st.nextElement().toString();
			GlobalObjectClientBean globalObject =  sessionController.getGlobalObjectById(new Long(objectId));
			
			actionForm.setAttribute("wsSessionId", sessionController.getWebServiceSessionId());
			
			String description = globalObject.getDescription();
			
			if(description == null)description = "";
			
			actionForm.setAttribute("id", globalObject.getId());
			actionForm.setAttribute("uuid", globalObject.getUUID());
			
			// without a folder id use the first parent folder
			if(actionForm.getFolderId() == null || actionForm.getFolderId().length() == 0)
			{
				try
				{
					// Reading getParents()[0] throws when the object has no parents. The empty
					// catch swallows this, and the folder id stays as it was.
					actionForm.setFolderId("" + globalObject.getParents()[0].getId());
				}
				catch (Exception e) {}
			}
			
			boolean hasPreview = false;

			// The preview check runs only for files. Every other object reports hasPreview as the
			// string "false".
			if(sessionController.isFile(globalObject))
			{
				PreviewHelperGateway phg = new PreviewHelperGateway();
				hasPreview = phg.hasPreview(globalObject);
			}
			
			actionForm.setAttribute("hasPreview", "" + hasPreview);
			
			// Icon
			WebResourcesProperties wrp = WebResourcesProperties.getInstance();
			actionForm.setAttribute("symbol", wrp.getSmallIcon(globalObject));
			
			// Description
			if(description != null)
			{
				StringUtils stringUtils = new StringUtils();
				// Newlines become <br>, so "a\nb" is stored as "a<br>b".
				description = stringUtils.strReplace(description, "\n", "<br>");
			}
			else
			{
				description = "";
			}
			
			actionForm.setAttribute("description", description);
			
			// Id
			actionForm.setAttribute("id", "" + globalObject.getId());
			
			
			// URL
			String contextPath = request.getContextPath();
			String protocol = "http";
			
			if(request.isSecure())
			{
				protocol = "https";
			}
			
			// The link takes the scheme, host, port and context path from the current request,
			// using https when the request is secure. It ends with the first object id as a
			// parameter to checkLoginExternal.do.
			String url = protocol + "://" + request.getServerName() + ":" + request.getServerPort() + contextPath + "/roiwebui_module/checkLoginExternal.do?nextAction=parameter.class.Open" + "&additionalParam=%26p=objectIds%7C%7C" + objectId;
			actionForm.setAttribute("url", url);
			
			// Name
			WebContext webContext = WebContext.getInstance(request);
			WebHelper webHelper = new WebHelper();
			String name = webHelper.getObjectDisplayName(webContext, globalObject);
			actionForm.setAttribute("name", name);
			
			// expiration date 
			Date expirationDate = globalObject.getExpirationDate();
			
			// A timestamp of zero or less counts as no expiration and is stored as an empty
			// string. getTime is called directly, so the object must return a non-null date here.
			if(expirationDate.getTime() > 0)
			{
				actionForm.setAttribute("expirationDate", expirationDate);
			}
			else
			{
				actionForm.setAttribute("expirationDate", "");
			}			
			
			// lastmodify date
			actionForm.setAttribute("lastModifyDate", globalObject.getLastModifyDate());
			
			// created date
			actionForm.setAttribute("createDate", globalObject.getCreateDate());
			
			// update
			actionForm.setAttribute("updateDate", globalObject.getUpdateDate());
			
			// acl name followed by the names of the scope acls

			String aclName = "";
			
			try
			{
				// A missing ACL is tolerated: any failure while reading the ACL name, or the scope
				// ACLs below, is swallowed, and whatever was built so far is kept.
				aclName = globalObject.getAcl().getName();
			}
			catch (Exception e) {}
			
			try
			{
				GlobalObjectClientBean[] scopeAcls =  globalObject.getScopeAcls(); 
		 		
				if(scopeAcls != null)
		 		{
		 			int len = scopeAcls.length;
		 			
		 			for(int i = 0 ; i < len ; i++)
		 			{
		 				// Scope ACL names are appended after a comma. With ACL A and scope ACLs B
		 				// and C the result is "A, B, C"; with no main ACL the text starts with ",
		 				// ".
		 				aclName = aclName + ", " + scopeAcls[i].getName();
		 			}
		 		}
			}
			catch (Exception e) {}
			
		 	actionForm.setAttribute("acl", aclName);
	 			 		
	 		// Extended attributes
		 	String keyPrefix = "valdator.roiwebui.extendedattributes";
		 	// The prefix goes on the view mask context, not the form, under the key constant
		 	// defined by the extended attributes load action.
		 	viewMaskContext.setAttribute(ExtendedAttributesTabLoadAction.EXT_ATTR_KEY_PREFIX, keyPrefix);
		 		 	
		 	RoiWebUIHelper webUIHelper = new RoiWebUIHelper();		 	
		 	actionForm.setAttribute("lastModifier", webUIHelper.getFullNameFromLastModifier(webContext, globalObject));
		 	actionForm.setAttribute("creator", webUIHelper.getFullNameFromCreator(webContext, globalObject));
		 	actionForm.setAttribute("owner", webUIHelper.getFullNameFromOwner(webContext, globalObject));

		 	
		 	int lockState = globalObject.getLockState();
		 	// The numeric lock state becomes a message key suffix; for example, state 2 gives a
		 	// key ending in lockstate.2.
		 	String lockKey = "valdator.roiwebui.viewmask.objectinfo.lockstate." + lockState;
		 	actionForm.setAttribute("lockInfo", lockKey);
		 	
		 	if(globalObject instanceof ContentInterface)
		 	{
		 		ContentInterface  ci = (ContentInterface)globalObject;
		 		
		 		String extension = ci.getFormat().getExtension();
		 		
		 		// PDF viewing is enabled only for content objects whose format extension is
		 		// anything other than "unknown Format". Objects that are not content objects are
		 		// always disabled.
		 		if(extension.equals("unknown Format") == false)
		 		{
		 			actionForm.setAttribute("pdfViewEnabled", "true");
		 		}
		 		else
		 		{
		 			actionForm.setAttribute("pdfViewEnabled", "false");
		 		}
		 	}
		 	else
		 	{
		 		actionForm.setAttribute("pdfViewEnabled", "false");
		 	}
		}
		else
		{
			// show message box and cancel further processing
			MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
			// This forward becomes the method's result, unlike the null returned after a normal
			// load.
			actionForward = msgBoxHelper.showActualFrameMsgBox("valdator.roiwebui.NoObjectSelected");
		}
		
		return actionForward;
	}
}
