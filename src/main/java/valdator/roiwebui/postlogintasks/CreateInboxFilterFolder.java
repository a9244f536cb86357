/*
 * Makes sure the logged-in user has an "InboxFilter" folder under their Mail folder and that it
 * carries exactly the name-lock and admin-remove system flags. The folder is looked up by path,
 * and any lookup failure counts as absent. When absent, the Mail path is created as needed and the
 * folder is created in a transaction with name, area name, text key and flags, after which the
 * area name controller is reconfigured for "InboxFilter". When present, only its flags are
 * rewritten, and only if they differ.
 */
package valdator.roiwebui.postlogintasks;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;
import valdator.roiwebui.pagecontrol.xmlcontroller.AreaNameControllerConfigurator;

import javax.servlet.http.HttpServletRequest;

public class CreateInboxFilterFolder implements PostLoginTask {

  public void runTask(SessionController sessionController, HttpServletRequest request)
      throws Exception {

    FolderObjectClientBean myInboxFilterFolder = null;
    try {
      // The exception is swallowed so that a missing folder or a failed lookup both lead to
      // creation below.
      myInboxFilterFolder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath(
          "/Home/"
              + sessionController.getLoginUser().getName()
              + "/Mail/"
              + "InboxFilter");
    } catch (Exception e) {
    }

    // The same value is written on creation and compared with an existing folder's flags below.
    long systemFlags = GlobalObjectClientBean.SYSTEMFLAG_NOTCHANGENAME
        + GlobalObjectClientBean.SYSTEMFLAG_ADMINREMOVEITEMONLY;

    if (myInboxFilterFolder == null) {
      RoiFileSystem rfs = new RoiFileSystem(sessionController);
      // createFullpath returns the Mail folder, creating missing parts of the path, and it becomes
      // the parent of the new folder.
      FolderObjectClientBean destFolder = rfs.createFullpath("/Home/"
          + sessionController.getLoginUser().getName() + "/Mail");

      FolderObjectSessionFacade fosf = new FolderObjectSessionFacade(sessionController);

      fosf.setWithTransaction(true);
      fosf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "InboxFilter");
      fosf.setAttribute(FolderObjectClientBean.AREANAME_ATTRIBUTE, "InboxFilter");
      fosf.setAttribute(FolderObjectClientBean.OBJECTTEXTKEY_ATTRIBUTE,
          "valdator.roi.objects.mail.InboxFilter");
      fosf.setAttribute(GlobalObjectClientBean.SYSTEMFLAGS_ATTRIBUTE,
          new Long(systemFlags));

      fosf.setDestinationFolder(destFolder);
      FolderObjectClientBean myBookmarkFolder = (FolderObjectClientBean) fosf
          .create();

      AreaNameControllerConfigurator configurator = new AreaNameControllerConfigurator(
          request);
      // Reconfiguring runs only after the folder exists, so the "InboxFilter" area can bind to it.
      configurator.reconfigure(sessionController, "InboxFilter");
    } else {
      // The comparison is exact, so an existing folder with any other combination, extra flags
      // included, is reset to just these two.
      if (myInboxFilterFolder.getSystemFlags() != systemFlags) {
        FolderObjectSessionFacade fosf = new FolderObjectSessionFacade(sessionController);

        fosf.setWithTransaction(true);
        fosf.setGlobalObject(myInboxFilterFolder);

        fosf.setAttribute(GlobalObjectClientBean.SYSTEMFLAGS_ATTRIBUTE,
            new Long(systemFlags));
        fosf.update();
      }

    }

  }

}
