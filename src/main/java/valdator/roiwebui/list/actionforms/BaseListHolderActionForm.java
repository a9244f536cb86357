package valdator.roiwebui.list.actionforms;

import valdator.webcomponents.filelist.actionforms.ListHolderActionForm;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import org.apache.struts.action.ActionMapping;

/**
 * The form a list page posts: which list of the window (folder, start folder, chain id, object to
 * show first, display identifier) and the page to start at. copyValues hands what the request
 * gives on to the list form kept in the session (getSessionActionForm of the load helpers), which
 * stays available as the stored list form.
 */
public class BaseListHolderActionForm extends ListHolderActionForm {
	private String folderId;
	private String startFolderId;
	private String chainId;
	private String objectId;
	private String displayIdentifier;
	private String navigateStartPos;
	private BaseListActionForm storedListActionForm;

	public String getFolderId() {
		return folderId;
	}

	public void setFolderId(String folderId) {
		this.folderId = folderId;
	}

	public String getStartFolderId() {
		return startFolderId;
	}

	public void setStartFolderId(String startFolderId) {
		this.startFolderId = startFolderId;
	}

	public String getChainId() {
		return chainId;
	}

	public void setChainId(String chainId) {
		this.chainId = chainId;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getDisplayIdentifier() {
		return displayIdentifier;
	}

	public void setDisplayIdentifier(String displayIdentifier) {
		this.displayIdentifier = displayIdentifier;
	}

	public String getNavigateStartPos() {
		return navigateStartPos;
	}

	public void setNavigateStartPos(String navigateStartPos) {
		this.navigateStartPos = navigateStartPos;
	}

	public BaseListActionForm getStoredListActionForm() {
		return storedListActionForm;
	}

	public void setStoredListActionForm(BaseListActionForm storedListActionForm) {
		this.storedListActionForm = storedListActionForm;
	}

	private HttpSession httpSession = null;

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		super.reset(mapping, request);
		httpSession = request.getSession();
	}

	/**
	 * Sets the values the request gave (those it did not give stay as they are) and the web
	 * session on the list form, and keeps it as the stored list form.
	 */
	public void copyValues(BaseListActionForm actionForm) {
		if (folderId != null) {
			actionForm.setFolderId(folderId);
		}
		if (startFolderId != null) {
			actionForm.setStartFolderId(startFolderId);
		}
		if (chainId != null) {
			actionForm.setChainId(chainId);
		}
		if (objectId != null) {
			actionForm.setObjectId(objectId);
		}
		if (displayIdentifier != null) {
			actionForm.setDisplayIdentifier(displayIdentifier);
		}
		if (httpSession != null) {
			actionForm.setHttpSession(httpSession);
		}
		storedListActionForm = actionForm;
	}
}
