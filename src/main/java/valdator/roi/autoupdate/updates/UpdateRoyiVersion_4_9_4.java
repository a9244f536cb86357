/*
 * Converts appuserprofileobject.APPVALUE from a text column to a binary one and marks it as BLOB
 * in attributeobject, all inside one DatabaseTools transaction. Every dialect follows the same
 * order: rename the old column to APPVALUEOLD, add a new nullable binary APPVALUE, copy the data,
 * then drop APPVALUEOLD. runUpdate sets the fields at its start, and execute and copy read them,
 * so those helpers work only after that. If anything throws before the commit completes, the
 * finally block aborts the transaction.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;
import valdator.commons.string.StringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class UpdateRoyiVersion_4_9_4 implements UpdateModuleInterface
{
    private DatabaseTools dbTools;
    private String dbName;
    private Connection connection;
    /**
     * This is the width of each id window that copy reads.
     */
    private static final long STEP_SIZE = 50000;

    public void runUpdate(
            DatabaseTools dbTools,
            String deployPath
    ) throws Exception
    {
        this.dbTools = dbTools;
        this.dbName = dbTools.getDatabaseName();
        this.connection = dbTools.getConnection();

        dbTools.beginTransaction();
        // The flag is set only after a successful commit, so the finally block can tell a normal
        // exit from an exception.
        boolean committed = false;

        try
        {
            switch (dbName)
            {
                case "mysql":
                    // MySQL's CHANGE renames and retypes in one statement, keeping the text as
                    // LONGTEXT under the old name.
                    execute("alter table appuserprofileobject change APPVALUE APPVALUEOLD LONGTEXT");
                    execute("alter table appuserprofileobject add APPVALUE BLOB NULL");
                    copy();
                    execute("alter table appuserprofileobject drop column APPVALUEOLD");
                    break;

                case "postgresql":
                    execute("alter table appuserprofileobject rename column APPVALUE to APPVALUEOLD");
                    execute("alter table appuserprofileobject add APPVALUE bytea NULL");
                    copy();
                    execute("alter table appuserprofileobject drop column APPVALUEOLD");
                    break;

                case "mssql":
                    // SQL Server will not drop a column that still has a default constraint bound
                    // to it. This batch therefore looks up that constraint's name in the system
                    // catalog and drops it through dynamic SQL, before the column is renamed and
                    // later dropped.
                    execute("DECLARE @defname VARCHAR(100), @cmd VARCHAR(1000)\n" +
                            "SET @defname = (SELECT name FROM sysobjects so\n" +
                            "   JOIN sysconstraints sc ON so.id = sc.constid\n" +
                            " WHERE object_name(so.parent_obj) = 'appuserprofileobject'\n" +
                            "   AND sc.colid =\n" +
                            "       (SELECT colid FROM syscolumns WHERE id = object_id('dbo.appuserprofileobject') AND name = 'appvalue'))\n" +
                            "  SET @cmd = 'ALTER TABLE appuserprofileobject DROP CONSTRAINT ' + @defname\n" +
                            " EXEC(@cmd)");
                    execute("EXEC sp_rename 'appuserprofileobject.APPVALUE', 'APPVALUEOLD', 'COLUMN'");
                    execute("alter table appuserprofileobject add APPVALUE IMAGE NULL");
                    copy();
                    execute("alter table appuserprofileobject drop column APPVALUEOLD");
                    break;

                case "oracle":
                    execute("alter table appuserprofileobject rename column APPVALUE to APPVALUEOLD");
                    execute("alter table appuserprofileobject add APPVALUE BLOB NULL");
                    copy();
                    execute("alter table appuserprofileobject drop column APPVALUEOLD");
                    break;

                case "sybase":
                    execute("alter table appuserprofileobject rename APPVALUE to APPVALUEOLD");
                    execute("alter table appuserprofileobject add APPVALUE long binary NULL");
                    copy();
                    execute("alter table appuserprofileobject drop APPVALUEOLD");
                    break;

                default:
                    // An unknown name throws inside the try, so the finally block aborts the
                    // transaction before any statement has run.
                    throw new Exception("Unknown database: " + dbName);
            }

            // The metadata changes only after the copy: the APPVALUE attribute of the
            // APPUSERPROFILEOBJECT class becomes type BLOB with length 0.
            try (PreparedStatement pStmt = connection.prepareStatement("update attributeobject set DATALENGTH = 0, DATATYPE = 'BLOB' where CLASS = ? AND DATABASEOBJECTNAME = 'APPVALUE'"))
            {
                pStmt.setLong(1, dbTools.getClassIdFromClassName("APPUSERPROFILEOBJECT"));
                pStmt.execute();
            }

            dbTools.commitTransaction();
            committed = true;
        }
        finally
        {
            // This runs after any exception and after a failed commit, since committed stays false
            // in both cases.
            if (!committed)
                dbTools.abortTransaction();
        }
    }

    private boolean execute(String sql) throws SQLException
    {
        try (PreparedStatement pStmt = connection.prepareStatement(sql))
        {
            return pStmt.execute();
        }
    }

    /**
     * Copies APPVALUEOLD into APPVALUE as UTF-8 bytes, scanning ids from 0 to the current sequence
     * id in windows of STEP_SIZE. Both statements are prepared once and reused with new parameters
     * for every window and row.
     */
    private void copy() throws Exception
    {
        StringUtils su = new StringUtils();
        try (PreparedStatement psSrc = connection.prepareStatement("select id, APPVALUEOLD from appuserprofileobject where id >= ? and id < ?"))
        {
            try (PreparedStatement psDst = connection.prepareStatement("update appuserprofileobject set APPVALUE = ? where id = ?"))
            {
                long minId = 0;
                long maxId = dbTools.getSequenceId();
                // Each window is [firstId, firstId+STEP_SIZE), and the loop runs while firstId <=
                // maxId. With maxId 100000 it reads from 0, 50000 and 100000, so the last window
                // still covers maxId.
                for (long firstId = minId; firstId <= maxId; firstId += STEP_SIZE)
                {
                    long lastId = firstId + STEP_SIZE;
                    psSrc.setLong(1, firstId);
                    psSrc.setLong(2, lastId);
                    psSrc.execute();
                    ResultSet resultSet = psSrc.getResultSet();
                    while (resultSet.next())
                    {
                        long id = resultSet.getLong(1);
                        String value = resultSet.getString(2);
                        // Null old values are skipped, which leaves the new nullable APPVALUE null
                        // for that row.
                        if (value != null)
                        {
                            // The declared length is the UTF-8 byte count, not the character
                            // count. For example, "é" is one character but two bytes, so the
                            // length must count bytes to match the stream.
                            psDst.setBinaryStream(1, su.stringToStream(value, "UTF-8"), value.getBytes("UTF-8").length);
                            psDst.setLong(2, id);
                            psDst.execute();
                        }
                    }
                }
            }
        }
    }
}
