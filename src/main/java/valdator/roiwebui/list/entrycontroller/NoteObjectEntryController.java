/*
 * Wraps a NoteObjectClientBean in a note row bean, setting only its last-modify date and its id as
 * text. Unlike the other controllers, it sets no name.
 */
package valdator.roiwebui.list.entrycontroller;

import valdator.roi.ejb.client.beans.NoteObjectClientBean;
import valdator.roiwebui.list.entrybeans.NoteObjectEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;
import valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface;

/**
 * @see valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface
 */
public class NoteObjectEntryController implements ListEntryControllerInterface
{

    public NoteObjectEntryController()
    {

    }

    /**
     * Input that is not a NoteObjectClientBean throws ClassCastException at the cast.
     */
    @Override
    public ListEntryBean fillEntryBean(WebContext webContext, Object obj) throws Exception
    {
        // cast
        NoteObjectClientBean note = (NoteObjectClientBean) obj;
    
        // create objectEntryBean
        NoteObjectEntryBean objectEntryBean = new NoteObjectEntryBean(obj);
    
        // No setName call comes before or after this, so the name is left at the bean's default.
        objectEntryBean.setDate(note.getLastModifyDate());
        objectEntryBean.setId("" + note.getId());
    
        return objectEntryBean;
    }
}
