/*
 * Contract for a database backend that the converter reads tables from or writes tables to.
 * Reading goes beginSelect, then repeated hasNext/readRecord pairs, then closeTable. Writing goes
 * createTable, then writeRecord per row, then closeTable, with index, constraint and transaction
 * hooks around it. setOtherDriver and getMyConnection let one driver call into its partner; the
 * dump driver uses them to fetch sequence ids.
 */
package valdator.dbconverter.driver;

import valdator.dbconverter.database.TableInfoBean;

import java.util.ArrayList;

public interface DBDriver {
    /**
     * Returns table names as the elements of an untyped list.
     */
    public ArrayList listAllTables(final ConnectionBean conn) throws Exception;
    public long getSequenceId(final ConnectionBean conn) throws Exception;

    /**
     * for CatalogTable we need Information about all tables, this information
     * can be set there
     */
    public void setOtherDriver(final DBDriver otherDriver);

    /**
     * The host, port, user and password arguments may be ignored by backends that are not servers,
     * as the dump driver does.
     */
    public ConnectionBean getConnection(final String host, final String port, final String user, final String passWord, final String schema) throws Exception;

    public void closeConnection(final ConnectionBean conn) throws Exception;

    public void connectToSchema(final ConnectionBean conn, final boolean createIfNotExistant, final boolean utf8CharSet) throws Exception;

    public long getMinValue(final TableInfoBean table, final ConnectionBean conn) throws Exception;

    /**
     * The Impl variants take the id field explicitly. The dump driver implements only these and
     * returns -1.
     */
    public long getMinValueImpl(final TableInfoBean table, final String idField, final ConnectionBean conn) throws Exception;

    public long getMaxValue(final TableInfoBean table, final ConnectionBean conn) throws Exception;

    public long getMaxValueImpl(final TableInfoBean table, final String idField, final ConnectionBean conn) throws Exception;

    /**
     * from and to bound the id range to read; a backend may ignore them.
     */
    public void beginSelect(final long from, final long to, final String tableName, final ConnectionBean conn) throws Exception;

    /**
     * May advance the read position, as in the dump driver, so call it once before each
     * readRecord.
     */
    public boolean hasNext() throws Exception;

    public void closeTable() throws Exception;

    /**
     * Returns one value per column, or null when no current row exists.
     */
    public ArrayList readRecord(final ConnectionBean conn) throws Exception;

    public void writeRecord(final ArrayList values, final String tableName, final ConnectionBean conn) throws Exception;

    public void createTable(final String tableName, final ConnectionBean conn) throws Exception;

	// Check if a table exists
	public boolean tableExists(final String tableName, final ConnectionBean conn) throws Exception;

    /**
     * Progress is reported in backend-defined units; the dump driver uses bytes of the table file.
     */
    public long getProgressMin();

    public long getProgressMax();

    public long getProgressCurrent();

    /**
     * True when the getProgress* values carry meaningful progress, as the dump driver returns.
     */
    public boolean supportSpecialProgress();

    public void createIndexes(final TableInfoBean tib, final ConnectionBean dstConn) throws Exception;

	public void createConstraints(final TableInfoBean tib, final ConnectionBean conn) throws Exception;

    /**
     * 
     * method to start begin transaction command for databases which support
     * transactions
     * 
     * @param conn
     * @throws Exception
     */
    public void beginTransaction(final ConnectionBean conn) throws Exception;

    public void endTransaction(final ConnectionBean conn) throws Exception;

    public void dropConstraints(final ConnectionBean conn, final String tableName) throws Exception;

    /**
     * Called with a table name after it has been written; any auto-increment adjustment is left to
     * the backend.
     */
    public void postAutoIncrement(final String tableName, final ConnectionBean conn) throws Exception;

    public void postTasks(final ConnectionBean conn) throws Exception;

	public void optimizieTable(TableInfoBean table, final ConnectionBean conn) throws Exception;

	/**
	 * Holds the connection a partner driver must pass back when calling methods such as
	 * getSequenceId on this driver.
	 */
	public ConnectionBean getMyConnection();
	public void setMyConnection(ConnectionBean bean);
}
