/*
 * Rewrites the MySQL JMS service descriptor under the deploy path, replacing each line that
 * contains BLOB_TYPE=BLOB with BLOB_TYPE=BYTES_BLOB. If the file is absent nothing changes and
 * success is still reported.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

public class UpdateRoyiVersion_4_6_6 implements UpdateModuleInterface {
	public void runUpdate(final DatabaseTools dbTools, final String deployPath) throws Exception {

		// check if file needs changes
		final String propertyFile = deployPath + "/jms/mysql-jdbc2-service.xml";
		boolean found = false;
		File f = null;
		f = new File(propertyFile);
		if (f.exists()) {
			final RandomAccessFile raf = new RandomAccessFile(f, "rw");
			String line = null;
			final StringBuffer lines = new StringBuffer();
			// read the file
			while ((line = raf.readLine()) != null) {
				// The whole matching line is replaced with a fixed indent, and every line is
				// written back with CRLF endings whatever the file used before.
				if (line.indexOf("BLOB_TYPE=BLOB") == -1) {
					lines.append(line + "\r\n");
				} else {
					lines.append("      BLOB_TYPE=BYTES_BLOB\r\n");
					found = true;
				}
			}
			raf.close();
			// create a new file and write the contents
			f.delete();

			final FileOutputStream fos = new FileOutputStream(f);
			// RandomAccessFile.readLine maps each byte to one char, so encoding with ISO-8859-1
			// writes the bytes back as they were read.
			fos.write(lines.toString().getBytes("ISO-8859-1"));
			fos.close();
		}
		if (found) {
			System.err.println("Fixed BLOB_TYPE");
		}
		System.err.println("UpdateRoyiVersion_4_6_6 successfull");

	}
}
