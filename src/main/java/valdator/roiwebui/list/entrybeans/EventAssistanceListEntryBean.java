package valdator.roiwebui.list.entrybeans;

import java.util.ArrayList;

/**
 * A row of the event assistance list: an event on an object (id of the event, kind, date, whether a line separates it from the row before), the object's path (chain id, folder, start folder) and the paths it lies in.
 */
public class EventAssistanceListEntryBean extends DefaultEntryBean {
	private Long eaId;
	private String state;
	private boolean drawLine;
	private String lastModifier;
	private String path;
	private String pathChainId;
	private String chainId;
	private String folderId;
	private String startFolderId;
	private ArrayList pathList;

	public Long getEaId() {
		return eaId;
	}

	public void setEaId(Long eaId) {
		this.eaId = eaId;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public boolean getDrawLine() {
		return drawLine;
	}

	public void setDrawLine(boolean drawLine) {
		this.drawLine = drawLine;
	}

	public String getLastModifier() {
		return lastModifier;
	}

	public void setLastModifier(String lastModifier) {
		this.lastModifier = lastModifier;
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

	public EventAssistanceListEntryBean(Object object) {
		super(object);
	}
}
