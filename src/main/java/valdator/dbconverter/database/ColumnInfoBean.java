package valdator.dbconverter.database;

/**
 * ColumnInfoBean, one column of a table definition ('Table:' line of a .def file)
 */
public class ColumnInfoBean {
	/*
	 * tableName=acl,field=ID,type=Long,dataLen=20,isNull=false,extra=,key=PRI,defaultVal=0
	 */
	String tableName;
	String field;
	String type;
	/**
	 * Stays -1 for types written without a length, e.g. datetime.
	 */
	int dataLen = -1;
	boolean isNull;
	String extra;
	String key;
	String defaultValue;

	public ColumnInfoBean() {
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getDataLen() {
		return dataLen;
	}

	public void setDataLen(int dataLen) {
		this.dataLen = dataLen;
	}

	public boolean isNull() {
		return isNull;
	}

	public void setNull(boolean isNull) {
		this.isNull = isNull;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	/**
	 * Reads the comma-separated name=value pairs ExportDbStructure writes. Names match ignoring
	 * case, unknown names are skipped. An empty value (e.g. "extra=") is kept as "", while the
	 * text 'null' that ExportDbStructure writes for a missing value gives null.
	 */
	public void parse(String v) throws Exception {
		String[] splits = v.split(",");
		for (int i = 0; i < splits.length; i++) {
			String[] splits2 = splits[i].split("=", 2);
			String name = splits2[0];
			String value = splits2.length > 1 ? splits2[1] : "";
			if (value.equals("null")) {
				value = null;
			}
			if (name.equalsIgnoreCase("tableName")) {
				this.tableName = value;
			} else if (name.equalsIgnoreCase("field")) {
				this.field = value;
			} else if (name.equalsIgnoreCase("type")) {
				this.type = value;
			} else if (name.equalsIgnoreCase("dataLen")) {
				if (value != null && value.length() > 0) {
					this.dataLen = Integer.parseInt(value);
				}
			} else if (name.equalsIgnoreCase("isNull")) {
				this.isNull = Boolean.parseBoolean(value);
			} else if (name.equalsIgnoreCase("extra")) {
				this.extra = value;
			} else if (name.equalsIgnoreCase("key")) {
				this.key = value;
			} else if (name.equalsIgnoreCase("defaultVal")) {
				this.defaultValue = value;
			}
		}
	}
}
