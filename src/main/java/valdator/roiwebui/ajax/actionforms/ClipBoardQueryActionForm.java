/*
 * Struts form bean for clipboard queries. It holds the raw request strings for the command, a
 * result limit and a comma-separated list of class names. ClipBoardQueryAction parses the last two
 * and tolerates missing or malformed values.
 */
package valdator.roiwebui.ajax.actionforms;

import org.apache.struts.action.ActionForm;

public class ClipBoardQueryActionForm extends ActionForm
{
  private static final long serialVersionUID = 1L;

  private String command = null;
  /**
   * This is parsed as a long; an absent or unparsable value means no limit.
   */
  private String limit = null;
  private String classNames = null;
  
  public ClipBoardQueryActionForm()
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
  
  public void setLimit(String limit)
  {
    this.limit = limit;
  }

  public String getLimit()
  {
    return limit;
  }
  
  public void setClassNames(String classNames)
  {
    this.classNames = classNames;
  }
  
  public String getClassNames()
  {
    return classNames;
  }
}
