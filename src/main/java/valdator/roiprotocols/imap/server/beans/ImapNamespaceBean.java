package valdator.roiprotocols.imap.server.beans;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;

/**
 * A namespace of the IMAP settings (MAIN_MODULE_MANAGEMENT/roiprotocols/imap/control/Namespaces):
 * its name (the prefix of the mailbox paths in it), its type (1 = personal, 2 = other users,
 * 3 = shared), the start folder path as configured and the folder it resolves to.
 */
public class ImapNamespaceBean
{
  private String name = null;

  private int type = 3;

  private String startPath = null;

  private FolderObjectClientBean startObject = null;

  public ImapNamespaceBean(String name, int type, String startPath, FolderObjectClientBean startObject)
  {
    this.name = name;
    this.type = type;
    this.startPath = startPath;
    this.startObject = startObject;
  }

  public String getName()
  {
    return name;
  }

  /**
   * The name as NAMESPACE and LIST report it: with the hierarchy delimiter "/" at its end, or ""
   * for the namespace without a name.
   */
  public String getNameSlashed()
  {
    if (name == null || name.length() == 0 || name.endsWith("/"))
    {
      return name == null ? "" : name;
    }
    return name + "/";
  }

  public int getType()
  {
    return type;
  }

  public String getStartPath()
  {
    return startPath;
  }

  public FolderObjectClientBean getStartObject()
  {
    return startObject;
  }
}
