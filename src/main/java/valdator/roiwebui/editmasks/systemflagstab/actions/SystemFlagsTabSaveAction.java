/*
 * Rebuilds an object's two flag words from the form's "true"/"false" attributes and stages them on
 * the session facade stored in the edit-mask context under "sessionFacade", which must be present
 * before preSaveTabValues runs. It starts from the stored words of the first object in the form's
 * id list, then sets or clears only the eleven bits this tab edits, so any other bit, such as
 * NOTDELETELOCK, keeps its stored value. The attribute names match those written by
 * SystemFlagsTabLoadAction. This class only stages the values with setAttribute; it never calls
 * update on the facade.
 */
package valdator.roiwebui.editmasks.systemflagstab.actions;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.GlobalObjectSessionFacade;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SystemFlagsTabSaveAction implements EditMaskSaveActionInterface
{
	@Override
	public ActionForward preSaveTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception
	{
		GlobalObjectSessionFacade globalObjectSessionFacade = (GlobalObjectSessionFacade)editMaskContext.getAttribute("sessionFacade");

                 
      // Zero starting words apply when there are no object ids, so every bit the tab does not edit
      // ends up cleared.
      long sysFlags = 0;
      int flags = 0;
                    
		if(actionForm.getObjectIds() != null)
		{
			// Only the first comma-separated id is read; with "12,15" the stored flags of object
			// 12 are the base for the whole save. An empty id string makes nextElement throw
			// NoSuchElementException.
			StringTokenizer st = new StringTokenizer(actionForm.getObjectIds(), ",");
			String objectId = st.nextElement().toString();
			GlobalObjectClientBean gocb = sessionController.getGlobalObjectById(new Long(objectId));
         sysFlags = gocb.getSystemFlags();
         flags = gocb.getFlags();
		}

		// A bit is set only when the attribute is present and equals "true" in any letter case; a
		// missing attribute or any other text clears it. For example, if NOTDELETE is stored as
		// set and the form sends "false", the bit is cleared.
		if (actionForm.getAttribute("systemFlagNotDelete") != null && ((String) actionForm.getAttribute("systemFlagNotDelete")).equalsIgnoreCase("true"))
		{
			sysFlags |= GlobalObjectClientBean.SYSTEMFLAG_NOTDELETE;
		}
		else
		{
			// Clearing with AND-NOT removes just this bit and leaves every other bit of the word
			// unchanged.
			sysFlags &= ~GlobalObjectClientBean.SYSTEMFLAG_NOTDELETE;
		}
		if (actionForm.getAttribute("systemFlagNotChange") != null && ((String) actionForm.getAttribute("systemFlagNotChange")).equalsIgnoreCase("true"))
		{
			sysFlags |= GlobalObjectClientBean.SYSTEMFLAG_NOTCHANGE;
		}
		else
		{
			sysFlags &= ~GlobalObjectClientBean.SYSTEMFLAG_NOTCHANGE;
		}
		if (actionForm.getAttribute("systemFlagAdminDeleteOnly") != null && ((String) actionForm.getAttribute("systemFlagAdminDeleteOnly")).equalsIgnoreCase("true"))
		{
			sysFlags |= GlobalObjectClientBean.SYSTEMFLAG_ADMINDELETEONLY;
		}
		else
		{
			sysFlags &= ~GlobalObjectClientBean.SYSTEMFLAG_ADMINDELETEONLY;
		}
		if (actionForm.getAttribute("systemFlagAdminChangeOnly") != null && ((String) actionForm.getAttribute("systemFlagAdminChangeOnly")).equalsIgnoreCase("true"))
		{
			sysFlags |= GlobalObjectClientBean.SYSTEMFLAG_ADMINCHANGEONLY;
		}
		else
		{
			sysFlags &= ~GlobalObjectClientBean.SYSTEMFLAG_ADMINCHANGEONLY;
		}
		if (actionForm.getAttribute("systemFlagAdminRemoveItemOnly") != null && ((String) actionForm.getAttribute("systemFlagAdminRemoveItemOnly")).equalsIgnoreCase("true"))
		{
			sysFlags |= GlobalObjectClientBean.SYSTEMFLAG_ADMINREMOVEITEMONLY;
		}
		else
		{
			sysFlags &= ~GlobalObjectClientBean.SYSTEMFLAG_ADMINREMOVEITEMONLY;
		}
      if (actionForm.getAttribute("systemFlagNotChangeName") != null && ((String) actionForm.getAttribute("systemFlagNotChangeName")).equalsIgnoreCase("true"))
		{
			sysFlags |= GlobalObjectClientBean.SYSTEMFLAG_NOTCHANGENAME;
		}
		else
		{
			sysFlags &= ~GlobalObjectClientBean.SYSTEMFLAG_NOTCHANGENAME;
		}
      if (actionForm.getAttribute("systemFlagNotRemoveItem") != null && ((String) actionForm.getAttribute("systemFlagNotRemoveItem")).equalsIgnoreCase("true"))
		{
			sysFlags |= GlobalObjectClientBean.SYSTEMFLAG_NOTREMOVEITEM;
		}
		else
		{
			sysFlags &= ~GlobalObjectClientBean.SYSTEMFLAG_NOTREMOVEITEM;
		}         
		
		// The system word is staged as a Long before the int flags are computed; the two words are
		// built independently, so this order carries no dependency.
		globalObjectSessionFacade.setAttribute(GlobalObjectClientBean.SYSTEMFLAGS_ATTRIBUTE, new Long(sysFlags));

		// The int flag word follows the same rule: present and "true" sets the bit, anything else
		// clears it.
		if (actionForm.getAttribute("flagReadOnly") != null && ((String) actionForm.getAttribute("flagReadOnly")).equalsIgnoreCase("true"))
		{
			flags |= GlobalObjectClientBean.FLAG_READONLY;
		}
		else
		{
			flags &= ~GlobalObjectClientBean.FLAG_READONLY;
		}
		if (actionForm.getAttribute("flagHidden") != null && ((String) actionForm.getAttribute("flagHidden")).equalsIgnoreCase("true"))
		{
			flags |= GlobalObjectClientBean.FLAG_HIDDEN;
		}
		else
		{
			flags &= ~GlobalObjectClientBean.FLAG_HIDDEN;
		}
		if (actionForm.getAttribute("flagSystem") != null && ((String) actionForm.getAttribute("flagSystem")).equalsIgnoreCase("true"))
		{
			flags |= GlobalObjectClientBean.FLAG_SYSTEM;
		}
		else
		{
			flags &= ~GlobalObjectClientBean.FLAG_SYSTEM;
		}
		if (actionForm.getAttribute("flagArchive") != null && ((String) actionForm.getAttribute("flagArchive")).equalsIgnoreCase("true"))
		{
			flags |= GlobalObjectClientBean.FLAG_ARCHIVE;
		}
		else
		{
			flags &= ~GlobalObjectClientBean.FLAG_ARCHIVE;
		}
		// Boxed as an Integer to match the int width of this word, unlike the Long used for system
		// flags.
		globalObjectSessionFacade.setAttribute(GlobalObjectClientBean.FLAGS_ATTRIBUTE, new Integer(flags));

		return null;
	}

	@Override
	public ActionForward postSaveTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception
	{
		// No work after saving; the facade holds both staged words from preSaveTabValues.
		return null;
	}
}
