/*
 * Registers two new persistent classes in the metadata tables and creates a table for each: a
 * mailing-list relation class under RELATIONOBJECT and a mailing-list class under FOLDEROBJECT.
 * For each class, the superclass id is looked up by name and one fresh sequence id is taken. That
 * id keys both the CLASSOBJECT row and the DATABASEOBJECT row, and then a one-column InnoDB table
 * keyed on ID is created. The relation class is fully set up before the folder superclass is
 * looked up, so a failed second lookup leaves the first class's rows and table in place.
 */
package valdator.desk4web.address.autoupdate;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * Update step run through UpdateModuleInterface; the deployPath argument is not read here.
 */
public class UpdateAddressVersion_4_1_0 implements UpdateModuleInterface
{
    public void runUpdate(DatabaseTools dbTools, String deployPath) throws Exception
    {
		Connection conn = dbTools.getConnection();

        // A result of 0 or less means the superclass name is unknown and sends control to the
        // exception at the end, so nothing is inserted.
        long scId = dbTools.getClassIdFromClassName("RELATIONOBJECT");
        if (scId > 0)
        {
            // The same id keys both metadata rows for this class, which ties the DATABASEOBJECT
            // entry to its CLASSOBJECT entry.
            long id = dbTools.getSequenceId();
            // Values are spliced into the SQL text rather than bound. The column list and value
            // list line up one to one, so adding a column means adding a value at the same
            // position. ABSTRACT, PARTITIONED, CLASSACL and FINAL are written as 0, and
            // SELECTORCLASSPATH, JNDINAMEENTITYHOME and JNDINAMEHOME as null.
            PreparedStatement pstmt = conn.prepareStatement("insert into CLASSOBJECT " +
                              "(ID,SUPERCLASS,ABSTRACT,CALLBACKCLASSPATH,SELECTORCLASSPATH," +
                              "DESCRIPTION,CLIENTBEANCLASS,PARTITIONED," +
                              "UNIQUENAME,EJBHOMECLASS,CLASSACL," +
                              "DATABASEOBJECTNAME,FINAL,JNDINAMEENTITYHOME," +
                              "JNDINAMEEJB,JNDINAMEHOME) values (" +
							  id + "," +
         				      "" +  scId + "," +
							  "0," +
	                          "'valdator.desk4web.address.ejb.callback.CustomD4wAddressMailingListRelationCallBack'," +
							  "null," +
							  "'D4wAddressMailingListRelation'," +
							  "'valdator.desk4web.address.ejb.client.beans.D4wAddressMailingListRelationClientBean'," +
							  "0," +
							  "'D4WADDRESSMAILINGLISTRELATION'," +
							  "'valdator.desk4web.address.ejb.interfaces.home.D4wAddressMailingListRelationHome'," +
							  "0," +
							  "'D4WADDRESSMAILINGLISTRELATION'," +
							  "0," +
							  "null," +
							  "'D4wAddressMailingListRelation'," +
							  "null)");
            pstmt.execute();
            pstmt.close();
            pstmt = null;

            // CLASSID here is the literal 9 rather than scId, and ACTIVE is 1.
            pstmt = conn.prepareStatement("insert into DATABASEOBJECT (ID,CLASSID,ACTIVE,NAME) " +
				  "values (" +
				  id + "," +
				  "9,1,'D4wAddressMailingListRelation')");
            pstmt.execute();
            pstmt.close();
            pstmt = null;

            // Type=InnoDB is MySQL table syntax; the table starts with only its ID column.
            pstmt = conn.prepareStatement("CREATE TABLE D4WADDRESSMAILINGLISTRELATION " +
								"(ID BIGINT (16) NOT NULL) Type=InnoDB");
            pstmt.execute();
            pstmt.close();
            pstmt = null;

            pstmt = conn.prepareStatement("alter table D4WADDRESSMAILINGLISTRELATION add primary key (id)");
            pstmt.execute();
            pstmt.close();
            pstmt = null;

            // scId is reused for the second lookup; by now the relation class and its table
            // already exist.
            scId = dbTools.getClassIdFromClassName("FOLDEROBJECT");
            if (scId > 0)
            {
                id = dbTools.getSequenceId();
                pstmt = conn.prepareStatement("insert into CLASSOBJECT " +
		      	                 "(ID,SUPERCLASS,ABSTRACT,CALLBACKCLASSPATH,SELECTORCLASSPATH," +
		      	                 "DESCRIPTION,CLIENTBEANCLASS,PARTITIONED," +
		      	                 "UNIQUENAME,EJBHOMECLASS,CLASSACL," +
		      	                 "DATABASEOBJECTNAME,FINAL,JNDINAMEENTITYHOME," +
		      	                 "JNDINAMEEJB,JNDINAMEHOME) values (" +
					              id + "," +
				   	              "" +  scId + "," +
					              "0," +
					              "'valdator.desk4web.address.ejb.callback.CustomD4wAddressMailingListCallBack'," +
					              "null," +
					              "'D4wAddressMailingList'," +
					              "'valdator.desk4web.address.ejb.client.beans.D4wAddressMailingListClientBean'," +
					              "0," +
					              "'D4WADDRESSMAILINGLIST'," +
					              "'valdator.desk4web.address.ejb.interfaces.home.D4wAddressMailingListHome'," +
					              "0," +
				   		          "'D4WADDRESSMAILINGLIST'," +
					              "0," +
					              "null," +
					              "'D4wAddressMailingList'," +
					              "null)");
                pstmt.execute();
                pstmt.close();
                pstmt = null;

                pstmt = conn.prepareStatement("insert into DATABASEOBJECT (ID,CLASSID,ACTIVE,NAME) " +
				      "values (" +
				      id + "," +
				      "9,1,'D4wAddressMailingList')");
                pstmt.execute();
                pstmt.close();
                pstmt = null;

                pstmt = conn.prepareStatement("CREATE TABLE D4WADDRESSMAILINGLIST " +
								"(ID BIGINT (16) NOT NULL) Type=InnoDB");
                pstmt.execute();
                pstmt.close();
                pstmt = null;

                pstmt = conn.prepareStatement("alter table D4WADDRESSMAILINGLIST add primary key (id)");
                pstmt.execute();
                pstmt.close();
                pstmt = null;

                System.err.println("UpdateAddressVersion_4_1_0 successfull");
            }
            else
            {
                System.err.println("UpdateAddressVersion_4_1_0 error");
                // Thrown when FOLDEROBJECT is not found; the relation-class statements above have
                // already run and nothing here undoes them.
                throw new Exception("UpdateAddressVersion_4_1_0 error : no SuperClass found");
            }
        }
        else
        {
            System.err.println("UpdateAddressVersion_4_1_0 error");
            throw new Exception("UpdateAddressVersion_4_1_0 error : no SuperClass found");
        }
    }
}
