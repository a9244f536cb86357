package valdator.webcomponents.filelist.common;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;

import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

/**
 * Sorts list rows by an attribute: the row bean's property of that name, else its attribute of
 * that name. Texts compare by the rules of the language (case is ignored), other values by their
 * natural order; rows without a value come last.
 */
public class ListSortHelper
{
  public ListSortHelper()
  {
  }

  @SuppressWarnings({ "rawtypes", "unchecked" })
  public void performSort(List itemList, final String attribute, final int sortDirection)
  {
    final Collator collator = Collator.getInstance();
    collator.setStrength(Collator.SECONDARY);
    Collections.sort(itemList, new Comparator()
    {
      public int compare(Object o1, Object o2)
      {
        Object v1 = value(o1, attribute);
        Object v2 = value(o2, attribute);
        if (v1 == null || v2 == null)
          return v1 == null ? (v2 == null ? 0 : 1) : -1;
        int c;
        if (v1 instanceof String && v2 instanceof String)
          c = collator.compare((String) v1, (String) v2);
        else if (v1 instanceof Comparable && v1.getClass().isInstance(v2))
          c = ((Comparable) v1).compareTo(v2);
        else
          c = collator.compare(v1.toString(), v2.toString());
        return sortDirection == ListHeaderTitleBean.SORT_DIRECTION_DESC ? -c : c;
      }
    });
  }

  static Object value(Object row, String attribute)
  {
    if (row == null || attribute == null)
      return null;
    try
    {
      if (PropertyUtils.isReadable(row, attribute))
        return PropertyUtils.getProperty(row, attribute);
    }
    catch (Exception e)
    {
      // fall back to the attribute
    }
    if (row instanceof ListEntryBean)
      return ((ListEntryBean) row).getAttribute(attribute);
    return null;
  }
}
