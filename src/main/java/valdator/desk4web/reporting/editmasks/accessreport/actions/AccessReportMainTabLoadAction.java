/*
 * Before the access report dialog loads its tab values, ReportUtils.checkFont is asked to check
 * that the "Arial" font used by the report is available. Nothing happens after loading, and both
 * hooks return null rather than a forward.
 */
package valdator.desk4web.reporting.editmasks.accessreport.actions;

import valdator.reporting.common.ReportUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Load action of the access report dialog; makes sure the report font is available.
 */

public class AccessReportMainTabLoadAction implements EditMaskLoadActionInterface
{
    /**
     * The font check is the only work done here; any exception it throws reaches the caller, since
     * the method declares throws Exception.
     */
    public ActionForward preLoadTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, 
                                          HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception
    {
        ActionForward actionForward = null;
        
        // Checks if needed fonts are installed on your system
        ReportUtils.checkFont("Arial");
        
        return null;
    }

    public ActionForward postLoadTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, 
                                           HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception
    {
        // No post-load work is needed for this dialog.
        return null;
    }    
}
