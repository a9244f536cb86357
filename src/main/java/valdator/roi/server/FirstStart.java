package valdator.roi.server;

import java.util.ResourceBundle;

import valdator.agceptit.metadb.client.tools.MetaDbSeedImporter;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.metadb.cache.MetaDbCache;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.MetaDbSuperCache;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.ejb.common.UserManager;
import valdator.roi.ejb.common.UserManagerBean;

/**
 * The steps of the first start that need the object model, after DatabaseInstaller installed it:
 * the seeded users get their passwords through the user manager (with the forms the other logins
 * need, e.g. NTLM), and the MetaDb gets the settings the program ships (MetaDbSeedImporter).
 */
public class FirstStart {

  public static void run(String adminPassword) throws Exception {
    SessionController sessionController = SessionControllerAdmin.getSessionControllerAdmin("FirstStart");
    ResourceBundle roi = ResourceBundle.getBundle("valdator.roi.properties.Roi");
    // one transaction, as the autoupdate service runs its XML imports: one commit, and the audit
    // finds the transaction it expects for every object created
    RoiTransactionHandler rth = new RoiTransactionHandler(3600);
    try {
      rth.begin("FirstStart");
      setPassword(sessionController, value(roi, "valdator.roi.system.User"), value(roi, "valdator.roi.system.Password"));
      setPassword(sessionController, "roiadmin", adminPassword);
      setPassword(sessionController, value(roi, "valdator.roi.guest.User"), value(roi, "valdator.roi.guest.Password"));
      MetaDbSeedImporter.importSeed(sessionController);
      rth.end();
    } finally {
      rth.close();
    }
    // the MetaDb cache as committed (the importer rebuilt it inside the transaction)
    MetaDbCache.getInstance().rebuild();
    // keys looked up during the import (before the .def that brings them) are not missing any more
    MetaDbSuperCache.invalidateAll();
  }

  private static String value(ResourceBundle bundle, String key) {
    return System.getProperty(key, bundle.getString(key));
  }

  private static void setPassword(SessionController sessionController, String userName, String password)
      throws Exception {
    DirectoryUserObjectClientBean user = sessionController.getUserByName(userName);
    UserManagerBean umb = new UserManagerBean();
    umb.setUserName(userName);
    umb.setPassword(password);
    new UserManager(sessionController).update(umb, user);
  }
}
