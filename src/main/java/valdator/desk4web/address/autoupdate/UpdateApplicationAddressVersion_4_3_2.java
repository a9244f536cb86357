/*
 * Renames address-person objects whose name still holds the literal placeholder
 * D4WADDRESSPERSON_$$ID$$, rebuilding the name from the fixed prefix and the object's id.
 * runUpdate ignores the deploy path and delegates to update, which fetches candidates by name
 * attribute through the session controller and rewrites each match with setName.
 */
package valdator.desk4web.address.autoupdate;

import valdator.desk4web.address.ejb.client.beans.D4wAddressPersonClientBean;
import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationAddressVersion_4_3_2 implements UpdateApplicationModuleInterface
{

  public UpdateApplicationAddressVersion_4_3_2()
  {
  }
  
  public void runUpdate(SessionController sessionController, String deployPath)throws Exception
  {
    update(sessionController);
  }
  

  public void update(SessionController sessionController) 
    throws Exception
  {
    SuperObjectClientBean[] socb = sessionController.getSuperObjectByAttribute(sessionController,GlobalObjectClientBean.NAME_ATTRIBUTE,"D4WADDRESSPERSON_$$ID$$",false,sessionController.getClassObject(D4wAddressPersonClientBean.CLASS_NAME));
    if (socb != null)
    {
      int len = socb.length;
      if (len > 0)
      {
        for(int i=0; i<len; i++)
        {
          if (socb[i] instanceof D4wAddressPersonClientBean)
          {
            D4wAddressPersonClientBean p = (D4wAddressPersonClientBean)socb[i];
            String name = p.getName();
            // Each element is checked for type and placeholder again before renaming. The whole
            // name is replaced, so any text around the placeholder is dropped: a matching person
            // with id 42 becomes D4WADDRESSPERSON_42.
            if (name.indexOf("D4WADDRESSPERSON_$$ID$$")>=0)
            {
              name = "D4WADDRESSPERSON_"+p.getId();
              p.setName(name);
              System.err.println("Replace PersonName : "+name);
            }
          }
        }
      }
    }
  }
  

}
