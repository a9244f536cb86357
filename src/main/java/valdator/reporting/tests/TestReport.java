/*
 * Connects to ROI with the system credentials from RoiProperties, builds a one-record data source
 * from an inline CSV string, and asks ProcessReport to print the report TestReport2, passing the
 * data source and printer settings as report parameters. Any failure is printed, and the JVM then
 * exits with status 0.
 */
package valdator.reporting.tests;

import valdator.commons.string.StringUtils;
import valdator.commons.utils.CSVParser;
import valdator.reporting.datasources.JRHashDataSource;
import valdator.reporting.processing.ProcessReport;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;

import java.util.Hashtable;

/**
 * Main class for testing reports.
 */
public class TestReport {

    public void doJob() {

        try {

            RoiProperties rp = new RoiProperties();
            CredentialObject credential = new CredentialObject();
            credential.setUserName(rp.getRoiSystemUser());
            credential.setPassWord(rp.getRoiSystemPassword());
            credential.setModulInfo("TestUpdateCounter");
            SessionController sessionController = SessionController
                    .connect(credential);
            ProcessReport processReport = new ProcessReport(sessionController);

            Hashtable parameters = new Hashtable();

            String cvsDS = "";
            // A header line and one data row, with columns separated by semicolons. Under standard
            // CSV quoting, the doubled quotes make the first value read A Normal "DS Field".
            cvsDS += "NormalField;EditAbleField\n";
            cvsDS += "\"A Normal \"\"DS Field\"\"\";Please edit me";

            // A JasperReports HashMap DataSource
            StringUtils stringUtils = new StringUtils();
            CSVParser csvParser = new CSVParser();
            JRHashDataSource mainDataSource = new JRHashDataSource(
                    csvParser.parseCSV(stringUtils.stringToStream(cvsDS), true));

            // Parameters passed to the report
            parameters.put("MainDataSource", mainDataSource);
            // The data source is passed as an ordinary report parameter under the key
            // MainDataSource, next to a plain string parameter.
            parameters.put("TransferedParameter", "I am transfered");
            // Parameters for printer output  
            parameters.put("printer:name", "Adobe PDF");
            // Keys with the "printer:" prefix carry the printer name, orientation and copy count
            // for the "print" output type.
            parameters.put("printer:orientation", "printer:landscape");
            parameters.put("printer:copies", "1");

            // Print the test report
            processReport.process("TestReport2", parameters, "print", null,
                                  false);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        System.err.println("Finished");
        // The exit status is 0 even when the catch above has reported a failure.
        System.exit(0);
    }

    public static void main(String args[]) {
        TestReport tca = new TestReport();
        tca.doJob();
    }
}
