/*
 * Fills top-level portal menu entries by setting the display name to text looked up in the web
 * resources for the entry's locale and the object's text key. Unlike the null-guarded fill methods
 * elsewhere, fillName recomputes on every call. Any exception in the cast or the lookup sets the
 * display name to "Error".
 */
package valdator.roiwebui.list.displaycontroller;

import valdator.roiwebui.common.WebResourcesProperties;
import valdator.roiwebui.ejb.client.beans.PortalMenuEntryMainClientBean;
import valdator.roiwebui.list.entrybeans.PortalMenuEntryMainEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

public class PortalMenuEntryMainListDisplayController extends DefaultDisplayController {
  @Override
  public void fillEntryBean(WebContext webContext, ListEntryBean entryBean) throws Exception {
    super.fillEntryBean(webContext, entryBean);
    fillName();
  }

  @Override
  public synchronized void fillName() {
    PortalMenuEntryMainEntryBean portalEntryBean = (PortalMenuEntryMainEntryBean) listEntryBean;
    try {
      PortalMenuEntryMainClientBean portalObject = (PortalMenuEntryMainClientBean) listEntryBean.getObject();
      WebResourcesProperties wrp = WebResourcesProperties.getInstance();
      String displayName = wrp.getText(listEntryBean.getWebContext().getLocale(), portalObject.getTextKey());
      portalEntryBean.setDisplayName(displayName);
    } catch (Exception e) {
      portalEntryBean.setDisplayName("Error");
    }
  }

}
