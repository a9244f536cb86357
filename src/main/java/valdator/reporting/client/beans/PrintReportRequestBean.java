package valdator.reporting.client.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;

/**
 * Request of printReport: the report of a ticket printed on a printer of the server.
 */
public class PrintReportRequestBean extends DynaGenericRequestBean
{
    private String reportTicket;
    private String printerName;
    private String orientation;
    private int numberOfCopies;

    public String getReportTicket()
    {
        return reportTicket;
    }

    public void setReportTicket(String reportTicket)
    {
        this.reportTicket = reportTicket;
    }

    public String getPrinterName()
    {
        return printerName;
    }

    public void setPrinterName(String printerName)
    {
        this.printerName = printerName;
    }

    /**
     * printer:landscape or printer:portrait
     */
    public String getOrientation()
    {
        return orientation;
    }

    public void setOrientation(String orientation)
    {
        this.orientation = orientation;
    }

    public int getNumberOfCopies()
    {
        return numberOfCopies;
    }

    public void setNumberOfCopies(int numberOfCopies)
    {
        this.numberOfCopies = numberOfCopies;
    }
}
