/*
 * Resolves SMB share names to share definitions for a connected user. The constructor loads the
 * configured shares and adds a hidden IPC$ share rooted at "/". Lookup and both listing methods
 * pass each share through replacePath. That method fills a ${USERNAME} placeholder with the login
 * name, or resolves a ${MetaDb:key} placeholder to the first group start folder that exists as a
 * folder object. Lookup also checks access and sets the connection's case sensitivity, and it
 * returns null for invalid or inaccessible shares.
 */
package valdator.roiprotocols.smb.service.roi;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.logging.Log;
import valdator.commons.string.StringUtils;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiprotocols.smb.service.ShareInfo;
import valdator.roiprotocols.smb.service.SharePointManager;
import valdator.roiprotocols.smb.service.SmbConstants;
import valdator.roiprotocols.smb.service.UserConnection;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class RoiSharePointManager extends SharePointManager
{

  /**
   * Keys are share names, and the constructor replaces this initial table with the parsed one.
   */
  private Hashtable<String, RoiShareInfo> myShares = new Hashtable<String, RoiShareInfo>();

  public RoiSharePointManager()
  {
    myShares = SmbConstants.parseSharePoints();
    RoiShareInfo shareInfoIPC = new RoiShareInfo();
    shareInfoIPC.setName("IPC$");
    shareInfoIPC.setComment("IPC");
    shareInfoIPC.setIsVisible(false);
    shareInfoIPC.setStartPath("/");
    myShares.put(shareInfoIPC.getName().toUpperCase(), shareInfoIPC);
  }

  @Override
  public ShareInfo getShareInfoByPath(UserConnection userConnection, String path) throws Exception
  {
    Enumeration shareEnum = myShares.keys();
    while (shareEnum.hasMoreElements())
    {
      String shareName = shareEnum.nextElement().toString();
      // Matches case-insensitively either the whole path or its last backslash-separated part, so
      // both "\\server\docs" and "DOCS" select share "Docs"; Hashtable order decides which match
      // comes first.
      if (path.toUpperCase().endsWith("\\" + shareName.toUpperCase()) || path.toUpperCase().equals(shareName.toUpperCase()))
      {
        RoiShareInfo shareInfo = myShares.get(shareName);

        // Placeholder replacement runs before the access check and overwrites the stored start
        // path of this shared RoiShareInfo.
        boolean isValid = this.replacePath(((RoiSmbSession) userConnection.getSession()).getSessionController(), shareInfo);

        // IPC$ skips the access check, so its result depends only on the flag from replacePath.
        if (shareName == null || shareName.equalsIgnoreCase("IPC$"))
        {
          // the IPC$ share needs no access check
        }
        else
        {
          if (isValid)
          {
            if (shareInfo.isAccessible(((RoiSmbSession) userConnection.getSession()).getSessionController()))
            {
              System.err.println("Smb-Connection (Share found): User=" + userConnection.getUserName() + ", Share=" + shareName + ", Path=" + shareInfo.getStartPath());
              userConnection.setCaseSensitive(shareInfo.isCaseSensitive());
            }
            else
            {
              System.err.println("Smb-Connection (Share found, but not allowed): User=" + userConnection.getUserName() + ", Share=" + shareName + ", Path=" + shareInfo.getStartPath());
              // A share that is found but not accessible returns null, just as a missing share
              // does.
              isValid = false;
            }
          }
          else
          {
            System.err.println("Smb-Connection (Share not found): User=" + userConnection.getUserName() + ", Share=" + shareName);
          }
        }
        if (isValid)
          return shareInfo;
        else
          return null;
      }
    }
    Log.log(Log.Severity.WARNING, "SharePoint not found: " + path);
    return null;
  }

  public List<RoiShareInfo> listShares(SessionController sessionController) throws Exception
  {
    List<RoiShareInfo> result = new ArrayList<RoiShareInfo>(myShares.size());
    for (RoiShareInfo shareInfo : myShares.values())
    {
      // Hidden shares, such as IPC$, and shares the session cannot access are left out.
      if (shareInfo.getIsVisible())
      {
        if (shareInfo.isAccessible(sessionController))
        {
          replacePath(sessionController, shareInfo);
          result.add(shareInfo);
        }
      }
    }
    return result;
  }

  /**
   * Unlike listShares, returns every share, hidden and inaccessible ones included, each with its
   * placeholders replaced.
   */
  @Override
  public Vector listSharePoints(UserConnection userConnection) throws Exception
  {
    Vector shareList = new Vector();

    Enumeration shareEnum = myShares.keys();
    while (shareEnum.hasMoreElements())
    {
      String shareName = shareEnum.nextElement().toString();
      RoiShareInfo shareInfo = myShares.get(shareName);

      replacePath(((RoiSmbSession) userConnection.getSession()).getSessionController(), shareInfo);

      shareList.addElement(shareInfo);
    }

    return shareList;
  }

  private boolean replacePath(SessionController sessionController, RoiShareInfo shareInfo)
  {
    boolean isValid = true;
    try
    {
      // Only one placeholder kind is handled per call, and ${USERNAME} is checked first.
      if (shareInfo.getStartPath().indexOf("${USERNAME}") != -1)
      {
        String userName = sessionController.getLoginUser().getName();
        StringUtils stringUtils = new StringUtils();
        shareInfo.setStartPath(stringUtils.strReplace(shareInfo.getStartPath(), "${USERNAME}", userName));
      }
      else if (shareInfo.getStartPath().indexOf("${MetaDb:") != -1)
      {
        String startPath = null;
        StringUtils stringUtils = new StringUtils();
        startPath = shareInfo.getStartPath();
        // Takes the text between the 9-character "${MetaDb:" prefix and the last character, so
        // "${MetaDb:home}" gives the key "home"; this assumes the start path begins with the
        // placeholder.
        String mdbKey = startPath.substring(9, startPath.length() - 1);
        startPath = null;
        MetaDb metaDb = null;
        try
        {
          metaDb = sessionController.getMetaDbInstance();
          Vector groups = metaDb.getAllGroupsOfUser();
          if (groups != null)
          {
            int len = groups.size();
            for (int i = 0; i < len; i++)
            {
              String group = (String) groups.elementAt(i);
              // Groups are searched in the order returned, and the first group whose StartFolder
              // resolves to an existing folder object supplies the path.
              String mdbBaseGroup = "MAIN_GROUP_MANAGEMENT" + "/" + group;
              String[] startPaths = null;
              try
              {
                startPaths = metaDb.getSimplePropertyValue(mdbBaseGroup + "/SMBSHARES/" + mdbKey + "/StartFolder");
              }
              catch (Throwable t)
              {
              }
              // A missing property or a failed lookup moves on to the next group.
              if (startPaths != null && startPaths.length > 0)
              {
                startPath = startPaths[0];
                FolderObjectClientBean pathObject = null;
                try
                {
                  pathObject = (FolderObjectClientBean) sessionController.findGlobalObjectByPath(startPath);
                }
                catch (Exception e)
                {
                }
                // A path is kept only if it resolves; otherwise startPath is reset so an
                // unresolved path is never applied.
                if (pathObject != null)
                {
                  isValid = true;
                  break;
                }
                else
                  startPath = null;
              }
            }
          }
        }
        catch (Throwable t)
        {
          t.printStackTrace(System.err);
        }
        // If no group yields a usable path, the share is marked invalid and its start path is left
        // unchanged.
        if (startPath == null)
          isValid = false;
        else
          shareInfo.setStartPath(startPath);
      }
    }
    catch (Exception e)
    {
    }
    // Exceptions raised outside the MetaDb search are swallowed and leave isValid true.
    return isValid;
  }

}
