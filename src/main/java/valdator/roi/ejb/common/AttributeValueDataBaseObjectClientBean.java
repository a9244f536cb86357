package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.DataBaseObjectClientBean;

/**
 * Reference to a database object (a class or an attribute), kept as its id.
 */
public class AttributeValueDataBaseObjectClientBean extends AttributeValueGlobalObjectClientBean {

  private static final long serialVersionUID = 1L;

  public AttributeValueDataBaseObjectClientBean(Long id) {
    super(id);
  }

  public AttributeValueDataBaseObjectClientBean(DataBaseObjectClientBean object) throws Exception {
    super(object == null ? null : object.getId());
  }

  public String getDataType() {
    return DATATYPE_DATABASEOBJECT;
  }

  public valdator.roi.ejb.client.beans.GlobalObjectClientBean getGlobalObjectClientBean(
      SessionController sessionController) throws Exception {
    throw new Exception("Attribute value refers to a database object, not to a global object: " + getId());
  }
}
