package valdator.roiwebui.common;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;

import java.util.ArrayList;

/**
 * What a mask shows of an object: id, name, icon, a folder of it, whether it is a file and has a
 * preview, whether its row is shaded, and the paths it lies in (PathInfoBean).
 */
public class ObjectInfoBean {
	private String id;
	private String name;
	private String symbol;
	private String folderId;
	private boolean isFile;
	private boolean hasPreview;
	private boolean isInterlaced;
	private GlobalObjectClientBean globalObject;
	private ArrayList pathList = new ArrayList();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public String getFolderId() {
		return folderId;
	}

	public void setFolderId(String folderId) {
		this.folderId = folderId;
	}

	public boolean getIsFile() {
		return isFile;
	}

	public void setIsFile(boolean isFile) {
		this.isFile = isFile;
	}

	public boolean getHasPreview() {
		return hasPreview;
	}

	public void setHasPreview(boolean hasPreview) {
		this.hasPreview = hasPreview;
	}

	public boolean getIsInterlaced() {
		return isInterlaced;
	}

	public void setIsInterlaced(boolean isInterlaced) {
		this.isInterlaced = isInterlaced;
	}

	public GlobalObjectClientBean getGlobalObject() {
		return globalObject;
	}

	public void setGlobalObject(GlobalObjectClientBean globalObject) {
		this.globalObject = globalObject;
	}

	public ArrayList getPathList() {
		return pathList;
	}

	public void setPathList(ArrayList pathList) {
		this.pathList = pathList;
	}
}
