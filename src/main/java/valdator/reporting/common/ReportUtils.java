/*
 * Keeps report viewer state in a shared named cache keyed by tickets. generateReportTicket bundles
 * the parameters, report name, control bean, save handler and edit data source into a
 * ReportViewerBean and stores it, and getViewerBean retrieves it for later requests.
 * getSaveHandler builds a save handler from metadata, and checkFont checks that a font family is
 * installed.
 */
package valdator.reporting.common;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.cache.GenericCache;
import valdator.reporting.beans.ReportViewerBean;
import valdator.reporting.beans.ReportViewerControlBean;

import java.awt.GraphicsEnvironment;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;

public class ReportUtils
{
    /**
     * Incremented inside the synchronized generateReportTicket, so tickets made there get distinct
     * sequence numbers.
     */
    public static long ticketCounter = 0;

    private static final SecureRandom TICKET_RANDOM = new SecureRandom();

    public static synchronized String generateReportTicket(Map parameters, String reportName,
                    ReportViewerControlBean controlBean, SaveHandlerInterface reportSaveHandler, JRDataSource editDataSource)
    {
        ticketCounter++;
        GenericCache gc = getCache();

        ReportViewerBean rvb = new ReportViewerBean();
        rvb.setControlBean(controlBean);
        rvb.setParameters(parameters);
        rvb.setReportName(reportName);
        rvb.setReportSaveHandler(reportSaveHandler);
        rvb.setEditDataSource(editDataSource);

        // controlBean must be non-null; its hasSave flag mirrors whether a save handler was
        // supplied.
        if (reportSaveHandler != null)
        {
            controlBean.setHasSave(true);
        }
        else
        {
            controlBean.setHasSave(false);
        }
        // The ticket is the counter plus 130 random bits written in base 32, for example
        // "ReportViewerTicker_7_" followed by up to 26 characters, so a ticket cannot be derived
        // from the counter alone.
        String ticketNumber = "ReportViewerTicker_" + ticketCounter + "_"
                        + new BigInteger(130, TICKET_RANDOM).toString(32);
        gc.put(ticketNumber, rvb);

        return ticketNumber;
    }

    public static SaveHandlerInterface getSaveHandler(MetaDb metaDb, String key)
                    throws Exception
    {
        // The handler class name is the first value of "<key>/Class". The class is instantiated
        // with its no-argument constructor and then given the parameter hash for key.
        String shClass = metaDb.getSimplePropertyValue(key + "/Class")[0];
        Hashtable parameters = metaDb.getParameterHash(key);
        SaveHandlerInterface shInstance = (SaveHandlerInterface) Class.forName(shClass).newInstance();
        shInstance.init(parameters);
        return shInstance;
    }

    public static ReportViewerBean getViewerBean(String ticketNumber)
    {
        GenericCache gc = getCache();
        return (ReportViewerBean) gc.get(ticketNumber);
    }

    public static GenericCache getCache()
    {
        return GenericCache.getInstance("ReportViewerCache",Integer.MAX_VALUE,10000,600000);
    }
    
    public static void checkFont(String fontName) throws Exception
    {
        boolean found = false;        
        GraphicsEnvironment g = null;
        g = GraphicsEnvironment.getLocalGraphicsEnvironment();
        String[] fonts = g.getAvailableFontFamilyNames();
        // Font family names are compared case-insensitively, and the loop stops at the first
        // match.
        for (int i = 0; i < fonts.length; i++)
        {   
            if (fonts[i].equalsIgnoreCase(fontName))
            {
                found = true;
                break;
            }
        }
        if (!found)
        {
            throw new Exception("Arial font is missing on your system, please install it in order to use this report.");
        }    
    }    

}
