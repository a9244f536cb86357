/*
 * Turns the values entered in the session info filter mask into a new filter bean and installs it
 * on the list window that opened the mask. The window is found through the windowId attribute
 * written by the load action. Afterwards a close-tab bean in the request asks for this tab to be
 * closed and its parent to be refreshed.
 */
package valdator.roiwebui.editmasks.sessioninfoobject.actions;

import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.beans.CloseTabInfoBean;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface;
import valdator.roiwebui.editmasks.sessioninfoobject.beans.SessionInfoFilterBean;
import valdator.roiwebui.list.actionforms.SessionInfoListActionForm;
import valdator.webcomponents.filelist.common.ListHolder;
import valdator.webcomponents.filelist.common.ListHolderHelper;

import java.text.SimpleDateFormat;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SessionInfoObjectMainTabSaveAction implements
        EditMaskSaveActionInterface {

    @Override
    public ActionForward preSaveTabValues(EditMaskContext editMaskContext,
            GenericEditMaskActionForm actionForm, HttpServletRequest request,
            SessionController sessionController, ActionMapping mapping)
            throws Exception {

        ActionForward actionForward = null;

        // A fresh bean replaces the old filter completely, so every field left blank clears the
        // previous criterion.
        SessionInfoFilterBean filterBean = new SessionInfoFilterBean();

        // These attributes are converted with toString, so each of them must be present in the
        // form or a NullPointerException is thrown.
        filterBean.setUserName(actionForm.getAttribute("userName").toString());
        filterBean.setModulInfo(actionForm.getAttribute("modulInfo").toString());
        filterBean
                .setClientInfo(actionForm.getAttribute("clientInfo").toString());
        filterBean.setIp(actionForm.getAttribute("ip").toString());
        filterBean.setMac(actionForm.getAttribute("mac").toString());
        // Active is only set when the attribute reads exactly "true"; any other value leaves the
        // bean's own default.
        if (actionForm.getAttribute("active") != null
                && actionForm.getAttribute("active").toString().equals("true")) {
            filterBean.setActive(new Boolean(true));
        }

        // Dates are expected as twelve digits: four for the year, then two each for month, day,
        // hour and minute; any other text makes parse throw a ParseException.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
        String fromLoginDate = actionForm.getAttribute("fromLoginDate")
                .toString();
        // An empty string means that bound is not set and is left unset.
        if (fromLoginDate.length() > 0) {
            filterBean.setFromLoginDate(sdf.parse(fromLoginDate));
        }

        String toLoginDate = actionForm.getAttribute("toLoginDate").toString();
        if (toLoginDate.length() > 0) {
            filterBean.setToLoginDate(sdf.parse(toLoginDate));
        }

        String fromLastAccessDate = actionForm
                .getAttribute("fromLastAccessDate").toString();
        if (fromLastAccessDate.length() > 0) {
            filterBean.setFromLastAccessDate(sdf.parse(fromLastAccessDate));
        }

        String toLastAccessDate = actionForm.getAttribute("toLastAccessDate")
                .toString();
        if (toLastAccessDate.length() > 0) {
            filterBean.setToLastAccessDate(sdf.parse(toLastAccessDate));
        }

        // The window id comes from the hidden attribute set when the mask was loaded.
        String windowId = actionForm.getAttribute("windowId").toString();

        ListHolderHelper lhh = new ListHolderHelper(request);
        ListHolder listHolder = lhh.getWindowForm(windowId, true);
        SessionInfoListActionForm listActionForm = (SessionInfoListActionForm) listHolder
                .getListActionForm();
        // The filter is set on the list form and the form is stored back on the holder so the list
        // reads the new criteria.
        listActionForm.setFilterBean(filterBean);
        listHolder.setListActionForm(listActionForm);

        // The close-tab bean tells the page to close this tab and, with refresh set, reload the
        // portal tab so the filtered list appears.
        CloseTabInfoBean closeTabInfo = new CloseTabInfoBean();
        closeTabInfo.setActualTabNumber(actionForm.getMyTabNumber());
        closeTabInfo.setPortalTabNumber(actionForm.getPortalTabNumber());
        closeTabInfo.setRefresh(true);
        request.setAttribute("CloseTabInfoBean", closeTabInfo);

        // Null lets the framework handle forwarding.
        return null;
    }

    @Override
    public ActionForward postSaveTabValues(EditMaskContext editMaskContext,
            GenericEditMaskActionForm actionForm, HttpServletRequest request,
            SessionController sessionController, ActionMapping mapping)
            throws Exception {

        return null;
    }

}
