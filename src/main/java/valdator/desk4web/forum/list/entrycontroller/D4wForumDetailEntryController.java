/*
 * Builds a D4wForumDetailEntryBean around the given object, which must be a D4wForumClientBean. It
 * sets the subject as name, the last modify date, and the id as a string, and the display
 * controller fills the remaining fields later.
 */
package valdator.desk4web.forum.list.entrycontroller;

import valdator.desk4web.forum.ejb.client.beans.D4wForumClientBean;
import valdator.desk4web.forum.list.entrybeans.D4wForumDetailEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;
import valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface;

public class D4wForumDetailEntryController implements ListEntryControllerInterface
{

  public ListEntryBean fillEntryBean(WebContext webContext, final Object object) throws Exception
  {
    final D4wForumClientBean forumObject = (D4wForumClientBean) object;
    final D4wForumDetailEntryBean entryBean = new D4wForumDetailEntryBean(object);
    entryBean.setName(forumObject.getSubject());
    entryBean.setDate(forumObject.getLastModifyDate());
    // Concatenating with "" turns the id into text, for example 42 becomes "42".
    entryBean.setId("" + forumObject.getId());
    return entryBean;
  }

}
