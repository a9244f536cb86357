/*
 * Registers an address folder class under the D4WADDRESS class and creates its table. It looks up
 * the superclass id and takes one sequence id for both the CLASSOBJECT and DATABASEOBJECT rows. It
 * then creates a single-column InnoDB table D4WADDRESSFOLDER and adds ID as its primary key, in
 * the same order as the other class-registration updates.
 */
package valdator.desk4web.address.autoupdate;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;

public class UpdateAddressVersion_4_1_4 implements UpdateModuleInterface
{
    public void runUpdate(DatabaseTools dbTools, String deployPath) throws Exception
    {
		Connection conn = dbTools.getConnection();

        long scId = dbTools.getClassIdFromClassName("D4WADDRESS");
        // Nothing is written unless the superclass id is positive; otherwise the else branch
        // throws.
        if (scId > 0)
        {
            long id = dbTools.getSequenceId();
            // The quotes around D4WADDRESSFOLDER are split across concatenated literals, but the
            // resulting SQL has the same shape as the other class inserts.
            PreparedStatement pstmt = conn.prepareStatement("insert into CLASSOBJECT " +
                              "(ID,SUPERCLASS,ABSTRACT,CALLBACKCLASSPATH,SELECTORCLASSPATH," +
                              "DESCRIPTION,CLIENTBEANCLASS,PARTITIONED," +
                              "UNIQUENAME,EJBHOMECLASS,CLASSACL," +
                              "DATABASEOBJECTNAME,FINAL,JNDINAMEENTITYHOME," +
                              "JNDINAMEEJB,JNDINAMEHOME) values (" +
							  id + "," +
         				      "" +  scId + "," +
							  "0," +
	                          "'valdator.desk4web.address.ejb.callback.CustomD4wAddressFolderCallBack'" +
							  "," + "null," +
							  "'D4wAddressFolder'," +
							  "'valdator.desk4web.address.ejb.client.beans.D4wAddressFolderClientBean'," +
							  "0," + "'" +
							  "D4WADDRESSFOLDER'," +
							  "'valdator.desk4web.address.ejb.interfaces.home.D4wAddressFolderHome'," +
							  "0,'" +
							  "D4WADDRESSFOLDER'," +
							  "0," +
							  "null," +
							  "'D4wAddressFolder'," +
							  "null" +
							  ")");
            pstmt.execute();
            pstmt.close();
            pstmt = null;

            // CLASSID is the literal 9 here, as in the other class registrations, not scId.
            pstmt = conn.prepareStatement("insert into DATABASEOBJECT (ID,CLASSID,ACTIVE,NAME) " +
				  "values (" +
				  id + "," +
				  "9,1,'D4wAddressFolder'" +
				  ")");
            pstmt.execute();
            pstmt.close();
            pstmt = null;

            pstmt = conn.prepareStatement("CREATE TABLE D4WADDRESSFOLDER " +
								"(ID BIGINT (16) NOT NULL) Type=InnoDB");

            pstmt.execute();
            pstmt.close();
            pstmt = null;

            // The primary key is added by a separate statement once the table exists.
            pstmt = conn.prepareStatement("alter table D4WADDRESSFOLDER add primary key (id)");
            pstmt.execute();
            pstmt.close();
            pstmt = null;

            System.err.println("UpdateAddressVersion_4_1_4 successfull");
        }
        else
        {
            System.err.println("UpdateAddressVersion_4_1_4 error");
            throw new Exception("UpdateAddressVersion_4_1_4 error : no SuperClass found");
        }
    }
}
