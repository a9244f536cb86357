/*
 * Renames the log file given as the first argument by appending a local-time timestamp suffix, and
 * prints a usage or error line to stderr when the argument is missing or the rename fails.
 */
package valdator.tools.log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Rotate {

	public static void main(String[] args) {
		if(args.length > 0 && args[0].length() > 0) {
			String logfile = args[0];
			File oldFile = new File(logfile);
			File newFile = new File(logfile + "." + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date()));
			if(!oldFile.renameTo(newFile))
				System.err.println("Error renaming " + oldFile.getName() + " to " + newFile.getName());
		} else {
			System.err.println("Usage: rotate <path to log file>");
		}
	}

}
