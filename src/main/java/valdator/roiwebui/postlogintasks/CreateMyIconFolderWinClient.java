/*
 * Creates a "TrayIconContextMenu" folder under the user's MyAdmin folder on login when a path
 * lookup does not find it, treating any lookup failure as absent. Missing parts of the MyAdmin
 * path are created first. The folder is created in a transaction with area name "PortalMenuRoot".
 * Unlike the bookmarks task, no area name controller is reconfigured afterwards.
 */
package valdator.roiwebui.postlogintasks;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;

import javax.servlet.http.HttpServletRequest;

/**
 * Create Win Client SystemTray Menu Folder 
 * 
 */
public class CreateMyIconFolderWinClient implements PostLoginTask {

  public void runTask(SessionController sessionController, HttpServletRequest request)
      throws Exception {

    FolderObjectClientBean myBookmarksFolder = null;
    try {
      // The exception is swallowed so a failed lookup leads to creation below.
      myBookmarksFolder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath(
          "/Home/"
              + sessionController.getLoginUser().getName()
              + "/MyAdmin/"
              + "/TrayIconContextMenu");
    } catch (Exception e) {
    }
    if (myBookmarksFolder == null) {
      RoiFileSystem rfs = new RoiFileSystem(sessionController);
      FolderObjectClientBean destFolder = rfs.createFullpath("/Home/"
            + sessionController.getLoginUser().getName() + "/MyAdmin");

      FolderObjectSessionFacade fosf = new FolderObjectSessionFacade(sessionController);

      fosf.setWithTransaction(true);
      fosf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "TrayIconContextMenu");
      fosf.setAttribute(FolderObjectClientBean.AREANAME_ATTRIBUTE, "PortalMenuRoot");
      fosf.setDestinationFolder(destFolder);
      // The created folder is not used further; the task only needs it to exist.
      FolderObjectClientBean bean = (FolderObjectClientBean) fosf
          .create();

    }

  }

}
