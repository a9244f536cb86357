/*
 * Supplies the CSV data source to JasperReports. The constructor reads a CSV file path from the
 * first line of a fixed config file and builds one JRCSVDataSource from it. create hands back that
 * same instance until dispose is called, and after that the next create builds a fresh one from
 * the stored path. getFields delegates to the current data source.
 */
package valdator.reporting.datasources.csv;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRDataSourceProvider;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JasperReport;

public class JRCSVDataSourceProvider implements JRDataSourceProvider {

    private String cvsFile = null;
    private JRCSVDataSource dataSource = null;
    private boolean disposed = false;

    public JRCSVDataSourceProvider() {
        try {
            FileInputStream fis = new FileInputStream("c:\\csvdatasource.config");
            BufferedReader bReader = new BufferedReader(new InputStreamReader(fis));
            String fileName = bReader.readLine();
            bReader.close();
            JRDataSourceLog.log("Getting DataSource: " + fileName + "....");
            this.dataSource = new JRCSVDataSource(fileName);
            this.cvsFile = fileName;
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    public JRDataSource create(JasperReport jasperReport) throws JRException {
        // dispose closed the reader of the current instance, so it is replaced rather than reused;
        // a failure to rebuild it is wrapped in a JRException.
        if (disposed) {
            try {
                this.dataSource = new JRCSVDataSource(cvsFile);
            } catch (Exception e) {
                throw new JRException(e);
            }
            disposed = false;
        }
        return dataSource;
    }

    public void dispose(JRDataSource jRDataSource) throws JRException {
        this.dataSource.dispose();
        disposed = true;
    }

    public JRField[] getFields(JasperReport jasperReport) throws JRException, UnsupportedOperationException {
        return this.dataSource.getFields();
    }

    public boolean supportsGetFieldsOperation() {
        return true;
    }
}
