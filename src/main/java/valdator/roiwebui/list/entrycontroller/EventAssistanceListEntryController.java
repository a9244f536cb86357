/*
 * Turns an EventAssistanceBean into a list row for the object the event concerns. Id and class
 * come from the main object; display name, extension and update date come from the changed object.
 * Three HTTP session attributes, "lastAccessTimeRead", "lineSet" and "entryBean", carry state
 * across consecutive calls and decide which row gets a drawn line: the first one updated before
 * the stored last-read time. Once "lineSet" is stored, no further row gets a line. Paths come from
 * the main object's parent folders through PathHelper and the injected configurator, and the
 * inherited openListInfoBean switches metadata display on. An entry that has no resolvable path
 * and no findWithoutPath permission is marked read and dropped by returning null.
 */
package valdator.roiwebui.list.entrycontroller;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.EventAssistanceBean;
import valdator.roiwebui.common.PathHelper;
import valdator.roiwebui.common.PathInfoBean;
import valdator.roiwebui.common.WebHelper;
import valdator.roiwebui.list.entrybeans.EventAssistanceListEntryBean;
import valdator.roiwebui.list.entrybeans.PathEntryBean;
import valdator.roiwebui.pagecontrol.xmlcontroller.AreaNameControllerConfigurator;
import valdator.webcomponents.common.PathHolder;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import javax.servlet.http.HttpSession;

/**
 * @see valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface
 */
public class EventAssistanceListEntryController extends BaseOpenListEntryController
{
    /**
     * Passed to PathHelper.getPath for every parent folder; it stays null unless setConfigurator
     * is called first.
     */
    private AreaNameControllerConfigurator configurator = null;
    private WebContext webContext = null;

    public EventAssistanceListEntryController()
    {
    }


