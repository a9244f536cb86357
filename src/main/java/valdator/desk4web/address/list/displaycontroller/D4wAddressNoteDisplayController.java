/*
 * Fills a note entry's subject and author for list display. fillEntryBean stores the web context
 * in the inherited field before the base fill, then fills the subject and the author. Each step
 * keeps a value that is already set and falls back to an empty string on any exception.
 */
package valdator.desk4web.address.list.displaycontroller;

import valdator.desk4web.address.ejb.client.beans.D4wAddressNoteClientBean;
import valdator.desk4web.address.list.entrybeans.D4wAddressNoteEntryBean;
import valdator.roiwebui.common.RoiWebUIHelper;
import valdator.roiwebui.list.displaycontroller.DefaultDisplayController;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

public class D4wAddressNoteDisplayController extends DefaultDisplayController {

  public D4wAddressNoteDisplayController() {
    super();
  }

  @Override
  public void fillEntryBean(WebContext webContext, ListEntryBean entryBean) throws Exception {
    // Stored first so that fillAuthor, which reads the inherited field, uses this call's context.
    this.webContext = webContext;
    super.fillEntryBean(webContext, entryBean);

    fillSubject();
    fillAuthor();
  }

  public synchronized void fillSubject() {
    D4wAddressNoteEntryBean entryBean = (D4wAddressNoteEntryBean) listEntryBean;

    if (entryBean.getSubject() == null) {
      try {
        D4wAddressNoteClientBean noteObject = (D4wAddressNoteClientBean) entryBean.getObject();

        entryBean.setSubject(noteObject.getSubject());
      } catch (Exception e) {
        entryBean.setSubject("");
      }
    }
  }

  public synchronized void fillAuthor() {
    D4wAddressNoteEntryBean entryBean = (D4wAddressNoteEntryBean) listEntryBean;

    if (entryBean.getAuthor() == null) {
      try {
        D4wAddressNoteClientBean noteObject = (D4wAddressNoteClientBean) entryBean.getObject();
        RoiWebUIHelper webUIHelper = new RoiWebUIHelper();

        // The author shown is the full name RoiWebUIHelper takes from the note's last modifier. A
        // null result leaves the field null, so a later call tries again.
        entryBean.setAuthor(webUIHelper.getFullNameFromLastModifier(webContext, noteObject));
      } catch (Exception e) {
        entryBean.setAuthor("");
      }
    }
  }
}
