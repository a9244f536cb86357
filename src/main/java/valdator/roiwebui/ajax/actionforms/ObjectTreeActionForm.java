/*
 * Struts form bean for object tree requests. Struts fills its raw strings by property name, and
 * they stay strings; any parsing is left to the code that reads them.
 */
package valdator.roiwebui.ajax.actionforms;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;

import org.apache.struts.action.ActionForm;

public class ObjectTreeActionForm extends ActionForm
{
  private static final long serialVersionUID = 1L;

  private String command = null;
  /**
   * A single string that may hold either a path or an id; this form does no parsing or checking of
   * it.
   */
  private String rootPathOrId = null;
  private String objectId = null;
  private String parentId = null;
  /**
   * Defaults to "0" when the request sets no levels parameter.
   */
  private String levels = "0";
  /**
   * Defaults to the folder class name, so a request that sends no class names gets the folder
   * class.
   */
  private String classNames = FolderObjectClientBean.CLASS_NAME;
  private String relationClassNames = null;
  private String optionalAttribute = null;
  
  public ObjectTreeActionForm()
  {
  }

  public void setCommand(String command)
  {
    this.command = command;
  }

  public String getCommand()
  {
    return command;
  }
  
  public void setRootPathOrId(String rootPathOrId)
  {
    this.rootPathOrId = rootPathOrId;
  }

  public String getRootPathOrId()
  {
    return rootPathOrId;
  }
  
  public void setObjectId(String objectId)
  {
    this.objectId = objectId;
  }

  public String getObjectId()
  {
    return objectId;
  }

  public void setParentId(String parentId)
  {
    this.parentId = parentId;
  }
  
  public String getParentId()
  {
    return parentId;
  }
  
  public void setLevels(String levels)
  {
    this.levels = levels;
  }
  
  public String getLevels()
  {
    return levels;
  }
  
  public void setClassNames(String classNames)
  {
    this.classNames = classNames;
  }
  
  public String getClassNames()
  {
    return classNames;
  }
  
  public void setRelationClassNames(String relationClassNames)
  {
    this.relationClassNames = relationClassNames;
  }
  
  public String getRelationClassNames()
  {
    return this.relationClassNames;
  }

  public String getOptionalAttribute()
  {
    return optionalAttribute;
  }

  public void setOptionalAttribute(String optionalAttribute)
  {
    this.optionalAttribute = optionalAttribute;
  }
}
