package valdator.roi.ejb.common;

import valdator.commons.string.StringUtils;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.InfoUserProfileObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.PrimaryUserProfileObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SystemAclObjectClientBean;
import valdator.roi.ejb.client.beans.UserProfileObjectClientBean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates users and keeps their credentials (ROICREDENTIALMANAGER), aliases (ROICREDENTIALALIASES)
 * and lock state.
 */
public class UserManager {

   public static final String USER_FOLDER = "/valdator/roi/Administration/User";
   public static final String HOME_FOLDER = "/Home";
   public static final long WORLD_GROUP = 999;

   private SessionController sessionController;

   public UserManager(SessionController sessionController) {
      this.sessionController = sessionController;
   }

   /**
    * a new user with its credential, home folder (/Home/&lt;name&gt; with MyFiles, Tmp and the mail
    * folders Mail/inbox, outbox and sentbox), primary and info profile, in the world group.
    */
   public DirectoryUserObjectClientBean create(UserManagerBean umb) throws Exception {
      SessionController sc = sessionController;
      String name = umb.getUserName();
      if (sc.getUserByName(name) != null) {
         ExceptionUtils.handleException("User exists: " + name, "valdator.roi.remote.exception.UserExists", 202);
      }
      AccessControlListObjectClientBean published = (AccessControlListObjectClientBean) sc
            .getGlobalObjectById(new Long(SystemAclObjectClientBean.ACL_PUBLISHED));
      AccessControlListObjectClientBean privateAcl = (AccessControlListObjectClientBean) sc
            .getGlobalObjectById(new Long(SystemAclObjectClientBean.ACL_PRIVATE));

      DirectoryUserObjectClientBeanDefinition def = new DirectoryUserObjectClientBeanDefinition(sc);
      def.setName(name);
      def.setUniqueName(name);
      def.setAttribute(DirectoryUserObjectClientBean.DISTINGUISHEDNAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(name));
      def.setCredentialManager("roi");
      def.setAdminenabled(false);
      def.setAcl(published);
      FolderObjectClientBean userFolder = (FolderObjectClientBean) sc.findGlobalObjectByPath(USER_FOLDER);
      if (userFolder != null) {
         def.setAddToFolderOption(userFolder);
      }
      DirectoryUserObjectClientBean user = (DirectoryUserObjectClientBean) sc.createGlobalObject(def);

      SuperObjectClientBeanDefinition ownDef = user.getNewDefinition(sc);
      ownDef.setAttribute(GlobalObjectClientBean.OWNER_ATTRIBUTE, AttributeValue.newAttributeValueObject(user));
      ownDef.setAttribute(DirectoryUserObjectClientBean.DEFAULTROLE_ATTRIBUTE, AttributeValue.newAttributeValueObject(user));
      // the user sequence (a custom event assistance event lists its users by it) is unique as the user's id
      ownDef.setAttribute(DirectoryUserObjectClientBean.USERSEQUENCE_ATTRIBUTE, AttributeValue.newAttributeValueObject(user.getId().intValue()));
      user.update(ownDef);

      ConnectionUtils cu = new ConnectionUtils(sc);
      try {
         PreparedStatement pstmt = cu.getConnection().prepareStatement(
               "insert into ROICREDENTIALMANAGER (DISTINGUISHEDNAME) values (?)");
         try {
            pstmt.setString(1, name);
            pstmt.executeUpdate();
         } finally {
            pstmt.close();
         }
      } finally {
         cu.closeConnection();
      }

      RoiFileSystem rfs = new RoiFileSystem(sc);
      FolderObjectClientBean home = rfs.createFullpath(HOME_FOLDER + "/" + name);
      FolderObjectClientBean myFiles = rfs.createFullpath(HOME_FOLDER + "/" + name + "/MyFiles");
      FolderObjectClientBean tmp = rfs.createFullpath(HOME_FOLDER + "/" + name + "/Tmp");
      for (FolderObjectClientBean f : new FolderObjectClientBean[] {home, myFiles, tmp}) {
         SuperObjectClientBeanDefinition fDef = f.getNewDefinition(sc);
         fDef.setAttribute(GlobalObjectClientBean.OWNER_ATTRIBUTE, AttributeValue.newAttributeValueObject(user));
         fDef.setAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE, AttributeValue.newAttributeValueObject(privateAcl));
         f.update(fDef);
      }
      myFiles.setObjectTextKey("valdator.folders.myfiles");
      // the mail folders: SMTP delivers into Mail/inbox (IMAP's INBOX), a mail to send goes to
      // Mail/outbox, a sent one moves to Mail/sentbox; Mail is the web UI's area Mail. They are the
      // user's also where a deleted user of this name left them (to the user who took over his objects)
      for (String box : new String[] {"", "/inbox", "/outbox", "/sentbox"}) {
         FolderObjectClientBean f = rfs.createFullpath(HOME_FOLDER + "/" + name + "/Mail" + box, true);
         SuperObjectClientBeanDefinition fDef = f.getNewDefinition(sc);
         fDef.setAttribute(GlobalObjectClientBean.OWNER_ATTRIBUTE, AttributeValue.newAttributeValueObject(user));
         if (box.isEmpty()) {
            fDef.setAttribute(FolderObjectClientBean.AREANAME_ATTRIBUTE, AttributeValue.newAttributeValueObject("Mail"));
         }
         f.update(fDef);
      }

