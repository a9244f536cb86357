/*
 * Loads one table definition from a text file of "ident:value" lines. The table name comes from
 * the file name, and the idfield, engine, index, table (column) and constraint lines each feed
 * their own field or list. After reading, the flat index entries are folded into one
 * BuiltIndexInfoBean per key name, with columns ordered by their sequence number. The lists are
 * plain ArrayLists that callers may read or replace through the setters.
 */
package valdator.dbconverter.database;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * this class contains information about a specific table
 */
public class TableInfoBean {
	ArrayList constraints = new ArrayList();

	public ArrayList getConstraints() {
		return constraints;
	}

	public void setConstraints(ArrayList constraints) {
		this.constraints = constraints;
	}

	ArrayList builtIndexes = new ArrayList();

	public ArrayList getBuiltIndexes() {
		return builtIndexes;
	}

	public void setBuiltIndexes(ArrayList builtIndexes) {
		this.builtIndexes = builtIndexes;
	}

	public TableInfoBean() {
	}

	/**
	 * contains the table-name
	 */
	String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * the name of field which is used as id for this table
	 */
	String idField;

	public String getIdField() {
		return idField;
	}

	public void setIdField(String idField) {
		this.idField = idField;
	}

	/**
	 * an array of {@link IndexInfoBean}
	 */
	ArrayList indexes = new ArrayList();

	public ArrayList getIndexes() {
		return indexes;
	}

	public void setIndexes(ArrayList indexes) {
		this.indexes = indexes;
	}

	/**
	 * an array of {@link ColumnInfoBean}
	 */
	ArrayList columns = new ArrayList();

	public ArrayList getColumns() {
		return columns;
	}

	public void setColumns(ArrayList columns) {
		this.columns = columns;
	}

	boolean valdatorObjectTable = false;

	public boolean isValdatorObjectTable() {
		return valdatorObjectTable;
	}

	public void setValdatorObjectTable(boolean valdatorObjectTable) {
		this.valdatorObjectTable = valdatorObjectTable;
	}

	String engine;

	public String getEngine() {
		return engine;
	}

	public void setEngine(String engine) {
		this.engine = engine;
	}

	public void parse(File file) throws Exception {
		FileInputStream fis = new FileInputStream(file);
		BufferedReader bR = new BufferedReader(new InputStreamReader(fis));

		this.name = file.getName();
		// Keeps the text before the first dot, lowercased, so "Orders.def" becomes "orders". A
		// name with no dot makes substring throw.
		this.name = this.name.substring(0, name.indexOf(".")).toLowerCase();

		String line = null;
		while ((line = bR.readLine()) != null) {
			// Lines without ':' are skipped. The split happens at the first ':' only, so values
			// may contain further colons, and unmatched idents are ignored.
			if (line.indexOf(":") != -1) {
				String ident = line.substring(0, line.indexOf(":"));
				String value = line.substring(line.indexOf(":") + 1);
				if (ident.equalsIgnoreCase("idfield")) {
					this.idField = value;
				} else if (ident.equalsIgnoreCase("engine")) {
					this.engine = value;
				} else if (ident.equalsIgnoreCase("index")) {
					IndexInfoBean iib = new IndexInfoBean();
					iib.parse(value);
					this.indexes.add(iib);
				} else if (ident.equalsIgnoreCase("table")) {
					ColumnInfoBean cib = new ColumnInfoBean();
					cib.parse(value);
					this.columns.add(cib);
				} else if (ident.equalsIgnoreCase("constraint")) {
					ConstraintInfoBean cib = new ConstraintInfoBean();
					cib.parse(value);
					this.constraints.add(cib);
				}
			}
		}

		bR.close();
		// Maps keyName to its BuiltIndexInfoBean. The first entry seen for a key fixes its
		// uniqueness and its position in builtIndexes.
		Hashtable ht = new Hashtable();
		for (int i = 0; i < this.indexes.size(); i++) {
			IndexInfoBean iib = (IndexInfoBean) this.indexes.get(i);
			BuiltIndexInfoBean biib = null;
			if (ht.containsKey(iib.getKeyName())) {
				biib = (BuiltIndexInfoBean) ht.get(iib.getKeyName());
			} else {
				biib = new BuiltIndexInfoBean();
				biib.setKeyName(iib.getKeyName());
				biib.setUnique(iib.isUnique());
				ht.put(iib.getKeyName(), biib);
				this.builtIndexes.add(biib);
			}

			// Pads with nulls so set() can reach the sequence slot. Entries with sequences 1 and 2
			// for columns a and b give [null, a, b], because slot 0 is never filled by 1-based
			// sequences.
			while (biib.getColumns().size() <= iib.getSequenceInIndex()) {
				biib.getColumns().add(null);
			}

			biib.getColumns().set(iib.getSequenceInIndex(), iib.getColumnName());
		}
	}
}
