/*
 * Fills the display fields of a version list entry from the VersionObjectClientBean it wraps,
 * without calling the superclass fill. After the entry is set and the fixed icon stored,
 * description, version, application version and create date are each filled only while still null.
 * A failure yields an empty string, or the current time for the create date.
 */
package valdator.roiwebui.list.displaycontroller;

import valdator.roi.ejb.client.beans.VersionObjectClientBean;
import valdator.roiwebui.list.entrybeans.VersionObjectEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

import java.util.Date;

public class VersionObjectDisplayController extends DefaultDisplayController
{

    public VersionObjectDisplayController()
    {
	super();
    }

    public void fillEntryBean(WebContext webContext, ListEntryBean entryBean) throws Exception
    {
        // Runs before the fill steps, which all act on listEntryBean.
        this.setEntryBean(entryBean);
        fillSymbol();
        fillDescription();
        fillVersion();
        fillApplicationVersion();
        fillCreateDate();
    }

    public synchronized void fillSymbol()
    {
        listEntryBean.setSymbol("icons/small/versionobject_small.png");
    }

    public synchronized void fillVersion()
    {
        VersionObjectEntryBean entryBean = (VersionObjectEntryBean) listEntryBean;
        if (entryBean.getVersion() == null)
        {
            try
            {
                VersionObjectClientBean versionObject = (VersionObjectClientBean) entryBean.getObject();
                // If the object returns null the field stays unset and the lookup repeats on the
                // next call; only an exception stores the empty fallback.
                entryBean.setVersion(versionObject.getVersion());
            }
            catch (Exception e)
            {
                entryBean.setVersion("");
            }
        }
    }

    public synchronized void fillApplicationVersion()
    {
        VersionObjectEntryBean entryBean = (VersionObjectEntryBean) listEntryBean;
        if (entryBean.getApplicationVersion() == null)
        {
            try
            {
                VersionObjectClientBean versionObject = (VersionObjectClientBean) entryBean.getObject();
                entryBean.setApplicationVersion(versionObject.getApplicationVersion());
            }
            catch (Exception e)
            {
                entryBean.setApplicationVersion("");
            }
        }
    }

    public synchronized void fillDescription()
    {
        VersionObjectEntryBean entryBean = (VersionObjectEntryBean) listEntryBean;
        if (entryBean.getDescription() == null)
        {
            try
            {
                VersionObjectClientBean versionObject = (VersionObjectClientBean) entryBean.getObject();
                // A null description from the object also stays unset and is retried.
                entryBean.setDescription(versionObject.getDescription());
            }
            catch (Exception e)
            {
                entryBean.setDescription("");
            }
        }
    }

    public synchronized void fillCreateDate()
    {
        VersionObjectEntryBean entryBean = (VersionObjectEntryBean) listEntryBean;
        if (entryBean.getCreateDate() == null)
        {
            try
            {
                VersionObjectClientBean versionObject = (VersionObjectClientBean) entryBean.getObject();
                entryBean.setCreateDate(versionObject.getCreateDate());
            }
            catch (Exception e)
            {
                // A failed read shows the time of filling rather than a blank, and being non-null
                // it is never re-read.
                entryBean.setCreateDate(new Date());
            }
        }
    }

}
