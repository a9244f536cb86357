/*
 * Fills the mini-calendar form with localized month and weekday names and forwards to its display
 * page. The login is first asked for a session-timeout forward; only when that is null are the
 * names built, from the web resources and the WebContext locale. Any exception is printed and null
 * returned, so Struts forwards nowhere.
 */
package valdator.roiwebui.actions;

import valdator.roiwebui.actionforms.MiniCalendarActionForm;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.webcomponents.common.WebContext;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class MiniCalendarLoadAction extends Action {

    @Override
    public ActionForward execute(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request,
            final HttpServletResponse response) throws IOException, ServletException {
        try {
            ActionForward af = null;
            final RoiWebUILogin login = RoiWebUILogin.getInstance(request);
            // A non-null forward here means the session timed out and is returned unchanged.
            ActionForward actionForward = login.checkSessionTimeOut(mapping);
            if (actionForward == null) {
                login.getSessionController();
                final MiniCalendarActionForm actionForm = (MiniCalendarActionForm) form;

                final WebResourcesProperties wrp = WebResourcesProperties.getInstance();
                final WebContext webContext = WebContext.getInstance(request);

                // Build month text list
                final ArrayList<String> monthTextList = new ArrayList<String>();
                // List position equals the key suffix, so index 0 holds the text for "MonthName_0"
                // through index 11 for "MonthName_11".
                for (int i = 0; i < 12; i++) {
                    final String month = wrp.getText(webContext.getLocale(),
                            "valdator.roiwebui.calendar.MonthName_" + i);
                    monthTextList.add(month);
                }
                actionForm.setMonthTextList(monthTextList);

                // Build week text list
                final ArrayList<String> weekTextList = new ArrayList<String>();
                // Likewise seven weekday names, "WeekName_0" to "WeekName_6", in key order.
                for (int i = 0; i < 7; i++) {
                    final String week = wrp.getText(webContext.getLocale(),
                            "valdator.roiwebui.calendar.WeekName_" + i);
                    weekTextList.add(week);
                }
                actionForm.setWeekTextList(weekTextList);

                actionForward = mapping.findForward("displayMiniCalendar");
            }
            return actionForward;
        } catch (final Exception e) {
            e.printStackTrace(System.err);
            return null;
        }
    }
}
