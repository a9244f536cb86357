package valdator.reporting.datasources.csv;

import java.io.FileInputStream;

import net.sf.jasperreports.engine.JRDataSource;

/**
 * The data source of the processing test programs (ProcessForPDF, ProcessForHtmlEditing): the CSV
 * file c:\test.csv, beside their template c:\test.jrxml.
 */
public class JRCSVHashTest extends JRCSVHash {

    protected String csvFile = "c:\\test.csv";

    public JRDataSource getTheDatasource() throws Exception {
        return getTheDatasource(new FileInputStream(csvFile));
    }
}
