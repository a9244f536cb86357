/*
 * Saves the project-time edit mask in two phases. preSaveTabValues builds a transactional session
 * facade, fills it from the form's fields and stores it and a create flag in the EditMaskContext.
 * postSaveTabValues reads both back, calls create or update, and asks the UI to close and refresh
 * the tab. preSaveTabValues must therefore run first on the same context, or the later lookups
 * find nothing.
 */
package valdator.desk4web.projecttime.editmasks.d4wprojecttime.actions;

import valdator.desk4web.projecttime.ejb.client.beans.D4wProjectTimeClientBean;
import valdator.desk4web.projecttime.sessionfacade.beans.D4wProjectTimeSessionFacade;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.beans.CloseTabInfoBean;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface;

import java.text.SimpleDateFormat;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class D4wProjectTimeMainTabSaveAction implements EditMaskSaveActionInterface
{
  public ActionForward preSaveTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception
  {
    ActionForward actionForward = null;
    // The folder is looked up on every call but used only when a new object is created, as its
    // destination folder.
    FolderObjectClientBean folder = (FolderObjectClientBean) sessionController.getGlobalObjectById(new Long(actionForm.getFolderId()));

    // set session facade (auto create transaction)
    D4wProjectTimeSessionFacade projectTimeSessionFacade = new D4wProjectTimeSessionFacade(sessionController);
    // Transaction mode is switched on before any attributes are set, so the later create or update
    // runs inside one transaction.
    projectTimeSessionFacade.setWithTransaction(true);

    // keep the session facade for postSaveTabValues
    editMaskContext.setAttribute("sessionFacade", projectTimeSessionFacade);

    // is edit mode - set primary key
    boolean create = true;
    // objectIds is a comma-separated list, and only its first token is edited: for "42,43" object
    // 42 is loaded and 43 is ignored.
    if (actionForm.getObjectIds() != null) {
      StringTokenizer st = new StringTokenizer(actionForm.getObjectIds(), ",");
      String objectId = st.nextElement().toString();
      projectTimeSessionFacade.setGlobalObject(new Long(objectId));
      create = false;
    } else {
      // A new object gets a name made of the class name plus the "_$$ID$$" suffix, with nameWithId
      // enabled on the facade.
      projectTimeSessionFacade.setNameWithId(true);
      projectTimeSessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, D4wProjectTimeClientBean.CLASS_NAME + "_$$ID$$");
      projectTimeSessionFacade.setDestinationFolder(folder);
    }

    // The mode is kept as a Boolean in the context because postSaveTabValues decides between
    // create and update from it.
    editMaskContext.setAttribute("create", new Boolean(create));

    // set editmask values to project time attributes
    projectTimeSessionFacade.setAttribute("PROJECTNAME",actionForm.getAttribute("projectName"));
    // Status arrives as text and must parse as an integer; an empty or non-numeric value throws
    // NumberFormatException before anything is saved.
    projectTimeSessionFacade.setAttribute(D4wProjectTimeClientBean.FLAGS_ATTRIBUTE,new Integer((String) actionForm.getAttribute("status")));
    projectTimeSessionFacade.setAttribute("HOURSOFWORK",new Double((String) actionForm.getAttribute("hoursOfWork")));
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
    // workDate must be in yyyyMMdd form (four-digit year, two-digit month, two-digit day), or
    // parse throws ParseException.
    projectTimeSessionFacade.setAttribute("WORKDATE",sdf.parse((String) actionForm.getAttribute("workDate")));
    projectTimeSessionFacade.setAttribute("WORKCLASSIFICATION",actionForm.getAttribute("workClassification"));
    projectTimeSessionFacade.setAttribute("WORKMAN", actionForm.getAttribute("workman"));
    projectTimeSessionFacade.setAttribute("WORKMANCOMPANY",actionForm.getAttribute("workmanCompany"));
    projectTimeSessionFacade.setAttribute("CUSTOMERNAME",actionForm.getAttribute("customerName"));
    projectTimeSessionFacade.setAttribute("ACTIVITYTYPE", actionForm.getAttribute("activityType"));
    projectTimeSessionFacade.setAttribute("PAYSCALE", actionForm.getAttribute("payScale"));
    projectTimeSessionFacade.setAttribute("WORKSKILL", actionForm.getAttribute("workSkill"));
    // Travel time and range are optional: an empty string skips the attribute, while any other
    // text must parse as a Double.
    if (((String) actionForm.getAttribute("travelTime")).length() > 0)
      projectTimeSessionFacade.setAttribute("TRAVELTIME",new Double((String) actionForm.getAttribute("travelTime")));
    if (((String)actionForm.getAttribute("travelRange")).length() > 0)
      projectTimeSessionFacade.setAttribute("TRAVELRANGE",new Double((String) actionForm.getAttribute("travelRange")));
    projectTimeSessionFacade.setAttribute(D4wProjectTimeClientBean.DESCRIPTION_ATTRIBUTE,actionForm.getAttribute("description"));

    return null;
  }

  public ActionForward postSaveTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception
  {
    boolean create = true;

    D4wProjectTimeSessionFacade projectTimeSessionFacade = null;
    projectTimeSessionFacade = (D4wProjectTimeSessionFacade) editMaskContext.getAttribute("sessionFacade");
    // This unboxes the flag stored by preSaveTabValues, so it fails if that method did not run on
    // this context.
    create = ((Boolean) editMaskContext.getAttribute("create")).booleanValue();

    if (create) {
      projectTimeSessionFacade.create();
    }
    else {
      projectTimeSessionFacade.update();
    }

    // close tab
    CloseTabInfoBean closeTabInfo = new CloseTabInfoBean();
    closeTabInfo.setActualTabNumber(actionForm.getMyTabNumber());
    closeTabInfo.setPortalTabNumber(actionForm.getPortalTabNumber());
    closeTabInfo.setRefresh(true);
    // The close-tab bean is passed on as a request attribute and carries the current and portal
    // tab numbers with refresh on.
    request.setAttribute("CloseTabInfoBean", closeTabInfo);

    return null;
  }
}
