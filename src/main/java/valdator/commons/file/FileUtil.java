package valdator.commons.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * File helpers: copy, delete (also folders), replace text in a file, make a file executable.
 */
public class FileUtil
{
  public FileUtil()
  {
  }

  /**
   * Copies the file into the folder (or to the file, if dest is not a folder).
   */
  public void copyFile(File src, File dest) throws IOException
  {
    File target = dest.isDirectory() ? new File(dest, src.getName()) : dest;
    InputStream is = new FileInputStream(src);
    try
    {
      OutputStream os = new FileOutputStream(target);
      try
      {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = is.read(buffer)) != -1)
          os.write(buffer, 0, read);
      }
      finally
      {
        os.close();
      }
    }
    finally
    {
      is.close();
    }
  }

  /**
   * Deletes the file, a folder with all its content.
   *
   * @return whether it is gone
   */
  public boolean delete(File file)
  {
    File[] children = file.listFiles();
    if (children != null)
    {
      for (File child : children)
        delete(child);
    }
    return file.delete() || !file.exists();
  }

  /**
   * Makes the file executable (chmod 755 on Unix).
   */
  public void chmod(String file) throws Exception
  {
    chmod(file, null, null, null);
  }

  /**
   * Makes the file executable: with a shell command, "shellCommand shellParameter chmod mode
   * file" is run (mode default 755), else the file's executable flag is set.
   */
  public void chmod(String file, String mode, String shellCommand, String shellParameter) throws Exception
  {
    if (file == null)
      return;
    if (shellCommand == null || shellCommand.length() == 0)
    {
      new File(file).setExecutable(true, false);
      return;
    }
    List<String> cmd = new ArrayList<String>();
    cmd.add(shellCommand);
    if (shellParameter != null && shellParameter.length() > 0)
      cmd.add(shellParameter);
    cmd.add("chmod " + (mode != null ? mode : "755") + " \"" + file + "\"");
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    p.getInputStream().readAllBytes();
    p.waitFor();
  }

  /**
   * Replaces each occurrence of search in the text file (UTF-8) by replace.
   */
  public static void replaceInFile(File file, String search, String replace) throws IOException
  {
    String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    String changed = content.replace(search, replace);
    if (!changed.equals(content))
      Files.write(file.toPath(), changed.getBytes(StandardCharsets.UTF_8));
  }
}
