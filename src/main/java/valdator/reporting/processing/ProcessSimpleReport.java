/*
 * Command-line tool that joins one or more CSV files into a temporary file, compiles a
 * JasperReports XML template, fills it from the parsed CSV and exports the result as a PDF file.
 * main checks the argument count, the constructor reads the three positional arguments and any
 * name=value filter pairs, and doJob runs the whole pipeline and then ends the JVM. The filter
 * pairs, which the usage text describes as name=Regexp, go unchanged to JRHashDataSource together
 * with the parsed rows.
 */
package valdator.reporting.processing;

import valdator.commons.utils.CSVParser;
import valdator.reporting.datasources.JRHashDataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.xml.JRXmlLoader;

/**
 * Easy command-line report processing without any backend or framework. Applies
 * filter expressions to CSV contents.
 */
public class ProcessSimpleReport {

    private String csvFile = null;
    private String reportFile = null;
    private String outputFile = null;
    /**
     * Stays null unless at least one argument after the third contains '='; that null is passed
     * as-is to the data source.
     */
    private Hashtable filterExpressions = null;

    public ProcessSimpleReport(String[] args) {
        this.csvFile = args[0];
        this.reportFile = args[1];
        this.outputFile = args[2];
        int len = args.length;
        // Arguments from index 3 on that contain no '=' are skipped without a message.
        for (int i = 3; i < len; i++) {
            if (args[i].indexOf("=") != -1) {
                // The tokenizer splits on every '=', so "field=a=b" keeps name "field" and value
                // "a", while "field=" or "=x" yields a single token and the second nextElement
                // throws NoSuchElementException.
                StringTokenizer stt = new StringTokenizer(args[i], "=");
                String name = (String) stt.nextElement();
                String value = (String) stt.nextElement();
                if (this.filterExpressions == null) {
                    this.filterExpressions = new Hashtable();
                }
                System.err.println("Using Filter: " + name + " = " + value);
                // A repeated filter name replaces the earlier value in the table.
                this.filterExpressions.put(name, value);
            }
        }
    }

    /**
     * Perform the report generation: Create the temporary CSV file, compile the
     * report and write PDF output to the specified file.
     */
    public void doJob() {
        File tmpCsvFile = null;
        try {

            // Create temporary file, load and concat the CSV
            tmpCsvFile = new File("tmpcsv_" + new Date().getTime() + ".csv");
            FileOutputStream fos = new FileOutputStream(tmpCsvFile);
            // csvFile may name several inputs separated by commas, for example "a.csv,b.csv".
            StringTokenizer stt = new StringTokenizer(this.csvFile, ",");
            boolean first = true;
            while (stt.hasMoreElements()) {
                String fileName = (String) stt.nextElement();
                File inFile = new File(fileName);
                FileInputStream fis = new FileInputStream(inFile);
                BufferedReader br = new BufferedReader(new InputStreamReader(
                        fis));
                // For every file after the first, the first line is read and dropped as a repeated
                // header, so "a.csv,b.csv" yields a.csv's header followed by the data rows of both
                // files.
                if (!first) {
                    br.readLine();
                }
                first = false;
                String line;
                while ((line = br.readLine()) != null) {
                    // Every line is rewritten with CRLF endings whatever the input used, and
                    // getBytes encodes it in the platform default charset.
                    fos.write((line + "\r\n").getBytes());
                }
                fis.close();
            }
            fos.close();

            // Load the report template from specified file 
            // and compile it
            FileInputStream templateXml = new FileInputStream(
                    this.reportFile);
            JasperDesign jasperDesign = JRXmlLoader.load(templateXml);
            JasperReport jasperReport = JasperCompileManager
                    .compileReport(jasperDesign);

            // Create a JR datasource from the tmp-csv-file (apply filter expressions)
            CSVParser csvParser = new CSVParser();
            JRHashDataSource dsRet = new JRHashDataSource(
                    csvParser.parseCSV(new FileInputStream(tmpCsvFile), true),
                    this.filterExpressions);
            // Fill jasper report with datasource
            JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport,
                    null, dsRet);

            // Serialize PDF report to file
            File pdfFile = new File(this.outputFile);
            JasperExportManager.exportReportToPdfFile(jasperPrint,
                    pdfFile.getAbsolutePath());
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {

            // The temporary CSV is removed whether or not the report was produced.
            if (tmpCsvFile != null) {
                tmpCsvFile.delete();
            }
        }
        System.err.println("Finished");
        // Ends the whole JVM, so doJob cannot be called from code that must keep running
        // afterwards.
        System.exit(0);
    }

    public static void main(String args[]) {
        // With fewer than three arguments, only the usage text is printed and main returns
        // normally.
        if (args.length < 3) {
            System.err.println(
                    "Usage: ProcessSimpleReport csvFile Report-XML-File OutputFile [Filter-Expression]");
            System.err.println("Filter-Expression: name=Regexp");
            System.err.println("");
            System.err.println(
                    "Example: ProcessSimpleReport input.csv output.pdf \"field=.*anyvalue.*\" \"field2=.*anyvalue.*\"");
        } else {
            ProcessSimpleReport tca = new ProcessSimpleReport(args);
            tca.doJob();
        }
    }

}
