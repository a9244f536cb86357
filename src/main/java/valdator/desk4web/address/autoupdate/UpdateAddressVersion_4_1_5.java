/*
 * Registers an address folder-relation class under FOLDERPATHRELATIONOBJECT, creates its table,
 * and then moves existing address folder-path relations into it. After the CLASSOBJECT and
 * DATABASEOBJECT rows (sharing one sequence id) and the D4WADDRESSFOLDERRELATION table are in
 * place, it selects every relation that is also a folder-path relation and whose name starts with
 * D4wAddress. Each match gets its INTERNALOBJECT class id set to the new class id, and its id is
 * added to the new table. The table must exist before that loop, since each matched id is inserted
 * into it.
 */
package valdator.desk4web.address.autoupdate;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class UpdateAddressVersion_4_1_5 implements UpdateModuleInterface
{
    public void runUpdate(DatabaseTools dbTools, String deployPath) throws Exception
    {
		Connection conn = dbTools.getConnection();

        long scId = dbTools.getClassIdFromClassName("FOLDERPATHRELATIONOBJECT");
        if (scId > 0)
        {
            // id is both the key of the new metadata rows and the class id later written into
            // INTERNALOBJECT for migrated objects.
            long id = dbTools.getSequenceId();
            PreparedStatement pstmt = conn.prepareStatement("insert into CLASSOBJECT " +
                              "(ID,SUPERCLASS,ABSTRACT,CALLBACKCLASSPATH,SELECTORCLASSPATH," +
                              "DESCRIPTION,CLIENTBEANCLASS,PARTITIONED," +
                              "UNIQUENAME,EJBHOMECLASS,CLASSACL," +
                              "DATABASEOBJECTNAME,FINAL,JNDINAMEENTITYHOME," +
                              "JNDINAMEEJB,JNDINAMEHOME) values (" +
							  id + "," +
         				      "" +  scId + "," +
							  "0," +
	                          "'valdator.desk4web.address.ejb.callback.CustomD4wAddressFolderRelationCallBack'," +
							  "null," +
							  "'D4wAddressFolderRelation'," +
							  "'valdator.desk4web.address.ejb.client.beans.D4wAddressFolderRelationClientBean'," +
							  "0," +
							  "'D4WADDRESSFOLDERRELATION'," +
							  "'valdator.desk4web.address.ejb.interfaces.home.D4wAddressFolderRelationHome'," +
							  "0," +
							  "'D4WADDRESSFOLDERRELATION'," +
							  "0," +
							  "null," +
							  "'D4wAddressFolderRelation'," +
							  "null" +
							  ")");
            pstmt.execute();
            pstmt.close();
            pstmt = null;

            pstmt = conn.prepareStatement("insert into DATABASEOBJECT (ID,CLASSID,ACTIVE,NAME) " +
				  "values (" +
				  id + "," +
				  "9,1,'D4wAddressFolderRelation'" +
				  ")");
            pstmt.execute();
            pstmt.close();
            pstmt = null;

            pstmt = conn.prepareStatement("CREATE TABLE D4WADDRESSFOLDERRELATION " +
								"(ID BIGINT (16) NOT NULL) Type=InnoDB");

            pstmt.execute();
            pstmt.close();
            pstmt = null;

            pstmt = conn.prepareStatement("alter table D4WADDRESSFOLDERRELATION add primary key (id)");
            pstmt.execute();
            pstmt.close();
            pstmt = null;

            // The three-way join keeps only relations present in both RELATIONOBJECT and
            // FOLDERPATHRELATIONOBJECT. The LIKE pattern matches names starting with D4wAddress,
            // and only column 1 is read in the loop.
            pstmt = conn.prepareStatement("select a.id, c.classid from " +
                               "relationobject a,folderpathrelationobject b, internalobject c " +
                               "where a.id = b.id and c.id = a.id and a.name like 'D4wAddress%';");
            ResultSet rs = pstmt.executeQuery();
            if (rs != null)
            {
                while(rs.next())
                {
                    // Each matched object's class id becomes the new class id created above; both
                    // ids are spliced in as numeric literals.
                    PreparedStatement pstmtu = conn.prepareStatement("update  internalobject set classid="+id+" where id ="+rs.getLong(1));
                    pstmtu.executeUpdate();
                    pstmtu.close();
                    pstmtu = null;

                    // Gives each migrated object its row in the new class table, keyed by the same
                    // id.
                    pstmtu = conn.prepareStatement("insert into D4wAddressFolderRelation (ID) values ("+rs.getLong(1)+")");
                    pstmtu.execute();
                    pstmtu.close();
                    pstmtu = null;
                }
            }

            System.err.println("UpdateAddressVersion_4_1_5 successfull");
        }
        else
        {
            System.err.println("UpdateAddressVersion_4_1_5 error");
            throw new Exception("UpdateAddressVersion_4_1_5 error : no SuperClass found");
        }
    }
}
