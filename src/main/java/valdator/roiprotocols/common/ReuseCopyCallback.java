package valdator.roiprotocols.common;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;

/**
 * Told by ReuseFileHandler around the copy it makes of an object (e.g. the SMB server closes the
 * open handles of the object before and reopens them on the copy after).
 */
public interface ReuseCopyCallback {

  public void performCallbackBeforeCopy(GlobalObjectClientBean copyObject) throws Exception;

  public void performCallbackAfterCopy(GlobalObjectClientBean copyObjectFrom, GlobalObjectClientBean copyObjectTo)
      throws Exception;
}
