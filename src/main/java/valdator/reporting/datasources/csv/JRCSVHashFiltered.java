package valdator.reporting.datasources.csv;

import valdator.commons.utils.CSVParser;
import valdator.reporting.datasources.JRHashDataSource;

import java.io.FileInputStream;
import java.util.Hashtable;

import net.sf.jasperreports.engine.JRDataSource;

/**
 * The test data source c:\test.csv with a filter (TestCSV): only the records whose field
 * ServerName matches the regular expression of the system property ServerName (a leading "!"
 * negates it; default: every record that has a server name).
 */
public class JRCSVHashFiltered extends JRCSVHashTest {

    public JRDataSource getTheDatasource() throws Exception {
        Hashtable filter = new Hashtable();
        filter.put("ServerName", System.getProperty("ServerName", "."));
        CSVParser csvParser = new CSVParser();
        return new JRHashDataSource(csvParser.parseCSV(new FileInputStream(csvFile), true), filter);
    }
}
