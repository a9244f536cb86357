/*
 * Scans a folder tree recursively and reports each file or folder name whose characters do not
 * survive a round trip through ISO-8859-15, printing one line per name and optionally writing it
 * to an output file. main parses the arguments and opens the output stream, and recurse walks the
 * tree. When renaming is switched on, recurse calls escapeNonLatin to build a replacement name and
 * renames the entry before descending into it. The output stream is shared by every recursive call
 * and is closed by main only after the whole walk ends.
 */
package valdator.tools.files;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CheckFileStructure {

	public CheckFileStructure() {}

	/**
	 * Builds a copy of the text that keeps Basic Latin characters (U+0000 to U+007F) and the
	 * German umlauts and ß, and puts one underscore in place of every other code point, e.g.
	 * "Café😀.txt" becomes "Caf__.txt".
	 */
	public String escapeNonLatin(CharSequence str) throws IOException {
	    StringBuffer output =new StringBuffer();
	
	    for (int i=0 ; i < str.length() ; i++) {
	        char ch=str.charAt(i);
	        if ((ch =='Ü') || (ch =='ü') || (ch =='ö') || (ch =='Ö') || (ch =='ä') || (ch =='Ä') || (ch=='ß') || Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.BASIC_LATIN) {
	            output.append(ch);
	        } else {
	            // For a surrogate pair the loop index skips the second char, so the pair yields
	            // one underscore rather than two.
	            int codepoint = Character.codePointAt(str, i);
	            i += Character.charCount(codepoint)-1;
	        	output.append("_");
	        }
	    }
	    return output.toString();
	}	

	/**
	 * Lists the entries of path (a null listing, e.g. for a plain file, does nothing) and checks
	 * each name before recursing into directories, so a renamed directory is entered under its new
	 * name.
	 */
	public void recurse(String path, FileOutputStream fos, boolean convert) throws Exception {
		File f = new File(path);
	
		File[] items = f.listFiles();
		if (items != null) {
			for (File item: items) {
				String name = item.getName();
	
				// As long we don't save any non ISO-8859-15 characters, the similarities
				// in UTF-8 and ISO-8859-15 can be used to detect illegal characters in the file name
				String convertedName = new String(name.getBytes("ISO-8859-15"));
				byte[] bytes = name.getBytes("UTF-8");
				// A name is reported when encoding it to ISO-8859-15 and decoding with the
				// platform charset gives a different string; a character ISO-8859-15 cannot encode
				// comes back as '?'.
				if (!name.equals(convertedName)) {
					StringBuilder sb = new StringBuilder();
					// Dumps every UTF-8 byte of the name as "char=HEX ", e.g. 'A' gives "A=41 ",
					// so the offending byte sequence is visible in the report.
					for (byte b : bytes) {
				        sb.append(new String(new byte[]{b}) + "=" + String.format("%02X ", b));
					}
					String msg = item.getAbsolutePath() + ", " + convertedName;
					if (convert) {
						// Tries the escaped name first and then "(1)_name", "(2)_name" and so on
						// until no entry with that name exists in the folder, e.g. a taken
						// "Caf_.txt" leads to "(1)_Caf_.txt".
						String newBaseName = escapeNonLatin(name);
						String newName = newBaseName;
						int i = 1;
						while (true) {
							if (!new File(f.getAbsolutePath() + "/" + newName).exists()) {
								File target = new File(f.getAbsolutePath() + "/" + newName);
								if (item.renameTo(target)) {
									// Only a successful rename replaces item, so the isDirectory
									// check and the recursion below use the path that really
									// exists.
									item = target;
								}
								msg += ", renamed to: " + newName;
								break;
							} else {
								newName = "(" + i + ")_" + newBaseName;
								i++;
							}
						}
					}
					msg += ", " + sb;
					System.out.println(msg);
					// Each report line is written as UTF-8 followed by CRLF, whatever the
					// platform.
					if (fos != null) {
						fos.write((msg + "\r\n").getBytes("UTF-8"));
					}
				}
				if (item.isDirectory()) {
					recurse(item.getAbsolutePath(), fos, convert);
				}
			}
		}
	}

	/**
	 * Arguments are the start folder, an optional report file and an optional rename flag, in that
	 * order; the flag needs the report file argument before it.
	 */
	public static void main(String[] args) {
		if (args.length < 1) {
			System.out.println("Usage: CheckFileStructure start-folder [out-file]");
		} else {
			CheckFileStructure cfs = new CheckFileStructure();
			try {
				FileOutputStream fos = null;
				if (args.length > 1) {
					fos = new FileOutputStream(args[1]);
				}
				boolean convert = false;
				if (args.length > 2) {
					// Only the text "true", in any letter case, turns renaming on; any other value
					// leaves it off.
					convert = new Boolean(args[2]);
				}
				cfs.recurse(args[0], fos, convert);
				if (fos != null) {
					fos.close();
				}
				System.out.println("Finished");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
