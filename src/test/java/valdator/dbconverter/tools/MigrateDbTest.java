package valdator.dbconverter.tools;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mariadb.jdbc.MariaDbDataSource;

import valdator.dbconverter.driver.ConnectionBean;
import valdator.dbconverter.driver.DBDriver;
import valdator.dbconverter.driver.SqlConnectionBean;
import valdator.roi.server.DatabaseInstaller;
import valdator.roi.server.RoiServer;

/**
 * ExportDbStructure and MigrateDb against MariaDB, on databases of this test's own (roi_p12 and
 * roi_p12_copy), reached with the server's database user.
 */
public class MigrateDbTest {

  static final String SRC = "roi_p12";
  static final String DST = "roi_p12_copy";
  static String host, port, user, password;

  @TempDir
  static Path dir;
  static File defDir;

  static Connection connect(String schema) throws Exception {
    return DriverManager.getConnection("jdbc:mariadb://" + host + ":" + port + "/" + schema, user, password);
  }

  @BeforeAll
  static void createSourceTablesAndExportTheirStructure() throws Exception {
    Properties settings = RoiServer.loadSettings();
    Matcher m = Pattern.compile("//([^:/]+):(\\d+)/").matcher(settings.getProperty("server.db.url"));
    assertTrue(m.find());
    host = m.group(1);
    port = m.group(2);
    user = settings.getProperty("server.db.user");
    password = settings.getProperty("server.db.password");

    try (Connection c = connect(""); Statement st = c.createStatement()) {
      st.execute("drop database if exists " + SRC);
      st.execute("drop database if exists " + DST);
      st.execute("create database " + SRC + " character set utf8 collate utf8_bin");
      st.execute("use " + SRC);
      st.execute("create table p12_person (ID bigint(20) NOT NULL default 0, NAME varchar(100) NULL,"
          + " BORN datetime NULL, ACTIVE tinyint(1) NULL, PHOTO longblob NULL, NOTE text NULL,"
          + " SCORE double NULL, CITY varchar(50) NOT NULL default '', PRIMARY KEY (ID), KEY PERSON_NAME (NAME, CITY)) Engine=InnoDB");
      // a NOT NULL key without a default, as the server's own tables have
      st.execute("create table p12_order (ID bigint(20) NOT NULL, PERSON bigint(20) NULL,"
          + " AMOUNT int(11) NULL, PRIMARY KEY (ID), KEY ORDER_PERSON (PERSON),"
          + " CONSTRAINT ORDER_PERSON_R FOREIGN KEY (PERSON) REFERENCES p12_person (ID)) Engine=InnoDB");
      try (PreparedStatement ps = c.prepareStatement("insert into p12_person values (?,?,?,?,?,?,?,?)")) {
        ps.setLong(1, 1);
        ps.setString(2, "J\u00fcrgen | M\u00fcller, Jr.");
        ps.setTimestamp(3, Timestamp.valueOf("1970-05-17 08:30:00"));
        ps.setBoolean(4, true);
        ps.setBytes(5, new byte[] {0, 1, 2, (byte) 255, '|', '\n'});
        ps.setString(6, "line one\r\nline two");
        ps.setDouble(7, 2.5);
        ps.setString(8, "Stuttgart");
        ps.execute();
        ps.setLong(1, 20002);
        ps.setNull(2, java.sql.Types.VARCHAR);
        ps.setNull(3, java.sql.Types.TIMESTAMP);
        ps.setBoolean(4, false);
        ps.setNull(5, java.sql.Types.BLOB);
        ps.setNull(6, java.sql.Types.VARCHAR);
        ps.setNull(7, java.sql.Types.DOUBLE);
        ps.setString(8, "");
        ps.execute();
      }
      st.execute("insert into p12_order values (7, 1, 300), (8, 20002, NULL)");
    }

    defDir = dir.resolve("defs").toFile();
    ExportDbStructure.main(new String[] {"--user=" + user, "--password=" + password, "--host=" + host,
        "--port=" + port, "--schema=" + SRC, "--out=" + defDir});
  }

