package valdator.roi.autoupdate.recurring;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.nio.charset.Charset;

/*
 * check_jboss_encoding
 * 
 * This module checks if € can be encoded with the default charset, if not: error.
 */
public class CheckEncoding implements UpdateModuleInterface {

    @Override
    public void runUpdate(DatabaseTools dbTools, String deployPath) throws Exception {
        // The euro sign is missing from some single-byte charsets such as ISO-8859-1. If the
        // default charset cannot encode it, the update stops with an exception.
        if (Charset.defaultCharset().newEncoder().canEncode("\u20ac")) {
            System.out.println("Encoding is ok");
        } else {
            throw new Exception("Encoding is not supported: " + Charset.defaultCharset().displayName());
        }
    }

}
