/*
 * Produces the file list variant of a department row: name, last modify date and id are copied
 * from the department client bean into a new department file list entry bean.
 */
package valdator.desk4web.address.list.entrycontroller;

import valdator.desk4web.address.ejb.client.beans.D4wAddressDepartmentClientBean;
import valdator.desk4web.address.list.entrybeans.D4wAddressDepartmentFileListEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;
import valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface;

public class D4wAddressDepartmentFileListEntryController implements ListEntryControllerInterface
{

   public ListEntryBean fillEntryBean(WebContext webContext, Object object) throws Exception
   {
      D4wAddressDepartmentClientBean departmentObject = (D4wAddressDepartmentClientBean) object;
      D4wAddressDepartmentFileListEntryBean entryBean = new D4wAddressDepartmentFileListEntryBean(object);
      entryBean.setName(departmentObject.getName());
      entryBean.setDate(departmentObject.getLastModifyDate());
      // String concatenation turns the id into its text form, so 7 becomes "7", because the entry
      // bean is given the id as a string.
      entryBean.setId("" + departmentObject.getId());
      return entryBean;
   }

}
