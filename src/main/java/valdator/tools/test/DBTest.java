/*
 * Measures how long a database takes to store a file as blob rows and to read it back. It creates
 * a table, splits the input file into 512-byte chunks, and inserts each chunk as one row whose ID
 * is the chunk index. It then selects all rows, writes their blobs to the output file and drops
 * the table. Timings for each phase, and an overall time, go to standard output. Settings start
 * from built-in defaults, and the constructor may replace them from the command line.
 */
package valdator.tools.test;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class DBTest {
	
	String dbDriver = "oracle.jdbc.OracleDriver";
	String dbConnString = "jdbc:oracle:thin:@localhost:1521:orcl";
	String inputFile = "C:\\temp\\TileMyFirstTaskMainTab.jsp";
	String outputFile = "C:\\temp\\TileMyFirstTaskMainTab_output.jsp";
	String tableName = "\"AGORUMCORE\".\"Dbtest2\"";	
	
	/**
	 * Four arguments replace the input file, output file, driver class and connection string. Two
	 * replace only the two files, and any other count keeps every default.
	 */
	public DBTest(String[] args) throws Exception {
		if (args.length == 4) {
			// inputfile outputfile dbdriver connectionstring
			this.inputFile = args[0];
			this.outputFile = args[1];
			this.dbDriver = args[2];
			dbConnString = args[3];
		} else if (args.length == 2) {
			this.inputFile = args[0];
			this.outputFile = args[1];
		}		
	}
	
	public void testWriteAndReadBlobs() throws Exception {
		Connection conn = null;
		PreparedStatement pstmtT = null;

		// Loads the driver class by name, so that it is registered with DriverManager before the
		// connection is opened.
		Class.forName(dbDriver).newInstance();
		conn = DriverManager.getConnection(dbConnString, "agorumcore", "<db-password>");
		System.err.println("Connected to: " + conn.getCatalog());

		long start = System.currentTimeMillis();
		// The table must not exist yet. If creation throws, the exception reaches main and nothing
		// else runs, because dropping the table only happens at the end of this method.
		pstmtT = conn.prepareStatement("CREATE TABLE " + tableName + " (ID Number(8,0), CONTENT blob)");
		pstmtT.execute();
		pstmtT.close();
		pstmtT = null;

		System.out.println("Time to create table: " + (System.currentTimeMillis() - start) + "ms");
		long startWriting = System.currentTimeMillis();
		
		RandomAccessFile f = new RandomAccessFile(inputFile, "r");
		byte[] buffer = new byte[(int) f.length()];
		f.read(buffer);
				
		int buffersize = 512;
		// Chunk i covers up to 512 bytes starting at offset i*512. For example, a 1300-byte file
		// gives rows 0 and 1 with 512 bytes each and row 2 with the remaining 276 bytes.
		for (int i = 0; i * buffersize < buffer.length; i++) {
			pstmtT = conn.prepareStatement("insert into " + tableName + " (ID, CONTENT) values (?, ?)");
			pstmtT.setLong(1, i);
			int chunkLength = Math.min(buffersize, buffer.length - i*buffersize);
			ByteArrayInputStream bais = new ByteArrayInputStream(buffer, i*buffersize, chunkLength);
			pstmtT.setBinaryStream(2, bais, chunkLength);
			pstmtT.execute();
			pstmtT.close();
			pstmtT = null;
			bais = null;
		}
		
		long timeToWrite = (System.currentTimeMillis() - startWriting);
		// at least one second, so the rate never divides by zero
		if (timeToWrite < 1000) {
			timeToWrite = 1000;
		}
		// Integer division gives whole megabytes per whole second. A 5 MB file written in 2500 ms
		// gives 5 / 2 = 2 MB/s, and any file under 1 MB reports 0.
		long transferRate = (buffer.length / 1024 / 1024) / (timeToWrite / 1000);
		
		System.out.println("Transferrate: " + transferRate + " MB/s");
		System.out.println("Time to write file to db: " + (System.currentTimeMillis() - startWriting) + "ms");
		
		long startReading = System.currentTimeMillis();
		String query = "SELECT * FROM " + tableName;

		pstmtT = conn.prepareStatement(query);

		ResultSet rs = pstmtT.executeQuery();
		FileOutputStream fileOuputStream = new FileOutputStream(outputFile);
		// Column 2 is CONTENT. Each row's bytes are appended to the output in the order the result
		// set returns them.
		while (rs.next()) {			
			fileOuputStream.write(rs.getBytes(2));
		}
		fileOuputStream.close();
	
		System.out.println("Time to read file from db: " + (System.currentTimeMillis() - startReading) + "ms");
		long startDrop = System.currentTimeMillis();

		pstmtT = conn.prepareStatement("DROP TABLE " + tableName);
		pstmtT.execute();
		pstmtT.close();
		pstmtT = null;

		System.out.println("Time to drop table: " + (System.currentTimeMillis() - startDrop) + "ms");
		System.out.println("Overall time: " + (System.currentTimeMillis() - start) + "ms");
		
		f.close();
		conn.close();
	}

	/**
	 * Any exception from setup or from the test is printed to standard error, and "Finished" is
	 * printed in both cases.
	 */
	public static void main(String[] args) {
		try {
			DBTest tp = new DBTest(args);
			tp.testWriteAndReadBlobs();
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}

		System.err.println("Finished");
	}

}
