/*
 * Sets up an SMTP extern server archive inside the deployment. It creates a META-INF directory and
 * a properties directory, then copies a properties file and a service descriptor into them from
 * the autoupdate folder. Failures are printed to standard error and rethrown, so the caller still
 * sees them.
 */
package valdator.roiprotocols.autoupdate.smtp;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class UpdateSMTPVersion_1_0_0 implements UpdateModuleInterface {

    public void runUpdate(DatabaseTools dbTools, String deployPath) throws Exception {

        try {
            File dirMF = new File(deployPath + "/roi.ear/smtpexternserver.sar/META-INF");
            // mkdirs also creates missing parent directories and does not fail when the directory
            // already exists; its return value is ignored.
            dirMF.mkdirs();
            File dirP = new File(deployPath + "/roi.ear/smtpexternserver.sar/valdator/roiprotocols/smtpextern/server/properties");
            dirP.mkdirs();

            // Both sources are read from the version_1_0_1 folder. Each copy keeps its file name
            // and overwrites any file of that name in the target directory.
            copyFile(deployPath + "/roi.ear/autoupdate/xml/roiprotocols_smtp/"
                    + "version_1_0_1/SmtpExtern.properties", dirP);
            copyFile(deployPath + "/roi.ear/autoupdate/xml/roiprotocols_smtp/"
                    + "version_1_0_1/jboss-service.xml", dirMF);

            System.err.println("UpdateSMTPVersion_1_0_0 successfull");
        } catch (Exception e) {
            System.err.println("UpdateSMTPVersion_1_0_0 error : \n");
            e.printStackTrace(System.err);
            throw e;
        }
    }

    /**
     * @param source file to copy
     * @param dest directory the file is copied into, keeping its name
     * @throws Exception
     */
    private void copyFile(String source, File dest) throws Exception {
        File f = new File(source);
        FileInputStream fis = new FileInputStream(f);
        File output = new File(dest, f.getName());
        FileOutputStream fos = new FileOutputStream(output);
        int len = 1024;
        byte[] buffer = new byte[len];
        int read;
        // read returns -1 only at end of stream, so the file is copied in blocks of up to 1024
        // bytes; a 2500-byte file, for example, takes writes of 1024, 1024 and 452 bytes.
        while ((read = fis.read(buffer, 0, len)) >= 0) {
            fos.write(buffer, 0, read);
        }
        fos.close();
        fis.close();
    }
}
