package valdator.roi.search;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.InternalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Searches objects on the tables of their classes. The classes of the search (setClassname; a
 * class may be given more than once) get the aliases roi_0, roi_1, ...; setJoin and setAttribute...
 * put conditions on a stack, setSearchClauseAND/OR join the last two (postfix order, e.g. cond1,
 * cond2, AND). openSearch selects the objects of one of the classes (or counts them, or selects
 * the distinct values of setDistinctSpezification); getItems, next/getItem and getDistinctList give
 * the result. Table and column are the names of class and attribute; values are bound as
 * parameters. Objects deleted (roi_0.DELETOR set) are left out when roi_0 is GLOBALOBJECT.
 */
public class SearchClass extends SearchLowLevel
{
	/** qualifiers of setAttribute */
	public static final int EQUAL = 0;
	public static final int LESS_THAN = 1;
	public static final int LESS_THAN_OR_EQUAL = 2;
	public static final int GREATER_THAN = 3;
	public static final int GREATER_THAN_OR_EQUAL = 4;
	public static final int NOT_EQUAL = 5;
	public static final int LIKE = 8;
	public static final int IN = 10;

	/** sort order of setSortSpezification; other values sort ascending */
	public static final int SORT_DESCENDING = 1;

	private String[] classNames = null;
	private LinkedList conditions = new LinkedList();
	private Vector bindValues = new Vector();
	private String[] sortClasses = null;
	private String[] sortAttributes = null;
	private int[] sortOrders = null;
	private String[] distinctClasses = null;
	private String[] distinctAttributes = null;
	private boolean countOnly = false;

	private String resultClass = null;
	private ArrayList ids = null;
	private ArrayList distinctList = null;
	private int selectCounter = 0;
	private int position = -1;

	public SearchClass(SessionController sessionController)
	{
		super(sessionController);
	}

	/**
	 * Values are always bound as parameters of the statement; the call stays for the callers that
	 * ask for it.
	 */
	public void setBindOn()
	{
		// nothing to switch: see above
	}

	public void setClassname(String[] classNames)
	{
		this.classNames = classNames;
	}

	public void setCountOnly()
	{
		countOnly = true;
	}

	/**
	 * alias1.attribute1 = alias2.attribute2, the attributes ID when null
	 */
	public void setJoin(String className1, String attribute1, String className2, String attribute2)
	{
		setJoin(indexOf(className1), attribute1, indexOf(className2), attribute2);
	}

	/**
	 * the classes given by their position in setClassname
	 */
	public void setJoin(int classIndex1, String attribute1, int classIndex2, String attribute2)
	{
		conditions.addLast(column(classIndex1, attribute1 != null ? attribute1 : SuperObjectClientBean.ID_ATTRIBUTE) + " = "
				+ column(classIndex2, attribute2 != null ? attribute2 : SuperObjectClientBean.ID_ATTRIBUTE));
	}

	public void setAttributeEQUAL(String className, String attribute, Object value, boolean ignoreCase) throws Exception
	{
		setAttribute(className, attribute, value, ignoreCase, EQUAL);
	}

	public void setAttributeNOT_EQUAL(String className, String attribute, Object value, boolean ignoreCase) throws Exception
	{
		setAttribute(className, attribute, value, ignoreCase, NOT_EQUAL);
	}

	public void setAttributeLESS_THAN(String className, String attribute, Object value, boolean ignoreCase) throws Exception
	{
		setAttribute(className, attribute, value, ignoreCase, LESS_THAN);
	}

	public void setAttributeGREATER_THAN(String className, String attribute, Object value, boolean ignoreCase) throws Exception
	{
		setAttribute(className, attribute, value, ignoreCase, GREATER_THAN);
	}

	public void setAttributeLIKE(String className, String attribute, Object value, boolean ignoreCase) throws Exception
	{
		setAttribute(className, attribute, value, ignoreCase, LIKE);
	}

	/**
	 * alias.attribute not in (subSelect)
	 */
	public void setAttributeNOT_IN(String className, String attribute, String subSelect, boolean ignoreCase) throws Exception
	{
		conditions.addLast(column(indexOf(className), attribute) + " not in (" + subSelect + ")");
	}

