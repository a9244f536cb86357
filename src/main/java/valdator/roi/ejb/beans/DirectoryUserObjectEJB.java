package valdator.roi.ejb.beans;

import valdator.roi.ejb.client.beans.AppUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.EmailUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.EmailUserProfileObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.ExtendedUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.InfoUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.PrimaryUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.UserProfileObjectClientBean;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.RoiCredentialManager;
import valdator.roi.ejb.common.SessionController;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.List;

import javax.ejb.SessionBean;

/**
 * Session bean of users: their user profiles, the global objects whose DIRECTORYUSEROBJECT is the
 * user (primary, e-mail, info and application profiles).
 */
public class DirectoryUserObjectEJB extends GlobalObjectEJB implements SessionBean {

   private static final long serialVersionUID = 1L;

   private GlobalObjectClientBean[] getProfiles(SessionController sessionController, DirectoryUserObjectClientBean user,
         String className, String[] attributeNames, Object[] values, int[] qualifications) throws Exception {
      int n = (attributeNames == null) ? 0 : attributeNames.length;
      String[] names = new String[n + 1];
      Object[] vals = new Object[n + 1];
      int[] quals = new int[n + 1];
      names[0] = UserProfileObjectClientBean.DIRECTORYUSEROBJECT_ATTRIBUTE;
      vals[0] = user.getId();
      for (int i = 0; i < n; i++) {
         names[i + 1] = attributeNames[i];
         vals[i + 1] = values[i];
         quals[i + 1] = qualifications[i];
      }
      ConnectionUtils cu = new ConnectionUtils(sessionController);
      List<long[]> rows;
      try {
         Connection conn = cu.getConnection();
         rows = ObjectTables.find(conn, ObjectTables.getClass(conn, className).id, names, vals, quals, null, null,
               new String[] {GlobalObjectClientBean.CREATEDATE_ATTRIBUTE}, new int[] {2}, false, null, null);
      } finally {
         cu.closeConnection();
      }
      return toGlobalObjects(sessionController, rows);
   }

   public PrimaryUserProfileObjectClientBean getPrimrayUserProfile(SessionController sessionController,
         DirectoryUserObjectClientBean user) throws Exception {
      GlobalObjectClientBean[] p = getProfiles(sessionController, user, PrimaryUserProfileObjectClientBean.CLASS_NAME, null,
            null, null);
      return (p == null) ? null : (PrimaryUserProfileObjectClientBean) p[0];
   }

   public EmailUserProfileObjectClientBean[] getEmailUserProfiles(SessionController sessionController,
         DirectoryUserObjectClientBean user) throws Exception {
      GlobalObjectClientBean[] p = getProfiles(sessionController, user, EmailUserProfileObjectClientBean.CLASS_NAME, null,
            null, null);
      if (p == null) {
         return null;
      }
      EmailUserProfileObjectClientBean[] result = new EmailUserProfileObjectClientBean[p.length];
      System.arraycopy(p, 0, result, 0, p.length);
      return result;
   }

   public InfoUserProfileObjectClientBean getInfoUserProfile(SessionController sessionController,
         DirectoryUserObjectClientBean user) throws Exception {
      GlobalObjectClientBean[] p = getProfiles(sessionController, user, InfoUserProfileObjectClientBean.CLASS_NAME, null,
            null, null);
      return (p == null) ? null : (InfoUserProfileObjectClientBean) p[0];
   }

   public AppUserProfileObjectClientBean[] getApplicationUserProfiles(SessionController sessionController,
         DirectoryUserObjectClientBean user, String application, String keyword) throws Exception {
      return toApp(getProfiles(sessionController, user, AppUserProfileObjectClientBean.CLASS_NAME, new String[] {
            ExtendedUserProfileObjectClientBean.APPLICATION_ATTRIBUTE, AppUserProfileObjectClientBean.APPKEYWORD_ATTRIBUTE},
            new Object[] {application, keyword}, new int[] {0, 0}));
   }

   /** the keyword with the wildcards * (any text) and ? (one character) */
   public AppUserProfileObjectClientBean[] getApplicationUserProfilesWithWildcard(SessionController sessionController,
         DirectoryUserObjectClientBean user, String application, String keyword) throws Exception {
      String pattern = (keyword == null) ? null : keyword.replace("%", "\\%").replace("_", "\\_").replace('*', '%')
            .replace('?', '_');
      return toApp(getProfiles(sessionController, user, AppUserProfileObjectClientBean.CLASS_NAME, new String[] {
            ExtendedUserProfileObjectClientBean.APPLICATION_ATTRIBUTE, AppUserProfileObjectClientBean.APPKEYWORD_ATTRIBUTE},
            new Object[] {application, pattern}, new int[] {0, 8}));
   }

   private static AppUserProfileObjectClientBean[] toApp(GlobalObjectClientBean[] p) {
      if (p == null) {
         return null;
      }
      AppUserProfileObjectClientBean[] result = new AppUserProfileObjectClientBean[p.length];
      System.arraycopy(p, 0, result, 0, p.length);
      return result;
   }

   public EmailUserProfileObjectClientBean getDefaultEmailUserProfile(SessionController sessionController,
         DirectoryUserObjectClientBean user) throws Exception {
      EmailUserProfileObjectClientBean[] p = getEmailUserProfiles(sessionController, user);
      return (p == null) ? null : p[0];
   }

