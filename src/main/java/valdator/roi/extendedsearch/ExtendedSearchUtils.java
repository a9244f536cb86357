package valdator.roi.extendedsearch;

import valdator.roi.ejb.common.SessionController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

/**
 * Builds index queries from the rows of the extended search handlers. A row is
 * {form key, form key of the end of a date range (or null), index field (null for a free query),
 * object class(es), extra clause (or null), value type ("STRING" or "DATEDATE")}.
 */
public class ExtendedSearchUtils
{
	/**
	 * Runs every given search handler (class names of ExtendedSearchInterface implementations) on
	 * the form values and joins their queries with OR.
	 *
	 * @return the query in brackets, null when no handler built a query
	 */
	public String makeQuery(String[] searchHandlers, Hashtable attributes, SessionController sessionController) throws Exception
	{
		String query = null;
		if (searchHandlers != null)
		{
			for (int i = 0; i < searchHandlers.length; i++)
			{
				if (searchHandlers[i] == null || searchHandlers[i].trim().length() == 0)
					continue;
				ExtendedSearchInterface handler = (ExtendedSearchInterface) Class.forName(searchHandlers[i].trim()).newInstance();
				query = buildORQuery(query, handler.getQuery(attributes, sessionController));
			}
		}
		if (query == null)
			return null;
		return "(" + query + ")";
	}

	/**
	 * Joins the queries of all rows with a value in the form with AND.
	 *
	 * @return the query, null when no row has a value
	 */
	public String getAllANDQuerys(String[][] rows, Hashtable attributes)
	{
		String query = null;
		for (int i = 0; i < rows.length; i++)
		{
			query = buildANDQuery(query, getQuery(rows[i], attributes));
		}
		return query;
	}

	/**
	 * The query of one row: the value on its field, limited to its object class(es) and its extra
	 * clause; null when the form holds no value for the row.
	 */
	public String getQuery(String[] row, Hashtable attributes)
	{
		String fieldQuery = null;
		if ("DATEDATE".equals(row[5]))
		{
			Object from = attributes.get(row[0]);
			Object to = (row[1] != null) ? attributes.get(row[1]) : null;
			if (from == null && to == null)
				return null;
			fieldQuery = row[2] + ":[" + formatDate(from, "19700101") + " TO " + formatDate(to, "99991231") + "]";
		}
		else
		{
			Object value = attributes.get(row[0]);
			if (value == null || value.toString().trim().length() == 0)
				return null;
			if (row[2] == null)
				fieldQuery = "(" + value.toString().trim() + ")";
			else
				fieldQuery = row[2] + ":(" + value.toString().trim() + ")";
		}
		String query = fieldQuery;
		if (row[3] != null)
			query += " AND ancestors:" + row[3];
		if (row[4] != null)
			query += row[4];
		return "(" + query + ")";
	}

	public String buildANDQuery(String query1, String query2)
	{
		return buildQuery(query1, query2, " AND ");
	}

	public String buildORQuery(String query1, String query2)
	{
		return buildQuery(query1, query2, " OR ");
	}

	private String buildQuery(String query1, String query2, String operator)
	{
		if (query1 == null)
			return query2;
		if (query2 == null)
			return query1;
		return "(" + query1 + operator + query2 + ")";
	}

	private String formatDate(Object date, String defaultValue)
	{
		if (date instanceof Date)
			return new SimpleDateFormat("yyyyMMdd").format((Date) date);
		if (date != null && date.toString().trim().length() > 0)
			return date.toString().trim();
		return defaultValue;
	}
}
