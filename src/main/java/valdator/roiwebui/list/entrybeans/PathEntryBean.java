package valdator.roiwebui.list.entrybeans;

/**
 * A path an object of a search result lies in: the path text, the chain id of the folders of the
 * path and of the object, the folder and start folder.
 */
public class PathEntryBean {
	private String path;
	private String pathChainId;
	private String chainId;
	private String folderId;
	private String startFolderId;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPathChainId() {
		return pathChainId;
	}

	public void setPathChainId(String pathChainId) {
		this.pathChainId = pathChainId;
	}

	public String getChainId() {
		return chainId;
	}

	public void setChainId(String chainId) {
		this.chainId = chainId;
	}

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
}
