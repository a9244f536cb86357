/*
 * Builds an export list row for an organisation, filling a shared export entry bean with just the
 * organisation's name and id and passing the organisation object to its constructor.
 */
package valdator.desk4web.address.list.entrycontroller;

import valdator.desk4web.address.ejb.client.beans.D4wAddressOrganisationClientBean;
import valdator.desk4web.address.list.entrybeans.D4wAddressExportEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;
import valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface;

public class ExportListD4wAddressOrganisationEntryController implements ListEntryControllerInterface
{

   public ListEntryBean fillEntryBean(WebContext webContext, Object object) throws Exception
   {
      // The cast throws ClassCastException when anything other than an organisation client bean is
      // handed in.
      D4wAddressOrganisationClientBean organisationObject = (D4wAddressOrganisationClientBean) object;
      D4wAddressExportEntryBean entryBean = new D4wAddressExportEntryBean(object);
      entryBean.setName(organisationObject.getName());
      entryBean.setId("" + organisationObject.getId());
      return entryBean;
   }

}
