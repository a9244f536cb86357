/*
 * Removes named object classes and their data tables through one JDBC connection. delete reads
 * every classobject row into a map from upper-cased name to id and checks each requested name
 * against it. Only when all names are known does deleteObjects run. For each class it removes the
 * class and attribute metadata rows and then drops the class's table. main opens the connection
 * from its arguments, runs delete, then closes it.
 */
package valdator.roi.common.tools;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class DeleteRoiObject {
    /**
     * Every method uses this connection. It stays null when the argument constructor fails, and
     * delete then does nothing.
     */
    private Connection conn;

    /**
     * The arguments are read in the order driver class, user, password and JDBC URL, and extra
     * elements are ignored. Any failure, including too few elements, is printed and leaves conn
     * null.
     */
    public DeleteRoiObject(String[] args) {
        try {
            System.err.println("Driver: \"" + args[0] + "\"");
            // Loading the driver class lets it register with DriverManager before getConnection
            // runs.
            Class.forName(args[0]).newInstance();
            String user = args[1];
            String password = args[2];
            String cs = args[3];
            conn = DriverManager.getConnection(cs, user, password);
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * closeConnection will close this caller-supplied connection.
     */
    public DeleteRoiObject(Connection pConn) {
        conn = pConn;
    }

    /**
     * Returns without effect when objectNames or conn is null. Throws before anything is deleted
     * if any listed name is unknown.
     */
    public void delete(String objectNames) throws Exception {
        if ((objectNames != null) && (conn != null)) {
            PreparedStatement pstmt = conn.prepareStatement("select DATABASEOBJECTNAME,ID,superclass from classobject");
            ResultSet rs = pstmt.executeQuery();
            Hashtable<String, Long> objectId = new Hashtable<>();
            Hashtable<Long, String> classNameFromId = new Hashtable<>();
            if (rs != null) {
                while (rs.next()) {
                    // Upper-casing the stored names and the requested ones makes matching
                    // case-insensitive, so "AMailFolder" matches a row "amailfolder". Rows whose
                    // names are equal after upper-casing overwrite each other, and the later id
                    // wins.
                    String classname = rs.getString(1).toUpperCase();
                    Long oId = Long.valueOf(rs.getLong(2));
                    objectId.put(classname, oId);
                    classNameFromId.put(oId, classname);
                }
                rs.close();
            }
            rs = null;
            pstmt.close();
            pstmt = null;
            // StringTokenizer skips empty tokens but keeps spaces, so "A,,B" yields A and B, while
            // "A, B" looks up " B" and fails.
            StringTokenizer st = new StringTokenizer(objectNames, ",");
            Vector<String> v = new Vector<>();
            // All names are checked first, so one unknown name stops the run before any delete. A
            // name listed twice is queued twice.
            boolean doDelete = true;
            while (st.hasMoreElements()) {
                String delClassname = st.nextToken().toUpperCase();
                if (objectId.containsKey(delClassname)) {
                    v.addElement(delClassname);
                } else {
                    System.err.println("Object \"" + delClassname + "\" not found");
                    doDelete = false;
                }
            }
            if (doDelete) {
                deleteObjects(v, objectId);
            } else {
                throw new Exception("delete object not found");
            }
        }
    }

    /**
     * Classes are processed in list order with no commit or rollback here, so the outcome of a
     * mid-way failure depends on the connection's auto-commit setting.
     */
    private void deleteObjects(Vector<String> delObjects, Hashtable<String, Long> objectId) throws Exception {
        int len = delObjects.size();
        for (int i = 0; i < len; i++) {
            String classname = delObjects.elementAt(i);
            System.err.println("delete Object : " + classname);
            Long classid = objectId.get(classname);

            // The class id keys both its classobject row and its databaseobject row.
            PreparedStatement pstmt = conn.prepareStatement("delete from classobject where id = ?");
            pstmt.setLong(1, classid.longValue());
            pstmt.execute();
            pstmt.close();
            pstmt = null;

            pstmt = conn.prepareStatement("delete from databaseobject where id = ?");
            pstmt.setLong(1, classid.longValue());
            pstmt.execute();
            pstmt.close();
            pstmt = null;


            // The attribute ids are collected and the result set is closed before any of those
            // rows are deleted.
            pstmt = conn.prepareStatement("select ID from attributeobject where class=?");
            pstmt.setLong(1, classid.longValue());
            ResultSet rs = pstmt.executeQuery();
            Vector<Long> v = new Vector<>();
            if (rs != null) {
                while (rs.next()) {
                    Long id = Long.valueOf(rs.getLong(1));
                    v.addElement(id);
                }
                rs.close();
            }
            rs = null;
            pstmt.close();
            pstmt = null;

            int lenA = v.size();
            for (int k = 0; k < lenA; k++) {
                long id = v.elementAt(k).longValue();

                pstmt = conn.prepareStatement("delete from attributeobject where id = ?");
                pstmt.setLong(1, id);
                pstmt.execute();
                pstmt.close();
                pstmt = null;

                pstmt = conn.prepareStatement("delete from databaseobject where id = ?");
                pstmt.setLong(1, id);
                pstmt.execute();
                pstmt.close();
                pstmt = null;
            }

            // The dropped table is named by the upper-cased class name.
            pstmt = conn.prepareStatement("drop table " + classname);
            pstmt.execute();
            pstmt.close();
            pstmt = null;
        }
    }

    /**
     * Calling this a second time, or after a failed constructor, throws NullPointerException
     * because conn is then null.
     */
    public void closeConnection() throws Exception {
        conn.close();
        conn = null;
    }

    /**
     * Exactly five arguments are required. Any exception is printed, and the end message still
     * appears.
     */
    public static void main(String[] args) {
        try {
            if (args.length != 5) {
                System.err.println("usage : DeleteRoiObject <DBDriverName> <DBUser> <DBPassword> <DBUrl> <ROIClassNames> \n Sample (MySql): DeleteRoiObject org.drizzle.jdbc.DrizzleDriver <dbuser>   <dbpassword> jdbc:mysql:thin://roihost:3306/roi \"AMailFolder,AMailMail,AMailMountPoint,AMailFolderPathRelation\"");
            } else {
                DeleteRoiObject deleteRoiObject = new DeleteRoiObject(args);
                deleteRoiObject.delete(args[4]);
                deleteRoiObject.closeConnection();
            }
        } catch (Exception ex) {
            System.err.println("An exception has been intercepted");
            ex.printStackTrace();
        }
        System.err.println("Programm Ende");
    }
}
