/*
 * Fills the display fields of a session-info list entry from the session info client bean it
 * wraps. fillEntryBean sets the entry and then runs the fill steps in a fixed order. Each step
 * casts the shared listEntryBean to SessionInfoObjectEntryBean and reads the wrapped object from
 * it. Apart from the icon and the active flag, a step writes its field only while that field is
 * still null, so values already present are kept. Every step except the icon catches any exception
 * and stores a fallback, so one failing read does not stop the other fields from being filled.
 */
package valdator.roiwebui.list.displaycontroller;

import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.SessionInfoObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionInfoCheckInterface;
import valdator.roiwebui.list.entrybeans.SessionInfoObjectEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

public class SessionInfoObjectDisplayController extends DefaultDisplayController
{

    public SessionInfoObjectDisplayController()
    {
	super();
    }

    /**
     * Does not call the superclass fillEntryBean, so only the steps below fill the entry.
     */
    public void fillEntryBean(WebContext webContext, ListEntryBean entryBean) throws Exception
    {
        // Runs before the fill steps, which all work on the entry held in listEntryBean.
        this.setEntryBean(entryBean);
        fillSymbol();
        fillUserName();
        fillActive();
        fillSessionId();
        fillModulInfo();
        fillClientInfo();
        fillIp();
        fillMac();
        fillLoginDate();
        fillLastAccessDate();
        // Must run after fillModulInfo, since it passes the stored modul info to the session
        // check.
        fillSessionInfoCheck();
    }

    /**
     * Sets the same icon path on every call, whatever the session's state.
     */
    protected void fillSymbol() throws Exception
    {
        listEntryBean.setSymbol("icons/small/sessioninfoentry_small.gif");
    }

    /**
     * Builds a usage suffix from the session check: with 3 sessions in use and 10 available it
     * stores " (3/10)". With no check object, a returned amount of -1, or any exception, it stores
     * an empty string instead. The field is then non-null and is not computed again.
     */
    public synchronized void fillSessionInfoCheck()
    {
        SessionInfoObjectEntryBean entryBean = (SessionInfoObjectEntryBean) listEntryBean;
	if (entryBean.getSessionInfoCheck() == null)
        {
            try
            {
        	SessionInfoCheckInterface sic = SessionController.getSessionInfoCheck();
                String info = "";
        	if (sic != null)
        	{
                    SessionInfoObjectClientBean sessionInfoObject = (SessionInfoObjectClientBean) entryBean.getObject();
        	    // Both lookups key on the wrapped object's session controller together with this
        	    // entry's modul info.
        	    int amount = sic.getAvailableAmountFromModulInfo(sessionInfoObject.getSessionController(), entryBean.getModulInfo());
        	    if (amount != -1)
        	    {
        	        int usedAmount = sic.getActiveSessionInfos(sessionInfoObject.getSessionController(), entryBean.getModulInfo());
        		info = " (" + usedAmount + "/" + amount + ")";
        	    }
        	}
                entryBean.setSessionInfoCheck(info);
            }
            catch (Exception e)
            {
        	entryBean.setSessionInfoCheck("");
            }
        }
    }

    /**
     * A missing login user makes getDisplayName throw, which the catch turns into an empty name.
     */
    public synchronized void fillUserName()
    {
        SessionInfoObjectEntryBean entryBean = (SessionInfoObjectEntryBean) listEntryBean;
        if (entryBean.getUserName() == null)
        {
            try
            {
                SessionInfoObjectClientBean sessionInfoObject = (SessionInfoObjectClientBean) entryBean.getObject();
                DirectoryUserObjectClientBean userObject = sessionInfoObject.getSiLoginUser();
                entryBean.setUserName(userObject.getDisplayName());
            }
            catch (Exception e)
            {
                entryBean.setUserName("");
            }
        }
    }

    /**
     * Unlike the other steps there is no null check: the flag is re-read on every call, and any
     * failure sets it to false.
     */
    public synchronized void fillActive()
    {
        SessionInfoObjectEntryBean entryBean = (SessionInfoObjectEntryBean) listEntryBean;
        try
        {
            SessionInfoObjectClientBean sessionInfoObject = (SessionInfoObjectClientBean) entryBean.getObject();
            entryBean.setActive(sessionInfoObject.getSiActive());
        }
        catch (Exception e)
        {
            entryBean.setActive(false);
        }
    }

