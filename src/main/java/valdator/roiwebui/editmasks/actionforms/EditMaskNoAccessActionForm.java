/*
 * Form bean for the no-access page of an edit mask. It carries a message text, a portal tab number
 * that starts as "0" and a refresh flag that starts as false. The portal tab number is kept in its
 * own field, which replaces the inherited accessors.
 */
package valdator.roiwebui.editmasks.actionforms;

import valdator.roiwebui.actionforms.BaseWindowActionForm;

public class EditMaskNoAccessActionForm extends BaseWindowActionForm
{
   private String message = null;   
   private String portalTabNumber = "0";
   private boolean refresh = false;

   public String getMessage()
   {
      return message;
   }
   public void setMessage(String message)
   {
      this.message = message;
   }
   @Override
   public String getPortalTabNumber()
   {
      return portalTabNumber;
   }
   @Override
   public void setPortalTabNumber(String portalTabNumber)
   {
      this.portalTabNumber = portalTabNumber;
   }
   public boolean getRefresh()
   {
      return refresh;
   }
   public void setRefresh(boolean refresh)
   {
      this.refresh = refresh;
   }  
}
