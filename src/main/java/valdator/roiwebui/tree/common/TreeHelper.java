/*
 * Marks the ancestors of an object as open by putting their ids into a Hashtable as both key and
 * value, and reports whether the walk met the id given as closedFolder. Ancestors come from the
 * chain id through PathHolder when it resolves, otherwise from the object's parent folders,
 * recursively. The group variant walks parent groups and then the folders above the last parent
 * group.
 */
package valdator.roiwebui.tree.common;

import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.webcomponents.common.PathHolder;

import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class TreeHelper {
	private HttpServletRequest request = null;
	
	public TreeHelper(HttpServletRequest request) {
		this.request = request;		
	}

	public boolean openParentFolders(String chainId,
			GlobalObjectClientBean go, Hashtable openNodeHash, long closedFolder) {

		Vector chainIds = null;

		PathHolder pathHolder = PathHolder.getInstance(request);

		if (chainId != null)
			chainIds = pathHolder.getChainIdsFromChainId(chainId);

		boolean bRet = false;

		// When the chain resolves, only it is used and the object's parents are not consulted.
		if (chainIds != null) {
			// The copy drops the last element, the object itself, so only ancestors are opened;
			// for chain [A, B, C] the loop adds the chain ids of [A, B] and then [A].
			Vector newChainIds = (Vector) chainIds.clone();
			newChainIds.removeElementAt(newChainIds.size() - 1);

			String oneId = null;

			int len = chainIds.size();

			// Walk up the chain, opening each ancestor node
			for (int i = len - 2; i >= 0; i--) {
				oneId = (String) chainIds.get(i);

				String oneChainId = pathHolder.getPathChainId(newChainIds);

				if (!openNodeHash.containsKey(oneChainId))
					openNodeHash.put(oneChainId, oneChainId);

				// The chain id must parse as a number or the exception reaches the caller; on a
				// match the walk stops, so higher ancestors are not added.
				if (new Long(oneChainId).longValue() == closedFolder) {
					bRet = true;
					return bRet;
				}

				newChainIds.removeElementAt(newChainIds.size() - 1);
			}

			return bRet;
		}

		try {
			FolderObjectClientBean[] fArr = go.getParents();
			bRet = openParentFoldersRec(fArr, openNodeHash, closedFolder, bRet);
		} catch (Exception e) {
		}

		return bRet;

	}

	/**
	 * Depth-first over parents; a match returns only from the level where it was found, but since
	 * moveFolder is passed down and returned, a true result is carried through the remaining
	 * siblings.
	 */
	private boolean openParentFoldersRec(FolderObjectClientBean[] fArr,
			Hashtable openNodeHash, long closedFolder, boolean moveFolder) {

		if (fArr != null) {
			int len = fArr.length;
			for (int i = 0; i < len; i++) {
				try {
					String id = "" + fArr[i].getId();
					if (!openNodeHash.containsKey(id))
						openNodeHash.put(id, id);

					if (fArr[i].getId().longValue() == closedFolder) {
						moveFolder = true;
						return moveFolder;
					}

					moveFolder = openParentFoldersRec(fArr[i].getParents(),
							openNodeHash, closedFolder, moveFolder);
				} catch (Exception e) {
				}
			}
		}

		return moveFolder;
	}

	public boolean openParentGroups(String chainId,
			DirectoryGroupObjectClientBean group, Hashtable openNodeHash,
			long closedFolder) {

		boolean bRet = false;

		try {
			DirectoryGroupObjectClientBean[] groupArr = group
					.getParentGroups();
			bRet = openParentGroupsRec(chainId, groupArr, openNodeHash,
					closedFolder, bRet);
		} catch (Exception e) {
		}

		return bRet;
	}

	private boolean openParentGroupsRec(String chainId,
			DirectoryGroupObjectClientBean[] groupArr, Hashtable openNodeHash,
			long closedFolder, boolean moveFolder) {

		if (groupArr != null) {
			int len = groupArr.length;
			for (int i = 0; i < len; i++) {
				try {
					String id = "" + groupArr[i].getId();
					if (!openNodeHash.containsKey(id))
						openNodeHash.put(id, id);

					if (groupArr[i].getId().longValue() == closedFolder) {
						moveFolder = true;
						break;
					}

					moveFolder = openParentGroupsRec(chainId, groupArr[i]
							.getParentGroups(), openNodeHash, closedFolder,
							moveFolder);
				} catch (Exception e) {
				}
			}

			// After the group walk, the folders above the last group in the array are opened as
			// well, and a true result there overrides.
			boolean mf = openParentFolders(chainId,
					(GlobalObjectClientBean) groupArr[groupArr.length - 1],
					openNodeHash, closedFolder);
			if (mf)
				moveFolder = mf;

			return moveFolder;
		}

		return moveFolder;
	}

}
