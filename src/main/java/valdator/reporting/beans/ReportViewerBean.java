package valdator.reporting.beans;

import valdator.reporting.common.SaveHandlerInterface;

import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;

/**
 * Per-ticket state of a report viewer. ReportUtils.generateReportTicket stores it in the
 * ReportViewerCache, and callers look it up by ticket.
 */
public class ReportViewerBean
{
    /**
     * The map is handed out as is, not copied. JREditAction edits it in place and
     * DefaultSaveHandler passes it to report processing, so parameter edits reach the saved
     * output.
     */
    private Map parameters = null;
    private String reportName = null;
    /**
     * This is null when the ticket was generated without a save handler.
     */
    private SaveHandlerInterface reportSaveHandler = null;
    private ReportViewerControlBean controlBean = null;
    /**
     * The edit and save code casts this to JRHashDataSource, so any other JRDataSource type fails
     * there with a ClassCastException.
     */
    private JRDataSource editDataSource = null;

    /**
     * <b>Getter</b>: parameters.<br>
     * 
     * @return parameters parameters.
     */
    public Map getParameters()
    {
        return parameters;
    }

    /**
     * <b>Setter</b>: parameters.
     * 
     * @param newParameters
     *            parameters.
     */
    public void setParameters(Map newParameters)
    {
        parameters = newParameters;
    }

    /**
     * <b>Getter</b>: reportName.<br>
     * 
     * @return reportName reportName.
     */
    public String getReportName()
    {
        return reportName;
    }

    /**
     * <b>Setter</b>: reportName.
     * 
     * @param newReportName
     *            reportName.
     */
    public void setReportName(String newReportName)
    {
        reportName = newReportName;
    }

    /**
     * <b>Getter</b>: reportSaveHandler.<br>
     * 
     * @return reportSaveHandler reportSaveHandler.
     */
    public SaveHandlerInterface getReportSaveHandler()
    {
        return reportSaveHandler;
    }

    /**
     * <b>Setter</b>: reportSaveHandler.
     * 
     * @param newReportSaveHandler
     *            reportSaveHandler.
     */
    public void setReportSaveHandler(SaveHandlerInterface newReportSaveHandler)
    {
        reportSaveHandler = newReportSaveHandler;
    }

    /**
     * <b>Getter</b>: controlBean.<br>
     * 
     * @return controlBean controlBean.
     */
    public ReportViewerControlBean getControlBean()
    {
        return controlBean;
    }

    /**
     * <b>Setter</b>: controlBean.
     * 
     * @param newControlBean
     *            controlBean.
     */
    public void setControlBean(ReportViewerControlBean newControlBean)
    {
        controlBean = newControlBean;
    }

    /**
     * <b>Getter</b>: editDataSource.<br>
     * 
     * @return editDataSource editDataSource.
     */
    public JRDataSource getEditDataSource()
    {
        return editDataSource;
    }

    /**
     * <b>Setter</b>: editDataSource.
     * 
     * @param newEditDataSource
     *            editDataSource.
     */
    public void setEditDataSource(JRDataSource newEditDataSource)
    {
        editDataSource = newEditDataSource;
    }
}
