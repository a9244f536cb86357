/*
 * Turns an organisation client bean into an organisation list entry by copying its name, last
 * modify date and id; the entry bean also receives the organisation object through its
 * constructor.
 */
package valdator.desk4web.address.list.entrycontroller;

import valdator.desk4web.address.ejb.client.beans.D4wAddressOrganisationClientBean;
import valdator.desk4web.address.list.entrybeans.D4wAddressOrganisationEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;
import valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface;

public class D4wAddressOrganisationEntryController implements ListEntryControllerInterface
{

   public ListEntryBean fillEntryBean(WebContext webContext, Object object) throws Exception
   {
      D4wAddressOrganisationClientBean organisationObject = (D4wAddressOrganisationClientBean) object;
      D4wAddressOrganisationEntryBean entryBean = new D4wAddressOrganisationEntryBean(object);
      entryBean.setName(organisationObject.getName());
      entryBean.setDate(organisationObject.getLastModifyDate());
      // The id is stored as text, so an id of 15 is set as "15".
      entryBean.setId("" + organisationObject.getId());
      return entryBean;
   }

}
