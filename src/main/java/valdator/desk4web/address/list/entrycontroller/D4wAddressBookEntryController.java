/*
 * Builds a list row for an address book by copying the client bean's name, last modify date and id
 * into a new entry bean, which is also handed the original object.
 */
package valdator.desk4web.address.list.entrycontroller;

import valdator.desk4web.address.ejb.client.beans.D4wAddressBookClientBean;
import valdator.desk4web.address.list.entrybeans.D4wAddressBookEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;
import valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface;

public class D4wAddressBookEntryController implements ListEntryControllerInterface
{

   public ListEntryBean fillEntryBean(WebContext webContext, Object object) throws Exception
   {
      D4wAddressBookClientBean addressBookObject = (D4wAddressBookClientBean) object;
      D4wAddressBookEntryBean entryBean = new D4wAddressBookEntryBean(object);
      entryBean.setName(addressBookObject.getName());
      entryBean.setDate(addressBookObject.getLastModifyDate());
      // Prefixing "" converts the id to text, so an id of 42 becomes "42".
      entryBean.setId("" + addressBookObject.getId());
      return entryBean;
   }

}
