/*
 * Builds a D4wForumEntryBean around the given object, which must be a D4wForumClientBean. It sets
 * the subject as name, the last modify date, and the id as a string for the list entry.
 */
package valdator.desk4web.forum.list.entrycontroller;

import valdator.desk4web.forum.ejb.client.beans.D4wForumClientBean;
import valdator.desk4web.forum.list.entrybeans.D4wForumEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;
import valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface;

public class D4wForumEntryController implements ListEntryControllerInterface
{

  public ListEntryBean fillEntryBean(final WebContext webContext, final Object object) throws Exception
  {
    final D4wForumClientBean forumObject = (D4wForumClientBean) object;
    final D4wForumEntryBean entryBean = new D4wForumEntryBean(object);
    entryBean.setName(forumObject.getSubject());
    entryBean.setDate(forumObject.getLastModifyDate());
    // Concatenating with "" turns the id into text, for example 7 becomes "7".
    entryBean.setId("" + forumObject.getId());
    return entryBean;
  }

}