  @Test
  public void exportWritesOneDefinitionFilePerTable() throws Exception {
    String def = new String(Files.readAllBytes(new File(defDir, "p12_person.def").toPath()), "UTF-8");
    assertTrue(def.startsWith("ENGINE:innodb\r\nIDFIELD:ID\r\n"), def);
    assertTrue(def.contains("Index:tableName=p12_person,keyName=PERSON_NAME,columnName=CITY,sequenceInIndex=2,unique=false\r\n"), def);
    assertTrue(def.contains("Table:tableName=p12_person,field=ID,type=Long,dataLen=20,isNull=false,extra=,key=PRI,defaultVal=0\r\n"), def);
    assertTrue(def.contains("field=BORN,type=DateTime,dataLen=-1,isNull=true"), def);
    assertTrue(def.contains("field=PHOTO,type=Longblob,"), def);
    String order = new String(Files.readAllBytes(new File(defDir, "p12_order.def").toPath()), "UTF-8");
    assertTrue(order.contains("Constraint:tableName=p12_order,name=ORDER_PERSON_R,foreignKey=PERSON,reference=p12_person,referenceField=ID\r\n"), order);
  }

  @Test
  public void migratesTablesToADumpFolderAndBack() throws Exception {
    File dumpDir = dir.resolve("dump").toFile();

    // database -> dump folder
    MigrateDb mdb = new MigrateDb(null);
    mdb.loadTableDefinitions(defDir.getPath());
    DBDriver mysql = mdb.getDbDriver("mysql", null);
    DBDriver dump = mdb.getDbDriver("dump", dumpDir.getPath());
    ConnectionBean srcConn = mysql.getConnection(host, port, user, password, SRC);
    mysql.connectToSchema(srcConn, false, true);
    ConnectionBean dumpConn = dump.getConnection(null, null, null, null, null);
    assertTrue(mdb.migrate(srcConn, dumpConn, mysql, dump));
    mysql.closeConnection(srcConn);
    assertEquals(2, Files.readAllLines(new File(dumpDir, "p12_person.dump").toPath()).size());

    // dump folder -> a new database
    mdb = new MigrateDb(null);
    mdb.loadTableDefinitions(defDir.getPath());
    dump = mdb.getDbDriver("dump", dumpDir.getPath());
    mysql = mdb.getDbDriver("mysql", null);
    ConnectionBean dstConn = mysql.getConnection(host, port, user, password, DST);
    mysql.connectToSchema(dstConn, true, true);
    assertTrue(mdb.migrate(dump.getConnection(null, null, null, null, null), dstConn, dump, mysql));
    mysql.closeConnection(dstConn);

    try (Connection c = connect(DST); Statement st = c.createStatement()) {
      ResultSet rs = st.executeQuery("select ID, NAME, BORN, ACTIVE, PHOTO, NOTE, SCORE, CITY from p12_person order by ID");
      assertTrue(rs.next());
      assertEquals("J\u00fcrgen | M\u00fcller, Jr.", rs.getString(2));
      assertEquals(Timestamp.valueOf("1970-05-17 08:30:00"), rs.getTimestamp(3));
      assertTrue(rs.getBoolean(4));
      assertArrayEquals(new byte[] {0, 1, 2, (byte) 255, '|', '\n'}, rs.getBytes(5));
      assertEquals("line one\r\nline two", rs.getString(6));
      assertEquals(2.5, rs.getDouble(7));
      assertTrue(rs.next());
      assertEquals(20002, rs.getLong(1));
      assertNull(rs.getString(2));
      assertNull(rs.getBytes(5));
      assertEquals("", rs.getString(8));
      rs = st.executeQuery("select count(*) from p12_order where PERSON is not null");
      rs.next();
      assertEquals(2, rs.getInt(1));
      // the index and the foreign key come along
      rs = st.executeQuery("select count(*) from information_schema.STATISTICS where TABLE_SCHEMA='" + DST
          + "' and INDEX_NAME='PERSON_NAME'");
      rs.next();
      assertEquals(2, rs.getInt(1));
      rs = st.executeQuery("select count(*) from information_schema.REFERENTIAL_CONSTRAINTS where CONSTRAINT_SCHEMA='"
          + DST + "' and CONSTRAINT_NAME='ORDER_PERSON_R'");
      rs.next();
      assertEquals(1, rs.getInt(1));
    }
  }

