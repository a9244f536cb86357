package valdator.dbconverter.database;

/**
 * ConstraintInfoBean, one foreign key of a table definition ('Constraint:' line of a .def file)
 */
public class ConstraintInfoBean {
	/*
	 * tableName=acl,name=CREATEDBY_R,foreignKey=CREATEDBY,reference=PRINCIPALOBJECT,referenceField=ID
	 */
	String tableName;
	String name;
	String foreignKey;
	String reference;
	String referenceField;

	public ConstraintInfoBean() {
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getForeignKey() {
		return foreignKey;
	}

	public void setForeignKey(String foreignKey) {
		this.foreignKey = foreignKey;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public String getReferenceField() {
		return referenceField;
	}

	public void setReferenceField(String referenceField) {
		this.referenceField = referenceField;
	}

	/**
	 * Reads comma-separated name=value pairs as IndexInfoBean does; names match ignoring case and
	 * unknown names are skipped.
	 */
	public void parse(String v) throws Exception {
		String[] splits = v.split(",");
		for (int i = 0; i < splits.length; i++) {
			String[] splits2 = splits[i].split("=", 2);
			String name = splits2[0];
			String value = splits2.length > 1 ? splits2[1] : "";
			if (name.equalsIgnoreCase("tableName")) {
				this.tableName = value;
			} else if (name.equalsIgnoreCase("name")) {
				this.name = value;
			} else if (name.equalsIgnoreCase("foreignKey")) {
				this.foreignKey = value;
			} else if (name.equalsIgnoreCase("reference")) {
				this.reference = value;
			} else if (name.equalsIgnoreCase("referenceField")) {
				this.referenceField = value;
			}
		}
	}
}
