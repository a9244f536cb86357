package valdator.roi.common.beans;

import java.io.Serializable;

/**
 * An object to (re)index: its id and the table of its queue.
 */
public class IndexInfoBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String tableName;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
}
