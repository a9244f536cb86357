/*
 * Fills a link row of a list: after the default filling it copies the link and the subject from
 * the entry's link object. Each copy runs only while the entry bean still holds null for that
 * value. Both fill methods work on the inherited listEntryBean field and are synchronized on the
 * controller instance.
 */
package valdator.desk4web.list.displaycontroller;

import valdator.desk4web.list.entrybeans.LinksEntryBean;
import valdator.roi.ejb.client.beans.LinkObjectClientBean;
import valdator.roiwebui.list.displaycontroller.DefaultDisplayController;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

public class LinksDisplayController extends DefaultDisplayController
{

  @Override
  public void fillEntryBean(WebContext webContext, ListEntryBean entryBean)
      throws Exception
  {
    super.fillEntryBean(webContext, entryBean);
    fillLink();
    fillSubject();
  }
  
  public synchronized void fillLink() {
    LinksEntryBean entryBean = (LinksEntryBean) listEntryBean;
    
    // A null link means not yet filled; once set, later calls leave it alone.
    if (entryBean.getLink() == null) {
      try {
        LinkObjectClientBean linkObject = (LinkObjectClientBean) entryBean.getObject();
        entryBean.setLink(linkObject.getLink());
      }
      catch (Exception e) {
        // On any failure an empty string is stored, so the row is marked as filled and not
        // retried.
        entryBean.setLink("");
      }
    }
  }
  
  public synchronized void fillSubject() {
    LinksEntryBean entryBean = (LinksEntryBean) listEntryBean;
    
    // Same rule as for the link: only a null subject is filled, and a failure stores an empty
    // string.
    if (entryBean.getSubject() == null) {
      try {
        LinkObjectClientBean linkObject = (LinkObjectClientBean) entryBean.getObject();
        entryBean.setSubject(linkObject.getSubject());
      }
      catch (Exception e) {
        entryBean.setSubject("");
      }
    }
  }
}
