package valdator.roiprotocols.smb.service;

import java.util.Vector;

/**
 * The shares of the server (SmbConstants.getNewSharePointManager makes the class the settings
 * name): the share a tree connect names and the list of all shares (NetShareEnum).
 */
public abstract class SharePointManager
{
  /**
   * The share of a tree connect path such as "\\SERVER\FILES", or null when there is none (or
   * the user may not use it).
   */
  public abstract ShareInfo getShareInfoByPath(UserConnection userConnection, String path) throws Exception;

  /**
   * All shares (ShareInfo objects).
   */
  public abstract Vector listSharePoints(UserConnection userConnection) throws Exception;
}
