/*
 * Fills portal menu entries. Each entry gets the object's parameter identifier and a display name
 * looked up in the web resources by the object's text key for the entry's locale. Its icon comes
 * from the object's "IconImage" parameter when one is present.
 */
package valdator.roiwebui.list.displaycontroller;

import valdator.roiwebui.common.WebResourcesProperties;
import valdator.roiwebui.ejb.client.beans.PortalMenuEntryClientBean;
import valdator.roiwebui.list.entrybeans.PortalMenuEntryEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

public class PortalMenuEntryListDisplayController extends DefaultDisplayController {
  @Override
  public void fillEntryBean(WebContext webContext, ListEntryBean entryBean) throws Exception {
    super.fillEntryBean(webContext, entryBean);

    PortalMenuEntryClientBean portalObject = (PortalMenuEntryClientBean) entryBean.getObject();
    PortalMenuEntryEntryBean portalEntryBean = (PortalMenuEntryEntryBean) entryBean;
    portalEntryBean.setParameterIdentifier(portalObject.getParameterIdentifier());

    fillName();

  }

  @Override
  protected void fillSymbol() throws Exception {
    PortalMenuEntryClientBean portalObject = (PortalMenuEntryClientBean) listEntryBean.getObject();
    String[] paramNames = portalObject.getParameterNames();
    if (paramNames != null) {
      int len = paramNames.length;
      // Parameter names and values are parallel arrays, so the value at the matched index is the
      // icon file. For example, "home.gif" becomes "icons/small/home.gif". The match ignores case,
      // and the first match wins.
      for (int i = 0; i < len; i++) {
        if (paramNames[i].equalsIgnoreCase("IconImage")) {
          listEntryBean.setSymbol("icons/small/" + portalObject.getParameterValues()[i]);
          return;
        }
      }
    } else {
      // Only a missing name array falls back to the default symbol; when names are present but
      // none is "IconImage", this method sets no symbol.
      super.fillSymbol();
    }
  }

  @Override
  public synchronized void fillName() {
    PortalMenuEntryEntryBean portalEntryBean = (PortalMenuEntryEntryBean) listEntryBean;
    try {
      PortalMenuEntryClientBean portalObject = (PortalMenuEntryClientBean) listEntryBean.getObject();
      WebResourcesProperties wrp = WebResourcesProperties.getInstance();
      String displayName = wrp.getText(listEntryBean.getWebContext().getLocale(), portalObject.getTextKey());
      portalEntryBean.setDisplayName(displayName);
    } catch (Exception e) {
      // Any exception in the cast or the text lookup shows the literal "Error" as the display
      // name.
      portalEntryBean.setDisplayName("Error");
    }
  }
}
