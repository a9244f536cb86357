package valdator.roiwebui.list.actionforms;

import valdator.webcomponents.filelist.actionforms.ListActionForm;
import valdator.webcomponents.filelist.common.ListNavigationBean;
import valdator.webcomponents.pulldownmenu.common.PullDownMenuBean;

import java.util.ArrayList;

import javax.servlet.http.HttpSession;

/**
 * The form of a list of the web UI, kept in the session per window: what the list shows (folder,
 * start folder of its area, the chain id of the folders opened to get there (PathHolder), the
 * object to show first, display identifier), the path to it, its menus, the page position, and
 * whether previews and extended attributes are shown in the rows.
 */
public class BaseListActionForm extends ListActionForm {
	private String folderId;
	private String startFolderId;
	private String chainId;
	private String parentChainId;
	private String objectId;
	private String displayIdentifier;
	private String loadAction;
	private String globalListIdent;
	private String wsSessionId;
	private ArrayList pathNavigation;
	private PullDownMenuBean menuBean;
	private PullDownMenuBean toolbarMenuBean;
	private int navigatePosition;
	private boolean showPreviewThumbnails;
	private boolean previewThumbnailsSupported;
	private int previewThumbnailSize;
	private boolean showExtendedAttributes;
	private boolean extendedAttributesSupported;
	private int extendedAttributesSize;
	private HttpSession httpSession;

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

	public String getParentChainId() {
		return parentChainId;
	}

	public void setParentChainId(String parentChainId) {
		this.parentChainId = parentChainId;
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

	public String getLoadAction() {
		return loadAction;
	}

	public void setLoadAction(String loadAction) {
		this.loadAction = loadAction;
	}

	public String getGlobalListIdent() {
		return globalListIdent;
	}

	public void setGlobalListIdent(String globalListIdent) {
		this.globalListIdent = globalListIdent;
	}

	public String getWsSessionId() {
		return wsSessionId;
	}

	public void setWsSessionId(String wsSessionId) {
		this.wsSessionId = wsSessionId;
	}

	public ArrayList getPathNavigation() {
		return pathNavigation;
	}

	public void setPathNavigation(ArrayList pathNavigation) {
		this.pathNavigation = pathNavigation;
	}

	public PullDownMenuBean getMenuBean() {
		return menuBean;
	}

	public void setMenuBean(PullDownMenuBean menuBean) {
		this.menuBean = menuBean;
	}

	public PullDownMenuBean getToolbarMenuBean() {
		return toolbarMenuBean;
	}

	public void setToolbarMenuBean(PullDownMenuBean toolbarMenuBean) {
		this.toolbarMenuBean = toolbarMenuBean;
	}

	public int getNavigatePosition() {
		return navigatePosition;
	}

	public void setNavigatePosition(int navigatePosition) {
		this.navigatePosition = navigatePosition;
	}

	public boolean getShowPreviewThumbnails() {
		return showPreviewThumbnails;
	}

	public void setShowPreviewThumbnails(boolean showPreviewThumbnails) {
		this.showPreviewThumbnails = showPreviewThumbnails;
	}

	public boolean getPreviewThumbnailsSupported() {
		return previewThumbnailsSupported;
	}

	public void setPreviewThumbnailsSupported(boolean previewThumbnailsSupported) {
		this.previewThumbnailsSupported = previewThumbnailsSupported;
	}

	public int getPreviewThumbnailSize() {
		return previewThumbnailSize;
	}

	public void setPreviewThumbnailSize(int previewThumbnailSize) {
		this.previewThumbnailSize = previewThumbnailSize;
	}

	public boolean getShowExtendedAttributes() {
		return showExtendedAttributes;
	}

	public void setShowExtendedAttributes(boolean showExtendedAttributes) {
		this.showExtendedAttributes = showExtendedAttributes;
	}

	public boolean getExtendedAttributesSupported() {
		return extendedAttributesSupported;
	}

	public void setExtendedAttributesSupported(boolean extendedAttributesSupported) {
		this.extendedAttributesSupported = extendedAttributesSupported;
	}

	public int getExtendedAttributesSize() {
		return extendedAttributesSize;
	}

	public void setExtendedAttributesSize(int extendedAttributesSize) {
		this.extendedAttributesSize = extendedAttributesSize;
	}

	public HttpSession getHttpSession() {
		return httpSession;
	}

	public void setHttpSession(HttpSession httpSession) {
		this.httpSession = httpSession;
	}

	/**
	 * The paging of the list.
	 */
	public ListNavigationBean getNavigationBean() {
		return getListNavigation();
	}
}
