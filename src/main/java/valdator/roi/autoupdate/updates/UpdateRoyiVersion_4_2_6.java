/*
 * Registers a new persistent class in the database metadata and creates its storage table. It
 * looks up the superclass id by name and takes a fresh id from the sequence. It then inserts a
 * CLASSOBJECT row and a DATABASEOBJECT row that share that id, creates the MAILMSGRELATIONOBJECT
 * table and gives it a primary key. If the superclass lookup yields no positive id, nothing is
 * written and an exception is thrown. No files under deployPath are changed.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;

public class UpdateRoyiVersion_4_2_6 implements UpdateModuleInterface 
    {
    public void runUpdate (DatabaseTools dbTools, String deployPath ) throws Exception
        {
        Connection conn = dbTools.getConnection();
        // insert into classobject table
        long scId = dbTools.getClassIdFromClassName("ALLOCATIONRELATIONOBJECT");
        // A non-positive id counts as superclass not found, which leads to the exception in the
        // else branch.
        if( scId > 0 )
            {
            // One id serves both the CLASSOBJECT row and the DATABASEOBJECT row below, which ties
            // the two rows together.
            long id = dbTools.getSequenceId();
            
            StringBuffer sBuffer = new StringBuffer();
            sBuffer.append( "insert into CLASSOBJECT " +
                    "(ID," +
                    "SUPERCLASS," +
                    "ABSTRACT," +
                    "CALLBACKCLASSPATH," + 
                    "SELECTORCLASSPATH," + 
                    "DESCRIPTION," +
                    "CLIENTBEANCLASS," +
                    "PARTITIONED," +
                    "UNIQUENAME," +
                    "EJBHOMECLASS," + 
                    "CLASSACL," +
                    "DATABASEOBJECTNAME," +
                    "FINAL," +
                    "JNDINAMEENTITYHOME," +
                    "JNDINAMEEJB," +
                    "JNDINAMEHOME) values (");
            
            // Values follow the column list above in order: id, superclass, abstract 0, callback
            // class, null selector, description, client bean class, partitioned 0, unique name,
            // home class, class ACL 0, table name, final 0, null entity home, bean JNDI name, null
            // home. For id 500 and scId 42 the text begins "values (500,42,0,'valdator". The value
            // count must stay at sixteen to match the columns.
            sBuffer.append(id);
            sBuffer.append(",");
            sBuffer.append("");
            sBuffer.append(scId);
            sBuffer.append(",");
            sBuffer.append("0");
            sBuffer.append(",");
            sBuffer.append("'valdator.roi.ejb.callback.CustomMailMsgRelationObjectCallBack'");
            sBuffer.append(",");
            sBuffer.append("null");
            sBuffer.append(",");
            sBuffer.append("'MailMsgRelationObject'");
            sBuffer.append(",");
            sBuffer.append("'valdator.roi.ejb.client.beans.MailMsgRelationObjectClientBean'");
            sBuffer.append(",");
            sBuffer.append("0");
            sBuffer.append(",");
            sBuffer.append("'MAILMSGRELATIONOBJECT'");
            sBuffer.append(",");
            sBuffer.append("'valdator.roi.ejb.interfaces.home.MailMsgRelationObjectHome'");
            sBuffer.append(",");
            sBuffer.append("0");
            sBuffer.append(",");
            sBuffer.append("'MAILMSGRELATIONOBJECT'");
            sBuffer.append(",");
            sBuffer.append("0");
            sBuffer.append(",");
            sBuffer.append("null");
            sBuffer.append(",");
            sBuffer.append("'MailMsgRelationObject'");
            sBuffer.append(",");
            sBuffer.append("null");
            sBuffer.append(")");

            PreparedStatement pstmt = conn.prepareStatement( sBuffer.toString() );
            pstmt.execute();
            pstmt.close();
            pstmt = null;

            // insert into databseobject table
            pstmt = conn.prepareStatement( "insert into DATABASEOBJECT " +
                    "(ID,CLASSID,ACTIVE,NAME) values (" +
                    id + ",9,1," + "'MailMsgRelationObject'" + ")");
            pstmt.execute();
            pstmt.close();
            pstmt = null;
            
            // create table
            pstmt = conn.prepareStatement( 
                    "CREATE TABLE MAILMSGRELATIONOBJECT (ID BIGINT (16) NOT NULL) Type=InnoDB");
            pstmt.execute();
            pstmt.close();
            pstmt = null;
            
            
            // create primary key
            pstmt = conn.prepareStatement( "alter table MAILMSGRELATIONOBJECT add primary key " +
                    "(id)");
            pstmt.execute();
            pstmt.close();
            pstmt = null;
            
            // Reached only after all four statements have run.
            System.err.println("UpdateRoyiVersion_4_2_6 successfull" );
            }
        else
            {
            System.err.println("UpdateRoyiVersion_4_2_6 error" );
            throw new Exception("UpdateRoyiVersion_4_2_6 error : no SuperClass found");
            }
        }
    }
