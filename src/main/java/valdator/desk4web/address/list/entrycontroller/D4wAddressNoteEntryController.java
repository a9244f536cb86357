/*
 * Builds a note row from a GlobalObjectClientBean rather than an address-specific type, copying
 * its name, last modify date and id into a note entry bean.
 */
package valdator.desk4web.address.list.entrycontroller;

import valdator.desk4web.address.list.entrybeans.D4wAddressNoteEntryBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;
import valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface;

public class D4wAddressNoteEntryController implements ListEntryControllerInterface
{

   public ListEntryBean fillEntryBean(WebContext webContext, Object object) throws Exception
   {
      // Any object of GlobalObjectClientBean type or one of its subtypes passes this cast.
      GlobalObjectClientBean globalObject = (GlobalObjectClientBean) object;
      D4wAddressNoteEntryBean entryBean = new D4wAddressNoteEntryBean(object);
      entryBean.setName(globalObject.getName());
      entryBean.setDate(globalObject.getLastModifyDate());
      entryBean.setId("" + globalObject.getId());
      return entryBean;
   }

}
