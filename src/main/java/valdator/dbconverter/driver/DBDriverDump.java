/*
 * Stores tables as text files in a directory, one "<table>.dump" file per table. Each row is one
 * CRLF-ended line of '|'-separated fields, where each field is base64 of the value's bytes,
 * "null", or a "$" replacer token. writeRecord and readRecord use the TableInfoBean column types
 * from tableDefinitions to turn values into bytes and back. Reading is stateful: beginSelect opens
 * the file, hasNext reads the next line into currentLine, and readRecord parses that line.
 * Progress is the byte offset within the file.
 */
package valdator.dbconverter.driver;

import valdator.commons.string.StringUtils;
import valdator.dbconverter.database.ColumnInfoBean;
import valdator.dbconverter.database.TableInfoBean;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Dumping-Driver
 */
public class DBDriverDump extends DBDriverBase {

    /**
     * tableDefs maps table name to TableInfoBean; readRecord and writeRecord look up column types
     * there by the table name they receive.
     */
    public DBDriverDump(final Hashtable tableDefs, final String dumpDir) {
        this.tableDefinitions = tableDefs;
        this.dumpDir = dumpDir;
    }

    /**
     * Charset for the bytes of non-binary values before base64 encoding and after decoding.
     */
    private String encoding = "UTF-8";
    private String dumpDir = null;
    private OutputStream globalTableFileWriter;
    private BufferedReader globalTableFileReader;
    private String currentLine;
    private String currentTable;
    /**
     * Progress counters in bytes, reset by beginSelect and advanced by readRecord.
     */
    private long globalTableFilePos = 0;
    private long globalTableFileSize = 0;
    /**
     * Remembers the id generated for each "$ID_" token. The same token anywhere in later rows or
     * tables then gets the same value for this driver's lifetime.
     */
    private Map<String, String> replaceData = new HashMap<String, String>();

    @ Override
    public long getSequenceId(final ConnectionBean conn) throws Exception {
        throw new Exception("getSequenceId not supported in dump");
    }

    @ Override
    public ArrayList listAllTables(final ConnectionBean conn) throws Exception {
        // Takes each directory entry's name up to its first dot, lowercased, whatever its
        // extension. A name without a dot makes substring throw.
        final ArrayList al = new ArrayList();
        final File dumpDirF = new File(dumpDir);
        final File[] files = dumpDirF.listFiles();
        for (int i = 0; i < files.length; i++) {

            String name = files[i].getName();
            name = name.substring(0, name.indexOf(".")).toLowerCase();
            al.add(name);
        }

        return al;
    }

    @ Override
    public ConnectionBean getConnection(final String host, final String port, final String user, final String passWord, final String schema) throws Exception {
        // Creates the dump directory on first use. The returned connection carries no state, since
        // all I/O goes through files.
        final File f = new File(dumpDir);
        if (!f.exists()) {
            System.out.println("Creating a new dump-directory in " + dumpDir);
            f.mkdirs();
        }
        return new DumpConnectionBean();
    }

    @ Override
    public void closeConnection(final ConnectionBean conn) throws Exception {
        // nothing to be done here
    }

    @Override
    public void connectToSchema(
            final ConnectionBean conn,
            final boolean createIfNotExistant,
            final boolean utf8CharSet) throws
            Exception {
        // nothing to be done here
    }

    @ Override
    public long getMinValueImpl(final TableInfoBean table, final String idField, final ConnectionBean conn) throws Exception {
        // -1 marks that the dump has no id range; beginSelect ignores from and to.
        return -1;
    }

    @ Override
    public long getMaxValueImpl(final TableInfoBean table, final String idField, final ConnectionBean conn) throws Exception {
        return -1;
    }

    @ Override
    public void beginSelect(final long from, final long to, final String tableName, final ConnectionBean conn) throws Exception {
        final File file = new File(dumpDir + "/" + tableName + ".dump");
        if (!file.exists()) {
            throw new Exception("Table-File: " + file.getAbsolutePath() + " not found");
        }
        // Resets progress so each table reports 0 up to its own file length.
        globalTableFilePos = 0;
        globalTableFileSize = file.length();
        globalTableFileReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
        currentTable = tableName;
    }

    @ Override
    public boolean hasNext() throws Exception {
        // Reads one line ahead into currentLine, which readRecord then parses. Calling hasNext
        // twice without readRecord skips a row.
        currentLine = globalTableFileReader.readLine();
        return currentLine != null;
    }