	/**
	 * a condition on the attribute of the class; with IN the value is the list (comma separated)
	 */
	public void setAttribute(String className, String attribute, Object value, boolean ignoreCase, int qualifier)
	{
		String column = column(indexOf(className), attribute);
		if (qualifier == IN)
		{
			conditions.addLast(column + " in (" + value + ")");
			return;
		}
		String operator;
		switch (qualifier)
		{
			case EQUAL:
				operator = " = ";
				break;
			case LESS_THAN:
				operator = " < ";
				break;
			case LESS_THAN_OR_EQUAL:
				operator = " <= ";
				break;
			case GREATER_THAN:
				operator = " > ";
				break;
			case GREATER_THAN_OR_EQUAL:
				operator = " >= ";
				break;
			case NOT_EQUAL:
				operator = " <> ";
				break;
			case LIKE:
				operator = " like ";
				break;
			default:
				throw new IllegalArgumentException("Unknown qualifier: " + qualifier);
		}
		if (value instanceof AttributeValue)
		{
			value = ((AttributeValue) value).getAttributeValue();
		}
		if (ignoreCase && value instanceof String)
		{
			conditions.addLast("lower(" + column + ")" + operator + "?");
			bindValues.add(((String) value).toLowerCase());
		}
		else if (value == null)
		{
			conditions.addLast(column + ((qualifier == NOT_EQUAL) ? " is not null" : " is null"));
		}
		else
		{
			conditions.addLast(column + operator + "?");
			bindValues.add(value);
		}
	}

	public void setSearchClauseAND()
	{
		joinLastConditions(" and ");
	}

	public void setSearchClauseOR()
	{
		joinLastConditions(" or ");
	}

	private void joinLastConditions(String operator)
	{
		if (conditions.size() < 2)
		{
			throw new IllegalStateException("Search clause needs two conditions");
		}
		String second = (String) conditions.removeLast();
		String first = (String) conditions.removeLast();
		conditions.addLast("(" + first + operator + second + ")");
	}

	/**
	 * @param orders per attribute SORT_DESCENDING (1), else ascending
	 */
	public void setSortSpezification(String[] classNames, String[] attributes, int[] orders)
	{
		this.sortClasses = classNames;
		this.sortAttributes = attributes;
		this.sortOrders = orders;
	}

	/**
	 * the attributes whose distinct values getDistinctList gives
	 */
	public void setDistinctSpezification(String[] classNames, String[] attributes)
	{
		this.distinctClasses = classNames;
		this.distinctAttributes = attributes;
	}

	public void openSearch(String className) throws Exception
	{
		openSearch(className, null);
	}

