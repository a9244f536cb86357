/*
 * Fills a file list entry bean for an address container: the name is the attached person's full
 * name, while last modify date and id are read from the container, and the container object itself
 * is passed to the bean.
 */
package valdator.desk4web.address.list.entrycontroller;

import valdator.desk4web.address.ejb.client.beans.D4wAddressContainerClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressPersonClientBean;
import valdator.desk4web.address.list.entrybeans.D4wAddressContainerFileListEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;
import valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface;

public class D4wAddressContainerFileListEntryController implements ListEntryControllerInterface
{

   public ListEntryBean fillEntryBean(WebContext webContext, Object object) throws Exception
   {
      // Any object that is not a container client bean makes this cast throw ClassCastException.
      D4wAddressContainerClientBean containerObject = (D4wAddressContainerClientBean) object;
      D4wAddressContainerFileListEntryBean entryBean = new D4wAddressContainerFileListEntryBean(object);
      D4wAddressPersonClientBean addressPerson = containerObject.getD4wAddressPerson();
      entryBean.setName(addressPerson.getFullName());
      entryBean.setDate(containerObject.getLastModifyDate());
      entryBean.setId("" + containerObject.getId());
      return entryBean;
   }

}
