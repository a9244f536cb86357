/*
 * Fills the note main tab for an existing note, in one of two ways. If the login user created the
 * note, an edit-access check runs, and then its content and current recipient names are loaded for
 * editing. Otherwise the form becomes a reply: the object id is swapped for the note's main
 * object, the note's display text and a shortened first line are shown for reference, and the
 * recipients default to the creator plus the other recipients. An id that does not belong to a
 * note leaves the form untouched.
 */
package valdator.roiwebui.editmasks.noteobject.actions;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.NoteObjectClientBean;
import valdator.roi.ejb.client.beans.NoteRecipientRelationObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskHelper;
import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;
import valdator.roiwebui.list.common.NoteDisplayHelper;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class NoteObjectMainTabLoadAction implements EditMaskLoadActionInterface {

	public ActionForward preLoadTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm,
			HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception {

		ActionForward actionForward = null;

		EditMaskHelper editMaskHelper = new EditMaskHelper();
		editMaskHelper.handleMainObjectInfos(sessionController, request, actionForm, false);
		
		if (actionForm.getObjectIds() != null) {
			String objectId = actionForm.getObjectIds();
			
			GlobalObjectClientBean go = sessionController.getGlobalObjectById(new Long(objectId));
			
			if (go instanceof NoteObjectClientBean) {
				NoteObjectClientBean noteObject = (NoteObjectClientBean) go;
				String content = noteObject.getContentString();
				GlobalObjectClientBean[] recipients = noteObject
						.getRightwardRelationObjects(NoteRecipientRelationObjectClientBean.CLASS_NAME);

				Long noteCreatorId = noteObject.getCreator().getId();
				Long loginUserId = sessionController.getLoginUser().getId();
				
				// The edit-access check below runs only in this creator branch.
				if (noteCreatorId.equals(loginUserId)) {
					actionForward = editMaskHelper.checkObjectEditAccess(request, mapping, sessionController,
							objectId, "valdator.roiwebui.editmask.file.NoAccess");
					if (actionForward != null)
						return actionForward;
					
					editMaskContext.setAttribute("globalObject", noteObject);
					actionForm.setAttribute("content", content);
					
					String recipientsString = "";
					if (recipients != null) {
						for (int i = 0; i < recipients.length; i++) {
							// Names are joined with "; ", the separator the save action splits on;
							// for example, Anna and Ben give "Anna; Ben; ".
							recipientsString += recipients[i].getName() + "; ";
						}
					}
	
					actionForm.setAttribute("recipients", recipientsString);
				}
				else {
					// reply note
					
					actionForm.setObjectIds("" + noteObject.getMainObject().getId());

					content = NoteDisplayHelper.getNoteContentForDisplay(noteObject);
					actionForm.setAttribute("refContent", content);
					// Splits on both \n and \r\n line breaks.
					String [] contentLines = content.split("\\r?\\n");
					String contentFirstLine = content;
					// String.split drops trailing empty strings, so content made only of line
					// breaks yields no lines and the full content is kept. For example, a
					// 40-character first line becomes its first 30 characters plus "...", and
					// "Hi\nthere" becomes "Hi...".
					if (contentLines.length > 0) {
						contentFirstLine = contentLines[0];
						if (contentFirstLine.length() > 30)
							contentFirstLine = contentFirstLine.substring(0, 30) + "...";
						else if (contentLines.length > 1)
							contentFirstLine = contentFirstLine + "...";
					}
					actionForm.setAttribute("refContentFirstLine", contentFirstLine);
					
					String recipientsString = noteObject.getCreator().getName() + "; ";
					if (recipients != null) {
						for (int i = 0; i < recipients.length; i++) {
							// The creator is already listed first, so it is skipped here to avoid
							// a duplicate, as is the replying user. For example, creator Anna with
							// recipients Ben and the login user gives "Anna; Ben; ".
							if (!recipients[i].getId().equals(loginUserId) && !recipients[i].getId().equals(noteCreatorId))
								recipientsString += recipients[i].getName() + "; ";
						}
					}
					
					actionForm.setAttribute("recipients", recipientsString);
				}
			}
			
		}

		return null;
	}

	public ActionForward postLoadTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm,
			HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception {
		return null;
	}

}
