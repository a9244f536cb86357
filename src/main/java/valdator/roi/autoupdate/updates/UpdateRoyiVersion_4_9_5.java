/*
 * Adds a nullable 50-character BEHAVIOR column to globalobject in the dialect of the current
 * database and registers it in the metadata tables. One new sequence id is used for both a
 * DATABASEOBJECT row and an ATTRIBUTEOBJECT row; the latter describes a STRING attribute of the
 * GLOBALOBJECT class. runUpdate sets the connection field at its start because the execute helper
 * reads it.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class UpdateRoyiVersion_4_9_5 implements UpdateModuleInterface
{
    private Connection connection;

    public void runUpdate(
            DatabaseTools dbTools,
            String deployPath
    ) throws Exception
    {
        String dbName = dbTools.getDatabaseName();
        connection = dbTools.getConnection();

        // MySQL, PostgreSQL and Sybase share the same statement, while SQL Server uses NVARCHAR
        // and Oracle uses VARCHAR2. Any other name throws before the metadata tables are touched.
        switch (dbName)
        {
            case "mysql":
                execute("ALTER TABLE globalobject ADD BEHAVIOR VARCHAR(50) NULL");
                break;

            case "postgresql":
                execute("ALTER TABLE globalobject ADD BEHAVIOR VARCHAR(50) NULL");
                break;

            case "mssql":
                execute("ALTER TABLE globalobject ADD BEHAVIOR NVARCHAR(50) NULL");
                break;

            case "oracle":
                execute("ALTER TABLE globalobject ADD BEHAVIOR VARCHAR2(50) NULL");
                break;

            case "sybase":
                execute("ALTER TABLE globalobject ADD BEHAVIOR VARCHAR(50) NULL");
                break;

            default:
                throw new Exception("Unknown database: " + dbName);
        }

        // The DATABASEOBJECT row's CLASSID is the class id of ATTRIBUTEOBJECT, looked up by name
        // rather than written as a literal.
        long classId = dbTools.getClassIdFromClassName("ATTRIBUTEOBJECT");
        long newId = dbTools.getSequenceId();

        try (PreparedStatement pStmt = connection.prepareStatement("insert into DATABASEOBJECT (ID, CLASSID, NAME, ACTIVE) values (?, ?, ?, 1)"))
        {
            pStmt.setLong(1, newId);
            pStmt.setLong(2, classId);
            pStmt.setString(3, "BEHAVIOR");
            pStmt.execute();
        }

        long classIdGOCB = dbTools.getClassIdFromClassName("GLOBALOBJECT");

        // This row takes the same id as the DATABASEOBJECT row above. DATALENGTH 50 matches the
        // column size, and DATABASEOBJECTNAME matches the name inserted there.
        try (PreparedStatement pStmt = connection.prepareStatement("insert into ATTRIBUTEOBJECT (ID, DESCRIPTION, CLASS, DATATYPE, DATALENGTH, DATASCALE, ISUNIQUE, REQUIRED, INDEXED, SETABLE, UPDATEABLE, DATABASEOBJECTNAME, CLASSDOMAIN, VALUEDOMAIN, VALUEDEFAULT, VALUEDOMAINVALIDATED) values (?, 'Behavior', ?, 'STRING', 50, 0, 0, 0, 0, 1, 1, 'BEHAVIOR', 0, 0, 0, 0)"))
        {
            pStmt.setLong(1, newId);
            pStmt.setLong(2, classIdGOCB);
            pStmt.execute();
        }
    }

    /**
     * Runs one statement on the connection set in runUpdate and closes it through
     * try-with-resources.
     */
    private boolean execute(String sql) throws SQLException
    {
        try (PreparedStatement pStmt = connection.prepareStatement(sql))
        {
            return pStmt.execute();
        }
    }
}
