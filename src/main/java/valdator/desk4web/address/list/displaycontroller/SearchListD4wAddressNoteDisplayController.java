/*
 * Adds the note's subject as a "subject" attribute to the search-list entry after the parent class
 * has filled the rest.
 */
package valdator.desk4web.address.list.displaycontroller;

import valdator.roi.ejb.client.beans.NoteObjectClientBean;
import valdator.roiwebui.list.displaycontroller.SearchListNoteObjectDisplayController;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

public class SearchListD4wAddressNoteDisplayController extends SearchListNoteObjectDisplayController
{

  /**
   * 
   * Ermittelt alle Infos zu einem GlobalObjectClientBean
   * 
   * Diese Methode überschreibt die fillEntryBean-Methode der Superklasse und
   * befüllt das entryBean mit den eigentlich Daten
   */
  @Override
  public void fillEntryBean(WebContext webContext, ListEntryBean entryBean) throws Exception
  {
    // Superklasse
    super.fillEntryBean(webContext, entryBean);
    
    fillSubject();
  }
  
  public synchronized void fillSubject()
  {
    // Returns early once the subject attribute is non-null. Any exception while reading the note,
    // including a failed cast of the entry's object, stores an empty subject.
    if( this.listEntryBean.getAttribute("subject") != null)
      return;
    
    try
    {
      NoteObjectClientBean noteObject = (NoteObjectClientBean) this.listEntryBean.getObject();
      this.listEntryBean.setAttribute("subject", noteObject.getSubject());
    }
    catch( Exception e)
    {
      this.listEntryBean.setAttribute("subject", "");
    }
  }
}
