/*
 * Fills the display columns for one list entry describing an SMB object that is still open.
 * fillEntryBean takes the session controller from the web login and the shared open-file table
 * from OpenFileHelper. It then computes the path, last modifier, update date, size and date in
 * turn. Each fill method works only when its value is still unset, null or -1 for size. It writes
 * a fallback on failure, so a value set once is not recomputed. The methods are synchronized
 * because they share these fields and the inherited listEntryBean.
 */
package valdator.roiprotocols.list.displaycontroller;

import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SessionInfoObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.OpenFileHelper;
import valdator.roi.ejb.common.SessionController;
import valdator.roiprotocols.list.entrybeans.UnclosedSmbObjectEntryBean;
import valdator.roiprotocols.smb.service.roi.ShareAccessor;
import valdator.roiwebui.common.PathHelper;
import valdator.roiwebui.common.PathInfoBean;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.list.displaycontroller.DefaultDisplayController;
import valdator.webcomponents.common.PathHolder;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

import java.util.Hashtable;
import java.util.Vector;

public class UnclosedSmbObjectDisplayController extends DefaultDisplayController {

	/**
	 * Set by fillEntryBean; fillLastModifier reloads this field and openFilesHash when they are
	 * null, so it can run without fillEntryBean.
	 */
	private SessionController sessionController = null;
	private Hashtable openFilesHash = null;

	@Override
	public void fillEntryBean(WebContext webContext, ListEntryBean entryBean) throws Exception {
		super.fillEntryBean(webContext, entryBean);
		RoiWebUILogin login = RoiWebUILogin.getInstance(webContext.getHttpSession(), null);
		this.sessionController = login.getSessionController();
		this.openFilesHash = OpenFileHelper.randomFileHash;
		fillPath();
		fillLastModifier();
		fillUpdateDate();
		fillSize();
		fillDate();
	}

	/**
	 * Builds the display path from the object's first parent via PathHelper and derives chain ids
	 * for the parent and for the object itself.
	 */
	public synchronized void fillPath() {
		UnclosedSmbObjectEntryBean entryBean = (UnclosedSmbObjectEntryBean) listEntryBean;
		if (entryBean.getPath() == null) {
			try {
				GlobalObjectClientBean globalObject = (GlobalObjectClientBean) entryBean.getObject();
				FolderObjectClientBean parent = globalObject.getParents()[0];
				PathHelper pathHelper = new PathHelper();
				PathInfoBean pathInfoBean = pathHelper.getPath(parent, this.configurator, this.webContext);
				String path = pathInfoBean.getPath();
				if (path != null) {
					// keep only the last 90 characters of long paths
					if (path.length() > 90) {
						// For example, a 120-character path becomes ".../" plus its last 90
						// characters, 94 characters in all.
						path = ".../" + path.substring(path.length() - 90, path.length());
					}
					entryBean.setPath(path);
					entryBean.setPathChainId(pathInfoBean.getChainId());
					entryBean.setFolderId("" + parent.getId());
					PathHolder pathHolder = PathHolder.getInstance(this.webContext.getHttpSession());
					// The clone gives a separate Vector, so appending the object id leaves the
					// parent's chain list unchanged; the extended list is registered to get the
					// object's own chain id.
					Vector chainIds = (Vector) pathHolder.getChainIdsFromChainId(pathInfoBean.getChainId()).clone();
					chainIds.addElement("" + globalObject.getId());
					String newChainId = pathHolder.getPathChainId(chainIds);
					entryBean.setChainId(newChainId);
					entryBean.setStartFolderId(pathInfoBean.getStartFolderId());
				} else {
					// An empty path, also written on failure, is not null, so the path is not
					// computed again.
					entryBean.setPath("");
				}
			} catch (Exception e) {
				entryBean.setPath("");
			}
		}
		
	}

	public synchronized void fillLastModifier() {
		UnclosedSmbObjectEntryBean entryBean = (UnclosedSmbObjectEntryBean) listEntryBean;
		if (entryBean.getLastModifier() == null) {
			try {
				if (this.sessionController == null) {
					RoiWebUILogin login = RoiWebUILogin.getInstance(webContext.getHttpSession(), null);
					this.sessionController = login.getSessionController();
				}
				if (this.openFilesHash == null) {
					this.openFilesHash = OpenFileHelper.randomFileHash;
				}
				GlobalObjectClientBean globalObject = (GlobalObjectClientBean) entryBean.getObject();
				// Open files are keyed by the object id as a string; only ShareAccessor entries
				// lead to a modifier, and otherwise the value stays null and is looked up again
				// next call.
				Object o = this.openFilesHash.get("" + globalObject.getId());
				if (o instanceof ShareAccessor) {
					ShareAccessor shareAccessor = (ShareAccessor) o;
					// Finds the session info whose SISESSIONID equals the accessor's session id
					// and shows the display name of the first match's login user.
					SuperObjectClientBean[] sessionInfoItems =
						this.sessionController.getSuperObjectByAttributes(
							this.sessionController,
							this.sessionController.getClassObject(SessionInfoObjectClientBean.CLASS_NAME),
							new String[] { "SISESSIONID" },
							new Object[] { new Long(shareAccessor.getSessionId())},
							new int[] { 0 },
							new boolean[] { true },
							new int[] { 1 },
							null,
							null);
					if (sessionInfoItems != null) {
						String userName =
							((SessionInfoObjectClientBean)sessionInfoItems[0]).getSiLoginUser().getDisplayName();
						entryBean.setLastModifier(userName);
					}
				}
			} catch (Exception e) {
				entryBean.setLastModifier("");
			}
		}
	}
	
	public synchronized void fillUpdateDate() {
		UnclosedSmbObjectEntryBean entryBean = (UnclosedSmbObjectEntryBean) listEntryBean;
		if (entryBean.getUpdateDate() == null) {
			try {
				GlobalObjectClientBean globalObject = (GlobalObjectClientBean) entryBean.getObject();
				entryBean.setUpdateDate(globalObject.getUpdateDate());
			} catch (Exception e) {
				// Writing null on failure leaves the field unset, so a later call tries again.
				entryBean.setUpdateDate(null);
			}
		}
	}
	
	public synchronized void fillSize() {
		UnclosedSmbObjectEntryBean entryBean = (UnclosedSmbObjectEntryBean) listEntryBean;
		// -1 marks an unset size; files show their content size divided by 1024, that is
		// kilobytes, while folders and failures get 0, which stops further retries.
		if (entryBean.getSize() == -1) {
			try {
				GlobalObjectClientBean globalObject = (GlobalObjectClientBean) entryBean.getObject();
				if (globalObject instanceof FileObjectClientBean) {
					entryBean.setSize(((FileObjectClientBean)globalObject).getContentSize() / 1024);
				} else {
					entryBean.setSize(0);
				}
			} catch (Exception e) {
				entryBean.setSize(0);
			}
		}
	}
	
	public synchronized void fillDate() {
		UnclosedSmbObjectEntryBean entryBean = (UnclosedSmbObjectEntryBean) listEntryBean;
		if (entryBean.getDate() == null) {
			try {
				GlobalObjectClientBean globalObject = (GlobalObjectClientBean) entryBean.getObject();
				// Uses the last-modify date, which differs from the update date filled by
				// fillUpdateDate; null on failure leaves it open to a retry.
				entryBean.setDate(globalObject.getLastModifyDate());
			} catch (Exception e) {
				entryBean.setDate(null);
			}
		}
	}
	
}
