package valdator.reporting.client.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

/**
 * Answer of generateReport: the ticket the report viewer (JRViewerServlet, JREditAction) finds the report by,
 * and the files of the rendered reports on the server, one per requested format.
 */
public class GenerateReportResponseBean extends DynaGenericResponseBean
{
    private String reportTicket;
    private String[] returnedReports;

    public String getReportTicket()
    {
        return reportTicket;
    }

    public void setReportTicket(String reportTicket)
    {
        this.reportTicket = reportTicket;
    }

    public String[] getReturnedReports()
    {
        return returnedReports;
    }

    public void setReturnedReports(String[] returnedReports)
    {
        this.returnedReports = returnedReports;
    }
}
