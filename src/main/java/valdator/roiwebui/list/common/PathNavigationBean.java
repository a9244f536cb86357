package valdator.roiwebui.list.common;

/**
 * A folder of the path navigation above a list: its name, id and the chain id to open it.
 */
public class PathNavigationBean {
	private String name;
	private String folderId;
	private String chainId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFolderId() {
		return folderId;
	}

	public void setFolderId(String folderId) {
		this.folderId = folderId;
	}

	public String getChainId() {
		return chainId;
	}

	public void setChainId(String chainId) {
		this.chainId = chainId;
	}
}
