/*
 * For event assistance list rows about a forum, runs the superclass fill, stores the escaped
 * description of the event's global object as the "description" attribute, and adds a
 * forum-specific right sub-panel tile. fillDescription works on the inherited listEntryBean and
 * expects its object to be an EventAssistanceBean.
 */
package valdator.desk4web.forum.list.displaycontroller;

import valdator.commons.string.StringUtils;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.EventAssistanceBean;
import valdator.roiwebui.list.displaycontroller.EventAssistanceListDisplayController;
import valdator.roiwebui.list.entrybeans.EventAssistanceListEntryBean;
import valdator.roiwebui.list.entrybeans.SubPanelsBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

public class EventAssistanceListD4wForumDisplayController extends EventAssistanceListDisplayController
{

  @Override
  public void fillEntryBean(final WebContext webContext, final ListEntryBean entryBean) throws Exception
  {
    super.fillEntryBean(webContext, entryBean);
    fillDescription();
    final SubPanelsBean subPanel = new SubPanelsBean();
    subPanel.setTileName("/forum_module/list/TileEventAssistanceListD4wForumDataEntry.jsp");
    listEntryBean.addSubPanelsRight(0, subPanel);
  }

  public synchronized void fillDescription()
  {
    // Casting through Object leaves this cast to be checked only at run time.
    final EventAssistanceListEntryBean entryBean = (EventAssistanceListEntryBean) (Object) listEntryBean;

    // A null attribute means not yet filled. A null description is stored as null and so is read
    // again later, while any failure stores "".
    if (entryBean.getAttribute("description") == null)
      try
      {
        // A null event or global object throws inside the try block and ends in the empty
        // description.
        final EventAssistanceBean eventBean = (EventAssistanceBean) listEntryBean.getObject();
        final GlobalObjectClientBean globalObject = eventBean.getGlobalObject();
        final StringUtils stringUtils = new StringUtils();
        String description = globalObject.getDescription();
        if (description != null)
          description = toHtml(stringUtils, description);
        entryBean.setAttribute("description", description);
      }
      catch (final Exception e)
      {
        entryBean.setAttribute("description", "");
      }
  }

  /**
   * Replaces & first so later entities are not escaped again, and newlines become <br> last.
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
