/*
 * Base for handlers whose objects can be ordered and filtered by property values. The static
 * parsers turn request arrays into a SortContext or FilterContext. compareTo orders handlers using
 * the SortContext held by the SortingProviderContext supplied through setProviderContext, and
 * matches tests a handler against a FilterContext. Subclasses provide single-property lookup, and
 * the multi-property get, sorting and filtering are all built on it.
 */
package valdator.api.object.handlers;

import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.utils.DataTypes;
import valdator.api.common.utils.StringComparator;
import valdator.api.object.providers.ProviderContext;
import valdator.api.object.providers.SortingProviderContext;
import valdator.roi.ejb.common.AttributeValue;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class SortableHandler extends BaseObjectHandler implements Comparable<SortableHandler> {
	private static final StringComparator comparator = new StringComparator();

	protected SortingProviderContext sortingProviderContext;

	@Override
	public void setProviderContext(ProviderContext providerContext) {
		super.setProviderContext(providerContext);
		// The provider context must be a SortingProviderContext, because compareTo reads its
		// sortContext; any other type fails here with a ClassCastException.
		this.sortingProviderContext = (SortingProviderContext) providerContext;
	}

	public static SortingProviderContext.SortContext parseSortContext(PropertyArray sort) {
		return parseSortContext(sort, null, null);
	}

	public static SortingProviderContext.SortContext parseSortContext(PropertyArray sort, String prefixKey,
			String prefixValue) {
		// Returns null when there are no sort entries and no complete prefix pair. The prefix is
		// stored only when prefixValue is non-null, and it is lowercased for case-insensitive
		// matching.
		if ((sort != null && sort.size() > 0) || ((prefixKey != null && prefixValue != null))) {
			SortingProviderContext.SortContext result = new SortingProviderContext.SortContext();
			result.sortInfo = new LinkedHashMap<>();
			if (prefixValue != null) {
				result.prefixKey = prefixKey;
				result.prefixValue = prefixValue.toLowerCase();
			}
			if (sort != null && sort.size() > 0) {
				// sortInfo keeps insertion order, which sets the key priority. "DESC", ignoring
				// case, maps to false; any other or missing direction maps to true, meaning
				// ascending. For example, [{property:name,direction:desc},{property:size}] gives
				// {name=false, size=true}.
				for (Property property : sort.getProperties()) {
					PropertyMap propertyMap = (PropertyMap) property;
					String propertyName = propertyMap.getString("property");
					String direction = propertyMap.getString("direction");
					if (direction != null && direction.equalsIgnoreCase("DESC"))
						result.sortInfo.put(propertyName, false);
					else
						result.sortInfo.put(propertyName, true);
				}
			}
			return result;
		}
		return null;
	}

	public static SortingProviderContext.FilterContext parseFilterContext(PropertyArray filter) {
		if (filter != null && filter.size() > 0) {
			Map<String, String> filterInfo = new HashMap<>();
			// Entries without a "value" key are ignored, and values are lowercased. If one
			// property appears twice, the later entry wins.
			for (Property property : filter.getProperties()) {
				PropertyMap propertyMap = (PropertyMap) property;
				if (propertyMap.containsKey("value"))
					filterInfo.put(propertyMap.getString("property"), propertyMap.getString("value").toLowerCase());
			}
			SortingProviderContext.FilterContext result = new SortingProviderContext.FilterContext();
			result.filterInfo = filterInfo;
			return result;
		}
		return null;
	}

	@Override
	public int compareTo(SortableHandler o) {
		try {
			// The prefix rule is checked before the sort keys and ignores direction. Null values
			// sort after non-null ones, and when both values are strings, the one starting with
			// the prefix, ignoring case, comes first. For example, with prefix "ab", "Abc" sorts
			// before "xyz". Otherwise the sort keys decide in order.
			SortingProviderContext.SortContext sortContext = this.sortingProviderContext.sortContext;
			{
				String prefixKey = sortContext.prefixKey;
				if (prefixKey != null) {
					Object myValue = this.getForSorting(prefixKey);
					Object otherValue = o.getForSorting(prefixKey);
					if (myValue == null) {
						if (otherValue != null)
							return 1;
					} else if (otherValue == null)
						return -1;
					else if (myValue instanceof String && otherValue instanceof String) {
						String prefixValue = sortContext.prefixValue;
						boolean myPrefixMatch = ((String) myValue).toLowerCase().startsWith(prefixValue);
						boolean otherPrefixMatch = ((String) otherValue).toLowerCase().startsWith(prefixValue);
						if (myPrefixMatch) {
							if (!otherPrefixMatch)
								return -1;
						} else {
							if (otherPrefixMatch) {
								if (!myPrefixMatch) {
									return 1;
								}
							}
						}
					}
				}
			}
			for (Map.Entry<String, Boolean> property : sortContext.sortInfo.entrySet()) {
				String propertyName = property.getKey();
				Boolean direction = property.getValue();
				// For a "name" key, objects whose ordinaryfolder is true come before those where
				// it is false when ascending, and after them when descending. This applies only
				// when both values are non-null; otherwise the plain value comparison follows.
				if ("name".equalsIgnoreCase(propertyName)) {
					Boolean myFolderValue = (Boolean) this.get("ordinaryfolder");
					Boolean otherFolderValue = (Boolean) o.get("ordinaryfolder");
					if (myFolderValue != null && otherFolderValue != null) {
						if (myFolderValue) {
							if (!otherFolderValue)
								return direction ? -1 : 1;
						} else {
							if (otherFolderValue)
								return direction ? 1 : -1;
						}
					}
				}
				Object myValue = this.getForSorting(propertyName);
				Object otherValue = o.getForSorting(propertyName);
				// Here, unlike in the prefix block, a null value sorts first when ascending and
				// last when descending.
				if (myValue == null) {
					if (otherValue != null)
						return direction ? -1 : 1;
				} else if (otherValue == null)
					return direction ? 1 : -1;
				else if (myValue instanceof String && otherValue instanceof String) {
					int result = comparator.compare((String) myValue, (String) otherValue);
					if (result != 0)
						return direction ? result : -result;
				} else if (myValue instanceof Number && otherValue instanceof Number) {
					Number myNumber = (Number) myValue;
					Number otherNumber = (Number) otherValue;
					// Numbers are compared through the sign of their difference as doubles, so 2
					// and 2.0 count as equal and the next key decides.
					double result = myNumber.doubleValue() - otherNumber.doubleValue();
					if (result > 0) {
						return direction ? 1 : -1;
					}
					if (result < 0) {
						return direction ? -1 : 1;
					}
				} else if (myValue instanceof Comparable && otherValue instanceof Comparable) {
					Comparable myComparable = (Comparable) myValue;
					Comparable otherComparable = (Comparable) otherValue;
					int result = myComparable.compareTo(otherComparable);
					if (result != 0)
						return direction ? result : -result;
				}
			}
			return 0;
		} catch (Exception e) {
			// Any failure during comparison is printed and treated as equality, so sorting
			// continues instead of aborting.
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * A null context matches everything. Each non-empty filter value must occur, as a substring,
	 * in the lowercased property value, and dates are first formatted with DataTypes.dateToString.
	 * For example, the filter "pdf" matches "Report.PDF". Empty filter values are skipped.
	 */
	public boolean matches(SortingProviderContext.FilterContext filterContext) throws ApiException {
		if (filterContext == null)
			return true;
		for (Map.Entry<String, String> entry : filterContext.filterInfo.entrySet()) {
			String filterValue = entry.getValue();
			Object value = this.getForSorting(entry.getKey());
			if (filterValue != null && filterValue.length() > 0) {
				if (value == null)
					return false;
				if (value instanceof Date) {
					value = DataTypes.dateToString((Date) value);
				}
				if (value == null)
					return false;
				String strValue = value.toString().toLowerCase();
				if (!strValue.contains(filterValue))
					return false;
			}
		}
		return true;
	}

	@Override
	public PropertyMap get(Collection<String> properties) throws ApiException {
		PropertyMap result = new PropertyMap();
		// Every requested property is put into the result, including those whose value is null.
		for (String property : properties)
			result.putObject(property, this.get(property));
		return result;
	}

	public abstract Object get(String property) throws ApiException;

	/**
	 * Array values are reduced to their first element, or to null when empty, and AttributeValue
	 * wrappers are unwrapped. Sorting and filtering therefore always see a single plain value.
	 */
	private Object getForSorting(String property) throws ApiException {
		Object myValue = this.get(property);
		if (myValue instanceof Object[]) {
			final Object[] arrValue = (Object[]) myValue;
			if (arrValue.length > 0)
				myValue = arrValue[0];
			else
				myValue = null;
		}
		if (myValue instanceof AttributeValue)
			myValue = ((AttributeValue) myValue).getObject();
		return myValue;
	}
}
