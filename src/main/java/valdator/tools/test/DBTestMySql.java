/*
 * Measures write throughput by inserting a file into a database table as blob rows, one row per
 * block, with the block size taken from the command line. It creates the table, or empties it when
 * creation throws. It then reads the file block by block inside one transaction and inserts each
 * block with an increasing ID. After reporting the rate, the elapsed time and the row count, it
 * rolls the transaction back, so the inserted rows do not persist.
 */
package valdator.tools.test;

import java.io.ByteArrayInputStream;
import java.io.RandomAccessFile;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

public class DBTestMySql {

	String dbDriver = "com.mysql.jdbc.Driver";
	String dbConnString;
	String tableName;
	String userName;
	String passWord;

	String inputFile;

	int blockSize = 0;

	/**
	 * Seven arguments are required, in this order: driver, URL, user, password, table, block size
	 * and input file. Fewer throw ArrayIndexOutOfBoundsException, and a non-numeric block size
	 * throws NumberFormatException.
	 */
	public DBTestMySql(String[] args) throws Exception {
		this.dbDriver = args[0];
		dbConnString = args[1];
		userName = args[2];
		passWord = args[3];
		tableName = args[4];
		blockSize = Integer.parseInt(args[5]);
		inputFile = args[6];
	}

	public void testWriteAndReadBlobs() throws Exception {
		Class.forName(dbDriver).newInstance();
		try (Connection conn = DriverManager.getConnection(dbConnString, userName, passWord)) {
			System.err.println("Connected to: " + conn.getCatalog());

			long start = System.currentTimeMillis();

			try (PreparedStatement pstmtT = conn.prepareStatement("CREATE TABLE " + tableName + " (ID BIGINT (16) NOT NULL, CONTENT LONGBLOB)")) {
				pstmtT.execute();
			} catch (Exception createError) {
				createError.printStackTrace();
				System.err.println("Table already exists");
				try (PreparedStatement pstmtT = conn.prepareStatement("truncate " + tableName)) {
					pstmtT.execute();
				}
			}
			
			long startWriting = System.currentTimeMillis();

			// With autocommit off, all inserts stay in one transaction, which is what lets the
			// rollback at the end undo them.
			conn.setAutoCommit(false);

			System.out.println("Time to create table: " + (System.currentTimeMillis() - start) + "ms");
			try (RandomAccessFile f = new RandomAccessFile(inputFile, "r")) {

				int buffersize = blockSize;
				byte[] buffer = new byte[buffersize];
				int read = -1;
				int blockNumber = 0;
				long count = 0;
				// read returns -1 at end of file, which ends the loop, and only the bytes actually
				// read are sent. For example, a 10000-byte file with a block size of 4096 gives
				// rows of 4096, 4096 and 1808 bytes.
				while ((read = f.read(buffer, 0, buffersize)) > 0) {

					ByteArrayInputStream bais = new ByteArrayInputStream(buffer, 0, read);
					try (PreparedStatement pstmtT = conn.prepareStatement("insert into " + tableName + " (ID, CONTENT) values (?, ?)")) {
						pstmtT.setLong(1, blockNumber++);
						pstmtT.setBinaryStream(2, bais, read);
						pstmtT.execute();
					}
					count++;
				}

				long timeToWrite = (System.currentTimeMillis() - startWriting);
				if (timeToWrite < 1000) {
					timeToWrite = 1000;
				}

				// Same integer arithmetic as the Oracle-style test: whole megabytes over whole
				// seconds, with the time counted as at least one second.
				long transferRate = (f.length() / 1024 / 1024) / (timeToWrite / 1000);

				System.out.println("Transferrate: " + transferRate + " MB/s");
				System.out.println("Time to write file to db: " + (System.currentTimeMillis() - startWriting) + "ms, count=" + count);

				System.out.println("Rollbacking");
				conn.rollback();
				System.out.println("rollbacked");
			}
		}
	}

	public static void main(String[] args) {
		try {
			DBTestMySql tp = new DBTestMySql(args);
			tp.testWriteAndReadBlobs();
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}

		System.err.println("Finished");
	}

}
