/*
 * Recreates a folder tree of empty files under a start folder from a text list of relative
 * backslash-separated paths. create first reads the whole list into memory, splitting it at CR or
 * LF, and then makes the directories and empty files for each entry. Errors while making a
 * directory or file are printed and the next entry is tried. A list line with no backslash stops
 * the run with an exception that main prints.
 */
package valdator.tools.files;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class CreateDummyFiles {
	private String startPath = null;
	private String fileListFile = null;
	
	public CreateDummyFiles(String startPath, String fileListFile) {
		this.startPath = startPath;
		this.fileListFile = fileListFile;
	}

	/**
	 * Each byte is decoded on its own with the Cp850 code page, which maps every single byte to
	 * one character, so multi-byte encodings in the list would not decode as intended.
	 */
	public void create() throws Exception {
		FileInputStream fis = new FileInputStream(fileListFile);
		ArrayList fileList = new ArrayList();
		
		String line = "";
		byte b = -1;
		while( (b=(byte) fis.read()) != -1) {
			// CR and LF both end a line and blank lines are dropped, so CRLF endings add no empty
			// entries.
			if ((b == 0x0D) || (b == 0x0A)) {
				if (line.trim().length() > 0) {
					fileList.add(line);
				}
				line = "";
			} else {
				line += new String(new byte[]{b}, "Cp850");
			}
		}
		// last line without a trailing line break
		if (line.trim().length() > 0) {
			fileList.add(line);
		}
		fis.close();

		int len = fileList.size();
		// Entries are processed from the last list line back to the first.
		for (int i=len  ; i>0 ; i--) {
			String pathWithFilename = ((String)fileList.get(i-1)).trim();
			if (pathWithFilename.length() > 0) {
				// For "docs\a\b.txt" the directory "docs\a" is created under startPath and then
				// the empty file "b.txt" inside it.
				String path = pathWithFilename.substring(0, pathWithFilename.lastIndexOf("\\"));
				
				File pathFile = new File(startPath + "\\" + path);
				if (!pathFile.exists()) {
					try {
						pathFile.mkdirs();
					} catch(Exception e) {
						System.err.println("Error when mkdir: " + path);
						e.printStackTrace(System.err);
					}
				}
				if (pathFile.exists() && pathFile.isDirectory()) {
					try {
						File file = new File(startPath + "\\" + pathWithFilename);
						if (!file.isDirectory()) {
							// createNewFile leaves a file that already exists unchanged.
							file.createNewFile();
						}
					} catch(Exception e) {
						System.err.println("Error when create file: " + pathWithFilename);
						e.printStackTrace(System.err);
					}
				}
			}
		}
	}
	
	public static void main(String[] args) {
		try {
			CreateDummyFiles cdf = new CreateDummyFiles(args[0], args[1]);
			cdf.create();
		} catch(Exception e) {
			e.printStackTrace(System.err);
		}
	}
}
