/*
 * Keeps open SMB handles usable across a copy onto another object. Before the copy it collects
 * every handle in the shared handle table whose file refers to the source object's id, then closes
 * each one. After the copy it builds, for each of those handles, a RoiSmbFile on the same path
 * bound to the target object, lists it under the old handle and reopens it with that handle
 * number. The handle list is kept between the two calls, so performCallbackBeforeCopy must run
 * before performCallbackAfterCopy on the same instance.
 */
package valdator.roiprotocols.smb.service.roi;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roiprotocols.common.ReuseCopyCallback;
import valdator.roiprotocols.smb.service.SmbFile;
import valdator.roiprotocols.smb.service.UserConnection;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class RoiReuseCopyCallback implements ReuseCopyCallback
{

  private UserConnection userConnection = null;
  private Hashtable fileHandles = null;
  private ArrayList allHandles = null;
  private RoiSmbTree smbTree = null;

  public RoiReuseCopyCallback(UserConnection userConnection, Hashtable fileHandles, RoiSmbTree smbTree)
  {
    this.userConnection = userConnection;
    this.fileHandles = fileHandles;
    this.smbTree = smbTree;
  }

  @Override
  public void performCallbackBeforeCopy(GlobalObjectClientBean copyObject) throws Exception
  {
    // getAllHandlesFromObject always returns a list, possibly empty, so the null check only
    // matters before the first call.
    allHandles = getAllHandlesFromObject(copyObject);
    if (allHandles != null)
    {
      int len = allHandles.size();
      for (int i = 0; i < len; i++)
      {
        Integer handle = (Integer) allHandles.get(i);
        SmbFile smbFile = smbTree.getItemByHandle(userConnection, handle);
        smbFile.closeFile(userConnection, handle);
      }
    }
  }

  @Override
  public void performCallbackAfterCopy(GlobalObjectClientBean copyObjectFrom, GlobalObjectClientBean copyObjectTo) throws Exception
  {
    if (allHandles != null)
    {
      int len = allHandles.size();
      for (int i = 0; i < len; i++)
      {
        Integer handle = (Integer) allHandles.get(i);
        SmbFile orgFile = smbTree.getItemByHandle(userConnection, handle);
        // The new file reuses the original path but is initialised against the copy target, and
        // listFile registers it under the old handle before it is opened.
        RoiSmbFile copySmbFile = new RoiSmbFile(orgFile.getMyPath(), smbTree);
        copySmbFile.init(userConnection, copyObjectTo, false);
        smbTree.listFile(userConnection, handle, copySmbFile);
        copySmbFile.openFile(userConnection, -1, null, 0, handle.intValue());
      }
    }
  }

  private ArrayList getAllHandlesFromObject(GlobalObjectClientBean globalObject) throws Exception
  {
    long fromId = globalObject.getId();
    // Every value in fileHandles must be a RoiSmbFile with a non-null object id, or the cast and
    // unboxing below throw.
    Enumeration enumer = fileHandles.keys();
    ArrayList al = new ArrayList();
    while (enumer.hasMoreElements())
    {
      Integer handle = (Integer) enumer.nextElement();
      RoiSmbFile smbFile = (RoiSmbFile) fileHandles.get(handle);
      if (smbFile.getObjectId().longValue() == fromId)
      {
        al.add(handle);
      }
    }
    return al;
  }

}
