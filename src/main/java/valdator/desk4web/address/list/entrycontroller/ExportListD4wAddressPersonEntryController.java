/*
 * Builds an export list row for a person: the object is a container client bean, the name is its
 * attached person's full name and the id is the container's, with no date set.
 */
package valdator.desk4web.address.list.entrycontroller;

import valdator.desk4web.address.ejb.client.beans.D4wAddressContainerClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressPersonClientBean;
import valdator.desk4web.address.list.entrybeans.D4wAddressExportEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;
import valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface;

public class ExportListD4wAddressPersonEntryController implements ListEntryControllerInterface
{

   public ListEntryBean fillEntryBean(WebContext webContext, Object object) throws Exception
   {
      D4wAddressContainerClientBean containerObject = (D4wAddressContainerClientBean) object;
      D4wAddressExportEntryBean entryBean = new D4wAddressExportEntryBean(object);
      // A container without a person yields null here, so getFullName on the next line would throw
      // a NullPointerException.
      D4wAddressPersonClientBean addressPerson = containerObject.getD4wAddressPerson();
      entryBean.setName(addressPerson.getFullName());
      entryBean.setId("" + containerObject.getId());
      return entryBean;
   }

}
