/*
 * Creates a drafts folder under the logged-in user's Mail folder on login when the path lookup
 * finds nothing there. Any lookup failure counts as absent, so creation also runs then. The folder
 * is made in a transaction with display name, area name "MailDrafts", text key and the name-lock
 * and admin-remove flags. The area name controller is then reconfigured for "MailDrafts". An
 * existing folder is left untouched, flags included.
 */
package valdator.roiwebui.postlogintasks;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;
import valdator.roiwebui.pagecontrol.xmlcontroller.AreaNameControllerConfigurator;

import javax.servlet.http.HttpServletRequest;

public class CreateMailDraftsFolder implements PostLoginTask {

  public void runTask(SessionController sessionController, HttpServletRequest request)
      throws Exception {

    FolderObjectClientBean myMailDraftsFolder = null;
    try {
      // The exception is swallowed so a failed lookup is handled the same as a missing folder.
      myMailDraftsFolder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath(
          "/Home/"
              + sessionController.getLoginUser().getName()
              + "/Mail/"
              + "DRAFTS");
    } catch (Exception e) {
    }

    if (myMailDraftsFolder == null) {
      RoiFileSystem rfs = new RoiFileSystem(sessionController);
      // Missing parts of the Mail path are created, and the returned folder becomes the new
      // folder's parent.
      FolderObjectClientBean destFolder = rfs.createFullpath("/Home/"
          + sessionController.getLoginUser().getName() + "/Mail");

      long systemFlags = GlobalObjectClientBean.SYSTEMFLAG_NOTCHANGENAME
          + GlobalObjectClientBean.SYSTEMFLAG_ADMINREMOVEITEMONLY;

      FolderObjectSessionFacade fosf = new FolderObjectSessionFacade(sessionController);

      fosf.setWithTransaction(true);
      fosf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "Drafts");
      fosf.setAttribute(FolderObjectClientBean.AREANAME_ATTRIBUTE, "MailDrafts");
      fosf.setAttribute(FolderObjectClientBean.OBJECTTEXTKEY_ATTRIBUTE,
          "valdator.roi.objects.mail.MailDrafts");
      fosf.setAttribute(GlobalObjectClientBean.SYSTEMFLAGS_ATTRIBUTE,
          new Long(systemFlags));

      fosf.setDestinationFolder(destFolder);
      FolderObjectClientBean myNewFolder = (FolderObjectClientBean) fosf.create();

      AreaNameControllerConfigurator configurator = new AreaNameControllerConfigurator(
          request);
      // Runs only on the creation branch, after create has returned.
      configurator.reconfigure(sessionController, "MailDrafts");
    }

  }

}
