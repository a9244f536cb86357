/*
 * Creates one file of a given length filled with random data, first creating its parent directory
 * if it is missing. main passes the target path and the length text to the constructor and then
 * calls create, which does all the file work and prints any error to standard error instead of
 * throwing it.
 */
package valdator.tools.files;

import java.io.File;
import java.io.FileWriter;
import java.util.Random;

public class CreateBigFile {
	private String bigFile = null;
	private long bigFileSize = 0;
	
	public CreateBigFile(String bigFile, String size) {
		this.bigFile = bigFile;
		// The size text is parsed as a long; text that is not a number throws
		// NumberFormatException, which main catches and prints.
		this.bigFileSize = new Long(size);
	}

	private void create() {
		// The parent is taken up to the last backslash, so the path must contain one; without it
		// lastIndexOf returns -1 and substring throws, which main catches.
		if (bigFile.length() > 0) {
			String path = bigFile.substring(0, bigFile.lastIndexOf("\\"));
			
			File pathFile = new File(path);
			if (!pathFile.exists()) {
				try {
					pathFile.mkdirs();
				} catch(Exception e) {
					System.err.println("Error when mkdir: " + path);
					e.printStackTrace(System.err);
				}
			}
			if (pathFile.exists() && pathFile.isDirectory()) {
				FileWriter fileWriter = null;
				try {
					File file = new File(bigFile);
					// A target that is an existing directory is left alone and nothing is written.
					if (!file.isDirectory()) {
						file.createNewFile();
						
						Random random = new Random();
						
						fileWriter = new FileWriter(file);
						// One random value is written per iteration, so bigFileSize sets the
						// number of writes.
						for (long i=0 ; i<bigFileSize ; i++) {
							byte[] randomByte = new byte[1];
							random.nextBytes(randomByte);
							fileWriter.write(randomByte[0]);
						}
					}
				} catch(Exception e) {
					System.err.println("Error when create file: " + bigFile);
					e.printStackTrace(System.err);
				} finally {
					// Flushes and closes the writer even after a failure; any error while closing
					// is ignored.
					try {
						if (fileWriter != null) {
							fileWriter.flush();
							fileWriter.close();
						}
					} catch(Exception e) {
						// nothing here
					}
				}				
			}
		}
	}
	
	/**
	 * Expects the target path and the size as the first two arguments; if either is missing, the
	 * array access throws and main prints the trace.
	 */
	public static void main(String[] args) {
		try {
			CreateBigFile cbf = new CreateBigFile(args[0], args[1]);
			cbf.create();
		} catch(Exception e) {
			e.printStackTrace(System.err);
		}
	}
}
