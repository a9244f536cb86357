/*
 * Groups all columns of one named index, as TableInfoBean.parse builds them from the per-column
 * IndexInfoBean entries.
 */
package valdator.dbconverter.database;

import java.util.ArrayList;

public class BuiltIndexInfoBean {
	String keyName;
	boolean unique = false;
	/**
	 * Column-name Strings indexed by sequenceInIndex; slots with no entry hold null.
	 */
	ArrayList columns = new ArrayList();

	public boolean isUnique() {
		return unique;
	}

	public void setUnique(boolean unique) {
		this.unique = unique;
	}

	public ArrayList getColumns() {
		return columns;
	}

	public void setColumns(ArrayList columns) {
		this.columns = columns;
	}

	public String getKeyName() {
		return keyName;
	}

	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}
}
