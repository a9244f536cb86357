package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.SuperObjectClientBean;

/**
 * Reference to an object, kept as the id of the object (null or 0 = no object). getLong() gives
 * the id, getGlobalObjectClientBean the object.
 */
public class AttributeValueGlobalObjectClientBean extends AttributeValueBasis {

  private static final long serialVersionUID = 1L;

  public AttributeValueGlobalObjectClientBean(Long id) {
    this.attributeValue = (id == null || id.longValue() == 0) ? null : id;
  }

  public AttributeValueGlobalObjectClientBean(SuperObjectClientBean object) throws Exception {
    this(object == null ? null : object.getId());
  }

  public String getDataType() {
    return DATATYPE_GLOBALOBJECT;
  }

  public Long getId() {
    return (Long) attributeValue;
  }

  /**
   * object references of every kind are stored as ids and compare alike.
   */
  public int getDataTypeEquals() {
    return getDataTypeInt(DATATYPE_LONG);
  }

  /**
   * the element holds the id of the object, 0 for none (the index filters on deletor:0).
   */
  @Override
  public String getXMLTag(SessionController sessionController, String attributeName, boolean globalObjectOnly)
      throws Exception {
    Long id = getId();
    return setXMLStartTag(attributeName) + ">" + (id == null ? "0" : id.toString()) + setXMLEndTag(attributeName);
  }
}