    /**
     * Returns the filled bean when a path was found or when the object may be listed without a
     * path, and null otherwise. Any exception, including a failed cast, is printed and also yields
     * null, so callers never receive an exception from here despite the throws clause.
     */
    @Override
    public ListEntryBean fillEntryBean(WebContext webContext, Object obj) throws Exception
    {
        try
        {
        this.webContext = webContext;
            // cast
            EventAssistanceBean eventBean = (EventAssistanceBean)obj;
            // create entryBean
            EventAssistanceListEntryBean entryBean = new EventAssistanceListEntryBean(obj);

            entryBean.setWebContext(webContext);

            GlobalObjectClientBean globalObject = eventBean.getGlobalObject();
            // root object
            GlobalObjectClientBean mainObject = globalObject.getMainObject();

            WebHelper webHelper = new WebHelper();
            // The row name is WebHelper's display name for the current context, not the raw stored
            // name.
            String folderName = webHelper.getObjectDisplayName(webContext,globalObject);

            Date lastUpdateDate = globalObject.getUpdateDate();

            entryBean.setName(folderName);
            // The extension is the text after the last dot: "report.v2.pdf" gives "pdf", while
            // "notes" or a null name gives "unknown". A trailing dot yields an empty extension.
            if ((folderName != null) && (folderName.contains(".")))
            {
                String extension = folderName.substring(folderName.lastIndexOf(".") + 1);
                entryBean.setAttribute("Extension", extension);
            } else
            {
                entryBean.setAttribute("Extension", "unknown");
            }

            entryBean.setDate(lastUpdateDate);

            // draw line?
            entryBean.setDrawLine(false);

            // A null update date throws NullPointerException here, which the outer catch turns
            // into a null result.
            long lastUpdateTime = lastUpdateDate.getTime();

            HttpSession session = webContext.getHttpSession();

            // Only entries without a sub id take part in placing the line. An entry that has a sub
            // id is parked in the session as "entryBean", so that the next call without a sub id
            // can put the line on it instead.
            if (eventBean.getSubId() == null) {
                // lastAccessTime
                Object lLastAccessTimeRead = session.getAttribute("lastAccessTimeRead");
                // A missing session value counts as time 0, so the comparison below fails for any
                // update date after 1970 and no line is drawn.
                long lastAccessTimeRead = lLastAccessTimeRead != null ? ((Date) lLastAccessTimeRead).getTime() : 0L;

                // line already set
                Boolean oIsLineAlreadySet = (Boolean) session.getAttribute("lineSet");
                boolean isLineAlreadySet = false;
                if (oIsLineAlreadySet != null) {
                    isLineAlreadySet = oIsLineAlreadySet.booleanValue();
                }

                // For example, last read at 10:00 and an entry updated at 09:30 with no line yet:
                // the line is drawn, and "lineSet" then blocks any further line in this session.
                if ((lastUpdateTime < lastAccessTimeRead) && (isLineAlreadySet == false)) {
                    // The parked bean is the most recent entry that had a sub id, and it takes the
                    // line in place of the current entry.
                    EventAssistanceListEntryBean sessionEntryBean = (EventAssistanceListEntryBean) session.getAttribute("entryBean");
                    if (sessionEntryBean != null) {
                        sessionEntryBean.setDrawLine(true);
                    } else {
                        entryBean.setDrawLine(true);
                    }
                    session.setAttribute("lineSet", new Boolean(true));
                }

                // Removed after every entry without a sub id, so a parked bean only affects the
                // next such call.
                session.removeAttribute("entryBean");
            } else {
                session.setAttribute("entryBean", entryBean);
            }

            entryBean.setUpdateDate(globalObject.getUpdateDate());
            // Id and class name come from the main object, while name, date and extension come
            // from globalObject itself.
            entryBean.setId("" + mainObject.getId());
            entryBean.setClassName("" + mainObject.getClassName().toLowerCase());
            // EaId uses the event's sub id when there is one and otherwise falls back to the
            // changed object's own id.
            if (eventBean.getSubId() != null)
            {
                entryBean.setEaId(eventBean.getSubId());
            } else
            {
                entryBean.setEaId(globalObject.getId());
            }

            // A failing getParents call is swallowed and leaves parents null, so the entry falls
            // through to the findWithoutPath check.
            FolderObjectClientBean[] parents = null;
            try
            {
                parents = mainObject.getParents();
            } catch (Exception ex)
            { // error at getParents()
            }

            // metadata
            if ((openListInfoBean != null) && openListInfoBean.getDisplayMetaDataInList()) {
                entryBean.setDisplayMetaDataInList(true);
            }

            // The bean holds this list by reference, so the paths added by the loop below still
            // reach it after it has been set.
            ArrayList pathList = new ArrayList();
            entryBean.setPathList(pathList);


            entryBean.setState(eventBean.getType());

            // collect a limited number of paths
            int lenP = 0;
            int count = 0;
            boolean pathFound = false;
            if (parents != null)
            {
                lenP = parents.length;
                for (int p = 0; p < lenP; p++)
                {
                    if (parents[p] != null)
                    {
                        PathHelper pathHelper = new PathHelper();
                        PathInfoBean pathInfoBean = pathHelper.getPath(parents[p], configurator,webContext);
                        if (pathInfoBean != null) {

                            // get path
                            String tPath = pathInfoBean.getPath();

                            // truncate it
                            // max 90 characters
                            if (tPath.length() > 90) {
                                // Keeps the last 90 characters behind a ".../" prefix; a
                                // 100-character path becomes ".../" plus characters 10 to 99, 94
                                // characters in all.
                                tPath = ".../" + tPath.substring((tPath.length() - 90), tPath.length());
                            }
                            // chainId with the globalObjectId added
                            PathHolder pathHolder = PathHolder.getInstance(webContext.getHttpSession());
                            // Cloned so that appending the object id leaves the vector PathHolder
                            // returned untouched. newChainId names the folder's chain extended by
                            // the changed object, while pathChainId keeps the folder's own chain.
                            Vector chainIds = (Vector) pathHolder.getChainIdsFromChainId(pathInfoBean.getChainId()).clone();
                            chainIds.addElement("" + globalObject.getId());
                            String newChainId = pathHolder.getPathChainId(chainIds);
                            // path entry bean
                            PathEntryBean peb = new PathEntryBean();

                            // Only the first resolved path fills the bean's own path fields; every
                            // path, the first included, also goes into pathList.
                            if (entryBean.getPath() == null) {
                                // write the first path in entryBean
                                entryBean.setFolderId("" + parents[p].getId());
                                entryBean.setPath(tPath);
                                entryBean.setPathChainId(pathInfoBean.getChainId());
                                entryBean.setChainId(newChainId);
                                entryBean.setStartFolderId(pathInfoBean.getStartFolderId());
                            }
                            // add every path to pathList
                            peb.setPath(tPath);
                            peb.setPathChainId(pathInfoBean.getChainId());
                            peb.setChainId(newChainId);
                            peb.setStartFolderId(pathInfoBean.getStartFolderId());
                            peb.setFolderId("" + parents[p].getId());
                            pathList.add(peb);
                            pathFound = true;

                            // count is tested before it is incremented, so the break comes on the
                            // seventh added path and at most 7 PathEntryBeans are added per entry.
                            if (count > 5)
                            {
                                break;
                            }
                            count++;
                        }
                    }
                }

            }

            if (pathFound)
            {
                return entryBean;
            }

            // path not found
            // check for "findWithoutPath"

            if (globalObject.findWithoutPath()) {
                // Empty path fields let the entry appear without a location.
                entryBean.setPath("");
                entryBean.setPathChainId("");
                entryBean.setChainId("");
                entryBean.setStartFolderId("");
                return entryBean;
            }

            // neither in path nor findWithoutPath
            // mark the eventAssistance entry as read and return null
            globalObject.getSessionController().setEventAssistanceEntryRead(eventBean.getId());

            // Null tells the caller to leave this event out of the list; the call just above has
            // already marked it read.
            return null;
        }
        catch (Exception e)
        {
            // The error is only printed to standard error, and execution then reaches the final
            // return null.
            e.printStackTrace();
        }
        return null;
    }

    public AreaNameControllerConfigurator getConfigurator()
    {
        return configurator;
    }

    /**
     * Supplies the configurator that every later fillEntryBean call hands to PathHelper.getPath.
     */
    public void setConfigurator(AreaNameControllerConfigurator configurator)
    {
        this.configurator = configurator;
    }
}
