/*
 * Reads a semicolon-separated file that starts with a header line and serves its rows as
 * JasperReports records. The constructor maps each header name to its column index in posTable.
 * next reads one line and builds rowTable from name to value by those indexes, and getFieldValue
 * looks names up there. When the data runs out, next reopens the file and skips the header, so a
 * later pass starts at the first data row. getFields exposes the header names as String fields.
 */
package valdator.reporting.datasources.csv;

import valdator.reporting.datasources.JRFieldCustom;

import java.io.FileReader;
import java.io.LineNumberReader;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class JRCSVDataSource implements JRDataSource {

    String row = "";
    Hashtable rowTable = null;
    LineNumberReader lineNumberReader;
    Hashtable posTable = new Hashtable();
    private String csvFile = null;

    public JRCSVDataSource(String cvsFile) {
        JRDataSourceLog.log("Constructor start");
        try {
            this.csvFile = cvsFile;
            // Failures here, such as a missing file, are swallowed, which leaves posTable empty
            // and can leave the reader null.
            lineNumberReader = new LineNumberReader(new FileReader(cvsFile));
            String firstLine = lineNumberReader.readLine();
            StringTokenizer st = new StringTokenizer(firstLine, ";");
            int pos = 0;
            while (st.hasMoreElements()) {
                String oneElement = (String) st.nextElement();
                this.posTable.put(oneElement, new Integer(pos));
                JRDataSourceLog.log("Header: " + oneElement + ", " + pos);
                pos++;
            }
        } catch (Exception e) {

        }
        JRDataSourceLog.log("Constructor end");
    }

    public Object getFieldValue(JRField jRField) throws JRException {
        JRDataSourceLog.log("TIME: " + (new Date()).getTime());
        JRDataSourceLog.log("getFieldValue Start");
        String field = jRField.getName();
        JRDataSourceLog.log("Getting Field: " + field);
        return this.rowTable.get(field);
    }

    public boolean next() throws JRException {
        long time = System.currentTimeMillis();
        try {
            JRDataSourceLog.log("Next...");
            this.row = lineNumberReader.readLine();
            this.rowTable = new Hashtable();
            StringTokenizer st = new StringTokenizer(this.row, ";");
            Vector values = new Vector();
            // StringTokenizer yields no empty tokens, so the line a;;c gives two values, a at
            // index 0 and c at index 1.
            while (st.hasMoreTokens()) {
                values.add(st.nextToken());
            }
            Enumeration enum_ = this.posTable.keys();
            while (enum_.hasMoreElements()) {
                String name = (String) enum_.nextElement();
                int pos = ((Integer) this.posTable.get(name)).intValue();
                // Columns past the end of a short line are left out of rowTable, so their fields
                // read as null.
                if (pos < values.size()) {
                    this.rowTable.put(name, values.get(pos));
                }
            }
            JRDataSourceLog.log("Row: " + this.row);
            JRDataSourceLog.log("TIME: " + (time - System.currentTimeMillis()));
            // At end of file readLine gives null and the tokenizer throws, which lands in the
            // catch below; a blank line instead returns false here after mapping nothing. Both
            // paths fall through to the reopen.
            if (this.row.length() > 0) {
                return true;
            }
        } catch (Exception ex) {
            JRDataSourceLog.printException(ex);
        }
        // end of data: reopen the file and skip the header so the source can be read again
        try {
            JRDataSourceLog.log("");
            JRDataSourceLog.log("ReReading: ");
            JRDataSourceLog.log("");
            this.lineNumberReader.close();
            this.lineNumberReader = new LineNumberReader(new FileReader(this.csvFile));
            this.lineNumberReader.readLine();
        } catch (Exception e) {

        }
        return false;
    }

    public void dispose() {
        try {
            this.lineNumberReader.close();
        } catch (Exception e) {

        }
    }

    public JRField[] getFields() {
        int len = this.posTable.size();
        JRField[] fields = new JRField[len];
        // Hashtable key order is unspecified, so the fields need not follow the header's column
        // order.
        Enumeration enum_ = this.posTable.keys();
        JRFieldCustom oneField;
        int i = 0;
        while (enum_.hasMoreElements()) {
            String name = (String) enum_.nextElement();
            oneField = new JRFieldCustom(name, String.class, "Field: " + name);
            fields[i] = oneField;
            i++;
        }
        return fields;
    }
}
