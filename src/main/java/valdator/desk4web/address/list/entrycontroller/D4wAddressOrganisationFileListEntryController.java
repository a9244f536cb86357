/*
 * Builds the file list row for an organisation: the file list entry bean for organisations is
 * created around the given object and filled with its name, last modify date and id.
 */
package valdator.desk4web.address.list.entrycontroller;

import valdator.desk4web.address.ejb.client.beans.D4wAddressOrganisationClientBean;
import valdator.desk4web.address.list.entrybeans.D4wAddressOrganisationFileListEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;
import valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface;

public class D4wAddressOrganisationFileListEntryController implements ListEntryControllerInterface
{

   public ListEntryBean fillEntryBean(WebContext webContext, Object object) throws Exception
   {
      // A non-organisation object throws ClassCastException here, and a null one fails with a
      // NullPointerException at getName.
      D4wAddressOrganisationClientBean organisationObject = (D4wAddressOrganisationClientBean) object;
      D4wAddressOrganisationFileListEntryBean entryBean = new D4wAddressOrganisationFileListEntryBean(object);
      entryBean.setName(organisationObject.getName());
      entryBean.setDate(organisationObject.getLastModifyDate());
      entryBean.setId("" + organisationObject.getId());
      return entryBean;
   }

}
