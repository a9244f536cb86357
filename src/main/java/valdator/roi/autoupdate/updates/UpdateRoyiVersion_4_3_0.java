/*
 * Renumbers the SEQUENCE column of each array value table. Within each object and attribute pair
 * the values then run 0, 1, 2 and on without gaps, in their old order. For each table it lists the
 * distinct pairs, reads each pair's sequences in ascending order, and rewrites only those that
 * differ from their position. Any exception is printed with its stack trace and rethrown.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class UpdateRoyiVersion_4_3_0 implements UpdateModuleInterface 
    {
    public void runUpdate (DatabaseTools dbTools, String deployPath ) throws Exception
        {
        try
            {
            Connection conn = dbTools.getConnection();
            // Each table listed must have OBJECTID, ATTRIBUTEID and SEQUENCE columns. The name is
            // concatenated into the SQL text, so entries must be plain table names.
            String[] allAvTables =  { 
        	    "AVBOOLEANARRAY",
        	    "AVDATABASEOBJECTARRAY",
            	"AVDATEARRAY",
            	"AVDIRECTORYOBJECTARRAY",
            	"AVDOUBLEARRAY",
            	"AVGLOBALOBJECTARRAY",
            	"AVINTEGERARRAY",
            	"AVINTERNALOBJECTARRAY",
            	"AVLONGARRAY",
            	"AVSTRINGARRAY"
        		};
            
            PreparedStatement pstmt = null;
            ResultSet rs = null;
            PreparedStatement pstmtS = null;
            ResultSet rsS = null;
            PreparedStatement pstmtU = null;
            
            int len = allAvTables.length;
            for( int i=0; i<len; i++)
        	    {
        	    String tableName = allAvTables[i];
        	    
        	    // Grouping yields each object and attribute pair once, however many sequence rows
        	    // it has.
        	    pstmt = conn.prepareStatement( "select objectid,attributeid from " +
        		    tableName + " group by objectid,attributeid");
        	    rs = pstmt.executeQuery();
        	    if( rs != null )
        	        {
        	        while( rs.next() )
        	            {
        	            long objectId = rs.getLong(1);
        	            long attributeId = rs.getLong(2);
        	            
        		    pstmtS = conn.prepareStatement( 
        			    "select SEQUENCE from " +
        			    tableName +
        			    " where objectid=? and attributeid=?" + 
        			    " order by SEQUENCE asc" );
        		    pstmtS.setLong(1, objectId);
        		    pstmtS.setLong(2, attributeId);
        		    rsS = pstmtS.executeQuery();
        		    if( rsS != null )
        			{
        			// Example: a pair with sequences 2, 5 and 9 gets three updates, 2 to 0, 5 to 1
        			// and 9 to 2. A pair with 0, 1 and 3 has only 3 changed to 2.
        			long newSequence = 0;
        			while( rsS.next() )
        			    {
        			    long oldSequenc = rsS.getLong(1);
        			    // With distinct non-negative sequences read in ascending order, the new
        			    // value is never above the old one. So an update never lands on a value
        			    // this pair still has to read.
        			    if( oldSequenc != newSequence )
        				{
        				pstmtU = conn.prepareStatement( 
        					"update " + tableName +
        					" set SEQUENCE = ?" + 
        				    	" where objectid=? and attributeid=? and SEQUENCE=?" );
        				pstmtU.setLong(1, newSequence );
        				pstmtU.setLong(2, objectId);
        				pstmtU.setLong(3, attributeId);
        				pstmtU.setLong(4, oldSequenc );
        				pstmtU.executeUpdate();
        				pstmtU.close();
        				pstmtU = null;
        				}
        			    newSequence ++;
        			    }
        			rsS.close();
        			rsS = null;
        			}
        		    }
        	        rs.close();
        	        rs = null;
        	        }
        	    pstmt.close();
        	    pstmt = null;
        	    }
            System.err.println("UpdateRoyiVersion_4_3_0 successfull");    
            }   
        catch (Exception e)
	        {
	    	System.err.println("UpdateRoyiVersion_4_3_0 error : \n");
	    	e.printStackTrace(System.err);
	    	throw e;
	        }
        }
    }
