package valdator.reporting.client.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;

/**
 * Request of the report web service (generateReport): the report to run (its configuration in MetaDb under
 * MAIN_MODULE_MANAGEMENT/reporting/control/reports/&lt;reportName&gt;), its CSV data sources by name, its
 * parameters, the formats to render and what the report viewer offers.
 */
public class GenerateReportRequestBean extends DynaGenericRequestBean
{
    private String reportName;
    private String[] cvsDataSourceNames;
    private String[] cvsDataSources;
    private String[] parameterNames;
    private String[] parameterValues;
    private String[] outputFormats;
    private boolean saveReport;
    private String saveHandlerKey;
    private boolean editorHasHtmlEdit;
    private boolean editorHasPdfView;
    private boolean editorHasRtfView;
    private boolean editorHasSave;

    public String getReportName()
    {
        return reportName;
    }

    public void setReportName(String reportName)
    {
        this.reportName = reportName;
    }

    /**
     * the names of the data sources (MainDataSource is the one the viewer edits), paired by index with cvsDataSources
     */
    public String[] getCvsDataSourceNames()
    {
        return cvsDataSourceNames;
    }

    public void setCvsDataSourceNames(String[] cvsDataSourceNames)
    {
        this.cvsDataSourceNames = cvsDataSourceNames;
    }

    /**
     * the CSV text of each data source, its first line naming the fields
     */
    public String[] getCvsDataSources()
    {
        return cvsDataSources;
    }

    public void setCvsDataSources(String[] cvsDataSources)
    {
        this.cvsDataSources = cvsDataSources;
    }

    public String[] getParameterNames()
    {
        return parameterNames;
    }

    public void setParameterNames(String[] parameterNames)
    {
        this.parameterNames = parameterNames;
    }

    public String[] getParameterValues()
    {
        return parameterValues;
    }

    public void setParameterValues(String[] parameterValues)
    {
        this.parameterValues = parameterValues;
    }

    /**
     * html, pdf, rtf: one rendered report each
     */
    public String[] getOutputFormats()
    {
        return outputFormats;
    }

    public void setOutputFormats(String[] outputFormats)
    {
        this.outputFormats = outputFormats;
    }

    /**
     * the report is saved at once by its save handler
     */
    public boolean getSaveReport()
    {
        return saveReport;
    }

    public void setSaveReport(boolean saveReport)
    {
        this.saveReport = saveReport;
    }

    /**
     * the MetaDb key of the save handler; null: .../reports/&lt;reportName&gt;/SaveHandler
     */
    public String getSaveHandlerKey()
    {
        return saveHandlerKey;
    }

    public void setSaveHandlerKey(String saveHandlerKey)
    {
        this.saveHandlerKey = saveHandlerKey;
    }

    public boolean getEditorHasHtmlEdit()
    {
        return editorHasHtmlEdit;
    }

    public void setEditorHasHtmlEdit(boolean editorHasHtmlEdit)
    {
        this.editorHasHtmlEdit = editorHasHtmlEdit;
    }

    public boolean getEditorHasPdfView()
    {
        return editorHasPdfView;
    }

    public void setEditorHasPdfView(boolean editorHasPdfView)
    {
        this.editorHasPdfView = editorHasPdfView;
    }

    public boolean getEditorHasRtfView()
    {
        return editorHasRtfView;
    }

    public void setEditorHasRtfView(boolean editorHasRtfView)
    {
        this.editorHasRtfView = editorHasRtfView;
    }

    public boolean getEditorHasSave()
    {
        return editorHasSave;
    }

    public void setEditorHasSave(boolean editorHasSave)
    {
        this.editorHasSave = editorHasSave;
    }
}
