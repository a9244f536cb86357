package valdator.roi.search;

import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.SessionController;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

/**
 * Runs a search given as SQL parts (select, from, where, order) on the database of the objects.
 * The table of the first object is expected under the alias roi_0: unless setWithDeletor(false)
 * is called, only objects not deleted (roi_0.DELETOR 0) are found. The rows come back as lists of
 * AttributeValues of the types given for the selected columns.
 */
public class SearchLowLevel
{
	public static final String FIRST_ALIAS = "roi_0";

	/**
	 * The table FOLDERDOCUMENTOBJECT holds only ID; the searches read it with the FILEOBJECT columns
	 * its class inherits (the IMAP search: fdo.LASTCONTENTMODIFYDATE for SEEN, fdo.CONTENTSIZE), so
	 * an aliased FOLDERDOCUMENTOBJECT in the from part is read joined with its FILEOBJECT row.
	 */
	private static final String FOLDERDOCUMENTOBJECT_WITH_FILEOBJECT = "(select d.ID, f.LASTCONTENTMODIFYDATE, f.CONTENTSIZE"
			+ " from FOLDERDOCUMENTOBJECT d join FILEOBJECT f on f.ID = d.ID)";

	protected SessionController sessionController = null;
	protected boolean withDeletor = true;
	protected String sql = null;
	private ConnectionUtils connectionUtils = null;

	public SearchLowLevel(SessionController sessionController)
	{
		this.sessionController = sessionController;
	}

	/**
	 * @param withDeletor whether deleted objects (roi_0.DELETOR not 0) are left out
	 */
	public void setWithDeletor(boolean withDeletor)
	{
		this.withDeletor = withDeletor;
	}

	/**
	 * @param selectValues the selected columns
	 * @param fromTables the tables with their aliases
	 * @param where the condition, "?" for each bound value
	 * @param sort the order clause (with "order by"), may be empty
	 * @param attributeTypes the data type of each selected column (STRING, LONG, DATE, ...)
	 * @param bindAttributes the values of the "?" in their order
	 * @param bind whether bindAttributes are given
	 * @return the rows, each an ArrayList of AttributeValue, null when nothing is found
	 */
	public ArrayList specialSearch(String selectValues, String fromTables, String where, String sort, String[] attributeTypes,
			Vector bindAttributes, boolean bind) throws Exception
	{
		StringBuffer sb = new StringBuffer();
		sb.append("select ").append(selectValues).append(" from ")
				.append(fromTables.replaceAll("\\bFOLDERDOCUMENTOBJECT(?=\\s+\\w)", FOLDERDOCUMENTOBJECT_WITH_FILEOBJECT));
		String condition = where;
		if (withDeletor)
		{
			condition = appendCondition(condition, deletorCondition(FIRST_ALIAS));
		}
		if (condition != null && condition.trim().length() > 0)
		{
			sb.append(" where ").append(condition);
		}
		if (sort != null && sort.trim().length() > 0)
		{
			sb.append(" ").append(sort);
		}
		return query(sb.toString(), bind ? bindAttributes : null, attributeTypes);
	}

	public String getSQL()
	{
		return sql;
	}

	/**
	 * gives the connection of the search back
	 */
	public void closeSearch() throws Exception
	{
		if (connectionUtils != null)
		{
			connectionUtils.closeConnection();
			connectionUtils = null;
		}
	}

	protected String deletorCondition(String alias)
	{
		return "(" + alias + ".DELETOR is null or " + alias + ".DELETOR = 0)";
	}

	protected static String appendCondition(String condition, String add)
	{
		if (condition == null || condition.trim().length() == 0)
		{
			return add;
		}
		return "(" + condition + ") and " + add;
	}

	/**
	 * Runs the statement.
	 *
	 * @param types the data types of the columns, null: each value as the database gives it
	 * @return the rows (ArrayList of AttributeValue), null when there are none
	 */
	protected ArrayList query(String statement, Vector bindValues, String[] types) throws Exception
	{
		sql = statement;
		if (connectionUtils == null)
		{
			connectionUtils = new ConnectionUtils(sessionController);
		}
		Connection conn = connectionUtils.getConnection();
		ArrayList rows = new ArrayList();
		PreparedStatement pstmt = null;
		try
		{
			pstmt = conn.prepareStatement(statement);
			if (bindValues != null)
			{
				for (int i = 0, len = bindValues.size(); i < len; i++)
				{
					bind(pstmt, i + 1, bindValues.get(i));
				}
			}
			ResultSet rSet = pstmt.executeQuery();
			try
			{
				int columns = rSet.getMetaData().getColumnCount();
				while (rSet.next())
				{
					ArrayList row = new ArrayList();
					for (int c = 0; c < columns; c++)
					{
						row.add(toAttributeValue(rSet, c + 1, (types != null && c < types.length) ? types[c] : null));
					}
					rows.add(row);
				}
			}
			finally
			{
				rSet.close();
			}
		}
		finally
		{
			if (pstmt != null)
			{
				pstmt.close();
			}
			// the rows are read: the connection goes back at once (many callers never call closeSearch)
			closeSearch();
		}
		return rows.size() > 0 ? rows : null;
	}

	/**
	 * A value as the column holds it: dates as milliseconds, objects as their id.
	 */
	protected static void bind(PreparedStatement pstmt, int index, Object value) throws Exception
	{
		if (value instanceof AttributeValue)
		{
			value = ((AttributeValue) value).getAttributeValue();
		}
		if (value == null)
		{
			pstmt.setNull(index, Types.NULL);
		}
		else if (value instanceof Date)
		{
			pstmt.setLong(index, ((Date) value).getTime());
		}
		else if (value instanceof SuperObjectClientBean)
		{
			pstmt.setLong(index, ((SuperObjectClientBean) value).getId().longValue());
		}
		else if (value instanceof Boolean)
		{
			pstmt.setBoolean(index, ((Boolean) value).booleanValue());
		}
		else if (value instanceof Integer || value instanceof Long || value instanceof Short)
		{
			pstmt.setLong(index, ((Number) value).longValue());
		}
		else if (value instanceof Number)
		{
			pstmt.setDouble(index, ((Number) value).doubleValue());
		}
		else
		{
			pstmt.setString(index, value.toString());
		}
	}

	private static AttributeValue toAttributeValue(ResultSet rSet, int column, String type) throws Exception
	{
		String dt = (type != null) ? type.toUpperCase() : "";
		if (dt.equals(AttributeValue.DATATYPE_STRING) || dt.equals(AttributeValue.DATATYPE_LONGTEXT))
		{
			return AttributeValue.newAttributeValueObject(rSet.getString(column));
		}
		if (dt.equals(AttributeValue.DATATYPE_LONG))
		{
			return AttributeValue.newAttributeValueObject(rSet.getLong(column));
		}
		if (dt.equals(AttributeValue.DATATYPE_INTEGER))
		{
			return AttributeValue.newAttributeValueObject(rSet.getInt(column));
		}
		if (dt.equals(AttributeValue.DATATYPE_DOUBLE))
		{
			return AttributeValue.newAttributeValueObject(rSet.getDouble(column));
		}
		if (dt.equals(AttributeValue.DATATYPE_BOOLEAN))
		{
			return AttributeValue.newAttributeValueObject(rSet.getBoolean(column));
		}
		if (dt.equals(AttributeValue.DATATYPE_DATE))
		{
			long ms = rSet.getLong(column);
			return AttributeValue.newAttributeValueObject(rSet.wasNull() ? (Date) null : new Date(ms));
		}
		return AttributeValue.newAttributeValueObject(rSet.getObject(column));
	}
}
