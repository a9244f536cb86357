package valdator.roiwebui.list.entrybeans;

import java.util.ArrayList;

/**
 * A row of a search result: the main object found, and the paths it lies in (the first one also as path, chain id, folder and start folder).
 */
public class SearchListEntryBean extends DefaultEntryBean {
	private String mainObjectId;
	private String path;
	private String pathChainId;
	private String chainId;
	private String folderId;
	private String startFolderId;
	private ArrayList pathList;

	public String getMainObjectId() {
		return mainObjectId;
	}

	public void setMainObjectId(String mainObjectId) {
		this.mainObjectId = mainObjectId;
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

	public ArrayList getPathList() {
		return pathList;
	}

	public void setPathList(ArrayList pathList) {
		this.pathList = pathList;
	}

	public SearchListEntryBean(Object object) {
		super(object);
	}
}