	/**
	 * @param className the class whose objects are searched
	 * @param identifier who searches (for the log)
	 */
	public void openSearch(String className, String identifier) throws Exception
	{
		resultClass = className;
		int resultIndex = indexOf(className);

		StringBuffer from = new StringBuffer();
		for (int i = 0; i < classNames.length; i++)
		{
			if (i > 0)
			{
				from.append(", ");
			}
			from.append(classNames[i]).append(" ").append(alias(i));
		}

		String where = null;
		for (int i = 0, len = conditions.size(); i < len; i++)
		{
			where = (where == null) ? (String) conditions.get(i) : appendCondition(where, (String) conditions.get(i));
		}
		if (withDeletor && classNames[0].equalsIgnoreCase(GlobalObjectClientBean.CLASS_NAME))
		{
			where = appendCondition(where, deletorCondition(alias(0)));
		}

		StringBuffer select = new StringBuffer("select ");
		if (countOnly)
		{
			select.append("count(distinct ").append(column(resultIndex, SuperObjectClientBean.ID_ATTRIBUTE)).append(")");
		}
		else if (distinctAttributes != null)
		{
			select.append("distinct ");
			for (int i = 0; i < distinctAttributes.length; i++)
			{
				select.append(i > 0 ? ", " : "").append(column(indexOf(distinctClasses[i]), distinctAttributes[i]));
			}
		}
		else
		{
			select.append("distinct ").append(column(resultIndex, SuperObjectClientBean.ID_ATTRIBUTE));
		}

		StringBuffer order = new StringBuffer();
		if (!countOnly && sortAttributes != null)
		{
			for (int i = 0; i < sortAttributes.length; i++)
			{
				String sortColumn = column(indexOf(sortClasses[i]), sortAttributes[i]);
				if (distinctAttributes == null)
				{
					// a distinct select must hold the columns it is ordered by
					select.append(", ").append(sortColumn);
				}
				order.append(i == 0 ? " order by " : ", ").append(sortColumn);
				order.append((sortOrders != null && i < sortOrders.length && sortOrders[i] == SORT_DESCENDING) ? " desc" : " asc");
			}
		}

		String statement = select + " from " + from + ((where != null) ? " where " + where : "") + order;
		ArrayList rows = query(statement, bindValues, null);

		ids = new ArrayList();
		distinctList = null;
		position = -1;
		if (countOnly)
		{
			selectCounter = (int) ((AttributeValue) ((ArrayList) rows.get(0)).get(0)).getLong();
		}
		else if (distinctAttributes != null)
		{
			distinctList = rows;
			selectCounter = (rows != null) ? rows.size() : 0;
		}
		else
		{
			if (rows != null)
			{
				for (int i = 0, len = rows.size(); i < len; i++)
				{
					ids.add(Long.valueOf(((AttributeValue) ((ArrayList) rows.get(i)).get(0)).getLong()));
				}
			}
			selectCounter = ids.size();
		}
	}

	/**
	 * @return the number of objects found (with setCountOnly: counted)
	 */
	public int getSelectCounter()
	{
		return selectCounter;
	}

	/**
	 * @return the rows of the distinct values (ArrayList of AttributeValue), null when none
	 */
	public ArrayList getDistinctList()
	{
		return distinctList;
	}

	/**
	 * @return the global objects found, null when none
	 */
	public GlobalObjectClientBean[] getItems() throws Exception
	{
		if (ids == null || ids.size() == 0)
		{
			return null;
		}
		GlobalObjectClientBean[] items = new GlobalObjectClientBean[ids.size()];
		for (int i = 0; i < items.length; i++)
		{
			items[i] = sessionController.getGlobalObjectById((Long) ids.get(i));
		}
		return items;
	}

	/**
	 * @return the internal objects found, null when none
	 */
	public InternalObjectClientBean[] getItemsInternalObject() throws Exception
	{
		if (ids == null || ids.size() == 0)
		{
			return null;
		}
		InternalObjectClientBean[] items = new InternalObjectClientBean[ids.size()];
		for (int i = 0; i < items.length; i++)
		{
			items[i] = sessionController.getInternalObjectById((Long) ids.get(i));
		}
		return items;
	}

	/**
	 * moves to the next object found
	 *
	 * @return false after the last one
	 */
	public boolean next()
	{
		if (ids != null && position + 1 < ids.size())
		{
			position++;
			return true;
		}
		return false;
	}

	/**
	 * @return the object next() moved to
	 */
	public SuperObjectClientBean getItem() throws Exception
	{
		Long id = (Long) ids.get(position);
		if (isGlobal(resultClass))
		{
			return sessionController.getGlobalObjectById(id);
		}
		return sessionController.getInternalObjectById(id);
	}

	private boolean isGlobal(String className) throws Exception
	{
		String clientBeanClass = sessionController.getClassObject(className.toUpperCase()).getClientBeanClass();
		return GlobalObjectClientBean.class.isAssignableFrom(Class.forName(clientBeanClass));
	}

	private int indexOf(String className)
	{
		for (int i = 0; i < classNames.length; i++)
		{
			if (classNames[i].equalsIgnoreCase(className))
			{
				return i;
			}
		}
		throw new IllegalArgumentException("Class " + className + " is not part of the search");
	}

	private String alias(int index)
	{
		return "roi_" + index;
	}

	private String column(int classIndex, String attribute)
	{
		return alias(classIndex) + "." + attribute.toUpperCase();
	}
}
