/*
 * Saves the access report dialog by generating the report. It resolves the start folder from the
 * form, reads the display options, and builds an optional set of user and group ids.
 * AccessReportUtils receives all of these and generates the report named "AccessReport".
 * Afterwards a CloseTabInfoBean marked for refresh, carrying the current and portal tab numbers,
 * is put into the request. Only an unresolvable folder raises an exception; failures during report
 * generation are printed to stderr and the tab info is still set.
 */
package valdator.desk4web.reporting.editmasks.accessreport.actions;

import valdator.desk4web.reporting.accessreports.common.AccessReportUtils;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.beans.CloseTabInfoBean;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface;

import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Save action of the access report dialog; generates the access report for the chosen folder.
 */

public class AccessReportMainTabSaveAction implements EditMaskSaveActionInterface
{
    @SuppressWarnings("unchecked")
    public ActionForward preSaveTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm,
                                          HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception
    {
        ActionForward actionForward = null;
        
        // some initialization
        FolderObjectClientBean startFolder = null;
        
        // suche mit Pfad
        try 
        {
            // Lookup by path comes first. Any exception is swallowed so the id lookup can still
            // run, including a ClassCastException when the object found is not a folder.
            startFolder = (FolderObjectClientBean)sessionController.findGlobalObjectByPath((String)actionForm.getAttribute("folderPath"));
        }
        catch (Exception e) {}
        
        // suche per ID
        if (startFolder == null)
        {
            try 
            {
                // Long.valueOf throws NumberFormatException for a null or non-numeric id; the
                // catch turns that into a null folder.
                startFolder = (FolderObjectClientBean)sessionController.getGlobalObjectById(Long.valueOf((String)actionForm.getAttribute("folderPathId")));
            }
            catch (Exception e) {}
        }
        
        // The message names the path attribute even when it was the id lookup that failed last.
        if (startFolder == null) throw new Exception(actionForm.getAttribute("folderPath") + " not found");
        
        // read booleans
        boolean displayPaths = true;
        boolean showUsers = false;
        try
        {
            // new Boolean(String) yields true only for "true" in any letter case, so a missing or
            // unknown value leaves the option false.
            showUsers = new Boolean((String)actionForm.getAttribute("showUsers")).booleanValue();
        }
        catch (Exception e) {}
        boolean showGroups = false;
        try
        {
            showGroups = new Boolean((String)actionForm.getAttribute("showGroups")).booleanValue();
        }
        catch (Exception e) {}
        try
        {
            // The flag is inverted: "true" gives displayPaths false, while an absent attribute
            // keeps the default of true.
            if (actionForm.getAttribute("displayNoPaths") != null) displayPaths = !(new Boolean((String)actionForm.getAttribute("displayNoPaths")).booleanValue());
        }
        catch (Exception e) {}
        
        // generate Hashtable with users/groups
        String userGroupList = (String)actionForm.getAttribute("userGroupList");
        Hashtable userGroupListHash = null;
        // A null or empty list leaves the table null, and that null is what setUserGroupList
        // receives.
        if ((userGroupList != null) && (userGroupList.length() > 0))
        {
            userGroupListHash = new Hashtable();
            StringTokenizer stt = new StringTokenizer(userGroupList,",");
            String id;
            while (stt.hasMoreElements())
            {
                id = (String)stt.nextElement();
                // Each id maps to itself, so duplicates collapse. For example, "12,34,12" gives
                // keys 12 and 34. StringTokenizer skips empty tokens, so "1,,2" gives 1 and 2.
                userGroupListHash.put(id, id);
            }
        }
        
        try
        {
            AccessReportUtils ts = new AccessReportUtils(sessionController);
            ts.setUserGroupList(userGroupListHash);
            ts.setShowGroups(showGroups);
            ts.setShowUsers(showUsers);
            ts.setDisplayPaths(displayPaths);
            ts.generateReport(startFolder, 20, "AccessReport");
        }
        catch (Throwable t)
        {
            // Throwable is caught, so even an Error here does not prevent the tab info below from
            // being set.
            t.printStackTrace(System.err);
        }
        CloseTabInfoBean closeTabInfo = new CloseTabInfoBean();
        closeTabInfo.setActualTabNumber(actionForm.getMyTabNumber());
        // noetig fuer Refresh
        closeTabInfo.setPortalTabNumber(actionForm.getPortalTabNumber());
        closeTabInfo.setRefresh(true);
        
        // The bean is stored under the key "CloseTabInfoBean" for the request to carry forward.
        request.setAttribute("CloseTabInfoBean", closeTabInfo);
        
        return null;
    }

    public ActionForward postSaveTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, 
                                           HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception
    {
        return null;
    }
}
