package valdator.clientexecute.client.common;

import java.io.File;

/**
 * Waits until a file with the given name appears in the user config directory,
 * then deletes it.
 *
 */
public class WaitOnProgram {

	public static void main(String[] args) {

		try {
			// With no argument this throws ArrayIndexOutOfBoundsException, which is caught and
			// printed.
			String fileName = args[0];
			EnvironmentHelper envHelper = new EnvironmentHelper();
			File tmpPath = envHelper.getUserConfigDir();

			File f = new File(tmpPath, fileName);
			System.err.println("Waiting for file: "+f.getAbsolutePath());
			// Polls every 50 ms with no time limit. The file is deleted once seen, so each marker
			// ends one wait.
			while(!f.exists()){
				f = new File(tmpPath, fileName);
				Thread.currentThread().sleep(50);
			}
			f.delete();

			System.err.println("Found");
		} catch(Exception e) {
			e.printStackTrace(System.err);
		}
	}
}
