/*
 * Builds a list row for an address container, taking the display name from the person attached to
 * the container while the date and id come from the container itself.
 */
package valdator.desk4web.address.list.entrycontroller;

import valdator.desk4web.address.ejb.client.beans.D4wAddressContainerClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressPersonClientBean;
import valdator.desk4web.address.list.entrybeans.D4wAddressContainerEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;
import valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface;

public class D4wAddressContainerEntryController implements ListEntryControllerInterface
{

   public ListEntryBean fillEntryBean(WebContext webContext, Object object) throws Exception
   {
      D4wAddressContainerClientBean containerObject = (D4wAddressContainerClientBean) object;
      D4wAddressContainerEntryBean entryBean = new D4wAddressContainerEntryBean(object);
      // If the container holds no person, this is null and the next line throws a
      // NullPointerException.
      D4wAddressPersonClientBean addressPerson = containerObject.getD4wAddressPerson();
      entryBean.setName(addressPerson.getFullName());
      entryBean.setDate(containerObject.getLastModifyDate());
      // The id shown is the container's, not the person's.
      entryBean.setId("" + containerObject.getId());
      return entryBean;
   }

}
