/*
 * Loads the list of files a session has open for a web UI tab. It reads the session id from the
 * view-mask context and scans the shared OpenFileHelper table, whose keys are object ids. Each
 * ShareAccessor entry with a matching session id is resolved through the session controller into
 * an ObjectInfoBean. The resulting list is stored on the action form as "openFiles".
 */
package valdator.roiprotocols.viewmasks.smbinfo.actions;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SessionInfoObjectClientBean;
import valdator.roi.ejb.common.OpenFileHelper;
import valdator.roi.ejb.common.SessionController;
import valdator.roiprotocols.smb.service.roi.ShareAccessor;
import valdator.roiwebui.common.ObjectInfoBean;
import valdator.roiwebui.common.RoiWebUIHelper;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.roiwebui.viewmasks.actionforms.GenericViewMaskActionForm;
import valdator.roiwebui.viewmasks.common.ViewMaskContext;
import valdator.roiwebui.viewmasks.common.ViewMaskLoadActionInterface;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Lesen von Fileserver-spezifischen Informationen
 */
public class SmbInfoTabLoadAction implements ViewMaskLoadActionInterface
{

	/**
	 * Expects a SessionInfoObjectClientBean under "sessionInfoObject"; if it is absent, reading
	 * the session id throws before the loop starts. The method always returns null as its forward.
	 */
	public ActionForward loadTabValues(ViewMaskContext viewMaskContext, GenericViewMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception
	{
		ActionForward actionForward = null;
		SessionInfoObjectClientBean sessionInfoObject = (SessionInfoObjectClientBean) viewMaskContext.getAttribute("sessionInfoObject");

		// hier ermitteln wir die Session-ID
		long sessionId = sessionInfoObject.getSiSessionId();
		
		// jetzt müssen wir noch uns schauen wer noch in dieser Session offen hat
		Hashtable hash = OpenFileHelper.randomFileHash;
		
		WebResourcesProperties webResourcesProperties = WebResourcesProperties.getInstance();
		Enumeration enumer =  hash.keys();
		
		ArrayList al = new ArrayList();
		while(enumer.hasMoreElements())
		{
			// Each entry has its own try block, so an entry that fails to load is printed to
			// stderr and skipped while the remaining entries are still processed.
			try{
				Object key = enumer.nextElement(); // das ist unsere ObjektId
				Object o = hash.get(key);
				// Entries of other types are skipped, so the list holds only ShareAccessor entries
				// that belong to this session.
				if(o instanceof ShareAccessor)
				{
					ShareAccessor sa = (ShareAccessor) o;
					if(sa.getSessionId() == sessionId)
					{
						// The key is turned into a Long through its string form, so a key whose
						// text is not a number throws NumberFormatException and that entry is
						// skipped.
						GlobalObjectClientBean go = sessionController.getGlobalObjectById(new Long(""+key));
						ArrayList l = new ArrayList();
						//we create ObjectInfoBean, to display path in JSP
						RoiWebUIHelper webUIHelper = new RoiWebUIHelper();
						ObjectInfoBean oib = webUIHelper.getObjectInfo(go, request);
						al.add(oib);
					}
				}
			}catch(Exception e)
			{
				e.printStackTrace(System.err);
			}
		}
		// An empty list is still set when no entry matches, so the attribute is never left
		// missing.
		actionForm.setAttribute("openFiles", al);
		return actionForward;
	}

}
