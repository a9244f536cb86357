/*
 * Two no-op hooks for loading the main tab of the search refinement mask: both return null and
 * write nothing to the form, so loading proceeds with whatever the edit mask framework itself
 * supplies.
 */
package valdator.roiwebui.editmasks.searchrefinement.actions;

import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Load-Action für den Maintab der searchrefinement
 * 
 */
public class SearchRefinementMainTabLoadAction implements
        EditMaskLoadActionInterface {

    /**
     * Nothing is pre-filled into the form here; the mask opens with the framework's own values.
     */
    @Override
    public ActionForward preLoadTabValues(EditMaskContext editMaskContext,
            GenericEditMaskActionForm actionForm, HttpServletRequest request,
            SessionController sessionController, ActionMapping mapping)
            throws Exception {

        // Returning null means no forward is chosen, so the framework keeps its normal flow.
        return null;
    }

    @Override
    public ActionForward postLoadTabValues(EditMaskContext editMaskContext,
            GenericEditMaskActionForm actionForm, HttpServletRequest request,
            SessionController sessionController, ActionMapping mapping)
            throws Exception {

        // Null again leaves navigation to the framework after loading.
        return null;
    }

}
