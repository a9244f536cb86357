/*
 * Creates the user's "MyBookmarks" folder under MyAdmin on login when a path lookup does not find
 * it, with a lookup failure counting as absent. The folder gets area name "PortalMenuRoot". For
 * sessions with admin rights enabled, a nested "GlobalBookmarks" folder with area "PortalMenuBase"
 * is created inside it. The object at a fixed portal menu path is then added to that nested folder
 * as an item. Last, the area name controller is reconfigured for "PortalMenuRoot". An existing
 * folder skips all of this, including the admin step.
 */
package valdator.roiwebui.postlogintasks;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;
import valdator.roiwebui.pagecontrol.xmlcontroller.AreaNameControllerConfigurator;

import javax.servlet.http.HttpServletRequest;

public class CreateMyIconFolder implements PostLoginTask {

  public void runTask(SessionController sessionController, HttpServletRequest request)
      throws Exception {

    FolderObjectClientBean myBookmarksFolder = null;
    try {
      // The exception is swallowed so a failed lookup leads to creation below.
      myBookmarksFolder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath(
          "/Home/"
              + sessionController.getLoginUser().getName()
              + "/MyAdmin/"
              + "MyBookmarks");
    } catch (Exception e) {
    }
    if (myBookmarksFolder == null) {
      RoiFileSystem rfs = new RoiFileSystem(sessionController);
      // Missing parts of the MyAdmin path are created, and the returned folder is the parent.
      FolderObjectClientBean destFolder = rfs.createFullpath("/Home/"
          + sessionController.getLoginUser().getName() + "/MyAdmin");

      FolderObjectSessionFacade fosf = new FolderObjectSessionFacade(sessionController);

      fosf.setWithTransaction(true);
      fosf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "MyBookmarks");

      fosf.setAttribute(FolderObjectClientBean.AREANAME_ATTRIBUTE, "PortalMenuRoot");
      fosf.setDestinationFolder(destFolder);
      FolderObjectClientBean myBookmarkFolder = (FolderObjectClientBean) fosf
          .create();

      // The admin check runs only when the bookmarks folder was newly created, so enabling admin
      // rights later does not add the global folder.
      if (sessionController.isAdminEnabled()) {
        fosf = new FolderObjectSessionFacade(sessionController);

        fosf.setWithTransaction(true);
        fosf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "GlobalBookmarks");
        fosf.setAttribute(FolderObjectClientBean.AREANAME_ATTRIBUTE, "PortalMenuBase");
        fosf.setDestinationFolder(myBookmarkFolder);
        fosf.setAttribute(GlobalObjectClientBean.OBJECTTEXTKEY_ATTRIBUTE,
            "valdator.roiwebui.portalmenu.GlobalPortalMenu");
        FolderObjectClientBean globalFolder = (FolderObjectClientBean) fosf
            .create();

        GlobalObjectClientBean aktGlobals = sessionController.findGlobalObjectByPath("/valdator/roi/webui/Portal/PortalMenu/DefaultMandator");
        // The fixed-path object is added as an item of the new folder, not copied into it.
        globalFolder.addItem(aktGlobals);
      }

      AreaNameControllerConfigurator configurator = new AreaNameControllerConfigurator(
          request);
      // Reconfiguring comes last so the area can see the bookmarks folder and, for admins, its
      // nested folder.
      configurator.reconfigure(sessionController, "PortalMenuRoot");
    }

  }

}
