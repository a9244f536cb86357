package valdator.clientexecute.client.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;

/**
 * Request of ClientExecute.getContextMenu: the folder and the objects selected in the client.
 */
public class ContextMenuRequestBean extends DynaGenericRequestBean {

  private ObjectLookupBean folder = null;
  private ObjectLookupBean[] objects = null;
  private boolean isFolder = false;
  private boolean isFile = false;

  public ObjectLookupBean getFolder() {
    return folder;
  }

  public void setFolder(ObjectLookupBean folder) {
    this.folder = folder;
  }

  public ObjectLookupBean[] getObjects() {
    return objects;
  }

  public void setObjects(ObjectLookupBean[] objects) {
    this.objects = objects;
  }

  public boolean getIsFolder() {
    return isFolder;
  }

  public void setIsFolder(boolean isFolder) {
    this.isFolder = isFolder;
  }

  public boolean getIsFile() {
    return isFile;
  }

  public void setIsFile(boolean isFile) {
    this.isFile = isFile;
  }
}
