/*
 * Fills an entry of a forum list by setting the subject as name, the contributions count and the
 * escaped description, then adding a right-hand sub-panel tile after the superclass fill. The
 * three fill methods read the inherited listEntryBean field, not the parameter, and each is
 * synchronized. Failures are swallowed and replaced with an empty string or zero.
 */
package valdator.desk4web.forum.list.displaycontroller;

import valdator.commons.string.StringUtils;
import valdator.desk4web.forum.ejb.client.beans.D4wForumClientBean;
import valdator.desk4web.forum.list.entrybeans.D4wForumEntryBean;
import valdator.roiwebui.list.displaycontroller.DefaultDisplayController;
import valdator.roiwebui.list.entrybeans.SubPanelsBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

public class D4wForumDisplayController extends DefaultDisplayController
{

  @Override
  public void fillEntryBean(final WebContext webContext, final ListEntryBean entryBean) throws Exception
  {
    super.fillEntryBean(webContext, entryBean);
    // The name is always overwritten, while the count and description are fetched only when still
    // unset, so refilling the same bean does not query the object again for them.
    fillName();
    fillContributionsCount();
    fillDescription();
    final SubPanelsBean subPanel = new SubPanelsBean();
    subPanel.setTileName("/forum_module/list/TileD4wForumListDataEntry.jsp");
    // The forum data tile is added to the right sub-panels at position 0.
    listEntryBean.addSubPanelsRight(0, subPanel);
  }

  public synchronized void fillName()
  {
    final D4wForumEntryBean entryBean = (D4wForumEntryBean) listEntryBean;
    try
    {
      final D4wForumClientBean forumObject = (D4wForumClientBean) entryBean.getObject();
      entryBean.setName(forumObject.getSubject());
    }
    catch (final Exception e)
    {
      // Any failure, including a failed cast or a null object, leaves an empty name.
      entryBean.setName("");
    }
  }

  public synchronized void fillContributionsCount()
  {
    final D4wForumEntryBean entryBean = (D4wForumEntryBean) listEntryBean;
    // -1 marks the count as not yet loaded. Once set, even to 0 after a failure, the object is not
    // asked again.
    if ((entryBean.getContributionsCount() == -1))
      try
      {
        final D4wForumClientBean forumObject = (D4wForumClientBean) entryBean.getObject();
        entryBean.setContributionsCount(forumObject.getMainObjectCount());
      }
      catch (final Exception e)
      {
        entryBean.setContributionsCount(0);
      }
  }

  public synchronized void fillDescription()
  {
    final D4wForumEntryBean entryBean = (D4wForumEntryBean) listEntryBean;
    // Null means not yet filled. A null description from the object stays null and is re-read next
    // time, while a failure stores "", which stops further attempts.
    if (entryBean.getDescription() == null)
      try
      {
        final D4wForumClientBean forumObject = (D4wForumClientBean) entryBean.getObject();
        final StringUtils stringUtils = new StringUtils();
        String description = forumObject.getDescription();
        if (description != null)
          description = toHtml(stringUtils, description);
        entryBean.setDescription(description);
      }
      catch (final Exception e)
      {
        entryBean.setDescription("");
      }
  }

  /**
   * Replaces & before the other characters so that entities made later are not escaped twice. For
   * example, "x>y" becomes "x&gt;y", and newlines become <br> last so the tag survives.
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
