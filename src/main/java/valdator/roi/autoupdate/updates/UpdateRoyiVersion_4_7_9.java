/*
 * Creates the tometadatainheritanceindex table, with an auto-numbered sortid key and a unique
 * bigint id, choosing the DDL by the database kind stored in NGFSDB. No existence check is made
 * here, so if the table already exists the CREATE fails and its exception leaves runUpdate. An
 * unknown database kind throws before any DDL runs. The private builders follow the same pattern
 * per vendor; the Oracle one differs in object names and in trigger behaviour.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class UpdateRoyiVersion_4_7_9 implements UpdateModuleInterface
{

    @Override
    public void runUpdate(DatabaseTools dbTools, String deployPath) throws Exception
    {
        // The connection comes from dbTools and is left open for the caller.
        Connection conn = dbTools.getConnection();

        PreparedStatement pStmt = conn.prepareStatement("select NGFSDBNAME from NGFSDB");
        ResultSet rSet = pStmt.executeQuery();
        // Only the first row of NGFSDB is read, and the value must match one of the lowercase
        // names below exactly.
        rSet.next();
        String dbName = rSet.getString(1);
        rSet.close();
        rSet = null;
        pStmt.close();
        pStmt = null;

        // create tometadatainheritanceindex table
            if (dbName.equals("postgresql"))
            {
                // The seed 174 follows the 171 to 173 used for the ext_totextindex tables, so the
                // first sortid here is 175.
                createPSQL(conn, "tometadatainheritanceindex", 174);
            }
            else if (dbName.equals("mssql"))
            {
                createMSSQL(conn, "tometadatainheritanceindex");
            }
            else if (dbName.equals("mysql"))
            {
                createMySQL(conn, "tometadatainheritanceindex");
            }
            else if (dbName.equals("sybase"))
            {
                createSybase(conn, "tometadatainheritanceindex");
            }
            else if (dbName.equals("oracle"))
            {
                createOracle(conn, "tometadatainheritanceindex");
            }
            else
            {
                throw new Exception("Unknown database type: " + dbName);
            }
            // This line is reached only when one of the five builders finished without throwing.
            System.err.println("UpdateRoyiVersion_4_7_9 successfull");
        }


    /**
     * The steps match the earlier PostgreSQL builder: create the table, create <table>_sortid_seq,
     * hand it to the column, seed it so the first value is number + 1, set the default, then add
     * the unique and primary constraints. The constraint names come out as
     * tometadatainheritanceindex_id_key and tometadatainheritanceindex_pkey.
     */
    private void createPSQL(Connection conn, String tableName, int number) throws Exception {
        PreparedStatement pStmt;

        pStmt = conn.prepareStatement("CREATE TABLE " + tableName + " ( "
            + "sortid integer NOT NULL, "
            + "id bigint DEFAULT 0 NOT NULL )");
        pStmt.execute();
        pStmt.close();

        pStmt =   conn.prepareStatement(
            "CREATE SEQUENCE " + tableName + "_sortid_seq "
                + "INCREMENT BY 1 "
                + "NO MAXVALUE "
                + "NO MINVALUE "
                + "CACHE 1");
        pStmt.execute();
        pStmt.close();

        pStmt =   conn.prepareStatement(
            "ALTER SEQUENCE " + tableName + "_sortid_seq "
                + "OWNED BY " + tableName + ".sortid");
        pStmt.execute();
        pStmt.close();

        pStmt = conn.prepareStatement(
            "SELECT pg_catalog.setval('" + tableName + "_sortid_seq', " + number + ", true)");
        pStmt.execute();
        pStmt.close();

        pStmt =  conn.prepareStatement("ALTER TABLE " + tableName + " "
            + "ALTER COLUMN sortid "
            + "SET DEFAULT nextval('" + tableName + "_sortid_seq'::regclass)");
        pStmt.execute();
        pStmt.close();

        pStmt = conn.prepareStatement(
            "ALTER TABLE ONLY " + tableName + " "
                + "ADD CONSTRAINT " + tableName + "_id_key "
                + "UNIQUE (id)");
        pStmt.execute();
        pStmt.close();

        pStmt = conn.prepareStatement("ALTER TABLE ONLY " + tableName + " "
            + "ADD CONSTRAINT " + tableName + "_pkey "
            + "PRIMARY KEY (sortid)");
        pStmt.execute();
        pStmt.close();

    }

    /**
     * Uses the lowercase suffixed names <table>_s for the sequence and <table>_t for the trigger.
     * Both columns are NOT NULL.
     */
    private void createOracle(Connection conn, String tableName) throws Exception {
        PreparedStatement pStmt = conn.prepareStatement("CREATE TABLE "
            + tableName + " ( sortid number(16) NOT NULL,"
            + " id number(16) DEFAULT 0 NOT NULL )");
        pStmt.execute();
        pStmt.close();

        String seqName = tableName + "_s";
        pStmt = conn.prepareStatement("create sequence " + seqName
            + " START WITH 1 INCREMENT BY 1 nomaxvalue");
        pStmt.execute();
        pStmt.close();

        // The drop is tried first and any error is swallowed, so a missing trigger does not stop
        // the step.
        String triggName = tableName + "_t";
        try {
            pStmt = conn.prepareStatement("drop TRIGGER " + triggName);
            pStmt.execute();
        }
        catch (Exception e) {}
            pStmt.close();

            // The WHEN clause fires the trigger only when the insert leaves sortid null, so
            // callers may still supply their own sortid. A BEFORE INSERT row trigger runs before
            // the NOT NULL check, so an insert that omits sortid still succeeds.
            String sql = ("CREATE or REPLACE TRIGGER  " + triggName + " "
                + "BEFORE INSERT ON " + tableName + " "
                + "FOR EACH ROW WHEN (new.sortid IS NULL) "
                + "BEGIN "
                + "  select " + seqName + ".nextval into :new.sortId from dual; "
                + "END;");
            Statement stmt =  conn.createStatement();
            stmt.execute(sql);
            stmt.close();
        }
    /**
     * IDENTITY(1,1) numbers SORTID from 1. The separate unique index is named
     * tometadatainheritanceindex_TOMETADATAINHERITANCEINDEX_UNI, from the table name and its
     * upper-case form.
     */
    private void createMSSQL(Connection conn, String tableName) throws Exception {

        PreparedStatement pStmt = conn.prepareStatement("CREATE TABLE "
            + "[" + tableName + "] ("
            + "[SORTID] INT IDENTITY(1,1) "
            + " ,[ID] BIGINT NOT NULL  DEFAULT 0 ,"
            + "CONSTRAINT [" + tableName + "_PRIMARY] "
            + " PRIMARY KEY  CLUSTERED "
            + " ([SORTID]))");
        pStmt.execute();
        pStmt.close();

        pStmt = conn.prepareStatement("CREATE  UNIQUE  INDEX [" +
            tableName + "_" + tableName.toUpperCase() + "_UNI] ON [" + tableName + "]"
            + " ([ID])");
        pStmt.execute();
        pStmt.close();
    }
    /**
     * One statement creates the auto_increment primary key and the unique key
     * TOMETADATAINHERITANCEINDEX_UNI on InnoDB.
     */
    private void createMySQL(Connection conn, String tableName) throws Exception {

        PreparedStatement pStmt = conn.prepareStatement("CREATE TABLE " +
            tableName + " (SORTID int(11) NOT NULL auto_increment, ID "
            + "bigint(16) NOT NULL default 0, PRIMARY "
            + "KEY  (SORTID), UNIQUE KEY " + tableName.toUpperCase()
            + "_UNI (ID)) "
            + "Engine=InnoDB");
        pStmt.execute();
        pStmt.close();
    }
    /**
     * SORTID uses Sybase's autoincrement default. ID has no default, so inserts must supply it,
     * and its uniqueness comes from the index created next.
     */
    private void createSybase(Connection conn, String tableName) throws Exception {

        PreparedStatement pStmt = conn.prepareStatement("CREATE TABLE \"" +
            tableName + "\" ( "
            + "\"SORTID\" integer NOT NULL DEFAULT autoincrement, "
            + "\"ID\" bigint NOT NULL, "
            + "PRIMARY KEY (\"SORTID\"))");
        pStmt.execute();
        pStmt.close();

        pStmt = conn.prepareStatement("CREATE UNIQUE INDEX "
            + tableName.toUpperCase()
            + "_UNI ON " + tableName + " (ID ASC)");
        pStmt.execute();
        pStmt.close();

    }
}
