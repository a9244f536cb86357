/*
 * Replaces the server's log4j.xml with the copy shipped for version 1.0.1, but only when the
 * existing file's MD5 digest equals a stored value, meaning it is unmodified. A missing file or
 * one with a different digest is left alone, and only a console message is printed.
 */
package valdator.support.autoupdate;

import valdator.commons.encrypt.md5.MD5Encoder;
import valdator.commons.file.FileUtil;
import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.ejb.common.SessionController;

import java.io.File;
import java.io.FileInputStream;

/**
 * Changes log4j.xml
 *
 */
public class UpdateApplicationValdatorSupportVersion_1_0_1 implements UpdateApplicationModuleInterface {

    @Override
    public void runUpdate(final SessionController sessionController, final String deployJBossPath) throws Exception {
        final String md5 = "2aea7ca8f24478e992719a3aadb2fe90"; // md5 of the unchanged
                                                               // log4j.xml
        final File log4jFile = new File(deployJBossPath, "../conf/log4j.xml");
        if (log4jFile.exists()) {
            final String md5Cmp;
            // try-with-resources closes the stream before the file may be deleted below.
            try (FileInputStream fis = new FileInputStream(log4jFile)) {
                md5Cmp = MD5Encoder.getMD5(fis);
            }
            // Plain string equality, so the digest text from MD5Encoder must have exactly the same
            // form as the stored constant.
            if (md5Cmp.equals(md5)) {
                System.out.println("Changing log4j, to match valdator core support tool");
                log4jFile.delete();
                final FileUtil fileUtil = new FileUtil();
                fileUtil.copyFile(
                        new File(deployJBossPath + "/roi.ear/autoupdate/xml/agorumsupport_application_version_1_0_1/"
                                + "log4j.xml"),
                        new File(deployJBossPath, "../conf"));
            } else {
                System.out.println("Do not change log4j.xml, cause it has been changed by customer");
            }
        } else {
            System.out.println("log4j.xml does not exist");
        }

    }

    /**
     * Standalone helper that prints the MD5 of a local log4j.xml in the form compared by
     * runUpdate; the update itself never calls it.
     */
    public static void main(final String[] args) throws Exception {
        try (FileInputStream fis = new FileInputStream(new File("c:\\temp\\log4j\\log4j.xml"))) {
            final String md5 = MD5Encoder.getMD5(fis);
            System.out.println(md5);
        }
    }
}
