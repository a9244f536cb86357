/*
 * Refills the extended search form with the criteria of the previous search. Before the tab loads,
 * EditMaskHelper processes the path infos. Every entry of the session table "LastExtendedSearch",
 * which the main-tab save action stores, is then copied onto the form, and the form is marked with
 * "lastSearch". Post-load does nothing.
 */
package valdator.roiwebui.editmasks.extendedsearch.actions;

import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.WebHelper;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskHelper;
import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ExtendedSearchMainTabLoadAction implements
        EditMaskLoadActionInterface {

    /**
     * Pre Load Action by Main Tab
     * 
     *
     */
    @Override
    public ActionForward preLoadTabValues(EditMaskContext editMaskContext,
            GenericEditMaskActionForm actionForm, HttpServletRequest request,
            SessionController sessionController, ActionMapping mapping)
            throws Exception {
        ActionForward actionForward = null;

        EditMaskHelper editMaskHelper = new EditMaskHelper();
        editMaskHelper.handlePathInfos(sessionController, request, actionForm);

        // The save action fills this table with non-blank values only, and date fields are already
        // parsed into Date objects. So the form receives Date values where the user originally
        // typed yyyyMMdd text.
        Hashtable myAttributes = (Hashtable) WebHelper.getSession(request)
                .getAttribute("LastExtendedSearch");

        if (myAttributes != null) {
            Enumeration enumer = myAttributes.keys();
            while (enumer.hasMoreElements()) {
                String key = (String) enumer.nextElement();
                Object value = myAttributes.get(key);
                actionForm.setAttribute(key, value);
            }
            // Set only when a previous search exists in this session. On a first visit the
            // attribute stays unset.
            actionForm.setAttribute("lastSearch", "true");
        }

        return actionForward;
    }

    /**
     * Post Load Action by Main Tab
     * 
     *
     */
    @Override
    public ActionForward postLoadTabValues(EditMaskContext editMaskContext,
            GenericEditMaskActionForm actionForm, HttpServletRequest request,
            SessionController sessionController, ActionMapping mapping)
            throws Exception {
        // There is no post-load work. This returns null like the pre-load step.
        return null;
    }

}
