/*
 * Deletes relations of three classes whose left or right object no longer has a row in
 * globalobject. For each class name, it looks up the class id and reads the id, right object and
 * left object of every relation of that class. It then counts globalobject rows for each end. A
 * relation with no row at either end is deleted from each table listed for its class, one
 * statement per table. The two arrays are read in parallel, so entry i of myRel must match entry i
 * of tables.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class UpdateRoyiVersion_4_3_3 implements UpdateModuleInterface{


    public void runUpdate(DatabaseTools dbTools, String deployPath) throws Exception{

		
		Connection conn = dbTools.getConnection();

		PreparedStatement pStmt = null;
		ResultSet rs = null;

		PreparedStatement pStmtLo = null;
		PreparedStatement pStmtRo = null;
		
		
		PreparedStatement pStmtDel = null;
		// Class names to check; index i selects the delete list tables[i].
		String []myRel = new String []{
		        "ANYOBJECTRELATIONOBJECT",
		        "ATTACHMENTSRELATIONOBJECT",
		        "GROUPMEMBERRELATIONOBJECT"
		        };
		
		// For each class, the tables that hold a row for a relation, deleted in this array order.
		Object [] tables = new Object []{
		        new String []{
		                "INTERNALOBJECT",
		                "RELATIONOBJECT",
		                "AnyObjectRelationObject" 
		          },

		        new String []{
		                "INTERNALOBJECT",
		                "RELATIONOBJECT",
		                "AttachmentsRelationObject" 
		          },

		        new String []{
		                "INTERNALOBJECT",
		                "RELATIONOBJECT",
		                "GROUPMEMBERRELATIONOBJECT" 
		          }
		};
		
		int len = myRel.length;
		
		for (int i = 0 ; i < len ; i++ )
		{
		    System.err.println("Check : "+myRel[i]);
		    long classIdRelationObject = dbTools.getClassIdFromClassName(myRel[i]);
		    
			// Column 1 is the relation id, column 2 the right object and column 3 the left object;
			// the class id is bound below.
			pStmt = conn.prepareStatement("select a.id,b.rightobject,b.leftobject  from internalobject a, relationobject b where a.id = b.id and a.classid = ?");
			pStmt.setLong(1,classIdRelationObject);
			rs = pStmt.executeQuery();
	
			if (rs != null ){
				while (rs.next()){
				    
					// The count is nonzero when at least one globalobject row carries the left
					// object's id.
					pStmtLo = conn.prepareStatement("select count(*) from globalobject where id = ?");
					pStmtLo.setLong(1,rs.getLong(3));
					
					ResultSet rsLo = pStmtLo.executeQuery();
					rsLo.next();
					int countLo = rsLo.getInt(1);
					
					pStmtRo = conn.prepareStatement("select count(*) from globalobject where id = ?");
					pStmtRo.setLong(1,rs.getLong(2));
					
					ResultSet rsRo = pStmtRo.executeQuery();
					rsRo.next();
					int countRo = rsRo.getInt(1);
					
					
					
					rsLo.close();
					rsLo = null;
					
					pStmtLo.close();
					pStmtLo = null;
					
					rsRo.close();
					rsRo = null;
					
					pStmtRo.close();
					pStmtRo = null;
					
					// keep relations whose both ends still exist
					if (countRo != 0 &&  countLo != 0 )
					    continue;
					
					// Example: left count 1 and right count 0 fails the check above, so relation
					// id is deleted from all three tables of its class.
					long id = rs.getLong(1);
					
					System.err.println("Delete relation : "+id);

					String []allTables = (String [])tables[i];
					int lenT = allTables.length;
					for (int k = 0 ; k < lenT ; k++ )
					{
					    System.err.println("     Delete Table : "+allTables[k]);
					    pStmtDel = conn.prepareStatement("delete from "+allTables[k]+" where id = "+id);
		                pStmtDel.execute();
		                pStmtDel.close();
		                pStmtDel = null;
					}
				}

				// The query and its result set are closed after each class, before the next class
				// prepares new ones.
				if (pStmt != null ){
					pStmt.close();
					pStmt = null;
				}
	
				if (rs != null ){
					rs.close();
					rs = null;
				}  
			}
		}


		
        System.err.println("UpdateRoyiVersion_4_3_3 successfull");
    }
}
