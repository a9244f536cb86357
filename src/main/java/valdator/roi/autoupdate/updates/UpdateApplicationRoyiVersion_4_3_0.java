/*
 * Builds a MetaDbUtils on the same session controller and loops twice over the full directory user
 * list. The first loop deletes the object behind each user's MAIN_USER_MANAGEMENT/name entry. The
 * second loop takes the group path from the user's first parent folder that lies under
 * Administration/User, then looks the entry up again. When the entry is gone it builds the whole
 * MetaDb path ending in the user's bundle; when it still resolves it moves the entry below the
 * group chain.
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyBundleObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyGroupObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.metadb.beans.MetaDbPropertyBean;
import valdator.roi.metadb.common.MetaDbUtils;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Rebuilds each directory user's MetaDb entry under MAIN_USER_MANAGEMENT so that it sits below
 * groups mirroring the user's folder path under /valdator/roi/Administration/User. Pass one deletes
 * existing entries; pass two creates or moves them.
 */
public class UpdateApplicationRoyiVersion_4_3_0 implements UpdateApplicationModuleInterface
{

    @Override
    public void runUpdate(SessionController sessionController, String deployPath) throws Exception
    {
        DirectoryUserObjectClientBean[] allUsers = sessionController.getAllDirectoryUsers();
        if(allUsers != null)
        {
            MetaDbUtils mdbu = new MetaDbUtils(sessionController);
            int len = allUsers.length;
            for(int i = 0 ;i < len; i++)
            {
                String name = allUsers[i].getName();
                // Entfernen aus dem MetaDb
                MetaDbPropertyBean mdbuEntry = mdbu.findByPath("MAIN_USER_MANAGEMENT" + "/" + name);
                if(mdbuEntry != null)
                {
                    System.err.println("Deleting user from metaDb: " + name);

                    // The MetaDb bean only supplies the id; the global object fetched with that id
                    // is the one deleted.
                    GlobalObjectClientBean gocb = sessionController.getGlobalObjectById(mdbuEntry.getId());
                    gocb.delete();
                }
                else
                {
                    System.err.println("User " + name + " not found in metaDb");
                }
            }
            
            // The id of this folder bounds getAllFolderPath below, so group paths are relative to
            // /valdator/roi/Administration/User.
            FolderObjectClientBean offset = (FolderObjectClientBean) sessionController
                .findGlobalObjectByPath("/valdator/roi/Administration/User");

            len = allUsers.length;
            for (int i = 0; i < len; i++)
            {
                FolderObjectClientBean[] parents = allUsers[i].getParents();
                // The path stays empty when the user has no parents or none of them lies under the
                // offset, which places the entry directly below MAIN_USER_MANAGEMENT.
                String myGroupPath = "";
                if (parents != null)
                {
                    int len1 = parents.length;
                    for (int j = 0; j < len1; j++)
                    {
                        // Only the first parent that yields a path is used, and only its first
                        // path. Cutting the first character turns, for example, /Sales/North into
                        // Sales/North.
                        String[] allPath = parents[j].getAllFolderPath(offset.getId());
                        if (allPath != null)
                        {
                            myGroupPath = allPath[0].substring(1);
                            break;
                        }
                    }
                }

                String name = allUsers[i].getName();
                MetaDbPropertyBean mdbuEntry = mdbu.findByPath("MAIN_USER_MANAGEMENT" + "/" + name);
                // This checks that the entry's id still resolves. Any exception clears mdbuEntry,
                // including the NullPointerException raised when findByPath returned null, so the
                // create branch runs.
                try
                {
                    sessionController.getGlobalObjectById(mdbuEntry.getId());
                }
                catch(Exception e)
                {
                    mdbuEntry = null;
                }

                if (mdbuEntry == null)
                {
                    System.err.println("GroupPath : " + myGroupPath + ", user:" + allUsers[i].getName());
                    StringTokenizer st = new StringTokenizer(myGroupPath, "/");
                    Vector v = new Vector();
                    while (st.hasMoreElements())
                    {
                        v.addElement(st.nextElement());
                    }

                    // The array holds slots for the root bundle, one group per path token and the
                    // user's own bundle. For example, Sales/North gives 4 slots:
                    // MAIN_USER_MANAGEMENT, Sales, North and the name.
                    int len2 = v.size() + 2;
                    String myNameArray[] = new String[len2];
                    String myClassArray[] = new String[len2];
                    myNameArray[0] = "MAIN_USER_MANAGEMENT";
                    myClassArray[0] = MetaDbPropertyBundleObjectClientBean.CLASS_NAME;
                    for (int ii = 1; ii < v.size() + 1; ii++)
                    {
                        myNameArray[ii] = (String) v.elementAt(ii - 1);
                        myClassArray[ii] = MetaDbPropertyGroupObjectClientBean.CLASS_NAME;
                    }

                    myNameArray[len2 - 1] = name;
                    myClassArray[len2 - 1] = MetaDbPropertyBundleObjectClientBean.CLASS_NAME;

                    // The names and classes are passed as parallel arrays, with index i of one
                    // matching index i of the other.
                    mdbu.createMetaDbPath(myNameArray, myClassArray);
                }
                else
                {
                    StringTokenizer st = new StringTokenizer(myGroupPath, "/");
                    Vector v = new Vector();
                    while (st.hasMoreElements())
                    {
                        v.addElement(st.nextElement());
                    }
                    // Here the path stops at the last group, without the user's bundle, because
                    // the existing entry is moved rather than recreated; Sales/North gives 3
                    // slots.
                    int len2 = v.size() + 1;
                    String myNameArray[] = new String[len2];
                    String myClassArray[] = new String[len2];
                    myNameArray[0] = "MAIN_USER_MANAGEMENT";
                    myClassArray[0] = MetaDbPropertyBundleObjectClientBean.CLASS_NAME;
                    for (int ii = 1; ii < len2; ii++)
                    {
                        myNameArray[ii] = (String) v.elementAt(ii - 1);
                        myClassArray[ii] = MetaDbPropertyGroupObjectClientBean.CLASS_NAME;
                    }
                    GlobalObjectClientBean myNewPath = mdbu.createMetaDbPath(myNameArray, myClassArray);
                    GlobalObjectClientBean mdbuEntryObject = sessionController.getGlobalObjectById(mdbuEntry.getId());
                    // This is the entry's current path relative to MAIN_USER_MANAGEMENT. Cutting
                    // at the last slash leaves its present parent, so /Old/name gives /Old, and an
                    // entry directly below the root gives an empty part.
                    String[] allPath = mdbuEntryObject.getAllFolderPath(mdbu.findByPath("MAIN_USER_MANAGEMENT").getId());
                    if (allPath != null)
                    {
                        System.err.println("allPath : " + allPath[0]);
                        // The absolute path of the current parent is the MetaDb base folder path,
                        // then /MAIN_USER_MANAGEMENT, then the relative parent part cut out above.
                        String path = mdbu.getMetaDbBasePath().getAnyFolderPath() + "/" + "MAIN_USER_MANAGEMENT"
                            + allPath[0].substring(0, allPath[0].lastIndexOf("/"));
                        System.err.println("path : " + path);
                        FolderObjectClientBean folder = (FolderObjectClientBean) sessionController
                            .findGlobalObjectByPath(path);
                        // The entry is removed from its old parent before it is added to the
                        // object createMetaDbPath returned, which is cast to a folder.
                        folder.removeItem(mdbuEntryObject);
                        ((FolderObjectClientBean) myNewPath).addItem(mdbuEntryObject);
                    }
                }
            }
        }
    }
}
