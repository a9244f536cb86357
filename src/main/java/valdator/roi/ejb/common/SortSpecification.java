package valdator.roi.ejb.common;

import java.io.Serializable;

/**
 * How the items of a folder are sorted: for each level the class whose attribute is used, the
 * attribute and the order (0 descending, 1 descending ignoring case, 2 ascending, 3 ascending
 * ignoring case).
 */
public class SortSpecification implements Serializable {

  private static final long serialVersionUID = 1L;

  public static final int DESCENDING = 0;
  public static final int DESCENDING_IGNORECASE = 1;
  public static final int ASCENDING = 2;
  public static final int ASCENDING_IGNORECASE = 3;

  private String[] classNames;
  private String[] attributes;
  private int[] sortOrders;

  public SortSpecification(String[] classNames, String[] attributes, int[] sortOrders) {
    this.classNames = classNames;
    this.attributes = attributes;
    this.sortOrders = sortOrders;
  }

  public String[] getClassNames() {
    return classNames;
  }

  public String[] getAttributes() {
    return attributes;
  }

  public int[] getSortOrders() {
    return sortOrders;
  }
}
