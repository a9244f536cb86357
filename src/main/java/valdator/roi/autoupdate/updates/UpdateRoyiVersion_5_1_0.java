/*
 * Edits the roi_jboss start script, or roi_jboss.bat when no plain roi_jboss file exists. The edit
 * drops the lines that swap the .old deployments into place and turns any remaining roi.ear.old
 * text into roi.ear. The whole file is read and rewritten as UTF-8.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class UpdateRoyiVersion_5_1_0 implements UpdateModuleInterface
{

  @Override
  public void runUpdate(DatabaseTools dbTools, String deployPath) throws Exception
  {
    File roiJboss = new File(deployPath, "../../../../scripts/roi_jboss");
    if(!roiJboss.isFile())
    {
      roiJboss = new File(deployPath, "../../../../scripts/roi_jboss.bat");
    }
    Path path = Paths.get(roiJboss.getAbsolutePath());
    Charset charset = StandardCharsets.UTF_8;

    // remove the lines that swap in the .old deployments and point back to roi.ear
    String content = new String(Files.readAllBytes(path), charset);
    // Because "." never matches a line break, each pattern removes one matching line together with
    // the line-break characters after it.
    content = content.replaceAll(".*autoupdateservice\\.sar\\.old.*autoupdateservice\\.sar.*[\n\r]+", "");
    content = content.replaceAll(".*roi\\.ear.*roi\\.ear\\.old.*[\n\r]+", "");
    content = content.replace("roi.ear.old", "roi.ear");
    Files.write(path, content.getBytes(charset));
  }

}
