/*
 * Timer task that gets support-status JSON from a serializer class loaded by name through
 * reflection. It writes the JSON to a temporary file in jboss.home.dir/supportstatus, then renames
 * that file to supportstatus.json.
 */
package valdator.roi.statistic;

import valdator.commons.statistic.SupportStatusSerializerInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.util.TimerTask;

public class SaveConfigTimerTask extends TimerTask {

  public SaveConfigTimerTask() {

  }

  @Override
  public void run() {
    try {
      SupportStatusSerializerInterface serializer = (SupportStatusSerializerInterface) Class.forName("valdator.support.common.SupportStatusSerializer").newInstance();
      String json = serializer.serialize();

      String path = System.getProperty("jboss.home.dir") + "/supportstatus";
      File fPath = new File(path);
      fPath.mkdirs();
      File tmpFile = new File(fPath, "tmpsupportstatus.json");
      File file = new File(fPath, "supportstatus.json");

      try (FileOutputStream fos = new FileOutputStream(tmpFile)) {
        // getBytes uses the platform default charset.
        fos.write(json.getBytes());
      }
      json = null;

      tmpFile.renameTo(file);

    }
    catch (Exception e) {
      // Any failure, including a missing serializer class, is logged and swallowed here; an
      // exception escaping run would stop the Timer from running any further tasks.
      CoreStatistic.getInstance().error("Error saving support configuration", null, e);
    }
  }
}
