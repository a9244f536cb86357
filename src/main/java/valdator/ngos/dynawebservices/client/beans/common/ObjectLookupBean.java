/*
 * Holds the ways of naming one object: a numeric id, a full path, or a class name paired with a
 * name. It renders whichever of these is set as readable text.
 */
package valdator.ngos.dynawebservices.client.beans.common;

import java.io.Serializable;

public class ObjectLookupBean implements Serializable
{
  /**
   * -1 marks the id as unset. toString only counts values above zero as a real id, so 0 is also
   * treated as unset.
   */
  private long objectId = -1;
  private String fullPath = null;
  private String className = null;
  private String name = null;

  public long getObjectId()
  {
    return this.objectId;
  }

  public void setObjectId(long objectId)
  {
    this.objectId = objectId;
  }

  public String getFullPath()
  {
    return this.fullPath;
  }

  public void setFullPath(String fullPath)
  {
    this.fullPath = fullPath;
  }

  public String getClassName()
  {
    return this.className;
  }

  public void setClassName(String className)
  {
    this.className = className;
  }

  public String getName()
  {
    return this.name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  /**
   * Reports the first identifier that is set, checked in the order id, full path, class name and
   * name. For example, id 0 with fullPath "/a" and className "X" gives "FullPath: /a".
   */
  public String toString()
  {
    if (this.objectId > 0) return "ID: " + this.objectId;
    if (this.fullPath != null) return "FullPath: " + this.fullPath;
    if ((this.className != null) && (this.name != null)) return "ClassName: " + this.className + ", Name: " + this.name;
    if (this.className != null) return "ClassName: " + this.className + ", Name: NOT DEFINED!";
    if (this.name != null) return "Name: " + this.name + ", ClassName: NOT DEFINED!";
    return "nothing defined, please build a correct ObjectLookupBean";
  }
}
