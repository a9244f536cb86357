/*
 * Turns one list entry into a LinksEntryBean that wraps the entry and carries its name and its id
 * as text.
 */
package valdator.desk4web.list.entrycontroller;

import valdator.desk4web.list.entrybeans.LinksEntryBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;
import valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface;

public class LinksEntryController implements ListEntryControllerInterface {

  public ListEntryBean fillEntryBean(WebContext _webContext, Object _entry)
      throws Exception {
    // The entry must be a GlobalObjectClientBean; any other object fails here with a
    // ClassCastException.
    GlobalObjectClientBean filesBean = (GlobalObjectClientBean) _entry;
    LinksEntryBean entryBean = new LinksEntryBean(_entry);

    entryBean.setName(filesBean.getName());
    // The empty-string concatenation turns the id into text for the bean.
    entryBean.setId("" + filesBean.getId());

    return entryBean;
  }

}
