package valdator.reporting.actionforms;

import valdator.reporting.beans.ReportViewerControlBean;
import org.apache.struts.action.ActionForm;

/**
 * Form of the report viewer's edit dialog (JREditAction): the ticket, the output type, the edit step and its
 * field or parameter, and what the action hands back to the view.
 */
public class JREditActionForm extends ActionForm
{
    private String reportTicket;
    private String type = "html";
    private String edit;
    private String editAction;
    private String fieldName;
    private String newValue;
    private String fieldType;
    private boolean newWindow;
    private boolean saved;
    private String servletUrl;
    private String loadContent;
    private ReportViewerControlBean controlBean;

    public String getReportTicket()
    {
        return reportTicket;
    }

    public void setReportTicket(String reportTicket)
    {
        this.reportTicket = reportTicket;
    }

    /**
     * html (the first view, which names none), pdf or rtf
     */
    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    /**
     * "true" when the viewer is in edit mode
     */
    public String getEdit()
    {
        return edit;
    }

    public void setEdit(String edit)
    {
        this.edit = edit;
    }

    /**
     * editField, editParam, loadField, loadParam, save or none
     */
    public String getEditAction()
    {
        return editAction;
    }

    public void setEditAction(String editAction)
    {
        this.editAction = editAction;
    }

    public String getFieldName()
    {
        return fieldName;
    }

    public void setFieldName(String fieldName)
    {
        this.fieldName = fieldName;
    }

    public String getNewValue()
    {
        return newValue;
    }

    public void setNewValue(String newValue)
    {
        this.newValue = newValue;
    }

    /**
     * field or param: what the loaded value belongs to
     */
    public String getFieldType()
    {
        return fieldType;
    }

    public void setFieldType(String fieldType)
    {
        this.fieldType = fieldType;
    }

    /**
     * pdf or rtf in edit mode open in a window of their own
     */
    public boolean getNewWindow()
    {
        return newWindow;
    }

    public void setNewWindow(boolean newWindow)
    {
        this.newWindow = newWindow;
    }

    public boolean getSaved()
    {
        return saved;
    }

    public void setSaved(boolean saved)
    {
        this.saved = saved;
    }

    /**
     * the JRViewerServlet URL of the report
     */
    public String getServletUrl()
    {
        return servletUrl;
    }

    public void setServletUrl(String servletUrl)
    {
        this.servletUrl = servletUrl;
    }

    /**
     * "true": the view reloads the report
     */
    public String getLoadContent()
    {
        return loadContent;
    }

    public void setLoadContent(String loadContent)
    {
        this.loadContent = loadContent;
    }

    public ReportViewerControlBean getControlBean()
    {
        return controlBean;
    }

    public void setControlBean(ReportViewerControlBean controlBean)
    {
        this.controlBean = controlBean;
    }
}
