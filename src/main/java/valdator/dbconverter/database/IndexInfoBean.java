/*
 * Holds one row of index metadata, meaning one column's place in a named index. parse reads it
 * from a comma-separated list of name=value pairs. TableInfoBean later groups these beans by
 * keyName into BuiltIndexInfoBean objects.
 */
package valdator.dbconverter.database;

/**
 * IndexInfoBean
 */
public class IndexInfoBean {
	/*
	 * Table,Non_unique,Key_name,Seq_in_index,Column_name,Cardinality
	 * objecttype_tree,1,hier_name_tx,1,n_objecttypeid,408
	 * objecttype_tree,1,hier_name_tx,2,n_left,408
	 * objecttype_tree,1,hier_name_tx,3,n_right,2009
	 * objecttype_tree,1,hier_name_tx,4,tx_name,2041
	 * objecttype_tree,1,hier_name_tx,5,n_level,2041
	 */
	String keyName;
	String columnName;
	/**
	 * Stays -1 when the parsed text has no sequenceInIndex pair.
	 */
	int sequenceInIndex = -1;
	boolean unique;

	public IndexInfoBean() {
	}

	public String getKeyName() {
		return keyName;
	}

	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public int getSequenceInIndex() {
		return sequenceInIndex;
	}

	public void setSequenceInIndex(int sequenceInIndex) {
		this.sequenceInIndex = sequenceInIndex;
	}

	public boolean isUnique() {
		return unique;
	}

	public void setUnique(boolean unique) {
		this.unique = unique;
	}

	/**
	 * Splits on ',' and then on '=', and keeps only the second piece. A pair with no '=' throws
	 * ArrayIndexOutOfBoundsException. Names match case-insensitively, and unknown names such as
	 * Type or Collation are ignored. For example,
	 * "keyName=n_address,sequenceInIndex=1,columnName=n_id_address" sets those three fields and
	 * leaves unique false.
	 */
	public void parse(String v) throws Exception {
		/*
		 * keyName=n_address,sequenceInIndex=1,columnName=n_id_address,
		 * Type=Key,null=true,Collation=utf8_bin
		 */
		String[] splits = v.split(",");
		for (int i = 0; i < splits.length; i++) {
			String[] splits2 = splits[i].split("=");
			String name = splits2[0];
			String value = splits2[1];
			if (name.equalsIgnoreCase("keyName")) {
				this.keyName = value;
				// Rejects index names longer than 30 characters while parsing, so the error names
				// the offending key.
				if (this.keyName.length() > 30) {
					throw new Exception(
							"Index keyName is too long (max 30 allowed): "
									+ this.keyName);
				}
			} else if (name.equalsIgnoreCase("columnName")) {
				this.columnName = value;
			} else if (name.equalsIgnoreCase("sequenceInIndex")) {
				this.sequenceInIndex = Integer.parseInt(value);
			} else if (name.equalsIgnoreCase("unique")) {
				this.unique = Boolean.parseBoolean(value);
			}
		}
	}
}
