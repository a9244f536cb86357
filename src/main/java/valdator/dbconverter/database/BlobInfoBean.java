/*
 * Plain holder that ties a ColumnInfoBean to its TableInfoBean and an id field name; each field
 * stays null until its setter runs.
 */
package valdator.dbconverter.database;

public class BlobInfoBean {
	String idField;
	ColumnInfoBean col;
	TableInfoBean table;

	public BlobInfoBean() {
	}

	public String getIdField() {
		return idField;
	}

	public void setIdField(String idField) {
		this.idField = idField;
	}

	public ColumnInfoBean getCol() {
		return col;
	}

	public void setCol(ColumnInfoBean col) {
		this.col = col;
	}

	public TableInfoBean getTable() {
		return table;
	}

	public void setTable(TableInfoBean table) {
		this.table = table;
	}
}
