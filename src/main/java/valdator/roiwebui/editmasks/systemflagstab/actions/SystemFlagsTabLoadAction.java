/*
 * Copies each bit of an object's two flag words (a long system-flag word and an int flag word)
 * into a "true" or "false" string attribute on the edit form, one attribute per bit. The object
 * comes from the edit-mask context key "globalObject", the same key TimePhasedActionsTabLoadAction
 * fills when the form carries an object id, so it must already be there when preLoadTabValues
 * runs. SystemFlagsTabSaveAction reads the same attribute names back and rebuilds the bit words
 * from them.
 */
package valdator.roiwebui.editmasks.systemflagstab.actions;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SystemFlagsTabLoadAction implements EditMaskLoadActionInterface
{

	@Override
	public ActionForward preLoadTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception
	{
		GlobalObjectClientBean globalObject = (GlobalObjectClientBean) editMaskContext.getAttribute("globalObject");
                    
      // Every attribute is first set to "false", so all keys exist even when there is no object (a
      // new object) or a bit is clear.
      actionForm.setAttribute("systemFlagNotDelete", "false");
      actionForm.setAttribute("disableSystemFlagNotDelete", "false");
      actionForm.setAttribute("systemFlagNotChange", "false");
      actionForm.setAttribute("systemFlagAdminDeleteOnly", "false");
      actionForm.setAttribute("systemFlagAdminChangeOnly", "false");
      actionForm.setAttribute("systemFlagAdminRemoveItemOnly", "false");
      actionForm.setAttribute("systemFlagNotChangeName", "false");
      actionForm.setAttribute("systemFlagNotRemoveItem", "false");
                    
      actionForm.setAttribute("flagReadOnly", "false");
      actionForm.setAttribute("flagHidden", "false");
      actionForm.setAttribute("flagSystem", "false");
      actionForm.setAttribute("flagArchive", "false");
                    	 
		if (globalObject != null)
		{
 			// The two words are tested separately: system flags are a long, ordinary flags an int,
 			// and each constant below is checked only against its own word.
 			long sysFlags = globalObject.getSystemFlags();
         int flags = globalObject.getFlags();
                    
         // A bit counts as set when masking leaves a nonzero value; for example, if only the
         // NOTDELETE bit is set, only systemFlagNotDelete turns "true" and every other attribute
         // stays "false".
         if ((sysFlags & GlobalObjectClientBean.SYSTEMFLAG_NOTDELETE) != 0)
         {
         	actionForm.setAttribute("systemFlagNotDelete", "true");
            // The lock bit is only looked at inside the NOTDELETE branch, so
            // disableSystemFlagNotDelete becomes "true" only when both bits are set; the lock bit
            // on its own leaves it "false".
            if ((sysFlags & GlobalObjectClientBean.SYSTEMFLAG_NOTDELETELOCK) != 0)
            {
               actionForm.setAttribute("disableSystemFlagNotDelete", "true");
            }
         }   
         if ((sysFlags & GlobalObjectClientBean.SYSTEMFLAG_NOTCHANGE) != 0)
         {
         	actionForm.setAttribute("systemFlagNotChange", "true");
         }
         if ((sysFlags & GlobalObjectClientBean.SYSTEMFLAG_ADMINDELETEONLY) != 0)
         {
         	actionForm.setAttribute("systemFlagAdminDeleteOnly", "true");
         } 
         if ((sysFlags & GlobalObjectClientBean.SYSTEMFLAG_ADMINCHANGEONLY) != 0)
         {
         	actionForm.setAttribute("systemFlagAdminChangeOnly", "true");
         }         
         if ((sysFlags & GlobalObjectClientBean.SYSTEMFLAG_ADMINREMOVEITEMONLY) != 0)
         {
         	actionForm.setAttribute("systemFlagAdminRemoveItemOnly", "true");
         }
         if ((sysFlags & GlobalObjectClientBean.SYSTEMFLAG_NOTCHANGENAME) != 0)
         {
         	actionForm.setAttribute("systemFlagNotChangeName", "true");
         }
         if ((sysFlags & GlobalObjectClientBean.SYSTEMFLAG_NOTREMOVEITEM) != 0)
         {
         	actionForm.setAttribute("systemFlagNotRemoveItem", "true");
         }
         
         // Same test on the int flag word, filling the four flag attributes.
         if ((flags & GlobalObjectClientBean.FLAG_READONLY) != 0)
         {
            actionForm.setAttribute("flagReadOnly", "true");
         }
         if ((flags & GlobalObjectClientBean.FLAG_HIDDEN) != 0)
         {
            actionForm.setAttribute("flagHidden", "true");
         }
         if ((flags & GlobalObjectClientBean.FLAG_SYSTEM) != 0)
         {
            actionForm.setAttribute("flagSystem", "true");
         }
         if ((flags & GlobalObjectClientBean.FLAG_ARCHIVE) != 0)
         {
            actionForm.setAttribute("flagArchive", "true");
         }
		}

		// Returns null, so this tab chooses no forward of its own.
		return null;
	}

	@Override
	public ActionForward postLoadTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception
	{
		// Nothing to do after loading; all values are set in preLoadTabValues.
		return null;
	}
}
