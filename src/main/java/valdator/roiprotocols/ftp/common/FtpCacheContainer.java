/*
 * Resolves an FTP path to a GlobalObjectClientBean through the per-session GenericCache before
 * asking the server. Lookup order is: the full path in the cache, then the parent folder in the
 * cache with the item found by name, then sessionController.findGlobalObjectByPath. A non-null
 * result is stored under the path together with its id.
 */
package valdator.roiprotocols.ftp.common;

import valdator.commons.cache.GenericCache;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;

public class FtpCacheContainer  {
	/**
	 * Created on the first getInstance call and shared by every caller after that.
	 */
	public static FtpCacheContainer instance = null;
	
	public static FtpCacheContainer getInstance() {
		if (instance == null)
			instance = new FtpCacheContainer();
		
		return instance;
	}
  
	
	public GlobalObjectClientBean findGlobalObjectByPath(SessionController sessionController, String path) throws Exception {
		GenericCache cache = GenericCache.getInstance(sessionController.getSessionId());
		GlobalObjectClientBean clientBean = null;
		clientBean = (GlobalObjectClientBean)cache.getWithExtendedKey(path);
		if (clientBean == null) {
			int pos = 0;
			String subPath = path;
			String name = "";
			String subPathTerm = "";
			// Trims one trailing slash to find the parent and keeps it for the parent key, except
			// for the root. For example, "/a/b/" gives name "b" and parent "/a/", "/a/b" gives
			// name "b" and parent "/a", and "/" gives name "" and parent "".
			if (path.endsWith("/")) {
				int len = path.length();
				if (len > 1) {
					subPath = path.substring(0,len-1);
					subPathTerm = "/";
				}
			}
			// The path must contain '/'; with none, pos is -1 and substring(0,-1) throws.
			pos = subPath.lastIndexOf('/');
			name = subPath.substring(pos+1);
			subPath = subPath.substring(0,pos)+subPathTerm;
			clientBean = (GlobalObjectClientBean)cache.getWithExtendedKey(subPath);
			if (clientBean == null) {
				// Parent not cached, so the server resolves the full path.
				clientBean = sessionController.findGlobalObjectByPath(path);
				if (clientBean != null) {
					cache.putWithExtendedKey(path, clientBean.getId(), clientBean);
				}
			} else {
				// A cached parent is cast to a folder and asked for the child by name; a null
				// result is not cached.
				clientBean = ((FolderObjectClientBean)clientBean).getItem(name);
				if (clientBean != null) {
					cache.putWithExtendedKey(path, clientBean.getId(), clientBean);
				}
			}
		}
		return clientBean;
	}

	public void removeFromCache(SessionController sessionController, String path) throws Exception {
		GenericCache cache = GenericCache.getInstance(sessionController.getSessionId());
		cache.remove(path);
	}
}
