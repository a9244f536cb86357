/*
 * Reads each stored row of JMS_MESSAGES over JDBC and Java-deserializes its blob into a
 * SpyMessage, which it prints. main builds the connection URL, opens the connection and hands it
 * to test(), which closes it when the loop ends. For each row, the raw blob and the serialized
 * form of a fresh empty SpyMessage are each written to a file so the two encodings can be
 * compared.
 */
package valdator.jboss.mq.pm.jdbc2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.jboss.mq.SpyMessage;

public class TestJMSSql {
	private Connection conn = null;
	
	public static void main(String[] args) {
		try {
			// Registers the Drizzle driver so DriverManager can resolve the URL built below.
			Class.forName("org.drizzle.jdbc.DrizzleDriver").newInstance();
			String dbserver = "localhost:3306";
			String dbname = "roi";
			String user = "root";
			String password = "<password>";

			String cs = "jdbc:mysql:thin://";
			cs += dbserver + "/" + dbname;
			cs += "?user=" + user +"&password=" + password;
			cs += "&useUnicode=true&characterEncoding=ISO-8859-1";
			cs += "";

			Connection conn = DriverManager.getConnection(cs);
			System.err.println(conn.getCatalog());
			TestJMSSql test = new TestJMSSql(conn);
			test.test();
			conn.close();
		} 
		catch(Exception ex) {
			System.err.println("An exception has been intercepted");
			ex.printStackTrace();
		}
		System.err.println("Programm Ende");
	}
	
	/**
	 * Expects an open connection; test() closes it.
	 */
	public TestJMSSql(Connection conn) {
		this.conn = conn;
	}
	
	
	public void test() throws Exception {
		PreparedStatement stmt = conn.prepareStatement("SELECT MESSAGEID, MESSAGEBLOB FROM JMS_MESSAGES");
		ResultSet rs = stmt.executeQuery();
		rs = stmt.executeQuery();
		
		while(rs.next()) {
			// Column 1 is used only to name a row whose blob deserializes to null.
			long messageid = rs.getLong(1);
			Object o = null;
			
            Object deserialized = null;
			
			o = rs.getObject(2);
		    
			System.err.println("o: " + o.getClass().getName());
			
            // Column 2 read again as raw bytes, which feed both the dump file and deserialization.
            byte[] messageBytes = rs.getBytes(2);
            
            FileOutputStream fos = new FileOutputStream("c:\\spymessage.object");
            fos.write(messageBytes);
            fos.close();
            
            ByteArrayInputStream bais = new ByteArrayInputStream(messageBytes);
            ObjectInputStream ois2 = new ObjectInputStream(bais);
            
            // If the bytes are not a Java serialization stream or a class is missing, this throws,
            // which ends the whole loop in main's catch.
            deserialized = ois2.readObject();
            
            // serialize an empty message for comparison with the stored one
            SpyMessage sm = new SpyMessage();
            
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(sm);
            byte[] serialized = baos.toByteArray();
            
            fos = new FileOutputStream("c:\\spymessage2.object");
            fos.write(serialized);
            fos.close();
			
			if(deserialized != null) {
				// Any other stored type throws ClassCastException here.
				SpyMessage m = (SpyMessage) deserialized;
				System.err.println("m: " + m);
			} else {
				System.err.println("message: " + messageid + " is null");
			}
		}
		conn.close();
	}
}