  @Test
  public void aTableWhoseFirstColumnIsABlobIsRead() throws Exception {
    String db = SRC + "_blobfirst";
    try (Connection c = connect(""); Statement st = c.createStatement()) {
      st.execute("drop database if exists " + db);
      st.execute("create database " + db);
      st.execute("create table " + db + ".p12_scan (IMAGE blob NULL, ID bigint(20) NOT NULL, PRIMARY KEY (ID)) Engine=InnoDB");
      st.execute("insert into " + db + ".p12_scan values ('abc', 1)");
    }
    File defs = dir.resolve("blobfirstdefs").toFile();
    ExportDbStructure.main(new String[] {"--user=" + user, "--password=" + password, "--host=" + host,
        "--port=" + port, "--schema=" + db, "--out=" + defs});
    File dumpDir = dir.resolve("blobfirstdump").toFile();
    MigrateDb mdb = new MigrateDb(null);
    mdb.loadTableDefinitions(defs.getPath());
    DBDriver mysql = mdb.getDbDriver("mysql", null);
    DBDriver dump = mdb.getDbDriver("dump", dumpDir.getPath());
    ConnectionBean srcConn = mysql.getConnection(host, port, user, password, db);
    mysql.connectToSchema(srcConn, false, true);
    assertTrue(mdb.migrate(srcConn, dump.getConnection(null, null, null, null, null), mysql, dump));
    mysql.closeConnection(srcConn);
    assertEquals(1, Files.readAllLines(new File(dumpDir, "p12_scan.dump").toPath()).size());
  }

  /** a database to database copy through MigrateDb, by the table definitions in defs */
  private static void copyDatabase(File defs, String from, String to) throws Exception {
    MigrateDb mdb = new MigrateDb(null);
    mdb.loadTableDefinitions(defs.getPath());
    DBDriver src = mdb.getDbDriver("mysql", null);
    DBDriver dst = mdb.getDbDriver("mysql", null);
    ConnectionBean srcConn = src.getConnection(host, port, user, password, from);
    src.connectToSchema(srcConn, false, true);
    ConnectionBean dstConn = dst.getConnection(host, port, user, password, to);
    dst.connectToSchema(dstConn, true, true);
    assertTrue(mdb.migrate(srcConn, dstConn, src, dst));
    src.closeConnection(srcConn);
    dst.closeConnection(dstConn);
  }

  @Test
  public void aTableWithoutIdFieldKeepsItsBlob() throws Exception {
    String db = SRC + "_noid", copy = SRC + "_noid_copy";
    try (Connection c = connect(""); Statement st = c.createStatement()) {
      st.execute("drop database if exists " + db);
      st.execute("drop database if exists " + copy);
      st.execute("create database " + db);
      st.execute("create table " + db + ".p12_note (TITLE varchar(20) NULL, NOTE blob NULL) Engine=InnoDB");
      st.execute("insert into " + db + ".p12_note values ('Rye', 'abc')");
    }
    File defs = dir.resolve("noiddefs").toFile();
    defs.mkdirs();
    Files.write(new File(defs, "p12_note.def").toPath(), ("ENGINE:innodb\r\nIDFIELD:NONE\r\n"
        + "Table:tableName=p12_note,field=TITLE,type=String,dataLen=20,isNull=true,extra=,key=,defaultVal=null\r\n"
        + "Table:tableName=p12_note,field=NOTE,type=Blob,dataLen=-1,isNull=true,extra=,key=,defaultVal=null\r\n").getBytes("UTF-8"));
    copyDatabase(defs, db, copy);
    try (Connection c = connect(copy); Statement st = c.createStatement()) {
      ResultSet rs = st.executeQuery("select TITLE, NOTE from p12_note");
      assertTrue(rs.next());
      assertEquals("Rye", rs.getString(1));
      assertArrayEquals("abc".getBytes("UTF-8"), rs.getBytes(2));
    }
  }

