/*
 * Loads the document-text tab for the first selected object through a document text helper, always
 * passing 512 * 1000 (512000) as the size argument. The form attributes getRawDocumentText and
 * reGenerateDocumentText choose between raw text, forced regeneration and a plain lookup. After a
 * regeneration it publishes an updateObjectListener message so subscribers learn the object
 * changed. The outcome goes back onto the form as documentText plus the generateDocumentText and
 * reGenerateDocumentText flags, which decide which action the view offers next. If no text exists
 * but generation was requested, one further generating call is made.
 */
package valdator.roiwebui.viewmasks.objectinfo.actions;

import valdator.documentservice.client.common.DefaultDocumentServiceStatisticHolder;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.DocumentTextHelper;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.messaging.common.MessageBean;
import valdator.roi.ejb.messaging.common.MessageUtils;
import valdator.roiwebui.viewmasks.actionforms.GenericViewMaskActionForm;
import valdator.roiwebui.viewmasks.common.ViewMaskContext;
import valdator.roiwebui.viewmasks.common.ViewMaskLoadActionInterface;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ObjectInfoDocumentTextTabLoadAction implements ViewMaskLoadActionInterface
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
			
			DocumentTextHelper dth = new DocumentTextHelper(new DefaultDocumentServiceStatisticHolder());
			
			String text = null;
			
			// The attributes are compared to the string "true" with equals, so any other value
			// falls through to the next branch. If both raw and regenerate are set, raw text wins.
			if(actionForm.getAttribute("getRawDocumentText") != null && actionForm.getAttribute("getRawDocumentText").equals("true"))
			{
				text = dth.getDocumentRawText(globalObject, false, false, 512 * 1000, false);
			}
			else if(actionForm.getAttribute("reGenerateDocumentText") != null && actionForm.getAttribute("reGenerateDocumentText").equals("true"))
			{
				// regenerate the text and notify listeners about the updated object
				text = dth.getDocumentText(globalObject, true, true, 512 * 1000, true);
				
				MessageUtils mu = new MessageUtils();
				
				// The message carries the object's id, class name and event type. It is published
				// on the updateObjectListener topic, the same name that is used as the eventType.
				MessageBean mb = new MessageBean();
				mb.setObjectProperty("value", globalObject.getId());
				mb.setObjectProperty("eventType", "updateObjectListener");
				mb.setObjectProperty("className", globalObject.getClassName());
				mb.setObjectProperty("NoEventAssistanceObject", "");
				mu.publishToTopic("updateObjectListener", mb, true);
			}
			else
			{
				text = dth.getDocumentText(globalObject, false, false, 512 * 1000);
			}
			
			// There are three outcomes. Found text sets the flags so the view offers regeneration.
			// No text with generation requested runs the generating call. No text otherwise flips
			// the flags so the view offers generation. Example: a first visit with no stored text
			// sets generateDocumentText to "true"; the next request carrying that flag generates
			// and stores the text.
			if(text != null)
			{
				actionForm.setAttribute("documentText", text);	
				actionForm.setAttribute("generateDocumentText", "false");
				actionForm.setAttribute("reGenerateDocumentText", "true");
			}
			else if(text == null && actionForm.getAttribute("generateDocumentText") != null && actionForm.getAttribute("generateDocumentText").equals("true"))
			{
				// The generated text may still be null here, and it is stored as returned.
				text = dth.getDocumentText(globalObject, true, true, 512 * 1000);
				actionForm.setAttribute("documentText", text);	
				actionForm.setAttribute("generateDocumentText", "false");
				actionForm.setAttribute("reGenerateDocumentText", "true");
			}
			else if(text == null)
			{
				// These two flags are the reverse of the ones set when text exists, so exactly one
				// of the two actions is marked as available.
				actionForm.setAttribute("reGenerateDocumentText", "false");
				actionForm.setAttribute("generateDocumentText", "true");
			}
		}
		
		return null;
	}


}
