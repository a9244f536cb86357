package valdator.roi.metadb.beans;

import java.io.Serializable;

/**
 * A MetaDb object found by MetaDbUtils: id, name and whether it is a folder (bundle).
 */
public class MetaDbPropertyBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String name;
	private boolean isFolder;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean getIsFolder() {
		return isFolder;
	}

	public void setIsFolder(boolean isFolder) {
		this.isFolder = isFolder;
	}
}
