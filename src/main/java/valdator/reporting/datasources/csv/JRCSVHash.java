package valdator.reporting.datasources.csv;

import valdator.commons.utils.CSVParser;
import valdator.reporting.datasources.JRHashDataSource;

import java.io.InputStream;

import net.sf.jasperreports.engine.JRDataSource;

/**
 * Makes a JRHashDataSource from CSV data: the first line names the fields, every further line is
 * one record (field name to value).
 */
public class JRCSVHash {

    public JRDataSource getTheDatasource(InputStream is) throws Exception {
        CSVParser csvParser = new CSVParser();
        return new JRHashDataSource(csvParser.parseCSV(is, true));
    }
}
