/*
 * Abstract base for list entry controllers that need the open list's settings. The caller injects
 * those settings through setOpenListInfoBean, and subclasses read them from the protected field
 * during fillEntryBean.
 */
package valdator.roiwebui.list.entrycontroller;

import valdator.roiwebui.list.common.BaseOpenListInfoBean;
import valdator.webcomponents.filelist.common.OpenListInfoBean;
import valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface;

/**
 * @see valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface
 */
public abstract class BaseOpenListEntryController implements ListEntryControllerInterface
{

    /**
     * Stays null until it is injected, so subclasses have to test it for null before use.
     */
    protected BaseOpenListInfoBean openListInfoBean = null;

    public BaseOpenListEntryController()
    {
    }

    public void setOpenListInfoBean(OpenListInfoBean openListInfoBean)
    {
        // Downcasts to BaseOpenListInfoBean, so any other OpenListInfoBean subtype throws
        // ClassCastException here.
        this.openListInfoBean = (BaseOpenListInfoBean) openListInfoBean;
    }
}
