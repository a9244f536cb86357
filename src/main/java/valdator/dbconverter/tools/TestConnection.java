/*
 * Checks from the command line that a database can be reached, reporting success through the
 * process exit code. Arguments of the form "--key=value" go into a map, and --db selects the
 * driver that connects using --host, --port, --user, --password and --schema. With a table name,
 * the check also connects to the schema and succeeds only if that table exists. Without one,
 * opening the connection is enough, though Oracle and Sybase drivers still connect to the schema.
 * isInstalled runs the same path against the table "globalobject".
 */
package valdator.dbconverter.tools;

import valdator.dbconverter.driver.ConnectionBean;
import valdator.dbconverter.driver.DBDriver;
import valdator.dbconverter.driver.DBDriverDump;
import valdator.dbconverter.driver.DBDriverMySql;
import valdator.dbconverter.driver.DBDriverOracle;
import valdator.dbconverter.driver.DBDriverPostgreSql;
import valdator.dbconverter.driver.DBDriverSqlServer;
import valdator.dbconverter.driver.DBDriverSybase;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class TestConnection {

  /**
   * Keys keep the full text before the first "=", including the "--" prefix, and a repeated key
   * keeps its last value.
   */
  Map<String, String> argList = new HashMap<String, String>();

  
  public TestConnection(String[] args) {
    for (int i = 0; i < args.length; i++) {
      String arg = args[i];
      // The split happens at every "=", so "--password=a=b" stores only "a", and an argument with
      // no "=" maps to an empty string.
      String[] paramList = arg.split("=");
      String val = null;
      if(paramList.length > 1) {
        val = paramList[1];
      } else {
        val = "";
      }
      argList.put(paramList[0], val);
    }
    
  }
  
  /**
   * The arg value reaches only the dump driver, and each call builds a fresh empty table map; an
   * unknown name throws, which the caller turns into false.
   */
  private DBDriver getDbDriver(String dbName, String arg) throws Exception {
    Hashtable tableDefs = new Hashtable();
    DBDriver dbDriver;
    if(dbName.equalsIgnoreCase("mysql")) {
      dbDriver = new DBDriverMySql(tableDefs);
    } else if(dbName.equalsIgnoreCase("postgresql")) {
      dbDriver = new DBDriverPostgreSql(tableDefs);
    } else if(dbName.equalsIgnoreCase("sqlserver")) {
      dbDriver = new DBDriverSqlServer(tableDefs);
    } else if(dbName.equalsIgnoreCase("sybase")) {
      dbDriver = new DBDriverSybase(tableDefs);
    } else if(dbName.equalsIgnoreCase("oracle")) {
      dbDriver = new DBDriverOracle(tableDefs);
    } else if(dbName.equalsIgnoreCase("dump")) {
      dbDriver = new DBDriverDump(tableDefs, arg);
    } else {
      throw new Exception("DB-Driver for "+dbName+" not found");
    }
    
    return dbDriver;
  }
  
  /**
   * For example, getParam("db") reads the "--db" entry and returns null when it was not given.
   */
  private String getParam(String param) {
    return argList.get("--" + param);
  }
  
  private boolean testConnection(String tableName) {
    try {
      DBDriver driver = getDbDriver(getParam("db"), null);
      ConnectionBean connection = driver.getConnection(getParam("host"), getParam("port"), getParam("user"), getParam("password"), getParam("schema"));
      
      // A null table name means the connection alone counts as success.
      if(tableName == null) {
        if(driver instanceof DBDriverOracle) {
          driver.connectToSchema(connection, false, true);
        } else if(driver instanceof DBDriverSybase) {
          driver.connectToSchema(connection, false, true);
        }
        return true;
      }
      try {
        driver.connectToSchema(connection, false, true);
      } catch(Exception e) {
        // A schema connect failure returns false without printing anything, unlike the outer
        // handler.
        return false;
      }
      boolean exists = driver.tableExists(tableName, connection);
      return exists;
    } catch (Exception e) {
      System.out.println("Error connecting to the database");
      e.printStackTrace();
      return false;
    }
  }
  
  public boolean testConnection() {
    // An absent --table gives null, so only the connection is checked.
    return this.testConnection(getParam("table"));
  }
  
  public boolean isInstalled() {
    return this.testConnection("globalobject");
  }
  
  public static void main(String[] args) {
    
    TestConnection tc = new TestConnection(args);
    
    // The exit code is 0 on success and 1 on any failure, for use by scripts.
    if(tc.testConnection()) {
      System.exit(0);
    } else {
      System.exit(1);
    }
    
  }
}
