package valdator.roi.common.utils;

import valdator.commons.utils.TempFile;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.ContentInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

/**
 * A handy class to create zip files.
 *
 */
public final class ZipUtils {
   /**
    * Private constructor
    */
   private ZipUtils() {
   }

   /**
    * @param objects
    *           a list of objects to add to the zip file. This can be important objects or normal folders.
    * @param fileName
    *           the name of the zip file to be created
    * @return the reference to the created file
    * @throws Exception
    *            if something unforeseen occurs
    * @deprecated Only call compress(objects) instead
    */
   @Deprecated
   public static File compress(List<GlobalObjectClientBean> objects, String fileName) throws Exception {
      // !!! Method is redirected to compress(objects) which does not use the file name but instead the object names as filenames
      return compress(objects);
   }

   /**
    * Compress the given list of objects and store it in a temporary file.
    *
    * @param objects
    *           the objects to compress
    * @return the zip file which represents the archive
    * @throws Exception
    *            if something unforeseen occurs
    */
   public static File compress(List<GlobalObjectClientBean> objects) throws Exception {
      // This file object is returned to the caller while the deletion timer is already running.
      File zipFile = TempFile.createTempFile(1000L * 60 * 60); // Zip file is removed after one hour
      // The stream is closed here. Closing it a second time, after zipOut has already closed it,
      // has no further effect.
      try (OutputStream outputStream = new FileOutputStream(zipFile);) {
         compress(objects, outputStream);
      }
      return zipFile;
   }

   /**
    * Compress the given list of objects and store the result in the given outputstream.
    *
    * @param objects
    *           the objects to compress
    * @param outputStream
    *           the stream where the zip archive is to be written to
    * @throws Exception
    *            if something unforeseen occurs
    */
   public static void compress(List<GlobalObjectClientBean> objects, OutputStream outputStream) throws Exception {
      // Per Default just zip files and keep the folder structure
      compress(objects, outputStream, false, null);
   }

   /**
    * Compress the given list of objects and store the result in the given outputstream.
    *
    * @param objects
    *           the objects to compress
    * @param outputStream
    *           the stream where the zip archive is to be written to
    * @param includeEmptyDirectories
    *           specifies if empty folders are included
    * @param encoding
    *           specifies what decoding is used. If null, Cp850 will be used
    * @throws Exception
    *            if something unforeseen occurs
    */
   public static void compress(List<GlobalObjectClientBean> objects, OutputStream outputStream, boolean includeEmptyDirectories, String encoding)
         throws Exception {
      if (encoding == null) {
         // The encoding applies to the entry names written into the archive. Non-ASCII names will
         // only display correctly in tools that read them with the same charset.
         encoding = "Cp850";
      }
      // Closing zipOut also closes the given outputStream. Callers of the stream-based overloads
      // cannot write to their stream afterwards.
      try (ZipOutputStream zipOut = new ZipOutputStream(outputStream)) {
         zipOut.setEncoding(encoding);
         // Objects that are neither content nor folders are skipped silently.
         for (GlobalObjectClientBean object : objects) {
            // enter the selected file in the temporary zip file
            if (object instanceof ContentInterface) {
               compressContentInterfaceObject((ContentInterface) object, object.getName(), zipOut);
            } else if (object instanceof FolderObjectClientBean) {
               // Recursively call the method below. The second parameter is special here:
               addDir((FolderObjectClientBean) object, object.getName(), zipOut, includeEmptyDirectories); // on first level, we have to start with the folder itself.
            }
         }
      }
   }

   /**
    * Adds the given folder and all its content to the given zip stream using the given path information.
    *
    * @param folder
    *           the folder to add to the zip stream
    * @param path
    *           the name of the current folder. If this method is called an the first recursion step, this is the name of the folder itself!
    * @param zipOut
    *           the stream to which the folder content is to be added
    * @param includeEmptyDirectories
    *           specifies if empty folders are included
    * @throws Exception
    *            if something unforeseen occurs
    */
   private static void addDir(FolderObjectClientBean folder, String path, ZipOutputStream zipOut, boolean includeEmptyDirectories) throws Exception {
      // Only a folder with no items gets its own entry, a trailing-slash path such as
      // "docs/empty/". Other folders appear only through the paths of their files. A folder
      // holding only unsupported objects therefore produces nothing, even with
      // includeEmptyDirectories.
      GlobalObjectClientBean[] items = folder.getItems();
      if ((items == null) || (items.length == 0)) {
         if (includeEmptyDirectories) {
            ZipEntry entry = new ZipEntry(path + "/");
            zipOut.putNextEntry(entry);
         }
      } else {
         for (GlobalObjectClientBean object : items) {
            if (object instanceof ContentInterface) {
               compressContentInterfaceObject((ContentInterface) object, path + "/" + object.getName(), zipOut);
            } else {
               if (object instanceof FolderObjectClientBean) {
                  // Recursively enter the directory's files.
                  addDir((FolderObjectClientBean) object, path + "/" + object.getName(), zipOut, includeEmptyDirectories);
               }
            }
         }
      }
   }

   /**
    * Adds the file contained in the ContentInterface to a zip stream.
    *
    * @param ci
    *           contains the file to add to the zip stream
    * @param entryName
    *           the path of the new entry
    * @param zipOut
    *           the stream to which the file is to be added
    * @throws IOException
    *            if something unforeseen occurs
    * @throws Exception
    *            if something unforeseen occurs
    */
   private static void compressContentInterfaceObject(ContentInterface ci, String entryName, ZipOutputStream zipOut) throws IOException, Exception {
      // Content is copied in 1 KB chunks. read returns -1 at end of stream, which ends the loop.
      byte[] buffer = new byte[1024];
      try (InputStream is = ci.getContentStream();) {
         // The content stream is opened before the entry is started. If opening fails, no empty
         // entry is left in the archive.
         zipOut.putNextEntry(new ZipEntry(entryName));
         int length;
         while ((length = is.read(buffer)) > 0) {
            zipOut.write(buffer, 0, length);
         }
         // Each entry must be closed before the next putNextEntry call.
         zipOut.closeEntry();
      }
   }

}

// ZipUtils