   /**
    * the user's e-mail profiles hold these addresses in this order: existing ones are changed,
    * missing ones created, the rest deleted.
    */
   public void setEmailAddresses(SessionController sessionController, DirectoryUserObjectClientBean user,
         String[] addresses) throws Exception {
      EmailUserProfileObjectClientBean[] profiles = getEmailUserProfiles(sessionController, user);
      int have = (profiles == null) ? 0 : profiles.length;
      int want = (addresses == null) ? 0 : addresses.length;
      for (int i = 0; i < want; i++) {
         if (i < have) {
            if (!addresses[i].equals(profiles[i].getEmailAddress())) {
               EmailUserProfileObjectClientBeanDefinition def = (EmailUserProfileObjectClientBeanDefinition) profiles[i]
                     .getNewDefinition(sessionController);
               def.setAttribute(EmailUserProfileObjectClientBean.EMAILADDRESS_ATTRIBUTE,
                     AttributeValue.newAttributeValueObject(addresses[i]));
               profiles[i].update(def);
            }
         } else {
            EmailUserProfileObjectClientBeanDefinition def = new EmailUserProfileObjectClientBeanDefinition(sessionController);
            def.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(addresses[i]));
            def.setAttribute(EmailUserProfileObjectClientBean.EMAILADDRESS_ATTRIBUTE,
                  AttributeValue.newAttributeValueObject(addresses[i]));
            def.setAttribute(UserProfileObjectClientBean.DIRECTORYUSEROBJECT_ATTRIBUTE,
                  AttributeValue.newAttributeValueObject(user));
            def.setAttribute(GlobalObjectClientBean.OWNER_ATTRIBUTE, AttributeValue.newAttributeValueObject(user));
            def.setAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE, AttributeValue.newAttributeValueObject(user.getAcl()));
            sessionController.createGlobalObject(def);
         }
      }
      for (int i = want; i < have; i++) {
         profiles[i].delete(profiles[i].getNewDefinition(sessionController));
      }
   }

   /** the latest login of the user (its session infos) */
   public Date getLastLoginDate(SessionController sessionController, DirectoryUserObjectClientBean user)
         throws Exception {
      ConnectionUtils cu = new ConnectionUtils(sessionController);
      try {
         PreparedStatement pstmt = cu.getConnection().prepareStatement(
               "select max(SILOGINDATE) from SESSIONINFOOBJECT where SILOGINUSER = ?");
         try {
            pstmt.setLong(1, user.getId().longValue());
            ResultSet rs = pstmt.executeQuery();
            long date = rs.next() ? rs.getLong(1) : 0;
            rs.close();
            return (date == 0) ? null : new Date(date);
         } finally {
            pstmt.close();
         }
      } finally {
         cu.closeConnection();
      }
   }

   /**
    * a deleted user's credential, aliases and profiles go with him, so his name can be given again; his
    * objects pass to the user taking them over (system option childUser of the delete), else to the user
    * deleting him; with the system option deleteUserHome his home folder and all in it are deleted first
    */
   protected void beforeRowsDeleted(SessionController sessionController, Connection conn,
         SuperObjectClientBean clientBean, SuperObjectClientBeanDefinition def) throws Exception {
      DirectoryUserObjectClientBean user = (DirectoryUserObjectClientBean) clientBean;
      if (def != null && def.getSystemOption("deleteUserHome") != null) {
         PrimaryUserProfileObjectClientBean primary = getPrimrayUserProfile(sessionController, user);
         if (primary != null && primary.getHomeFolder() != null) {
            deleteWithItems(sessionController, null, primary.getHomeFolder());
         }
      }
      for (String className : new String[] {PrimaryUserProfileObjectClientBean.CLASS_NAME, InfoUserProfileObjectClientBean.CLASS_NAME,
            EmailUserProfileObjectClientBean.CLASS_NAME, AppUserProfileObjectClientBean.CLASS_NAME}) {
         GlobalObjectClientBean[] profiles = getProfiles(sessionController, user, className, null, null, null);
         for (int i = 0; profiles != null && i < profiles.length; i++) {
            profiles[i].delete(profiles[i].getNewDefinition(sessionController));
         }
      }
      Object childUser = (def == null) ? null : def.getSystemOption("childUser");
      GlobalObjectClientBean newOwner = (childUser instanceof DirectoryUserObjectClientBean) ? (GlobalObjectClientBean) childUser
            : sessionController.getLoginUser();
      PreparedStatement pstmt = conn.prepareStatement("update GLOBALOBJECT set OWNER = ? where OWNER = ?");
      try {
         pstmt.setLong(1, newOwner.getId().longValue());
         pstmt.setLong(2, user.getId().longValue());
         pstmt.executeUpdate();
      } finally {
         pstmt.close();
      }
      for (String table : new String[] {"ROICREDENTIALMANAGER", "ROICREDENTIALALIASES"}) {
         pstmt = conn.prepareStatement("delete from " + table + " where DISTINGUISHEDNAME = ?");
         try {
            pstmt.setString(1, RoiCredentialManager.getKey(user));
            pstmt.executeUpdate();
         } finally {
            pstmt.close();
         }
      }
      super.beforeRowsDeleted(sessionController, conn, clientBean, def);
   }

   /**
    * deletes the object out of the folder; a folder that lies only there with what lies in it (an object
    * linked into other folders too only leaves this one)
    */
   private void deleteWithItems(SessionController sessionController, FolderObjectClientBean folder,
         GlobalObjectClientBean object) throws Exception {
      FolderObjectClientBean[] parents = object.getParents();
      if (object instanceof FolderObjectClientBean && (parents == null || parents.length < 2)) {
         GlobalObjectClientBean[] items = ((FolderObjectClientBean) object).getItems();
         for (int i = 0; items != null && i < items.length; i++) {
            deleteWithItems(sessionController, (FolderObjectClientBean) object, items[i]);
         }
      }
      SuperObjectClientBeanDefinition def = object.getNewDefinition(sessionController);
      if (folder != null) {
         def.setSystemOption("parentFolderOfDeleteObject", folder);
      }
      object.delete(def);
   }
}
