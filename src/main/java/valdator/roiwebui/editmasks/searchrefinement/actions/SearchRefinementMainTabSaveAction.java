/*
 * Two no-op hooks for saving the main tab of the search refinement mask: neither touches the form,
 * request or session, and both return null so the framework's normal save flow decides what
 * happens next.
 */
package valdator.roiwebui.editmasks.searchrefinement.actions;

import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Save-Action für den Maintab der searchrefinement
 * 
 */
public class SearchRefinementMainTabSaveAction implements
        EditMaskSaveActionInterface {

    /**
     * No values are checked or changed before saving.
     */
    @Override
    public ActionForward preSaveTabValues(EditMaskContext editMaskContext,
            GenericEditMaskActionForm actionForm, HttpServletRequest request,
            SessionController sessionController, ActionMapping mapping)
            throws Exception {
        // Null signals that no special forward is wanted.
        return null;
    }

    @Override
    public ActionForward postSaveTabValues(EditMaskContext editMaskContext,
            GenericEditMaskActionForm actionForm, HttpServletRequest request,
            SessionController sessionController, ActionMapping mapping)
            throws Exception {
        // Null lets the framework decide where to go after saving.
        return null;
    }
}
