/*
 * Uses a marker file as a persistent flag. The file lives in the directory named by the
 * jboss.server.home.dir system property. createRecreateInfo replaces the file with one holding a
 * single space, and doRecreate reports only whether it exists.
 */
package valdator.agorumcoreaudit.ejb.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class RecreateAuditHelper
{

    private RecreateAuditHelper(){
        // utility classes should not have a public or default constructor.
    }

    public static final String RECREATE_FILE = "audit_recreate.info";

    public static final String SERVER_HOME_ENV = "jboss.server.home.dir";

    public static void createRecreateInfo() throws IOException
    {
        String serverHome =  System.getProperty(RecreateAuditHelper.SERVER_HOME_ENV);
        // If the property is unset, string concatenation gives a path starting with "null/", which
        // resolves relative to the working directory.
        String fileName = serverHome + "/" + RECREATE_FILE;
        File f = new File(fileName);
        if(f.exists()){
            f.delete();
        }
        try (FileOutputStream fos = new FileOutputStream(f)) {
            // Only the file's existence matters to doRecreate; the single space is its whole
            // content.
            fos.write(" ".getBytes());
        }
    }

    public static boolean doRecreate() throws IOException
    {
        String serverHome =  System.getProperty(RecreateAuditHelper.SERVER_HOME_ENV);
        String fileName = serverHome + "/" + RECREATE_FILE;
        File f = new File(fileName);
        if(f.exists()) {
            return true;
        }
        return false;
    }

    

}
