/*
 * Rebuilds the search index queue and tracks index recreation through marker files. recreateIndex
 * empties four index tables and reseeds the ROI_SEQUENCE row with 1000. It then walks globalobject
 * from the highest id downward in ranges, writes every id it reads into TOTEXTINDEX2, and reports
 * each range to the optional logger. The three file methods build the same path under the
 * directory named by the jboss.server.home.dir system property, choosing the phase-1 file for
 * phase 1 and the phase-2 file for any other number. createRecreateInfo writes an engine name,
 * getRecreateInfo reads its first line back and removeRecreateInfo deletes it.
 */
package valdator.roi.autoupdate.common;

import valdator.autoupdate.common.DatabaseTools;
import valdator.commons.logging.ValdatorCoreStartDescLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class RecreateIndexHelper {

    static public final String RECREATE_FILE_PHASE_1 = "searchengine_recreate_phase_1.info"; 
    static public final String RECREATE_FILE_PHASE_2 = "searchengine_recreate_phase_2.info";
    static public final String SERVER_HOME_ENV = "jboss.server.home.dir";
    
    static public void recreateIndex(Connection conn, ValdatorCoreStartDescLogger descLogger) throws Exception {
        // truncate TOTEXTINDEX2
        try (PreparedStatement pstmt = conn.prepareStatement("truncate table TOTEXTINDEX2")) {
            pstmt.execute();
        }

        // INDEX_DOCUMENT_T
        try (PreparedStatement pstmt = conn.prepareStatement("truncate table INDEX_DOCUMENT_T")) {
            pstmt.execute();
        }

        // INDEX_CONTENT_T
        try (PreparedStatement pstmt = conn.prepareStatement("truncate table INDEX_CONTENT_T")) {
            pstmt.execute();
        }
        
        // INDEX_SEQUENCE_T
        try (PreparedStatement pstmt = conn.prepareStatement("truncate table INDEX_SEQUENCE_T")) {
            pstmt.execute();
        }
        // The sequence table is truncated just above, so this insert recreates the single
        // ROI_SEQUENCE row starting at 1000.
        String insertSql = "insert into INDEX_SEQUENCE_T (SEQUENCE_IDENT,SEQUENCE_ID) values ('ROI_SEQUENCE',1000)";
        try (PreparedStatement pstmt = conn.prepareStatement(insertSql)) {
            pstmt.execute();
        }
        
        // get min and max uid
        String tablename = "globalobject";

        // min and max return SQL NULL on an empty table, which getLong reads as 0, so both bounds
        // stay 0 in that case.
        long minId = 0;
        try (PreparedStatement pstmt = conn.prepareStatement("select min(id) from " + tablename)) {
            try (ResultSet idResultSet = pstmt.executeQuery()) {
                if (idResultSet.next()) {
                    minId = idResultSet.getLong(1);
                }
            }
        }

        long maxId = 0;
        try (PreparedStatement pstmt = conn.prepareStatement("select max(id) from " + tablename)) {
            try (ResultSet idResultSet = pstmt.executeQuery()) {
                if (idResultSet.next()) {
                    maxId = idResultSet.getLong(1);
                }
            }
        }

        // go through all object in table
        long amount = 0;
        // Ranges are half-open (id >= endId and id < startId), so starting one above maxId
        // includes maxId itself: with maxId 120000, the first range's upper bound is 120001.
        long id = maxId + 1;
        long startId = id;
        long endId = DatabaseTools.calcEndIdReverse(startId, minId, 50000L);
        // The loop ends when calcEndIdReverse returns -1; each new range starts at the previous
        // endId, so consecutive ranges share a boundary without overlap or gap.
        while (endId != -1) {
            String select = "select ID from " + tablename + " where id >=? and id < ? order by ID desc";
            amount = 0;
            try (PreparedStatement pstmt = conn.prepareStatement(select)) {
                pstmt.setLong(1, endId);
                pstmt.setLong(2, startId);
                try (ResultSet idResultSet = pstmt.executeQuery()) {
                    if (idResultSet != null) {
                        try (PreparedStatement pstmtInsert = conn.prepareStatement("insert into TOTEXTINDEX2 (ID) values (?)")) {
                            while (idResultSet.next()) {
                                id = idResultSet.getLong(1);
                                pstmtInsert.setLong(1, id);
                                // amount counts rows read in this range, including rows whose
                                // insert then fails, so the logged figure can exceed what was
                                // actually queued.
                                amount++;
                                try {
                                    pstmtInsert.execute();
                                } catch (Exception e) {
                                    // errors on single inserts are ignored
                                }
                            }
                        }
                    }
                }
            }
            if (descLogger != null) {
                descLogger.writeDescToFile("Index recreation", "adding objects to index-queue: " + startId + " - " + endId + "/" + maxId + " (amount done: "
                        + amount + ")");
            }

            startId = endId;
            endId = DatabaseTools.calcEndIdReverse(startId, minId, 50000L);
        }
    }

    static public void createRecreateInfo(int phase, String engine) throws IOException {
        String serverHome = System.getProperty(SERVER_HOME_ENV);
        String fileName = serverHome + "/";
        if (phase == 1) {
            fileName += RECREATE_FILE_PHASE_1;
        } else {
            fileName += RECREATE_FILE_PHASE_2;
        }
        // An existing file is deleted first, so the file ends up holding only the new engine name;
        // getBytes uses the platform default charset.
        File f = new File(fileName);
        if (f.exists()) {
            f.delete();
        }

        File recreateFile = new File(fileName);
        try (FileOutputStream fos = new FileOutputStream(recreateFile)) {
            fos.write(engine.getBytes());
        }
    }
    
    static public void removeRecreateInfo(int phase) throws IOException {
        String serverHome = System.getProperty(SERVER_HOME_ENV);
        String fileName = serverHome + "/";
        if (phase == 1) {
            fileName += RECREATE_FILE_PHASE_1;
        } else {
            fileName += RECREATE_FILE_PHASE_2;
        }
        File f = new File(fileName);
        if (f.exists()) {
            f.delete();
        }
    }

    static public String getRecreateInfo(int phase) throws IOException {
        String engine = null;
        String serverHome = System.getProperty(SERVER_HOME_ENV);
        String fileName = serverHome + "/";
        if (phase == 1) {
            fileName += RECREATE_FILE_PHASE_1;
        } else {
            fileName += RECREATE_FILE_PHASE_2;
        }
        File f = new File(fileName);
        if (f.exists()) {
            // Only the first line is read; when the file does not exist engine stays null and null
            // is returned.
            try (BufferedReader bReader = new BufferedReader(new InputStreamReader(new FileInputStream(f)))) {
                engine = bReader.readLine();
            }
        }
        return engine;
    }
}
