/*
 * Fills the session info filter mask from the filter bean held by the list window that opened it.
 * The list window is looked up by the form's window id, and each filter field is copied into a
 * form attribute. Date fields are also split into separate hour and minute attributes. The window
 * id is written back into the form so the matching save action can find the same list window
 * again.
 */
package valdator.roiwebui.editmasks.sessioninfoobject.actions;

import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;
import valdator.roiwebui.editmasks.sessioninfoobject.beans.SessionInfoFilterBean;
import valdator.roiwebui.list.actionforms.SessionInfoListActionForm;
import valdator.webcomponents.filelist.common.ListHolder;
import valdator.webcomponents.filelist.common.ListHolderHelper;

import java.util.Date;
import java.util.GregorianCalendar;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SessionInfoObjectMainTabLoadAction implements
        EditMaskLoadActionInterface {

    @Override
    public ActionForward preLoadTabValues(EditMaskContext editMaskContext,
            GenericEditMaskActionForm actionForm, HttpServletRequest request,
            SessionController sessionController, ActionMapping mapping)
            throws Exception {
        ActionForward actionForward = null;

        // The window id links this mask to the session info list it filters.
        String windowId = actionForm.getWindowId();

        // The second argument of true is passed to the list holder lookup; the list action form is
        // then cast to SessionInfoListActionForm, which holds only if this window shows the
        // session info list, otherwise a ClassCastException is thrown.
        ListHolderHelper lhh = new ListHolderHelper(request);
        ListHolder listHolder = lhh.getWindowForm(windowId, true);
        SessionInfoListActionForm listActionForm = (SessionInfoListActionForm) listHolder
                .getListActionForm();

        // Without a filter bean no field is pre-filled and only the window id is set below.
        SessionInfoFilterBean filterBean = listActionForm.getFilterBean();

        if (filterBean != null) {
            // Benutzer
            actionForm.setAttribute("active", filterBean.getActive());
            actionForm.setAttribute("userName", filterBean.getUserName());
            actionForm.setAttribute("modulInfo", filterBean.getModulInfo());
            actionForm.setAttribute("clientInfo", filterBean.getClientInfo());
            actionForm.setAttribute("ip", filterBean.getIp());
            actionForm.setAttribute("mac", filterBean.getMac());

            // Datum
            GregorianCalendar fromLoginDate = new GregorianCalendar();
            // A stored start date is used as is; without one the mask proposes a start 24 hours
            // back.
            if (filterBean.getFromLoginDate() != null) {
                actionForm.setAttribute("fromLoginDate", filterBean
                        .getFromLoginDate());
                fromLoginDate.setTime(filterBean.getFromLoginDate());
            } else {
                // 3600 * 24 * 1000 = 86,400,000 ms, one day, which still fits in an int before
                // being subtracted from the current time in milliseconds.
                Date date = new Date(new Date().getTime() - 3600 * 24 * 1000);
                actionForm.setAttribute("fromLoginDate", date);
                fromLoginDate.setTime(date);
            }
            // Hour (0 to 23) and minute come from a calendar in the default time zone, e.g. a
            // start at 14:05 gives hour 14 and minute 5.
            actionForm.setAttribute("fromLoginDate_Hour", new Integer(
                    fromLoginDate.get(GregorianCalendar.HOUR_OF_DAY)));
            actionForm.setAttribute("fromLoginDate_Minute", new Integer(
                    fromLoginDate.get(GregorianCalendar.MINUTE)));

            // Unlike the start, an end date gets no default, so an empty end leaves the range open
            // and no hour or minute attributes are written.
            if (filterBean.getToLoginDate() != null) {
                GregorianCalendar toLoginDate = new GregorianCalendar();
                actionForm.setAttribute("toLoginDate", filterBean
                        .getToLoginDate());
                toLoginDate.setTime(filterBean.getToLoginDate());

                actionForm.setAttribute("toLoginDate_Hour", new Integer(
                        toLoginDate.get(GregorianCalendar.HOUR_OF_DAY)));
                actionForm.setAttribute("toLoginDate_Minute", new Integer(
                        toLoginDate.get(GregorianCalendar.MINUTE)));
            }

            GregorianCalendar fromLastAccessDate = new GregorianCalendar();
            // The same one-day default applies to the last-access start date.
            if (filterBean.getFromLastAccessDate() != null) {
                actionForm.setAttribute("fromLastAccessDate", filterBean
                        .getFromLastAccessDate());
                fromLastAccessDate.setTime(filterBean.getFromLastAccessDate());
            } else {
                // Again 86,400,000 ms, i.e. exactly 24 hours before now.
                Date date = new Date(new Date().getTime() - 3600 * 24 * 1000);
                actionForm.setAttribute("fromLastAccessDate", date);
                fromLastAccessDate.setTime(date);
            }
            actionForm.setAttribute("fromLastAccessDate_Hour", new Integer(
                    fromLastAccessDate.get(GregorianCalendar.HOUR_OF_DAY)));
            actionForm.setAttribute("fromLastAccessDate_Minute", new Integer(
                    fromLastAccessDate.get(GregorianCalendar.MINUTE)));

            // A missing last-access end date stays unset, as with the login end date.
            if (filterBean.getToLastAccessDate() != null) {
                GregorianCalendar toLastAccessDate = new GregorianCalendar();
                actionForm.setAttribute("toLastAccessDate", filterBean
                        .getToLastAccessDate());
                toLastAccessDate.setTime(filterBean.getToLastAccessDate());

                actionForm.setAttribute("toLastAccessDate_Hour", new Integer(
                        toLastAccessDate.get(GregorianCalendar.HOUR_OF_DAY)));
                actionForm.setAttribute("toLastAccessDate_Minute", new Integer(
                        toLastAccessDate.get(GregorianCalendar.MINUTE)));
            }
        }
        // Written even without a filter bean, because the save action reads windowId to find the
        // list again.
        actionForm.setAttribute("windowId", windowId);

        // Null leaves forwarding to the framework.
        return null;
    }

    @Override
    public ActionForward postLoadTabValues(EditMaskContext editMaskContext,
            GenericEditMaskActionForm actionForm, HttpServletRequest request,
            SessionController sessionController, ActionMapping mapping)
            throws Exception {

        return null;
    }

}
