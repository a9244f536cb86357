package valdator.ngos.dynawebservices.client.beans.metadb;

import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;

/**
 * Finds a MetaDb object: by its property key (e.g. MAIN_MODULE_MANAGEMENT/roi/control), else as an
 * ObjectLookupBean.
 */
public class MetaDbObjectLookupBean extends ObjectLookupBean
{
  private String propertyKey;

  public String getPropertyKey()
  {
    return this.propertyKey;
  }

  public void setPropertyKey(String propertyKey)
  {
    this.propertyKey = propertyKey;
  }
}
