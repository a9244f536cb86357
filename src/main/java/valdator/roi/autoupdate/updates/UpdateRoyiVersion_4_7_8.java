/*
 * Adds three index tables (ext_totextindex, ext_totextindex1, ext_totextindex2), each with an
 * auto-numbered sortid key and a unique bigint id, when the first of them is absent. runUpdate
 * reads the database kind from NGFSDB, probes for ext_totextindex, and then hands the connection
 * to one of five vendor-specific builders, throwing for any other kind. Only the first table is
 * probed: its absence leads to creating all three, and its presence skips all three.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class UpdateRoyiVersion_4_7_8 implements UpdateModuleInterface
{

    @Override
    public void runUpdate(DatabaseTools dbTools, String deployPath) throws Exception
    {
        // The connection belongs to dbTools; this method closes only the statements and result
        // sets it opens, never the connection itself.
        Connection conn = dbTools.getConnection();
        // This becomes true only when the probe shows ext_totextindex missing, so a rerun against
        // an updated schema changes nothing.
        boolean makeUpdate = false;
        PreparedStatement pStmt = conn.prepareStatement("select NGFSDBNAME from NGFSDB");
        ResultSet rSet = pStmt.executeQuery();
        // Only the first row of NGFSDB is read, and its value is later compared case-sensitively
        // against lowercase names such as "postgresql".
        rSet.next();
        String dbName = rSet.getString(1);
        rSet.close();
        rSet = null;
        pStmt.close();
        pStmt = null;

        // is the table there?
        Statement stmt = conn.createStatement();
        String sql = null;

        // PostgreSQL is asked through information_schema, which returns true or false without
        // error. The other kinds count rows of the table itself, and the exception thrown when it
        // does not exist is the signal that it is absent.
        if (dbName.equals("postgresql")){
            sql = "select exists(select * from information_schema.tables where table_name='ext_totextindex')";
        }else{
            sql = "SELECT count(*) FROM ext_totextindex";
        }
        try
        {
            rSet = stmt.executeQuery(sql);
            // For non-PostgreSQL kinds the count is never read: reaching this point means the
            // table exists, so makeUpdate stays false.
            if (dbName.equals("postgresql")){
                rSet.next();
                boolean exist = rSet.getBoolean(1);
                if (!exist){
                    makeUpdate = true;
                }
            }
            rSet.close();
            rSet = null;
            stmt.close();
            stmt = null;
        }
        catch (Exception e)
        {
            // Any failure of the probe query is taken as absence of the table. Only the statement
            // is closed here, because the connection is still needed for the create calls below.
            makeUpdate = true;
            stmt.close();
        }
        if (makeUpdate)
        {
            // create table
            if (dbName.equals("postgresql"))
            {
                // The third argument seeds each PostgreSQL sequence. Passing 171 makes the first
                // sortid 172; the other vendors start their counters without a seed.
                createPSQL(conn, "ext_totextindex", 171);
                createPSQL(conn, "ext_totextindex1", 172);
                createPSQL(conn, "ext_totextindex2", 173);
            }
            else if (dbName.equals("mssql"))
            {
                createMSSQL(conn, "ext_totextindex");
                createMSSQL(conn, "ext_totextindex1");
                createMSSQL(conn, "ext_totextindex2");
            }
            else if (dbName.equals("mysql"))
            {
                createMySQL(conn, "ext_totextindex");
                createMySQL(conn, "ext_totextindex1");
                createMySQL(conn, "ext_totextindex2");
            }
            else if (dbName.equals("sybase"))
            {
                createSybase(conn, "ext_totextindex");
                createSybase(conn, "ext_totextindex1");
                createSybase(conn, "ext_totextindex2");
            }
            else if (dbName.equals("oracle"))
            {
                createOracle(conn, "ext_totextindex");
                createOracle(conn, "ext_totextindex1");
                createOracle(conn, "ext_totextindex2");
            }
            else
            {
                throw new Exception("Unknown database type: " + dbName);
            }
            // This is printed only when tables were created; nothing is logged when the probe
            // finds the table already present.
            System.err.println("UpdateRoyiVersion_4_7_8 successfull");
        }
    }

    /**
     * Builds the table in the order of a PostgreSQL dump: plain table, sequence
     * <table>_sortid_seq, ownership of the sequence by the column, seeding, column default, then
     * unique and primary constraints. setval(..., number, true) marks number as already used, so
     * for 171 the first nextval returns 172. Each statement is closed before the next is prepared,
     * and a failing step throws without undoing the steps before it.
     */
    private void createPSQL(Connection conn, String tableName, int number) throws Exception {
        PreparedStatement pStmt;

        pStmt = conn.prepareStatement("CREATE TABLE " + tableName + " ( "
            + "sortid integer NOT NULL, "
            + "id bigint DEFAULT 0 NOT NULL );");
        pStmt.execute();
        pStmt.close();

        pStmt =   conn.prepareStatement(
            "CREATE SEQUENCE " + tableName + "_sortid_seq "
                + "INCREMENT BY 1 "
                + "NO MAXVALUE "
                + "NO MINVALUE "
                + "CACHE 1;");
        pStmt.execute();
        pStmt.close();

        // OWNED BY ties the sequence to sortid, so dropping that column or the table also drops
        // the sequence.
        pStmt =   conn.prepareStatement(
            "ALTER SEQUENCE " + tableName + "_sortid_seq "
                + "OWNED BY " + tableName + ".sortid;");
        pStmt.execute();
        pStmt.close();

        pStmt = conn.prepareStatement(
            "SELECT pg_catalog.setval('" + tableName + "_sortid_seq', " + number + ", true);");
        pStmt.execute();
        pStmt.close();

        // The default is attached only after the sequence exists and is seeded, because nextval
        // resolves the sequence name through regclass.
        pStmt =  conn.prepareStatement("ALTER TABLE " + tableName + " "
            + "ALTER COLUMN sortid "
            + "SET DEFAULT nextval('" + tableName + "_sortid_seq'::regclass);");
        pStmt.execute();
        pStmt.close();

        pStmt = conn.prepareStatement(
            "ALTER TABLE ONLY " + tableName + " "
                + "ADD CONSTRAINT " + tableName + "_id_key "
                + "UNIQUE (id);");
        pStmt.execute();
        pStmt.close();

        pStmt = conn.prepareStatement("ALTER TABLE ONLY " + tableName + " "
            + "ADD CONSTRAINT " + tableName + "_pkey "
            + "PRIMARY KEY (sortid);");
        pStmt.execute();
        pStmt.close();

    }

    /**
     * IDENTITY(1,1) numbers SORTID from 1 on insert. The clustered primary key and a separately
     * created unique index on ID give the same guarantees as the other variants. The index name
     * joins the table name with its upper-case form, for example
     * ext_totextindex_EXT_TOTEXTINDEX_UNI.
     */
    private void createMSSQL(Connection conn, String tableName) throws Exception {

        PreparedStatement pStmt = conn.prepareStatement("CREATE TABLE "
            + "[" + tableName + "] ("
            + "[SORTID] INT IDENTITY(1,1) "
            + " ,[ID] BIGINT NOT NULL  DEFAULT 0 ,"
            + "CONSTRAINT [" + tableName + "_PRIMARY] "
            + " PRIMARY KEY  CLUSTERED "
            + " ([SORTID]));");
        pStmt.execute();
        pStmt.close();

        pStmt = conn.prepareStatement("CREATE  UNIQUE  INDEX [" +
            tableName + "_" + tableName.toUpperCase() + "_UNI] ON [" + tableName + "]"
            + " ([ID]);");
        pStmt.execute();
        pStmt.close();
    }
    /**
     * A single statement creates the auto_increment primary key and the unique key in one step,
     * named from the upper-cased table, for example EXT_TOTEXTINDEX1_UNI, on the InnoDB engine.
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
     * SORTID is filled by Sybase's autoincrement default. ID has no default in this variant, so
     * inserts must supply it, and uniqueness comes from a separate index named from the
     * upper-cased table.
     */
    private void createSybase(Connection conn, String tableName) throws Exception {

        PreparedStatement pStmt = conn.prepareStatement("CREATE TABLE \"" +
            tableName + "\" ( "
            + "\"SORTID\" integer NOT NULL DEFAULT autoincrement, "
            + "\"ID\" bigint NOT NULL, "
            + "PRIMARY KEY (\"SORTID\"));");
        pStmt.execute();
        pStmt.close();

        pStmt = conn.prepareStatement("CREATE UNIQUE INDEX "
            + tableName.toUpperCase()
            + "_UNI ON " + tableName + " (ID ASC);");
        pStmt.execute();
        pStmt.close();

    }
    /**
     * No column here numbers itself, so a sequence SQ_AI_<TABLE> and a BEFORE INSERT trigger fill
     * SORTID from NEXTVAL on every insert, replacing any value the caller gives. The sequence is
     * created first because the trigger body refers to it.
     */
    private void createOracle(Connection conn, String tableName) throws Exception {

        PreparedStatement pStmt = conn.prepareStatement("CREATE sequence SQ_AI_"
            + tableName.toUpperCase() + " increment BY 1 start WITH"
            + " 1 nomaxvalue");
        pStmt.execute();
        pStmt.close();

        pStmt = conn.prepareStatement("CREATE TABLE "
            + tableName + " (SORTID number(11,0) NOT NULL,"
            + "\tID number(16,0) default 0,"
            + "\tCONSTRAINT "
            + tableName.toUpperCase() + "_PRI PRIMARY KEY (SORTID),"
            +"\tCONSTRAINT "
            + tableName.toUpperCase()
            + "_UNI UNIQUE (ID)"
            + " )");
        pStmt.execute();
        pStmt.close();

        String sql = ("CREATE OR REPLACE TRIGGER TS_"
            + tableName.toUpperCase()
            + " BEFORE INSERT ON " + tableName.toUpperCase() + " FOR EACH ROW BEGIN " +
            "SELECT SQ_AI_" + tableName.toUpperCase() + ".NEXTVAL " +
            "INTO :NEW.SORTID FROM DUAL; end;");
        // The trigger DDL runs through a plain Statement rather than a prepared one, and that
        // statement is closed right after.
        Statement stmt =  conn.createStatement();
        stmt.execute(sql);
        stmt.close();

    }
}
