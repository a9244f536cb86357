package valdator.commons.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips files and folders.
 */
public class ZIPUtil
{
  public ZIPUtil()
  {
  }

  /**
   * Zips the file, or the folder with everything in it (paths relative to the folder), into the
   * zip file.
   */
  public void zipStructure(File source, File zipFile) throws IOException
  {
    ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
    try
    {
      if (source.isDirectory())
        addFolder(zos, source, "");
      else
        addFile(zos, source, source.getName());
    }
    finally
    {
      zos.close();
    }
  }

  private void addFolder(ZipOutputStream zos, File folder, String prefix) throws IOException
  {
    File[] files = folder.listFiles();
    if (files == null)
      return;
    for (File f : files)
    {
      if (f.isDirectory())
      {
        zos.putNextEntry(new ZipEntry(prefix + f.getName() + "/"));
        zos.closeEntry();
        addFolder(zos, f, prefix + f.getName() + "/");
      }
      else
        addFile(zos, f, prefix + f.getName());
    }
  }

  private void addFile(ZipOutputStream zos, File file, String name) throws IOException
  {
    ZipEntry entry = new ZipEntry(name);
    entry.setTime(file.lastModified());
    zos.putNextEntry(entry);
    InputStream is = new FileInputStream(file);
    try
    {
      byte[] buffer = new byte[8192];
      int read;
      while ((read = is.read(buffer)) != -1)
        zos.write(buffer, 0, read);
    }
    finally
    {
      is.close();
    }
    zos.closeEntry();
  }
}
