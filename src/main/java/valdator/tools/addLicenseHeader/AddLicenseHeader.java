package valdator.tools.addLicenseHeader;

import java.io.IOException;
import java.util.ArrayList;

public final class AddLicenseHeader {
	/**
	 * Filled by main from open_modules.txt before any processing. Each entry is appended directly
	 * to Util.rootPath.
	 */
	private static ArrayList<String> openModules; // stores the root paths of open modules
	private static ArrayList<String> closedModules; // stores the root paths of pro modules
	
	private AddLicenseHeader() {
		// intentionally empty
	}
	
	public static void main(String[] args) throws Exception {
		// read module paths
		openModules = Util.readModules("open_modules.txt");
		System.err.println("Found "+openModules.size() + " open modules");
		closedModules = Util.readModules("pro_modules.txt");
		System.err.println("Found "+closedModules.size() + " closed modules");
		
		//create comment blocks to use later
		System.err.println("create gpl comment");
		// Both header blocks must be built before any file is rewritten, because the add methods
		// write whatever the static fields hold at that moment. Each is read only when modules use it.
		if(!openModules.isEmpty())
			Comments.createGPLComments();
		System.err.println("create closed comment");
		if(!closedModules.isEmpty())
			Comments.createClosedComments();
			
		// process open source modules
		if(!openModules.isEmpty()) {
			System.err.println("do open modules");
			// Open modules get the GPL header and closed modules the pro header. A module listed
			// in both files is rewritten twice, with the closed pass last.
			doOpenModules();
		}

		// process Pro modules
		if(!closedModules.isEmpty()) {
			System.err.println("do closed modules");
			doClosedModules();
		}
			
		System.err.println("Finished - check your JS-Files");
	}
	
	
	private static void doClosedModules() throws IOException {
		for(int j = 0; j < closedModules.size(); j++) {
			String relpath = Util.rootPath + closedModules.get(j);
			// create helper-list for different filetypes
			ArrayList<String> files = new ArrayList<>();
					
			// process .java files
			Util.walkFiles(relpath, ".java", files);
			for(int i = 0; i < files.size(); i++) {
				// File paths go to stdout and progress messages to stderr, so the two can be
				// redirected separately.
				System.out.println(files.get(i));
				Comments.addJavaComment(files.get(i), Comments.CommentType.CLOSED);
			}

			// process .jsp files
			files = new ArrayList<>();
			Util.walkFiles(relpath, ".jsp", files);
			for(int i = 0; i < files.size(); i++) {
				System.out.println(files.get(i));
				Comments.addJspComment(files.get(i), Comments.CommentType.CLOSED);
			}

			// process .js files
			files = new ArrayList<>();
			// The ".js" suffix does not match ".jsp" names, so each file goes through exactly one
			// of the three passes.
			Util.walkFiles(relpath, ".js", files);
			for(int i = 0; i < files.size(); i++) {
				System.out.println(files.get(i));
				Comments.addJsComment(files.get(i), Comments.CommentType.CLOSED);
			}
		}
	}

	private static void doOpenModules() throws IOException {
		for(int j = 0; j < openModules.size(); j++) {
			String relpath = Util.rootPath + openModules.get(j);
			// create helper-list for different filetypes
			ArrayList<String> files = new ArrayList<>();

			// process .java files
			Util.walkFiles(relpath, ".java", files);
 			for(int i = 0; i < files.size(); i++) {
	 			System.out.println(files.get(i));
	 			Comments.addJavaComment(files.get(i), Comments.CommentType.OPEN);
	 		}

 			// process .jsp files
 			files = new ArrayList<>();
 			Util.walkFiles(relpath, ".jsp", files);
 			for (int i = 0; i < files.size(); i++) {
 				System.out.println(files.get(i));
 				Comments.addJspComment(files.get(i), Comments.CommentType.OPEN);
 			}

 			// process .js files
 			files = new ArrayList<>();
 			Util.walkFiles(relpath, ".js", files);
 			for (int i = 0; i < files.size(); i++) {
 				System.out.println(files.get(i));
 				Comments.addJsComment(files.get(i), Comments.CommentType.OPEN);
 			}
 		}		
	}
}
