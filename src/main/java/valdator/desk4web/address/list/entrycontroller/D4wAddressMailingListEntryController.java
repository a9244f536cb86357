/*
 * Builds a list row for a mailing list, copying the client bean's name, last modify date and id
 * into a mailing list entry bean that is constructed with the mailing list object.
 */
package valdator.desk4web.address.list.entrycontroller;

import valdator.desk4web.address.ejb.client.beans.D4wAddressMailingListClientBean;
import valdator.desk4web.address.list.entrybeans.D4wAddressMailingListEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;
import valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface;

public class D4wAddressMailingListEntryController implements ListEntryControllerInterface
{

   public ListEntryBean fillEntryBean(WebContext webContext, Object object) throws Exception
   {
      // The cast requires a mailing list client bean; anything else throws ClassCastException
      // before an entry bean is created.
      D4wAddressMailingListClientBean mailingListObject = (D4wAddressMailingListClientBean) object;
      D4wAddressMailingListEntryBean entryBean = new D4wAddressMailingListEntryBean(object);
      entryBean.setName(mailingListObject.getName());
      entryBean.setDate(mailingListObject.getLastModifyDate());
      entryBean.setId("" + mailingListObject.getId());
      return entryBean;
   }

}
