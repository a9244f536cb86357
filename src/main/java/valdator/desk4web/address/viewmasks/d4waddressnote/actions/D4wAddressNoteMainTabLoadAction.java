/*
 * Fills the main tab of a note view mask. It loads the note named by the first id in objectIds and
 * records the id of its first leftward-related object as containerId. It sets subject, last modify
 * date and last modifier on the form. The note body is read from its content stream, HTML-escaped
 * with newlines turned into <br>, and stored in the HTTP session; the form receives only the
 * session key, under text.
 */
package valdator.desk4web.address.viewmasks.d4waddressnote.actions;

import valdator.commons.string.StringUtils;
import valdator.desk4web.address.ejb.client.beans.D4wAddressNoteClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.RoiWebUIHelper;
import valdator.roiwebui.common.WebHelper;
import valdator.roiwebui.viewmasks.actionforms.GenericViewMaskActionForm;
import valdator.roiwebui.viewmasks.common.ViewMaskContext;
import valdator.roiwebui.viewmasks.common.ViewMaskLoadActionInterface;
import valdator.webcomponents.common.WebContext;

import java.io.InputStream;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class D4wAddressNoteMainTabLoadAction implements ViewMaskLoadActionInterface
{	
	@Override
	public ActionForward loadTabValues(ViewMaskContext viewMaskContext, GenericViewMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception 
	{
		ActionForward actionForward = null;
						
		// check if objectIds are preset
		if (actionForm.getObjectIds()!= null)
		{
			StringTokenizer st = new StringTokenizer(actionForm.getObjectIds(), ",");
	
			// Only the first id is used; an empty objectIds string makes nextElement throw.
			String objectId = st.nextElement().toString();
			
			D4wAddressNoteClientBean noteObject = null;
			
			try
			{
				noteObject = (D4wAddressNoteClientBean)sessionController.getGlobalObjectById(new Long(objectId));
			}
			catch (Exception e)
			{
				// A non-numeric id, a failed lookup or an object that is not a note closes the
				// tab.
				return mapping.findForward("closeTab");
			}
			
			// The first related object is taken as the container, so an empty array would throw
			// ArrayIndexOutOfBoundsException here.
			GlobalObjectClientBean parent = noteObject.getLefttwardRelationObjects()[0];
			
			actionForm.setAttribute("containerId", ""+parent.getId());
			
			StringUtils stringUtils = new StringUtils();

			actionForm.setAttribute("subject", noteObject.getSubject());

			actionForm.setAttribute("lastModifyDate", noteObject.getLastModifyDate());

			InputStream is = noteObject.getContentStream();
			String content = "";

			// Without a content stream the session still receives an empty string under the key.
			if (is != null)
			{
				content = stringUtils.streamToString(is);
				content = stringUtils.strReplace(escapeHtml(content), "\n", "<br>");
			}
						
			// the note text is handed over through the session under this key
			String contentName = "content_"+sessionController.getSessionId()+"_"+noteObject.getId();
			 
			actionForm.setAttribute("text", contentName);

			WebHelper.getSession(request).setAttribute(contentName, content);
			
			WebContext webContext = WebContext.getInstance(request);
			
			RoiWebUIHelper webUIHelper = new RoiWebUIHelper();
			actionForm.setAttribute("lastModifier", webUIHelper.getFullNameFromLastModifier(webContext, noteObject));	
		}
		
		return actionForward;
	}

	private String escapeHtml(String s)
	{
		// The five characters & < > " and ' become entities, so it's <b> turns into it&#39;s
		// &lt;b&gt;.
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
