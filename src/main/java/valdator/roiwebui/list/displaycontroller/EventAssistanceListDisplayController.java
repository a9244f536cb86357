/*
 * Fills an event assistance row. It points the inherited metadata object at the main object, runs
 * the inherited filling, and then adds the last modifier's full name, which is resolved once per
 * entry bean through RoiWebUIHelper from the event's global object.
 */
package valdator.roiwebui.list.displaycontroller;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.EventAssistanceBean;
import valdator.roiwebui.common.RoiWebUIHelper;
import valdator.roiwebui.list.entrybeans.EventAssistanceListEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

public class EventAssistanceListDisplayController extends DefaultDisplayController
{
    public void fillEntryBean (WebContext webContext,ListEntryBean entryBean) throws Exception
    {
        // Assigned before the super call, so any inherited code that reads globalObjectForMetaData
        // during that call sees the main object.
        globalObjectForMetaData = mainObject;

        //Calling super to set common attributes
        super.fillEntryBean(webContext,entryBean);

        //Filling list specific attributes
        fillLastModifier();
    }

    public synchronized void fillLastModifier()
    {
        EventAssistanceListEntryBean eventEntryBean = (EventAssistanceListEntryBean) listEntryBean;
        // The guard tests the last modifier, so it is only computed once.
        if (eventEntryBean.getLastModifier() == null)
        {
            try
            {
                EventAssistanceBean eventBean = (EventAssistanceBean) eventEntryBean.getObject();
                GlobalObjectClientBean globalObject =  eventBean.getGlobalObject();
                RoiWebUIHelper webUIHelper = new RoiWebUIHelper();
                eventEntryBean.setLastModifier(webUIHelper.getFullNameFromLastModifier(webContext,globalObject));
            }
            catch (Exception e)
            {
                // A failed lookup leaves an empty name rather than null.
                eventEntryBean.setLastModifier("");
            }
        }
    }
}
