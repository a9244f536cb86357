/*
 * Adds a SUBCHANGEDATE column to folderrelationobject and registers it in the DATABASEOBJECT and
 * ATTRIBUTEOBJECT metadata tables. It then indexes the column and fills it from
 * internalobject.createdate. The database type read from NGFSDB picks the dialect of the ALTER
 * statement. The fill walks ids from 0 up to the current sequence id in windows that calcEndId
 * produces, and logs progress after each window. Any exception is printed and rethrown, so the
 * caller sees the update as failed.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;
import valdator.commons.logging.ValdatorCoreStartDescLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;

public class UpdateRoyiVersion_4_9_0 implements UpdateModuleInterface {

    public void runUpdate(DatabaseTools dbTools, String deployPath) throws Exception {
        try {

            Connection conn = dbTools.getConnection();


            ValdatorCoreStartDescLogger startLog = new ValdatorCoreStartDescLogger();
            startLog.writeDescToFile("Update of folderrelationobject", "adding column subchangedate folderrelationobject");

            // Both metadata rows use the fixed id 600, and the attribute row names the same
            // SUBCHANGEDATE object as its DATABASEOBJECTNAME.
            PreparedStatement pStmt = conn.prepareStatement("insert into DATABASEOBJECT (ID,CLASSID,NAME,ACTIVE) values (600,10,'SUBCHANGEDATE',1)");
            pStmt.execute();
            pStmt.close();
            pStmt = null;

            pStmt = conn.prepareStatement(
                    "insert into ATTRIBUTEOBJECT(ID,DESCRIPTION,CLASS,DATATYPE,DATALENGTH,DATASCALE,ISUNIQUE ," +
                            "REQUIRED,INDEXED,SETABLE,UPDATEABLE,DATABASEOBJECTNAME,CLASSDOMAIN,VALUEDOMAIN,VALUEDEFAULT,VALUEDOMAINVALIDATED) " +
                            "values (600,'SubChangeDate',6,'DATE',0,0,0," +
                            "1,0,1,1,'SUBCHANGEDATE',0,0,0,0)");
            pStmt.execute();
            pStmt.close();
            pStmt = null;

            //database type
            PreparedStatement pstmt = conn.prepareStatement("select NGFSDBNAME from NGFSDB");
            ResultSet rSet = pstmt.executeQuery();
            // Only the first row of NGFSDB is read, and its value selects the SQL dialect below.
            rSet.next();
            String dbName = rSet.getString(1);
            rSet.close();
            rSet = null;
            pstmt.close();
            pstmt = null;

            // Names are matched case-sensitively, and any other value ends in the exception of the
            // final else. That check is reached only after the two metadata inserts.
            if (dbName.equals("mysql")) { // MySQL
                pStmt = conn.prepareStatement("alter table folderrelationobject add (SUBCHANGEDATE BIGINT(16) DEFAULT 0)");
                pStmt.execute();
                pStmt.close();
                pStmt = null;

            } else if (dbName.equals("postgresql")) {
                pStmt = conn.prepareStatement("alter table folderrelationobject add column SUBCHANGEDATE BIGINT DEFAULT 0");
                pStmt.execute();
                pStmt.close();
                pStmt = null;


            } else if (dbName.equals("mssql")) {
                pStmt = conn.prepareStatement("alter table folderrelationobject add SUBCHANGEDATE BIGINT DEFAULT 0");
                pStmt.execute();
                pStmt.close();
                pStmt = null;

            } else if (dbName.equals("sybase")) {
                pStmt = conn.prepareStatement("alter table folderrelationobject add SUBCHANGEDATE BIGINT DEFAULT 0");
                pStmt.execute();
                pStmt.close();
                pStmt = null;

            } else if (dbName.equals("oracle")) {
                // Oracle gets NUMBER(16) with no default, so rows the fill does not reach stay
                // without a value there; the other dialects default them to 0.
                pStmt = conn.prepareStatement("alter table folderrelationobject add SUBCHANGEDATE NUMBER (16)");
                pStmt.execute();
                pStmt.close();
                pStmt = null;

            } else {
                throw new Exception("Unknown database type: " + dbName);
            }

            startLog.writeDescToFile("Update of folderrelationobject", "Adding index");
            dbTools.addIndex(conn, "folderrelationobject", "FRO_SUBCHANGEDATE_IDX", "subchangedate", false, dbName, false);


            // The current sequence id is the upper bound of the scan. Example: newId 120000 gives
            // the windows [0,50000), [50000,100000) and [100000,120001), after which calcEndId
            // returns -1.
            long newId = dbTools.getSequenceId();
            long minId = 0;
            long maxId = newId;
            long startId = minId;
            long endId = calcEndId(startId, maxId);

            startLog.writeDescToFile("Update of folderrelationobject", "Filling the subchangedate with the createdate of internalobject");

            // The pattern gives two decimals with thousands grouping, so 41.666… prints as 41.67.
            DecimalFormat df = new DecimalFormat(",##0.00");

            while (endId != -1) {
                // Because of the inner join, only folder relations whose id also exists in
                // internalobject are filled.
                pStmt = conn.prepareStatement("select a.id, a.createdate from internalobject a, folderrelationobject b where a.id=b.id and a.id >= ? and a.id < ?");
                pStmt.setLong(1, startId);
                pStmt.setLong(2, endId);
                ResultSet resultSet = pStmt.executeQuery();

                int amount = 0;
                while (resultSet.next()) {
                    long id = resultSet.getLong(1);
                    long createdate = resultSet.getLong(2);

                    // Each matched row gets its own single-row update statement, which is prepared
                    // and closed for that row.
                    PreparedStatement pStmtUpdate = conn.prepareStatement("update folderrelationobject set subchangedate=? where id=?");
                    pStmtUpdate.setLong(1, createdate);
                    pStmtUpdate.setLong(2, id);
                    pStmtUpdate.execute();
                    pStmtUpdate.close();
                    pStmtUpdate = null;
                    amount++;
                }

                resultSet.close();
                resultSet = null;
                pStmt.close();
                pStmt = null;

                // The percent is the window end divided by maxId. With maxId 120000, endId 50000
                // gives 41.67; the last window ends at 120001, which rounds to 100.00.
                double percent = ((double) endId / maxId) *100;
                System.out.println("Update folderrelationobject: (" + startId + " - " + endId + ", max=" + maxId + "), amount updated=" + amount);
                startLog.writeDescToFile("Update of folderrelationobject", "" + df.format(percent) + "% (" + startId + " - " + endId + " / " + maxId + "), amount updated=" + amount);

                // The exclusive end of one window becomes the inclusive start of the next, so the
                // windows are contiguous and no id is read twice.
                startId = endId;
                endId = calcEndId(startId, maxId);
            }

            System.err.println("UpdateRoyiVersion_4_9_0 successfull");
        } catch (Exception e) {
            System.err.println("UpdateRoyiVersion_4_9_0 error : \n");
            e.printStackTrace(System.err);
            // The exception is rethrown after logging so that the update runner still sees the
            // failure.
            throw e;
        }
    }

    // returns the exclusive end of the next id range, or -1 when all ids are processed
    long calcEndId(long startId, long maxId) {
        final long STEP_SIZE = 50000;
        long newEndId = maxId + 1;

        // Once startId reaches maxId the scan is done. With maxId 0 this holds at once, and the
        // loop body never runs.
        if (startId >= maxId) {
            newEndId = -1;
        } else if (startId + STEP_SIZE > maxId) {
            // The last partial window ends at maxId+1, so maxId itself is still included under the
            // exclusive upper bound.
            newEndId = maxId + 1;
        } else {
            newEndId = startId + STEP_SIZE;
        }

        return newEndId;
    }

}
