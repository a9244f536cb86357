/*
 * Handles edit requests from the report viewer. It looks up the viewer state cached under the
 * form's report ticket. Depending on the edit action, it then writes or reads a data-source field
 * or an editable report parameter, or saves the report through its save handler. Results go back
 * to the view through the form: the loaded value and its kind, whether to open a new window,
 * whether to reload content, and the viewer servlet URL built from type and ticket. Any failure is
 * printed and rethrown as a ServletException.
 */
package valdator.reporting.actions;

import valdator.reporting.actionforms.JREditActionForm;
import valdator.reporting.beans.ReportViewerBean;
import valdator.reporting.common.ReportUtils;
import valdator.reporting.datasources.JRHashDataSource;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.RoiWebUILogin;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class JREditAction extends Action
{

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
                    throws IOException, ServletException
    {
        JREditActionForm actionForm= (JREditActionForm)form;
        String action= actionForm.getEditAction();
        try
        {
            RoiWebUILogin login= RoiWebUILogin.getInstance(request);
            SessionController sc= login.getSessionController();
            String type= actionForm.getType();
            // Reset first, so newWindow is true only when the report is a pdf or rtf export in
            // edit mode.
            actionForm.setNewWindow(false);

            if (type != null
                            && (type.equals("pdf") || type.equals("rtf"))
                            && actionForm.getEdit().equals("true"))
            {
                actionForm.setNewWindow(true);
            }
            // The ticket is the key under which ReportUtils.generateReportTicket cached this bean.
            ReportViewerBean b= ReportUtils.getViewerBean(actionForm.getReportTicket());

            actionForm.setControlBean(b.getControlBean());
            // Stays "true" for edits so the view reloads the report; the load and save actions set
            // it to "false".
            String loadContent= "true";
            if (action != null)
            {
                if (action.equals("editField"))
                {
                    String fieldName= actionForm.getFieldName();
                    String value= actionForm.getNewValue();
                    JRHashDataSource ds= (JRHashDataSource)b.getEditDataSource();
                    // Edits target only the first record (index 0) of the edit data source.
                    ds.setAttribute(fieldName, value, 0);
                }
                else if (action.equals("editParam"))
                {
                    // Editable parameters share the report parameter map under a prefix, so field
                    // "Title" is stored as "EditAbleParam_Title".
                    String fieldName= "EditAbleParam_" + actionForm.getFieldName();
                    String value= actionForm.getNewValue();
                    Map params= b.getParameters();
                    if (params.containsKey(fieldName))
                        params.remove(fieldName);
                    params.put(fieldName, value);
                }
                else if (action.equals("loadField"))
                {
                    JRHashDataSource ds= (JRHashDataSource)b.getEditDataSource();
                    String fieldName= actionForm.getFieldName();
                    actionForm.setNewValue((String)ds.getAttribute(fieldName, 0));
                    loadContent= "false";
                    actionForm.setFieldType("field");
                }
                else if (action.equals("loadParam"))
                {
                    
                    Map params= b.getParameters();
                    String fieldName= "EditAbleParam_" + actionForm.getFieldName();
                    // A parameter that was never edited loads as an empty string rather than null.
                    String value= "";
                    if (params.containsKey(fieldName))
                    {
                        value= (String)params.get(fieldName);
                    }
                    actionForm.setNewValue(value);
                    loadContent= "false";
                    actionForm.setFieldType("param");

                }
                else if (action.equals("save"))
                {
                    // Runs the handler given to generateReportTicket, whose presence also set the
                    // control bean's hasSave flag.
                    b.getReportSaveHandler().save(sc,actionForm.getReportTicket());
                    loadContent= "false";
                    actionForm.setSaved(true);
                }
            }
            // Example: type "pdf" and ticket "T1" give
            // "/jrviewerservlet/report?type=pdf&reportTicket=T1".
            String servletUrl= "/jrviewerservlet/report?type="+type+"&reportTicket="+actionForm.getReportTicket();
            actionForm.setServletUrl(servletUrl);
            actionForm.setLoadContent(loadContent);
            return mapping.findForward("forward");
        }
        catch (Exception e)
        {
            e.printStackTrace(System.err);
            throw new ServletException(e);
        }
    }
}
