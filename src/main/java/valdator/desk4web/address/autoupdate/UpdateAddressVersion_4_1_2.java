/*
 * Removes mailing-list relation objects whose left or right end no longer exists in GLOBALOBJECT.
 * For each class name in myRel, it looks up the class id and reads every matching relation with
 * its id and both end ids. It then counts each end in GLOBALOBJECT, and if either count is zero it
 * deletes the relation's row from each table in the matching tables entry. myRel and tables are
 * parallel arrays: entry i of tables lists the tables for class i, so adding a class means adding
 * to both.
 */
package valdator.desk4web.address.autoupdate;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class UpdateAddressVersion_4_1_2 implements UpdateModuleInterface
{
    public void runUpdate(DatabaseTools dbTools, String deployPath) throws Exception
    {
        Connection conn = dbTools.getConnection();

        PreparedStatement pStmt = null;
        ResultSet rs = null;

        PreparedStatement pStmtLo = null;
        PreparedStatement pStmtRo = null;
        PreparedStatement pStmtDel = null;

        String [] myRel = new String[] { "D4WADDRESSMAILINGLISTRELATION" };
        Object [] tables = new Object[]
                                {
                                    new String[] { "INTERNALOBJECT", "RELATIONOBJECT", "D4WADDRESSMAILINGLISTRELATION" }
                                };

        int len = myRel.length;
        for ( int i = 0 ; i < len ; ++i )
        {
            System.err.println("Check : "+myRel[i]);

            // The class id is used as returned, without the check for 0 or less that the other
            // steps make.
            long classIdRelationObject = dbTools.getClassIdFromClassName(myRel[i]);

            // Column 1 is the relation id, 2 its right end and 3 its left end; the two count
            // queries below read them by these positions.
            pStmt = conn.prepareStatement("select a.id,b.rightobject,b.leftobject  from internalobject a, relationobject b where a.id = b.id and a.classid = ?");
            pStmt.setLong(1, classIdRelationObject);
            rs = pStmt.executeQuery();
            if (rs != null)
            {
                while (rs.next())
                {
                    pStmtLo = conn.prepareStatement("select count(*) from globalobject where id = ?");
                    pStmtLo.setLong(1, rs.getLong(3));
                    ResultSet rsLo = pStmtLo.executeQuery();
                    rsLo.next();
                    int countLo = rsLo.getInt(1);

                    pStmtRo = conn.prepareStatement("select count(*) from globalobject where id = ?");
                    pStmtRo.setLong(1, rs.getLong(2));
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

                    // A relation is removed when either end is missing; for example, a left end
                    // counted 1 with a right end counted 0 still deletes it.
                    if (countRo==0 || countLo==0)
                    {
                        long id = rs.getLong(1);

                        System.err.println("Delete relation : "+id);

                        String [] allTables = (String[])tables[i];
                        int lenT = allTables.length;
                        for ( int k = 0 ; k < lenT ; ++k )
                        {
                            System.err.println("     Delete Table : "+allTables[k]);
                            // Deletion follows the order of the tables entry, INTERNALOBJECT first
                            // and the class's own table last. id is a long, so concatenating it
                            // yields a numeric literal.
                            pStmtDel = conn.prepareStatement("delete from "+allTables[k]+" where id = "+id);
                            pStmtDel.execute();
                            pStmtDel.close();
                            pStmtDel = null;
                        }
                    }

                }
                // Closed only inside the rs != null branch, once per class in the outer loop.
                if (pStmt != null)
                {
                    pStmt.close();
                    pStmt = null;
                }
                if (rs != null)
                {
                    rs.close();
                    rs = null;
                }
            }
        }

        System.err.println("UpdateAddressVersion_4_1_1 successfull");
    }
}
