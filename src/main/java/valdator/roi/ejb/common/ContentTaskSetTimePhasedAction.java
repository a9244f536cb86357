/*
 * Sets a configured time-phased action on a global object when the object lies in one of the
 * configured folders. runTask reads the action name and a folder list from MetaDb properties under
 * metaDbPath, resolves each folder entry to an id through the session controller, and asks the
 * object whether it is inside any of them. On a match it stores the action name and the current
 * date on the object; otherwise it only logs why it skipped.
 */
package valdator.roi.ejb.common;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;

public class ContentTaskSetTimePhasedAction implements ConfigurableContentTaskInterface
{

  @Override
  public void runTask(SessionController sessionController, ContentInterface contentInterface, boolean doDelete, String metaDbPath) throws Exception
  {
    // Other content types are left untouched.
    if (! (contentInterface instanceof GlobalObjectClientBean)) {
      return;
    }
    GlobalObjectClientBean obj=(GlobalObjectClientBean)contentInterface;
    
    MetaDb metaDb=sessionController.getMetaDbInstance();
    
    String timePhasedActionName;
    Long id;
    try
    {
      // Any failure reading the name, including an empty property array, ends the task silently
      // before folders are checked.
      timePhasedActionName=metaDb.getSimplePropertyValue(metaDbPath+"TimePhasedActionName")[0];
    }
    catch (Exception e1)
    {
      return;
    }
    try
    {
      // The id only feeds log messages, so a failure here is printed and the task goes on with
      // null.
      id=obj.getId();
    }
    catch (Exception e2)
    {
      id=null;
      e2.printStackTrace();
    }

    try
    {
      String[] inFoldersArr=metaDb.getSimplePropertyValue(metaDbPath+"InFolders");
      if (inFoldersArr != null) 
      {
        // A set, so entries naming the same folder count once.
        Collection<Long> folderIds=new HashSet<Long>();
        int len=inFoldersArr.length;
        for (int i=0;i<len;i++)
        {
          FolderObjectClientBean folder=null;
          try
          {
            // An entry that fails to resolve or is not a folder leaves folder null and is skipped.
            folder=(FolderObjectClientBean)sessionController.findGlobalObjectByPathOrId(inFoldersArr[i].trim());
          }
          catch (Exception e) { }
          if (folder != null) 
          {
            folderIds.add(folder.getId());
          }
        }
        if (folderIds.size() > 0)
        {
          if (obj.insideFolders(folderIds,true)) 
          {
            // set Time-Phased Action
            System.out.println("ContentTaskSetTimePhasedAction: Setting Time-Phased Action "+timePhasedActionName+" on Object "+id+": In one of the given Folders");
            obj.setTimePhasedAction(timePhasedActionName);
            // The date is the moment the task runs.
            obj.setTimePhasedActionDate(new Date());
          }
          else
          {
            System.out.println("ContentTaskSetTimePhasedAction: Not setting Time-Phased Action "+timePhasedActionName+" on Object "+id+": Not in one of the given Folders");
          }
        }
        else
        {
          System.out.println("ContentTaskSetTimePhasedAction: Not setting Time-Phased Action "+timePhasedActionName+" on Object "+id+": Not in one of the given Folders");
        }
      }
      else
      {
        System.out.println("ContentTaskSetTimePhasedAction: Not setting Time-Phased Action "+timePhasedActionName+" on Object "+id+": No folders given");
      }
    }
    catch (Exception e)
    {
      // Errors here are printed, not rethrown, so the caller sees no failure from this step.
      e.printStackTrace();
    }
    
  }

}
