/*
 * Writes diagnostic messages for the CSV data sources to standard error and, when a marker config
 * file exists, also appends them to a log file.
 */
package valdator.reporting.datasources.csv;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.RandomAccessFile;

public class JRDataSourceLog {
   public static void log(String msg) {
      try {
         System.err.println(msg);
         File f = null;
         // file logging is enabled only when the marker .cfg file exists
         if (File.separator.equals("\\")) {
            File fEx = new File("c:\\JRDataSourceLog.cfg");
            if (fEx.exists())
               f = new File("c:\\JRDataSource.log");
         } else {
            File fEx = new File("JRDataSourceLog.cfg");
            if (fEx.exists())
               f = new File("JRDataSource.log");
         }
         if (f != null) {
            RandomAccessFile raf = new RandomAccessFile(f, "rw");
            // Seeking to the current length makes each write append rather than overwrite.
            raf.seek(raf.length());
            raf.write((msg + "\n").getBytes());
            raf.close();
         }
      } catch (Exception e) {
         e.printStackTrace(System.err);
      }
   }

   public static void printException(Throwable e) {
      try {
         ByteArrayOutputStream baos = new ByteArrayOutputStream();
         PrintStream ps = new PrintStream(baos);
         // The stack trace is rendered into a string so that it can go through log, which already
         // prints it to standard error before the second print.
         e.printStackTrace(ps);
         String sMsg = new String(baos.toByteArray());
         baos.close();
         log(sMsg);
         e.printStackTrace(System.err);
      } catch (Exception e1) {
         e1.printStackTrace(System.err);
      }
   }
}