      PrimaryUserProfileObjectClientBeanDefinition pDef = new PrimaryUserProfileObjectClientBeanDefinition(sc);
      pDef.setName("PrimaryUserProfile_" + name);
      pDef.setAttribute(UserProfileObjectClientBean.DIRECTORYUSEROBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(user));
      pDef.setHomeFolder(home);
      pDef.setTmpFolder(tmp);
      pDef.setDefaultAcl(privateAcl);
      pDef.setOwner(user);
      pDef.setAcl(published);
      sc.createGlobalObject(pDef);

      InfoUserProfileObjectClientBeanDefinition iDef = new InfoUserProfileObjectClientBeanDefinition(sc);
      iDef.setName("InfoUserProfile_" + name);
      iDef.setAttribute(UserProfileObjectClientBean.DIRECTORYUSEROBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(user));
      iDef.setOwner(user);
      iDef.setAcl(published);
      sc.createGlobalObject(iDef);

      ((DirectoryGroupObjectClientBean) sc.getGlobalObjectById(new Long(WORLD_GROUP))).addMember(user);

      user = (DirectoryUserObjectClientBean) sc.getGlobalObjectById(user.getId());
      return update(umb, user);
   }

   /**
    * sets what the bean brings: a rename of the credential (makeUpdateFromUserName), the password
    * (clear or as NT / LM hash), the aliases and the lock state.
    */
   public DirectoryUserObjectClientBean update(UserManagerBean umb, DirectoryUserObjectClientBean user) throws Exception {
      String key = RoiCredentialManager.getKey(user);
      ConnectionUtils cu = new ConnectionUtils(sessionController);
      try {
         Connection conn = cu.getConnection();
         if (umb.getMakeUpdateFromUserName() != null && !umb.getMakeUpdateFromUserName().equals(key)) {
            execute(conn, "update ROICREDENTIALMANAGER set DISTINGUISHEDNAME = ? where DISTINGUISHEDNAME = ?", key,
                  umb.getMakeUpdateFromUserName());
            execute(conn, "update ROICREDENTIALALIASES set DISTINGUISHEDNAME = ? where DISTINGUISHEDNAME = ?", key,
                  umb.getMakeUpdateFromUserName());
         }
         if (count(conn, key) == 0) {
            execute(conn, "insert into ROICREDENTIALMANAGER (DISTINGUISHEDNAME) values (?)", key);
         }
         if (umb.getPassword() != null) {
            String nt = new RoiCredentialManager().getEncodedNTPassword(sessionController, umb.getPassword(), key);
            execute(conn, "update ROICREDENTIALMANAGER set PASSWORD = ?, NTPASSWORD = ? where DISTINGUISHEDNAME = ?",
                  RoiCredentialManager.getStoredPassword(umb.getPassword()), nt, key);
         }
         if (umb.getSambaNTPassword() != null) {
            byte[] challenge = valdator.commons.utils.ChallengeGenerator.getChallenge(8);
            String stored = new StringUtils().toHexString(challenge)
                  + new StringUtils().toHexString(new valdator.commons.encrypt.ntlm.NTLMEncryption().encryptFromHash(
                        umb.getSambaNTPassword(), challenge));
            execute(conn, "update ROICREDENTIALMANAGER set PASSWORD = ? where DISTINGUISHEDNAME = ?", stored.toLowerCase(), key);
         }
         if (umb.getSambaLMPassword() != null) {
            execute(conn, "update ROICREDENTIALMANAGER set LMPASSWORD = ? where DISTINGUISHEDNAME = ?",
                  umb.getSambaLMPassword(), key);
         }
         if (umb.getAliases() != null) {
            execute(conn, "delete from ROICREDENTIALALIASES where DISTINGUISHEDNAME = ?", key);
            for (String alias : umb.getAliases()) {
               if (alias != null && alias.trim().length() > 0) {
                  execute(conn, "insert into ROICREDENTIALALIASES (ALIAS, DISTINGUISHEDNAME) values (?, ?)", alias.trim(), key);
               }
            }
         }
      } finally {
         cu.closeConnection();
      }
      if (umb.getLockstate() != null) {
         if ("1".equals(umb.getLockstate())) {
            user.lock();
         } else {
            user.unlock();
         }
      }
      return user;
   }

   private static int count(Connection conn, String key) throws Exception {
      PreparedStatement pstmt = conn.prepareStatement("select count(*) from ROICREDENTIALMANAGER where DISTINGUISHEDNAME = ?");
      try {
         pstmt.setString(1, key);
         ResultSet rs = pstmt.executeQuery();
         rs.next();
         int n = rs.getInt(1);
         rs.close();
         return n;
      } finally {
         pstmt.close();
      }
   }

   private static void execute(Connection conn, String sql, String... params) throws Exception {
      PreparedStatement pstmt = conn.prepareStatement(sql);
      try {
         for (int i = 0; i < params.length; i++) {
            pstmt.setString(i + 1, params[i]);
         }
         pstmt.executeUpdate();
      } finally {
         pstmt.close();
      }
   }

   /** the aliases the user can log in with, null when it has none */
   public String[] getAliases(String userName) throws Exception {
      List<String> aliases = new ArrayList<String>();
      ConnectionUtils cu = new ConnectionUtils(sessionController);
      try {
         PreparedStatement pstmt = cu.getConnection().prepareStatement(
               "select ALIAS from ROICREDENTIALALIASES where DISTINGUISHEDNAME = ? order by ALIAS");
         try {
            pstmt.setString(1, userName);
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
               aliases.add(rs.getString(1));
            }
            rs.close();
         } finally {
            pstmt.close();
         }
      } finally {
         cu.closeConnection();
      }
      return aliases.isEmpty() ? null : aliases.toArray(new String[aliases.size()]);
   }

   /**
    * brings the user's passwords into the current form (NTPASSWORD encrypted); false when its
    * password cannot be read.
    */
   public boolean updatePasswords(DirectoryUserObjectClientBean user) throws Exception {
      CredentialObject credential = new CredentialObject();
      credential.setUserName(user.getName());
      String encoded = sessionController.getSystemSessionRemote().getEncodedNTPassword(sessionController, credential);
      if (encoded == null) {
         return false;
      }
      if (encoded.startsWith(CryptKeyController.PREFIX)) {
         return true;
      }
      RoiCredentialManager rcm = new RoiCredentialManager();
      String clear = rcm.getDecodedNTPasswordOld(sessionController, encoded, user);
      if (clear == null) {
         return false;
      }
      sessionController.changeValdatorPassword(sessionController, user,
            rcm.getEncodedNTPassword(sessionController, clear, RoiCredentialManager.getKey(user)));
      return true;
   }
}