  @Test
  public void theClusterDriverCreatesABinaryColumn() throws Exception {
    String db = SRC + "_binary";
    try (Connection c = connect(""); Statement st = c.createStatement()) {
      st.execute("drop database if exists " + db);
    }
    File defs = dir.resolve("binarydefs").toFile();
    defs.mkdirs();
    Files.write(new File(defs, "p12_key.def").toPath(), ("ENGINE:innodb\r\nIDFIELD:ID\r\n"
        + "Table:tableName=p12_key,field=ID,type=Long,dataLen=20,isNull=false,extra=,key=PRI,defaultVal=null\r\n"
        + "Table:tableName=p12_key,field=HASH,type=Binary,dataLen=16,isNull=true,extra=,key=,defaultVal=null\r\n").getBytes("UTF-8"));
    MigrateDb mdb = new MigrateDb(null);
    mdb.loadTableDefinitions(defs.getPath());
    DBDriver mysqlc = mdb.getDbDriver("mysqlc", null);
    ConnectionBean conn = mysqlc.getConnection(host, port, user, password, db);
    mysqlc.connectToSchema(conn, true, true);
    // without a cluster here, the table is put in the server's default engine instead of NDB
    try (Statement st = ((SqlConnectionBean) conn).getConn().createStatement()) {
      st.execute("set session sql_mode = ''");
    }
    mysqlc.createTable("p12_key", conn);
    mysqlc.closeConnection(conn);
    try (Connection c = connect(db); Statement st = c.createStatement()) {
      ResultSet rs = st.executeQuery("select COLUMN_TYPE from information_schema.COLUMNS where TABLE_SCHEMA='" + db
          + "' and TABLE_NAME='p12_key' and COLUMN_NAME='HASH'");
      assertTrue(rs.next());
      assertEquals("binary(16)", rs.getString(1));
    }
  }

  /**
   * The server's own schema and seed: a file of five blocks, kept in the table its format object
   * names, comes through ExportDbStructure and MigrateDb (database to database) whole.
   */
  @Test
  public void migratesAFileOfSeveralBlocksOfTheServersDatabase() throws Exception {
    String srv = SRC + "_server", copy = SRC + "_server_copy";
    byte[] data = new byte[5 * 65536];
    for (int i = 0; i < data.length; i++) {
      data[i] = (byte) (i * 31 + i / 65536);
    }
    try (Connection c = connect(""); Statement st = c.createStatement()) {
      st.execute("drop database if exists " + srv);
      st.execute("drop database if exists " + copy);
      st.execute("create database " + srv + " character set utf8mb4 collate utf8mb4_bin");
    }
    MariaDbDataSource ds = new MariaDbDataSource("jdbc:mariadb://" + host + ":" + port + "/" + srv);
    ds.setUser(user);
    ds.setPassword(password);
    new DatabaseInstaller(ds).installIfEmpty("roi");
    String table;
    try (Connection c = connect(srv); Statement st = c.createStatement()) {
      ResultSet rs = st.executeQuery("select TABLENAME from FORMATOBJECT where EXTENSION='bin'");
      assertTrue(rs.next());
      table = rs.getString(1);
      try (PreparedStatement ps = c.prepareStatement("insert into " + table + " (ID, DOCID, CONTENT) values (?, 4711, ?)")) {
        for (int i = 0; i < 5; i++) {
          ps.setLong(1, i);
          ps.setBytes(2, Arrays.copyOfRange(data, i * 65536, (i + 1) * 65536));
          ps.execute();
        }
      }
    }
    File defs = dir.resolve("serverdefs").toFile();
    ExportDbStructure.main(new String[] {"--user=" + user, "--password=" + password, "--host=" + host,
        "--port=" + port, "--schema=" + srv, "--out=" + defs});

    copyDatabase(defs, srv, copy);

    try (Connection c = connect(copy); Statement st = c.createStatement()) {
      ResultSet rs = st.executeQuery("select CONTENT from " + table + " where DOCID=4711 order by ID");
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      while (rs.next()) {
        out.write(rs.getBytes(1));
      }
      assertArrayEquals(data, out.toByteArray());
    }
  }
}
