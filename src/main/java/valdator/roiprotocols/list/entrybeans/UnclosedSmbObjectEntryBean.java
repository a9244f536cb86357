package valdator.roiprotocols.list.entrybeans;

import valdator.roiwebui.list.entrybeans.DefaultEntryBean;

/**
 * A row of the list of unclosed SMB objects: the object's path (with the ids the path links
 * need), the user holding it open and its size in KB (-1 until read).
 */
public class UnclosedSmbObjectEntryBean extends DefaultEntryBean {
	private String path;
	private String pathChainId;
	private String chainId;
	private String folderId;
	private String startFolderId;
	private String lastModifier;
	private long size = -1L;

	public UnclosedSmbObjectEntryBean(Object object) {
		super(object);
	}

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

	public String getLastModifier() {
		return lastModifier;
	}

	public void setLastModifier(String lastModifier) {
		this.lastModifier = lastModifier;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}
}
