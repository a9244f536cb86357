/*
 * Maps a department client bean onto a department entry bean, copying name, last modify date and
 * id, with the department object given to the entry's constructor.
 */
package valdator.desk4web.address.list.entrycontroller;

import valdator.desk4web.address.ejb.client.beans.D4wAddressDepartmentClientBean;
import valdator.desk4web.address.list.entrybeans.D4wAddressDepartmentEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;
import valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface;

public class D4wAddressDepartmentEntryController implements ListEntryControllerInterface
{

   public ListEntryBean fillEntryBean(WebContext webContext, Object object) throws Exception
   {
      // A null object passes this cast but then fails with a NullPointerException at the getName
      // call below.
      D4wAddressDepartmentClientBean departmentObject = (D4wAddressDepartmentClientBean) object;
      D4wAddressDepartmentEntryBean entryBean = new D4wAddressDepartmentEntryBean(object);
      entryBean.setName(departmentObject.getName());
      entryBean.setDate(departmentObject.getLastModifyDate());
      entryBean.setId("" + departmentObject.getId());
      return entryBean;
   }

}
