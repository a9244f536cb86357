/*
 * Fills a file row of a list: after the default filling it runs fillName, which is not defined in
 * this class, and then fillSize. fillSize works on the inherited listEntryBean field and is
 * synchronized on the controller instance.
 */
package valdator.desk4web.list.displaycontroller;

import valdator.desk4web.list.entrybeans.FilesEntryBean;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roiwebui.list.displaycontroller.DefaultDisplayController;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

public class FilesDisplayController extends DefaultDisplayController
{

  @Override
  public void fillEntryBean(WebContext webContext, ListEntryBean entryBean)
      throws Exception
  {
    super.fillEntryBean(webContext, entryBean);
    fillName();
    fillSize();
  }
  
  public synchronized void fillSize() {
    FilesEntryBean entryBean = (FilesEntryBean) listEntryBean;
    
    // size in KB, only computed when not yet set
    if (entryBean.getSize() == -1L) {
      try {
        FileObjectClientBean fileObject = (FileObjectClientBean) entryBean.getObject();
        entryBean.setSize((fileObject.getContentSize()/1024L));
      }
      catch (Exception e) {
        // Any failure, including a wrong object type, records a size of 0, so the row is not
        // computed again.
        entryBean.setSize(0L);
      }
    }
  }
}
