package valdator.desk4web.address.list.displaycontroller;

import valdator.roi.ejb.client.beans.NoteObjectClientBean;
import valdator.roi.ejb.common.EventAssistanceBean;
import valdator.roiwebui.list.displaycontroller.EventAssistanceListNoteObjectDisplayController;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

/**
 * Display controller for note objects in the event assistance list that also sets the note's
 * subject.
 */
public class EventAssistanceListD4wAddressNoteDisplayController extends EventAssistanceListNoteObjectDisplayController
{

    /**
     * @{code fillEntryBean}: the note controller fills the entry bean with the data in note object.
     */
    public void fillEntryBean(WebContext webContext, ListEntryBean entryBean) throws Exception
    {
        // The super call comes first because fillSubject reads this.listEntryBean.
        super.fillEntryBean(webContext, entryBean);

        this.fillSubject(); // this is a D4wAddressNote: set the subject
    }


    /**
     * Set the subject to show it in the connected list view.
     * 
     */
    public synchronized void fillSubject()
    {
        // Runs once per entry bean. Any failure, including an event object that is not a note,
        // sets the subject to "".
        if (this.listEntryBean.getAttribute("subject") == null)
        {
            try
            {
                EventAssistanceBean eventBean = (EventAssistanceBean) this.listEntryBean.getObject();
                NoteObjectClientBean noteObject = (NoteObjectClientBean)eventBean.getGlobalObject();
                this.listEntryBean.setAttribute("subject", noteObject.getSubject());
            }
            catch (Exception e)
            {
                this.listEntryBean.setAttribute("subject", "");
            }
        }
    }
}
