/*
 * Replaces the deployed jms/jms-ds.xml with the copy bundled for this version when the deployed
 * file does not yet contain the text idle-timeout-minutes. Otherwise the file is left as it is.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class UpdateRoyiVersion_4_9_3 implements UpdateModuleInterface
{
    public void runUpdate(
            DatabaseTools dbTools,
            String deployPath
    ) throws Exception
    {
        String file = deployPath + "/roi.ear/autoupdate/xml/royimodule_version_4_9_3/jms-ds.xml";
        String target = deployPath + "/jms/jms-ds.xml";

        File sourceFile = new File(file);
        File destFile = new File(target);

        // The deployed file is read whole as UTF-8 and searched as plain text; it is not parsed as
        // XML.
        var content = new String(Files.readAllBytes(Paths.get(destFile.getAbsolutePath())), StandardCharsets.UTF_8);
        if (content.indexOf("idle-timeout-minutes") < 0)
        {
            // Files.copy without options fails when the target exists, so the old file is deleted
            // first.
            if (destFile.exists())
            {
                destFile.delete();
            }

            Files.copy(sourceFile.toPath(), destFile.toPath());
        }
    }
}
