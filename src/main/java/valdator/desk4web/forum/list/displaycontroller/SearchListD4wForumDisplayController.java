/*
 * For search result rows that are forums, runs the superclass fill, stores the escaped description
 * of the found global object as the "description" attribute, and adds a forum tile to the right
 * sub-panels at position 0. The sub-panel goes through the parameter cast to DefaultEntryBean,
 * while the description uses the inherited listEntryBean.
 */
package valdator.desk4web.forum.list.displaycontroller;

import valdator.commons.string.StringUtils;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roiwebui.list.displaycontroller.SearchListDisplayController;
import valdator.roiwebui.list.entrybeans.DefaultEntryBean;
import valdator.roiwebui.list.entrybeans.SubPanelsBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

public class SearchListD4wForumDisplayController extends SearchListDisplayController
{

  @Override
  public void fillEntryBean(final WebContext webContext, final ListEntryBean entryBean) throws Exception
  {
    super.fillEntryBean(webContext, entryBean);
    fillDescription();
    final SubPanelsBean subPanel = new SubPanelsBean();
    subPanel.setTileName("/forum_module/list/TileSearchListD4wForumDataEntry.jsp");
    ((DefaultEntryBean) entryBean).addSubPanelsRight(0, subPanel);
  }

  public synchronized void fillDescription()
  {
    // Only a missing attribute triggers a fill, and a null description is stored as null, so it is
    // tried again on the next fill.
    if (listEntryBean.getAttribute("description") == null)
      try
      {
        final GlobalObjectClientBean globalObject = (GlobalObjectClientBean) listEntryBean.getObject();
        final StringUtils stringUtils = new StringUtils();
        String description = globalObject.getDescription();
        if (description != null)
          description = toHtml(stringUtils, description);
        listEntryBean.setAttribute("description", description);
      }
      catch (final Exception e)
      {
        // Any failure, such as an object that is not a GlobalObjectClientBean, stores an empty
        // description.
        listEntryBean.setAttribute("description", "");
      }
  }

  /**
   * Replaces & before the other characters, for example "a&b<" becomes "a&amp;b&lt;", and newlines
   * become <br> last.
   */
  private String toHtml(final StringUtils stringUtils, final String value)
  {
    String result = stringUtils.strReplace(value, "&", "&amp;");
    result = stringUtils.strReplace(result, "<", "&lt;");
    result = stringUtils.strReplace(result, ">", "&gt;");
    result = stringUtils.strReplace(result, "\"", "&quot;");
    result = stringUtils.strReplace(result, "'", "&#39;");
    return stringUtils.strReplace(result, "\n", "<br>");
  }
}
