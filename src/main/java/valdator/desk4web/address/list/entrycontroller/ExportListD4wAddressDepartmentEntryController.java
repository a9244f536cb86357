/*
 * Builds an export list row for a department holding only its name and id; no date is set, unlike
 * the department rows for the plain and file lists.
 */
package valdator.desk4web.address.list.entrycontroller;

import valdator.desk4web.address.ejb.client.beans.D4wAddressDepartmentClientBean;
import valdator.desk4web.address.list.entrybeans.D4wAddressExportEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;
import valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface;

public class ExportListD4wAddressDepartmentEntryController implements ListEntryControllerInterface
{

   public ListEntryBean fillEntryBean(WebContext webContext, Object object) throws Exception
   {
      D4wAddressDepartmentClientBean departmentObject = (D4wAddressDepartmentClientBean) object;
      D4wAddressExportEntryBean entryBean = new D4wAddressExportEntryBean(object);
      entryBean.setName(departmentObject.getName());
      // Concatenation converts the id to text, so 3 becomes "3".
      entryBean.setId("" + departmentObject.getId());
      return entryBean;
   }

}
