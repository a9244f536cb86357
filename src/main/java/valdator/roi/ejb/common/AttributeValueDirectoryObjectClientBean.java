package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;

/**
 * Reference to a directory object (user or group), kept as its id.
 */
public class AttributeValueDirectoryObjectClientBean extends AttributeValueGlobalObjectClientBean {

  private static final long serialVersionUID = 1L;

  public AttributeValueDirectoryObjectClientBean(Long id) {
    super(id);
  }

  public AttributeValueDirectoryObjectClientBean(DirectoryObjectClientBean object) throws Exception {
    super(object == null ? null : object.getId());
  }

  public String getDataType() {
    return DATATYPE_DIRECTORYOBJECT;
  }
}
