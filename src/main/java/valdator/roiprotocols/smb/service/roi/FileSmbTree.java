/*
 * Resolves share-relative SMB paths to files under one local root folder and hands them out as
 * FileSmbFile objects. init takes the root from the FileShareInfo and must run before any path
 * call, because getRealPath builds every path from reprFile. Each public lookup, create and move
 * goes through getRealPath, which joins the relative path to the root and returns null when the
 * result falls outside it. Callers then return null, an empty Vector or nothing. getItemsOfPath
 * yields raw File objects that getItem wraps one at a time.
 */
package valdator.roiprotocols.smb.service.roi;

import valdator.commons.string.StringUtils;
import valdator.roiprotocols.smb.service.ShareInfo;
import valdator.roiprotocols.smb.service.SmbFile;
import valdator.roiprotocols.smb.service.SmbInfo;
import valdator.roiprotocols.smb.service.SmbTree;
import valdator.roiprotocols.smb.service.UserConnection;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Vector;

/**
 * Basic class for representing a tree connection between a particular share on an NT filesystem server, and a client.
 * 
 */
public class FileSmbTree extends SmbTree {

	private UserConnection userConnection = null;

	private String treePath = null;

	private File reprFile = null;

	public FileSmbTree() {
	}

	public SmbFile getItemByPath(UserConnection userConnection, String treePath) {
		System.err.println("FileSmbTree.getItemByPath: "+treePath);
		FileSmbFile smbFile = new FileSmbFile("", this);

		String path = getRealPath(treePath, userConnection);
		// Null here means the path escaped the root. A path that does not exist also gives null
		// below.
		if (path == null) return null;

		File file = new File(path);

		if (file.exists() == true) {
			smbFile.init(userConnection, file);
			return smbFile;
		}
		return null;
	}

	public Vector getItemsOfPath(UserConnection userConnection, String path) {
		System.err.println("FileSmbTree.getItemsOfPath: "+path);
		String realPath = getRealPath(path, userConnection);
		if (realPath == null) return new Vector();

		File file = new File(realPath);

		/*
		 * Prepare subitem Vector.
		 */
		Vector subItemVec = new Vector();

		/*
		 * create SmbFiles out of folder, returns current object.
		 */
		if (path.endsWith("*") == true) {
			// A trailing * asks for the folder's children, and getRealPath has already cut the
			// last segment, so file is the folder itself. listFiles gives null for a non-folder or
			// on an I/O error, which leaves the vector empty.
			File[] subItems = file.listFiles();
			if (subItems != null) {
				int len = subItems.length;
				for (int i = 0; i < len; i++) {
					subItemVec.addElement(subItems[i]);
				}
			}
		} else {
			/*
			 * File exists => add fileObject, else return empty vector
			 */
			if (file.exists() == true) {
				// Without a wildcard only the single named item is returned, or nothing if it is
				// missing.
				subItemVec.addElement(file);
			}
		}
		return subItemVec;
	}

	public SmbFile getItem(UserConnection userConnection, Object object) {
		System.err.println("FileSmbTree.getItem: "+((File) object).getAbsolutePath());
		FileSmbFile smbFile = new FileSmbFile("", this);
		// Expects a File as produced by getItemsOfPath; any other object throws
		// ClassCastException.
		smbFile.init(userConnection, (File) object);
		return smbFile;
	}

	private String getRealPath(String relPath, UserConnection userConnection) {
		String path = reprFile.getAbsolutePath() + File.separator + relPath;

		StringUtils stringUtils = new StringUtils();

		path = stringUtils.strReplace(path, "\\", File.separator);

		/* cut * if needed */
		if (path.endsWith("*") == true) {
			// Drops everything from the last separator on, so a name pattern such as docs/a* also
			// reduces to docs.
			path = path.substring(0, path.lastIndexOf(File.separator));
		}

		if (!isInsideTree(path)) return null;

		return path;
	}

	/**
	 * Both paths are made absolute and normalized before comparing, so docs/../../etc resolves
	 * outside the root and is rejected. Path.startsWith compares whole name elements, so
	 * /srv/shareX does not count as inside /srv/share. A string that is not a valid path also
	 * counts as outside.
	 */
	private boolean isInsideTree(String path) {
		try {
			Path base = reprFile.getAbsoluteFile().toPath().normalize();
			Path target = new File(path).getAbsoluteFile().toPath().normalize();
			return target.startsWith(base);
		} catch (InvalidPathException e) {
			return false;
		}
	}

	public void init(UserConnection userConnection, ShareInfo shareInfo) {
		FileShareInfo fileShareInfo = (FileShareInfo) shareInfo;
		this.treePath = fileShareInfo.getStartPath();

		this.reprFile = new File(treePath);
	}

	public SmbInfo getSmbInfo(UserConnection userConnection) {
		FileSmbInfo smbInfo = new FileSmbInfo();
		smbInfo.init(userConnection);
		return smbInfo;
	}

	public SmbFile createItem(UserConnection userConnection, SmbTree smbTree, String pathName, boolean fileShouldBeDirectory, int extFileAttributes)
			throws Exception {
		System.err.println("FileSmbTree.createItem: "+pathName);
		SmbFile smbFile = null;

		String realPathName = getRealPath(pathName, userConnection);
		if (realPathName == null) return null;

		// mkdirs also creates missing parents. createNewFile leaves an existing file untouched and
		// throws if the parent folder is missing. In both cases the item is looked up again, so
		// the result is null if nothing exists at the path.
		if (fileShouldBeDirectory == true) {
			File file = new File(realPathName);
			file.mkdirs();
			smbFile = getItemByPath(userConnection, pathName);
		} else {
			File file = new File(realPathName);
			file.createNewFile();
			smbFile = getItemByPath(userConnection, pathName);
		}
		return smbFile;
	}

	public void moveItem(UserConnection userConnection, int sattr, String pathName, String pathName2) {
		System.err.println("FileSmbTree.moveItem: "+pathName+", "+pathName2);
		String realPath1 = getRealPath(pathName, userConnection);
		String realPath2 = getRealPath(pathName2, userConnection);
		if (realPath1 == null || realPath2 == null) return;

		File file1 = new File(realPath1);
		File file2 = new File(realPath2);

		try {
			// REPLACE_EXISTING overwrites a file at the target. A failure is printed and not
			// rethrown, and a path outside the root returns silently above.
			Files.move(file1.toPath(), file2.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			System.err.println("FileSmbTree.moveItem failed: "+e.getMessage());
		}
	}

	public void disconnect() {
	}

}
