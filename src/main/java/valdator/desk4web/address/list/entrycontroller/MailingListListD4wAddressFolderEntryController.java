/*
 * Builds a row for an address folder, reusing the export entry bean type and filling it with the
 * folder's name and id.
 */
package valdator.desk4web.address.list.entrycontroller;

import valdator.desk4web.address.ejb.client.beans.D4wAddressFolderClientBean;
import valdator.desk4web.address.list.entrybeans.D4wAddressExportEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;
import valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface;

public class MailingListListD4wAddressFolderEntryController implements ListEntryControllerInterface
{

   public ListEntryBean fillEntryBean(WebContext webContext, Object object) throws Exception
   {
      D4wAddressFolderClientBean folderObject = (D4wAddressFolderClientBean) object;
      D4wAddressExportEntryBean entryBean = new D4wAddressExportEntryBean(object);
      entryBean.setName(folderObject.getName());
      // The id goes in as text, so 12 becomes "12", and no date is set for this row.
      entryBean.setId("" + folderObject.getId());
      return entryBean;
   }

}
