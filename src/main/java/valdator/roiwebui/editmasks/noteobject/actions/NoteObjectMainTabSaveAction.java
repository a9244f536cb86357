/*
 * Saves a note in two phases that share state through the edit mask context. preSaveTabValues
 * builds a transactional note facade, decides between create and update from the form's object id,
 * and sets the content. It also resolves the semicolon-separated recipient names to users, then
 * stores the facade, the create flag and the recipients in the context. postSaveTabValues reads
 * them back, writes the note, replaces recipient relations on update, notifies and links the
 * recipients, and asks for the tab to be closed with a refresh. It depends on preSaveTabValues
 * having run first for the same context.
 */
package valdator.roiwebui.editmasks.noteobject.actions;

import valdator.commons.string.StringConverterUtils;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.NoteObjectClientBean;
import valdator.roi.ejb.client.beans.NoteRecipientRelationObjectClientBean;
import valdator.roi.ejb.client.beans.NoteRecipientRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.messaging.common.MessageUtils;
import valdator.roi.sessionfacade.beans.NoteObjectSessionFacade;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.beans.CloseTabInfoBean;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class NoteObjectMainTabSaveAction implements EditMaskSaveActionInterface {

	public ActionForward preSaveTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm,
			HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception {

		ActionForward actionForward = null;

		NoteObjectSessionFacade noteSessionFacade = new NoteObjectSessionFacade(sessionController);
		noteSessionFacade.setWithTransaction(true);
		noteSessionFacade.setNameWithId(true);
		// The facade is kept in the context for postSaveTabValues, which performs the actual
		// create or update.
		editMaskContext.setAttribute("sessionFacade", noteSessionFacade);

		boolean create = true;

		if (actionForm.getObjectIds() != null) {
			StringTokenizer st = new StringTokenizer(actionForm.getObjectIds(), ",");
			String objectId = st.nextElement().toString();
			GlobalObjectClientBean go = sessionController.getGlobalObjectById(new Long(objectId));

			// The id of a note means that note is edited. Any other object becomes the parent of a
			// new note, which is the case for a reply.
			if (go instanceof NoteObjectClientBean) {
				noteSessionFacade.setGlobalObject(go);
				create = false;
			} else {
				noteSessionFacade.setParentObject(go);
			}
		}
		
		// postSaveTabValues reads this back and unboxes it, so it fails if the value is missing.
		editMaskContext.setAttribute("create", new Boolean(create));
		
		// Every note gets the same name pattern, built from the class name and the $$ID$$ token,
		// with setNameWithId enabled above.
		noteSessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, NoteObjectClientBean.CLASS_NAME + "_$$ID$$.txt");
		noteSessionFacade.setContentStream(StringConverterUtils.toStream((String) actionForm.getAttribute("content")));

		String recipientsString = (String) actionForm.getAttribute("recipients");
		if (recipientsString != null) {
			// Names for which getUserByName returns null are dropped. For example, "Anna; Ben; "
			// gives the trimmed names "Anna", "Ben" and an empty one.
			String [] recipientsArray = recipientsString.split(";");
			List recipients = new ArrayList(recipientsArray.length);
			for (int i=0; i<recipientsArray.length; i++) {
				DirectoryUserObjectClientBean recipient = sessionController.getUserByName(recipientsArray[i].trim());
				if (recipient != null) {
					recipients.add(recipient);
				}
			}
			// If no user resolved, the attribute is not set, so postSaveTabValues sends no event
			// and adds no relations.
			if (recipients.size() > 0) {
				editMaskContext.setAttribute("recipients", recipients);
			}
		}

		return actionForward;

	}

	public ActionForward postSaveTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm,
			HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception {
		NoteObjectSessionFacade noteSessionFacade = (NoteObjectSessionFacade) editMaskContext.getAttribute("sessionFacade");
		boolean create = ((Boolean)editMaskContext.getAttribute("create")).booleanValue();

		GlobalObjectClientBean modifiedObject = null; 
		
		if (create) {
			modifiedObject = noteSessionFacade.create();
		} else {
			modifiedObject = noteSessionFacade.update();
			
			// All existing recipient relations are deleted so that the recipients added below
			// replace them rather than add to them. If none resolved, the note is left with no
			// recipients.
			RelationObjectClientBean[] relations = modifiedObject
				.getRightwardRelations(NoteRecipientRelationObjectClientBean.CLASS_NAME);
			
			if (relations != null) {
				for (int i = 0; i < relations.length; i++) {
					relations[i].delete();
				}
			}
		}
		
		editMaskContext.setAttribute("modifiedObject", modifiedObject);

		List recipients = (List) editMaskContext.getAttribute("recipients");

		if (recipients != null) {
			// The event goes out before the recipient relations are created.
			new MessageUtils().sendCustomEventAssistanceEvent(modifiedObject, recipients);

			for (Iterator iter = recipients.iterator(); iter.hasNext();) {
				DirectoryUserObjectClientBean recipient = (DirectoryUserObjectClientBean) iter.next();
				modifiedObject.addRelationship(recipient,
						new NoteRecipientRelationObjectClientBeanDefinition(sessionController));
			}
		}
		
		// Requests that this tab be closed with a refresh, as the property group save action does.
		CloseTabInfoBean closeTabInfo = new CloseTabInfoBean();
		closeTabInfo.setActualTabNumber(actionForm.getMyTabNumber());
		closeTabInfo.setPortalTabNumber(actionForm.getPortalTabNumber());
		closeTabInfo.setRefresh(true);
		request.setAttribute("CloseTabInfoBean", closeTabInfo);

		return null;
	}

}