    /**
     * A failed read stores 0, so the id is never left null and is not re-read.
     */
    public synchronized void fillSessionId()
    {
        SessionInfoObjectEntryBean entryBean = (SessionInfoObjectEntryBean) listEntryBean;
        if (entryBean.getSessionId() == null)
        {
            try
            {
                SessionInfoObjectClientBean sessionInfoObject = (SessionInfoObjectClientBean) entryBean.getObject();
                entryBean.setSessionId(new Long(sessionInfoObject.getSiSessionId()));
            }
            catch (Exception e)
            {
                entryBean.setSessionId(new Long(0));
            }
        }
    }

    public synchronized void fillModulInfo()
    {
        SessionInfoObjectEntryBean entryBean = (SessionInfoObjectEntryBean) listEntryBean;
        if (entryBean.getModulInfo() == null)
        {
            try
            {
                SessionInfoObjectClientBean sessionInfoObject = (SessionInfoObjectClientBean) entryBean.getObject();
                String modulInfo = sessionInfoObject.getSiModulInfo();
                // A null value becomes empty so the field counts as filled and later calls skip
                // the lookup.
                if (modulInfo == null) modulInfo = "";
                entryBean.setModulInfo(modulInfo);
            }
            catch (Exception e)
            {
                entryBean.setModulInfo("");
            }
        }
    }

    /**
     * Same fill-once pattern as fillModulInfo, applied to the client info.
     */
    public synchronized void fillClientInfo()
    {
        SessionInfoObjectEntryBean entryBean = (SessionInfoObjectEntryBean) listEntryBean;
        if (entryBean.getClientInfo() == null)
        {
            try
            {
                SessionInfoObjectClientBean sessionInfoObject = (SessionInfoObjectClientBean) entryBean.getObject();
                String clientInfo = sessionInfoObject.getSiClientInfo();
                if (clientInfo == null) clientInfo = "";
                entryBean.setClientInfo(clientInfo);
            }
            catch (Exception e)
            {
                entryBean.setClientInfo("");
            }
        }
    }

    /**
     * Same pattern for the IP address, with null or failure stored as empty.
     */
    public synchronized void fillIp()
    {
        SessionInfoObjectEntryBean entryBean = (SessionInfoObjectEntryBean) listEntryBean;
        if (entryBean.getIp() == null)
        {
            try
            {
                SessionInfoObjectClientBean sessionInfoObject = (SessionInfoObjectClientBean) entryBean.getObject();
                String ip = sessionInfoObject.getSiIp();
                if (ip == null) ip = "";
                entryBean.setIp(ip);
            }
            catch (Exception e)
            {
                entryBean.setIp("");
            }
        }
    }

    /**
     * Same pattern for the MAC address.
     */
    public synchronized void fillMac()
    {
        SessionInfoObjectEntryBean entryBean = (SessionInfoObjectEntryBean) listEntryBean;
        if (entryBean.getMac() == null)
        {
            try
            {
                SessionInfoObjectClientBean sessionInfoObject = (SessionInfoObjectClientBean) entryBean.getObject();
                String mac = sessionInfoObject.getSiMac();
                if (mac == null) mac = "";
                entryBean.setMac(mac);
            }
            catch (Exception e)
            {
                entryBean.setMac("");
            }
        }
    }

    /**
     * A failure stores null, which leaves the field unset, so the next call tries the lookup
     * again.
     */
    public synchronized void fillLoginDate()
    {
        SessionInfoObjectEntryBean entryBean = (SessionInfoObjectEntryBean) listEntryBean;
        if (entryBean.getLoginDate() == null)
        {
            try
            {
                SessionInfoObjectClientBean sessionInfoObject = (SessionInfoObjectClientBean) entryBean.getObject();
                entryBean.setLoginDate(sessionInfoObject.getSiLoginDate());
            }
            catch (Exception e)
            {
                entryBean.setLoginDate(null);
            }
        }
    }

    /**
     * As with the login date, a failure keeps the field null and a later call retries.
     */
    public synchronized void fillLastAccessDate()
    {
        SessionInfoObjectEntryBean entryBean = (SessionInfoObjectEntryBean) listEntryBean;
        if (entryBean.getLastAccessDate() == null)
        {
            try
            {
                SessionInfoObjectClientBean sessionInfoObject = (SessionInfoObjectClientBean) entryBean.getObject();
                entryBean.setLastAccessDate(sessionInfoObject.getSiLastAccessDate());
            }
            catch (Exception e)
            {
                entryBean.setLastAccessDate(null);
            }
        }
    }

}
