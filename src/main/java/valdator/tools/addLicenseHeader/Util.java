package valdator.tools.addLicenseHeader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Paths;
import java.util.ArrayList;

final class Util {
	static String javaStartComment = "/*"; // java comment
	static String javaMiddleComment = "*"; // java comment
	static String javaEndComment = "*/"; // java comment
	static String jspStartComment = "<!--"; // jsp comment
	static String jspEndComment = "-->"; // jsp comment
	/**
	 * Every rewritten line ends in CRLF, whatever line ending the original file used.
	 */
	static String lineEnding = "\r\n"; // new line
	static String path = Paths.get("").toAbsolutePath().toString()
			+ File.separatorChar + "resources" + File.separatorChar
			+ "AddLicenseHeader" + File.separatorChar; // folder with comment files
	/**
	 * Parent of the working directory, with module entries from the list files appended. Fails
	 * when Util is first loaded if the working directory is a filesystem root.
	 */
	static String rootPath = Paths.get("").toAbsolutePath().getParent().toString()
			+ File.separatorChar; // root path of projects
	
	private Util() {
		//intentionally empty
	}
	
	static void walkFiles(String path, String ending, ArrayList<String> files) {
		File root = new File(path);
		File[] list = root.listFiles();
		
		// listFiles returns null for a missing path or a plain file, so such a module yields no
		// files.
		if (list == null) {
			return;
		}
		
		for (File f : list) {
			// Directories named bin are skipped at any depth.
			if (f.isDirectory() && !f.getName().equals("bin")) {
				walkFiles(f.getAbsolutePath(), ending, files);
			} else if (f.getName().endsWith(ending)) {
				files.add(f.getAbsolutePath());
			}
		}
	}
	
	/**
	 * read module root paths
	 * @param filename
	 *            the name of the file listing the module paths
	 */
	static ArrayList<String> readModules(String filename) throws IOException {
		ArrayList<String> modules = new ArrayList<>();
		try (BufferedReader reader = new BufferedReader(new FileReader(path + filename))) {
			String line = null;
			while ((line = reader.readLine()) != null) {
				// Comment and blank lines are skipped, and other lines are kept untrimmed. A
				// missing list file gives an empty list.
				if (!line.trim().startsWith("#") && !line.trim().isEmpty()) {
					modules.add(line);
				}
			}
		} catch (IOException e) {
			// do nothing
		}
		return modules;
	}
	
	static void writeToFile(Writer output, String line) throws IOException {
		output.write(line);
		output.write(lineEnding);
	}
}