    @ Override
    public void closeTable() throws Exception {
        // Closes whichever stream is open, so the same call ends both a read and a write of a
        // table.
        if (globalTableFileWriter != null) {
            globalTableFileWriter.close();
        }
        if (globalTableFileReader != null) {
            globalTableFileReader.close();
        }
        globalTableFileWriter = null;
        globalTableFileReader = null;

    }

    @ Override
    public ArrayList readRecord(final ConnectionBean conn) throws Exception {

        ArrayList result = null;

        if (currentLine != null) {
            result = new ArrayList();

            final StringUtils su = new StringUtils();
            byte[] lineBuffer = currentLine.getBytes();
            // The +2 counts the CRLF that writeRecord puts after each row, keeping the position in
            // step with the file length.
            globalTableFilePos += lineBuffer.length + 2;

            int lbp = 0;
            final TableInfoBean tib = (TableInfoBean) this.tableDefinitions.get(currentTable);
            final ArrayList cols = tib.getColumns();
            int i = 0;
            boolean eol = false;
            // Walks columns in step with '|'-separated fields and stops at end of line. A line
            // with fewer fields gives a shorter list, and more fields than columns makes cols.get
            // throw.
            while (true) {
                final ColumnInfoBean col = (ColumnInfoBean) cols.get(i);
                final String t = col.getType();

                // read Fields
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                while (true) {
                    if (lbp >= lineBuffer.length) {
                        eol = true;
                        break;
                    } else if (lineBuffer[lbp] == '|') {
                        lbp++;
                        break;
                    } else if (lineBuffer[lbp] == ',') {
                        baos.write(13);
                        baos.write(10);
                    } else {
                        baos.write(lineBuffer[lbp]);
                    }

                    lbp++;
                }
                String column = baos.toString();
                baos.close();
                baos = null;
                // The literal "null", in any case, yields a null value rather than decoded bytes.
                if (column.equalsIgnoreCase("null")) {
                    result.add(null);
                } else {
                    // replacer or base64decode
                    byte[] buffer = null;
                    // '$' is not a base64 character, so such fields are replacer tokens. A known
                    // token reuses its stored text. A new "$ID_" token asks the partner driver for
                    // a sequence id, for example 1001, and stores it for later rows. Any other
                    // token fails.
                    if (column.startsWith("$")) {
                        if (this.replaceData.containsKey(column)) {
                            buffer = this.replaceData.get(column).getBytes();
                        } else if (column.startsWith("$ID_")) {
                            final String sequenceId = "" + this.otherDriver.getSequenceId(otherDriver.getMyConnection());
                            this.replaceData.put(column, sequenceId);
                            buffer = sequenceId.getBytes();
                        } else {
                            throw new Exception("No replacer found for: " + column);
                        }
                    } else {
                        buffer = su.decodeFromBase64Bytes(column);
                    }
                    // Blob-like types keep raw bytes. The other types parse the decoded text:
                    // DateTime as epoch milliseconds, so "0" becomes a Timestamp at the epoch;
                    // Tinyint becomes a Boolean; and unlisted types become a String in the
                    // configured encoding.
                    if (t.equalsIgnoreCase("Blob")
                            || t.equalsIgnoreCase("Longblob")
                            || t.equalsIgnoreCase("Binary")) {
                        result.add(buffer);
                    } else {
                        if (t.equalsIgnoreCase("DateTime")) {
                            final long timeStamp = Long.parseLong(new String(buffer));
                            final Timestamp d = new Timestamp(timeStamp);
                            result.add(d);
                        } else if (t.equalsIgnoreCase("Integer")) {
                            final Integer v = Integer.valueOf(new String(buffer));
                            result.add(v);
                        } else if (t.equalsIgnoreCase("Tinyint")) {
                            // Boolean.valueOf is true only for "true" in any case, matching how
                            // writeRecord stores a Boolean through toString.
                            final Boolean v = Boolean.valueOf(new String(buffer));
                            result.add(v);
                        } else if (t.equalsIgnoreCase("Long")) {
                            final Long v = Long.valueOf(new String(buffer));
                            result.add(v);
                        } else if (t.equalsIgnoreCase("Double")) {
                            final Double v = Double.valueOf(new String(buffer));
                            result.add(v);
                        } else {
                            final String s = new String(buffer, encoding);
                            result.add(s);
                        }
                    }
                    buffer = null;
                }
                column = null;
                if (eol) {
                    break;
                }
                i++;
            }
            lineBuffer = null;
        }
        return result;
    }

