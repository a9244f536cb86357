package valdator.roiprotocols.imap.server.beans;

/**
 * One untagged line of a LIST, XLIST or LSUB answer:
 * <code>* LIST (\HasNoChildren) "/" "INBOX/Work"</code>.
 */
public class ImapListItemBean
{
  private String path = null;

  private String type = "LIST";

  private boolean isLsub = false;

  private boolean modeNoSelect = false;

  private boolean modeHasChildren = false;

  private String xlistType = null;

  public String getResponse()
  {
    StringBuffer attributes = new StringBuffer();
    if (modeNoSelect)
    {
      attributes.append("\\Noselect");
    }
    // CHILDREN (RFC 3348) is announced; LSUB leaves the child attributes out
    if (!isLsub)
    {
      if (attributes.length() > 0)
        attributes.append(" ");
      attributes.append(modeHasChildren ? "\\HasChildren" : "\\HasNoChildren");
    }
    if (xlistType != null)
    {
      if (attributes.length() > 0)
        attributes.append(" ");
      attributes.append(xlistType);
    }

    StringBuffer response = new StringBuffer();
    response.append("* ");
    response.append(type);
    response.append(" (");
    response.append(attributes);
    response.append(") \"/\" \"");
    response.append(path.replaceAll("\\\\", "\\\\\\\\").replaceAll("\"", "\\\\\""));
    response.append("\"\r\n");
    return response.toString();
  }

  public void setPath(String path)
  {
    this.path = path;
  }

  public void setType(String type)
  {
    this.type = type;
  }

  public void setIsLsub(boolean isLsub)
  {
    this.isLsub = isLsub;
  }

  public void setModeNoSelect(boolean modeNoSelect)
  {
    this.modeNoSelect = modeNoSelect;
  }

  public void setModeHasChildren(boolean modeHasChildren)
  {
    this.modeHasChildren = modeHasChildren;
  }

  public void setXlistType(String xlistType)
  {
    this.xlistType = xlistType;
  }
}