    @ Override
    public void writeRecord(
            final ArrayList values,
            final String tableName,
            final ConnectionBean conn) throws
            Exception {
        // values must be index-aligned with the table's columns. createTable must run first,
        // because it opens globalTableFileWriter.
        final TableInfoBean tib = (TableInfoBean) this.tableDefinitions.get(tableName);
        final ArrayList cols = tib.getColumns();
        String sep = "";
        for (int i = 0; i < cols.size(); i++) {
            final ColumnInfoBean col = (ColumnInfoBean) cols.get(i);
            final String t = col.getType();
            final Object value = values.get(i);

            final StringUtils su = new StringUtils();
            byte[] output = null;
            if (value != null) {
                if (t.equalsIgnoreCase("Blob")
                        || t.equalsIgnoreCase("Longblob")
                        || t.equalsIgnoreCase("Binary")) {
                    output = (byte[]) value;
                } else {
                    // DateTime is stored as epoch milliseconds text, the form readRecord parses
                    // back with Long.parseLong.
                    if (t.equalsIgnoreCase("DateTime")) {
                        final Timestamp d = (Timestamp) value;
                        final long timeStamp = d.getTime();
                        final String s = timeStamp + "";
                        output = s.getBytes(encoding);
                    } else {
                        // Non-binary, non-date values are written through toString. For example,
                        // Integer 42 is written as "42", base64 "NDI=".
                        final String s = value.toString();
                        output = s.getBytes(encoding);
                    }

                }
            }
            if (output != null) {
                String b64String = su.encodeToBase64(output);
                // Replacing "\r\n" before "\n" makes each wrapped line break one comma rather than
                // two, keeping the record on a single line. A row of null and bytes "ABC" is
                // written as "null|QUJD".
                b64String = su.strReplace(b64String, "\r\n", ",");
                b64String = su.strReplace(b64String, "\n", ",");
                globalTableFileWriter.write((sep + b64String).getBytes());
            } else {
                globalTableFileWriter.write((sep + "null").getBytes());
            }
            sep = "|";
        }
        // The CRLF row terminator is what readRecord's +2 in progress accounts for.
        globalTableFileWriter.write("\r\n".getBytes());
    }

    @ Override
    protected void setBlobInternal(
            final PreparedStatement pstmt,
            final int column,
            final ByteArrayInputStream baos,
            final int length) throws
            Exception {
        // nothing to be done here
    }

    @ Override
    public void createTable(final String tableName, final ConnectionBean conn) throws Exception {
        // Deletes any previous dump, so writing a table always starts from an empty file.
        final File file = new File(dumpDir + "/" + tableName + ".dump");
        if (file.exists()) {
            file.delete();
        }
        globalTableFileWriter = new FileOutputStream(file);
    }

    @ Override
    public long getProgressMin() {
        return 0;
    }

    @ Override
    public long getProgressMax() {
        // With getProgressCurrent, progress runs from 0 to the file length as readRecord consumes
        // lines.
        return globalTableFileSize;
    }

    @ Override
    public long getProgressCurrent() {
        return globalTableFilePos;
    }

    @ Override
    public boolean supportSpecialProgress() {
        return true;
    }

    @ Override
    protected byte[] getBlobInternal(final ResultSet rSetBlob, final int column) throws Exception {
        // Blob values come straight from readRecord, so this hook returns nothing.
        return null;
    }

    @ Override
    public void createIndexes(final TableInfoBean tib, final ConnectionBean dstConn) throws Exception {
        // Indexes do not matter here ...
    }

    @ Override
    public void createConstraints(final TableInfoBean tib, final ConnectionBean conn) throws Exception {
        // constraints do not matter here ...
    }

    @ Override
    public void beginTransaction(final ConnectionBean conn) throws Exception {
        // nothing to do
    }

    @ Override
    public void endTransaction(final ConnectionBean conn) throws Exception {
        // nothing to do

    }

	@ Override
	public boolean tableExists(final String tableName, final ConnectionBean conn)
			throws Exception {
		// Always reports that no table exists, whatever files are in the dump directory.
		return false;
	}

	@ Override
	public void dropConstraints(ConnectionBean conn, String tableName) throws Exception {
        // nothing to do
		
	}

}
