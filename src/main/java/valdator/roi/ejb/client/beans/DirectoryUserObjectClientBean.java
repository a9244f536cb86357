/*
 * Client-side bean for a directory user. Typed getters and setters map onto inherited generic
 * attribute storage. Profile, role and login lookups go to the remote interface or to a search.
 * The bean also exports itself as XML and index attributes, checks folders when the user is added
 * to one, and keeps a profile picture under the home folder. Picture lookups share a named cache
 * that maps a user id to a picture id, with -1 recorded when no picture was found, so most reads
 * can skip the folder walk.
 */
package valdator.roi.ejb.client.beans;

import valdator.commons.cache.GenericCache;
import valdator.roi.ejb.common.AttributeInfo;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.QuotaHelper;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.ejb.interfaces.remote.DirectoryUserObjectRemote;
import valdator.roi.search.SearchClass;
import valdator.roi.sessionfacade.beans.DirectoryUserObjectSessionFacade;
import valdator.roi.util.annotations.ObjDoc;
import valdator.roi.util.annotations.ObjDocAttribute;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Map;

/**
 * Builds on DirectoryObjectClientBean and uses the inherited setAttribute/getAttribute pair and
 * the sessionController field for nearly every operation.
 */
@ObjDoc(groups = ObjDoc.Group.USERMANAGEMENT, description = "Client Bean for the DirectoryUserObject Class")
public class DirectoryUserObjectClientBean extends DirectoryObjectClientBean implements Serializable {

  private static final long serialVersionUID = 1L;

  public static final String METADB_SYSTEM_OPTION = "UserMetaDbGroupPath";

  // Class name of this object
  public static String CLASS_NAME = "DIRECTORYUSEROBJECT";

  // Attributes beside the inherited ones
  public static String DISTINGUISHEDNAME_ATTRIBUTE = "DISTINGUISHEDNAME";
  /**
   * Attribute keys used by the accessors below. These fields are public static but not final, so
   * assigning one at runtime changes the key that every accessor reads and writes.
   */
  public static String ADMINENABLED_ATTRIBUTE = "ADMINENABLED";
  public static String CREDENTIALMANAGER_ATTRIBUTE = "CREDENTIALMANAGER";
  public static String UNIQUENAME_ATTRIBUTE = "UNIQUENAME";
  public static String SYSTEMADMINENABLED_ATTRIBUTE = "SYSTEMADMINENABLED";
  public static String USERSEQUENCE_ATTRIBUTE = "USERSEQUENCE";
  public static String DEFAULTROLE_ATTRIBUTE = "DEFAULTROLE";
  public static String ASSOCIATEDROLES_ATTRIBUTE = "ASSOCIATEDROLES";

  /**
   * Plain in-memory flag. In this class it is only stored and returned by its getter and setter.
   */
  private boolean readOnlyMode;

  public static final long ROI_USER_ID = 11000L;

  /**
   * Each setter wraps the value with AttributeValue.newAttributeValueObject before storing it
   * under the matching key, so the paired getter reads it back through the typed accessor
   * (getString, getInteger, getBoolean).
   */
  public void setDistinguishedName(String value) throws Exception {
    this.setAttribute(DISTINGUISHEDNAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
  }

  @ObjDocAttribute("get distinguished name")
  public String getDistinguishedName() throws Exception {
    return this.getAttribute(DISTINGUISHEDNAME_ATTRIBUTE).getString();
  }

  public void setUserSequence(int value) throws Exception {
    this.setAttribute(USERSEQUENCE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
  }

  @ObjDocAttribute("get user sequence")
  public int getUserSequence() throws Exception {
    return this.getAttribute(USERSEQUENCE_ATTRIBUTE).getInteger();
  }

  public void setAdminenabled(boolean value) throws Exception {
    this.setAttribute(ADMINENABLED_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
  }

  @ObjDocAttribute("get admin enabled")
  public boolean getAdminenabled() throws Exception {
    AttributeValue av = this.getAttribute(ADMINENABLED_ATTRIBUTE);
    return av.getBoolean();
  }

  public void setDefaultRole(DirectoryObjectClientBean value) throws Exception {
    this.setAttribute(DEFAULTROLE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
  }

  @ObjDocAttribute("get default role")
  public DirectoryObjectClientBean getDefaultRole() throws Exception {
    // Any failure while resolving the role, such as a missing value or no access, is caught here.
    try {
      return this.getAttribute(DEFAULTROLE_ATTRIBUTE)
          .getDirectoryObjectClientBean(sessionController);
    } catch (Exception e) {
      // Instead of null or an exception, this fallback returns the user bean itself. Callers
      // cannot tell a real default role from this fallback by type alone.
      System.err.println("could not get defaultRole User, no access");
    }
    return this;
  }

  public void setAssociatedRoles(DirectoryObjectClientBean value) throws Exception {
    this.setAttribute(ASSOCIATEDROLES_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
  }

  @ObjDocAttribute("get associated roles")
  public DirectoryObjectClientBean getAssociatedRoles() throws Exception {
    // Unlike getDefaultRole, any failure here gives null.
    try {
      return this.getAttribute(ASSOCIATEDROLES_ATTRIBUTE)
          .getDirectoryObjectClientBean(sessionController);
    } catch (Exception e) {
      return null;
    }
  }

  public void setCredentialManager(String value) throws Exception {
    this.setAttribute(CREDENTIALMANAGER_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
  }

  @ObjDocAttribute("get credentail manager")
  public String getCredentialManager() throws Exception {
    return this.getAttribute(CREDENTIALMANAGER_ATTRIBUTE).getString();
  }

  public void setUniqueName(String value) throws Exception {
    this.setAttribute(UNIQUENAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
  }

  @ObjDocAttribute("get unique name")
  public String getUniqueName() throws Exception {
    return this.getAttribute(UNIQUENAME_ATTRIBUTE).getString();
  }

  public void setSystemAdminEnabled(boolean value) throws Exception {
    this.setAttribute(SYSTEMADMINENABLED_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
  }

  @ObjDocAttribute("get sysytem admin enabled")
  public boolean getSystemAdminEnabled() throws Exception {
    return this.getAttribute(SYSTEMADMINENABLED_ATTRIBUTE).getBoolean();
  }

  /**
   * Finds the user profile objects linked to this user by searching two classes joined together.
   * The search keeps only rows whose profile attribute for the directory user equals this bean,
   * and sorts them by class id.
   */
  public GlobalObjectClientBean[] getUserProfileObjects() throws RemoteException, Exception {
    GlobalObjectClientBean[] goRet = null;
    SearchClass sc = new SearchClass(sessionController);

    sc.setClassname(new String[] { GlobalObjectClientBean.CLASS_NAME, UserProfileObjectClientBean.CLASS_NAME });

    sc.setJoin(GlobalObjectClientBean.CLASS_NAME, null, UserProfileObjectClientBean.CLASS_NAME, null);

    sc.setAttributeEQUAL(UserProfileObjectClientBean.CLASS_NAME, UserProfileObjectClientBean.DIRECTORYUSEROBJECT_ATTRIBUTE,
        this, false);
    sc.setSearchClauseAND();

    // The parallel arrays give class, attribute and sort mode for one sort key. The mode value 2
    // is passed through to SearchClass as is.
    sc.setSortSpezification(new String[] { GlobalObjectClientBean.CLASS_NAME },
        new String[] { GlobalObjectClientBean.CLASSID_ATTRIBUTE }, new int[] { 2 });

    sc.openSearch(GlobalObjectClientBean.CLASS_NAME, "DirectoryUserObjectClientBean.getUserProfileObjects");

    // Items must be read while the search is open; closeSearch comes only after getItems has
    // returned.
    goRet = sc.getItems();

    sc.closeSearch();

    return goRet;
  }

  @ObjDocAttribute("get primary user profil")
  public PrimaryUserProfileObjectClientBean getPrimaryUserProfile() throws Exception {
    // Both this method and the deprecated spelling below call the same remote method, so they
    // always return the same profile.
    return ((DirectoryUserObjectRemote) this.getRemoteReference()).getPrimrayUserProfile(sessionController, this);
  }

  @Deprecated
  public PrimaryUserProfileObjectClientBean getPrimrayUserProfile() throws Exception {
    return ((DirectoryUserObjectRemote) this.getRemoteReference()).getPrimrayUserProfile(sessionController, this);
  }

  public EmailUserProfileObjectClientBean[] getEmailUserProfiles() throws Exception {
    return ((DirectoryUserObjectRemote) this.getRemoteReference()).getEmailUserProfiles(sessionController, this);
  }

  @ObjDocAttribute("get info user profile")
  public InfoUserProfileObjectClientBean getInfoUserProfile() throws Exception {
    return ((DirectoryUserObjectRemote) this.getRemoteReference()).getInfoUserProfile(sessionController, this);
  }

  /**
   * Gets all application user profiles for given application
   * 
   * @param application name of application
   * @return Array of AppUserProfileObjects
   * @throws Exception
   */
  public AppUserProfileObjectClientBean[] getApplicationUserProfiles(String application) throws Exception {
    // Passes a null keyword to the same remote call that getApplicationUserProfile makes with a
    // keyword. The Javadoc above describes this call as returning all profiles for the
    // application.
    String value = null;
    return ((DirectoryUserObjectRemote) this.getRemoteReference()).getApplicationUserProfiles(sessionController, this,
        application, value);
  }

  /**
   * Gets application user profile for given application and keyword
   * 
   * @param application name of application
   * @param keyword keyword of the profile
   * @return AppUserProfileObject
   * @throws Exception
   */
  public AppUserProfileObjectClientBean getApplicationUserProfile(String application, String keyword) throws Exception {
    AppUserProfileObjectClientBean[] arr = ((DirectoryUserObjectRemote) this.getRemoteReference())
        .getApplicationUserProfiles(sessionController, this, application, keyword);

    // Only the first element is returned when several profiles match. A null array gives null, but
    // an empty array would throw ArrayIndexOutOfBoundsException.
    return arr == null ? null : arr[0];
  }

  /**
   * When using wildcards in the keyword, an array will be returned.
   * 
   * @param application name of application
   * @param keyword keyword of the profile, may contain wildcards
   * @return AppUserProfileObjects
   * @throws Exception
   */
  public AppUserProfileObjectClientBean[] getApplicationUserProfilesWithWildcard(String application, String keyword) throws Exception {
    AppUserProfileObjectClientBean[] arr = ((DirectoryUserObjectRemote) this.getRemoteReference())
        .getApplicationUserProfilesWithWildcard(sessionController, this, application, keyword);

    return arr == null ? null : arr;
  }

  /**
   * Method to implement from SuperObjectClientBeanInterface
   * 
   * @returns an Object of GlobalObjectDefinition with all Method to update Objects
   */
  @Override
  public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
    // The definition is bound to the controller passed in, not to this bean's own
    // sessionController field.
    return new DirectoryUserObjectClientBeanDefinition(sessionController);
  }

  /**
   * The parameter shadows the inherited sessionController field, so the remote call runs under
   * whichever controller the caller supplies.
   */
  public EmailUserProfileObjectClientBean getDefaultEmailUserProfile(SessionController sessionController) throws Exception {
    return ((DirectoryUserObjectRemote) this.getRemoteReference()).getDefaultEmailUserProfile(sessionController, this);
  }

  public void setEmailAddresses(SessionController sessionController, String[] addresses) throws Exception {
    ((DirectoryUserObjectRemote) this.getRemoteReference()).setEmailAddresses(sessionController, this, addresses);
  }

  @Override
  @ObjDocAttribute("get xml of the client bean")
  public String getXml() throws Exception {
    // The XML is built in a fixed order: the inherited body from super.getXml(false), then the
    // info profile, the email profiles and the full name, and finally the closing tag from
    // getXMLEndTag. Each wrapper tag is written even when its content is missing. With no info
    // profile, for example, the output still holds "<INFOUSERPROFILE>\n</INFOUSERPROFILE>\n".
    StringBuffer sb = new StringBuffer();

    sb.append(super.getXml(false));

    InfoUserProfileObjectClientBean infoUserProfile = getInfoUserProfile();
    sb.append("<INFOUSERPROFILE>\n");
    if (null != infoUserProfile) sb.append(infoUserProfile.getXml());
    sb.append("</INFOUSERPROFILE>\n");

    EmailUserProfileObjectClientBean[] emailUserProfiles = getEmailUserProfiles();
    sb.append("<EMAILUSERPROFILES>\n");
    if (null != emailUserProfiles) {
      int len = emailUserProfiles.length;
      for (int i = 0; i < len; i++) {
        if (null != emailUserProfiles[i]) sb.append(emailUserProfiles[i].getXml());
      }
    }
    sb.append("</EMAILUSERPROFILES>\n");

    sb.append("<FULLNAME>\n");
    // getFullName swallows its own errors and may return null, which leaves the FULLNAME element
    // empty.
    String fullName = getFullName();
    if (null != fullName) sb.append(fullName);
    sb.append("</FULLNAME>\n");

    sb.append(getXMLEndTag(sessionController));

    return sb.toString();
  }

  @Override
  public void executeBeforeItemAdded(SessionController sessionController, GlobalObjectClientBean lo, GlobalObjectClientBean ro,
      SuperObjectClientBeanDefinition relDef) throws Exception {

    // The folder rule applies only outside synchronization. During sync, users may be placed
    // anywhere.
    if (!sessionController.isInSychronization()) {
      String pathPrefix = "/valdator/roi/administration/user";

      String loFolderPath = null;
      try {
        // The path is lowercased and the prefix is lowercase, so the check ignores case. For
        // example, "/Valdator/ROI/Administration/User/Staff" passes. If the folder path cannot be
        // read, loFolderPath stays null and the check is skipped.
        loFolderPath = lo.getAnyFolderPath().toLowerCase();
      } catch (Exception e) {
      }

      if (null != loFolderPath && !loFolderPath.startsWith(pathPrefix)) {
        // wrong folder for user
        ExceptionUtils.handleException("Wrong folder for an user", "valdator.roi.remote.exception.WrongFolderForObject",
            65);
      }
    }

    // The superclass hook runs only after the folder check.
    super.executeBeforeItemAdded(sessionController, lo, ro, relDef);
  }

  @Override
  public void executeAfterItemAdded(SessionController sessionController, GlobalObjectClientBean lo,
      GlobalObjectClientBean ro) throws Exception {

    // Acts only when the object being added is this user. The ids are compared as primitive long
    // values, not as Long references.
    if (getId().longValue() == ro.getId().longValue()) {
      // Adding a directory user object to a location

      System.err.println("executeAfterItemAdded : " + ro.getName());

      FolderObjectClientBean baseFolder = (FolderObjectClientBean) sessionController
          .findGlobalObjectByPath("/valdator/roi/Administration/User");
      // Do nothing when folder /valdator/roi/Administration/User does not exist
      if (null != baseFolder) {
        // Only the first of the folder's paths, fullPath[0], is used as the destination below.
        String[] fullPath = lo.getAllFolderPath();

        // do nothing when in no folder at all
        if (null != fullPath) {
          // The facade must receive its transaction flag, the added user and its destination
          // folder before addItemNotification is called. The notification then acts on that setup.
          DirectoryUserObjectSessionFacade facade2 = new DirectoryUserObjectSessionFacade(sessionController);
          facade2.setWithTransaction(true);
          facade2.setGlobalObject(ro);

          facade2.setDestinationFolder((FolderObjectClientBean) sessionController.findGlobalObjectByPath(fullPath[0]));
          facade2.addItemNotification();
        }
      }
    }
  }

  @ObjDocAttribute("get fullName of this user object")
  public String getFullName() throws Exception {
    String fullName = null;

    try {
      // A null info profile or a null full name throws here, and the catch below turns that into a
      // null result. A blank profile name such as "  " trims to "" and falls back to the trimmed
      // object name.
      fullName = getInfoUserProfile().getFullName().trim();

      if (null == fullName || fullName.length() == 0) {
        fullName = this.getName().trim();
      }
    } catch (Exception e) {
    }

    return fullName;
  }

  @Override
  public void leaveAclAfterMove(AccessControlListObjectClientBean acl, SuperObjectClientBeanDefinition def) throws Exception {
    // the acl of a user is not changed after a move
    return;
  }

  /**
   * @return the readOnlyMode
   */
  @ObjDocAttribute("Getter for property readOnlyMode.")
  public boolean getReadOnlyMode() {
    return readOnlyMode;
  }

  /**
   * @param readOnlyMode the readOnlyMode to set
   */
  public void setReadOnlyMode(boolean readOnlyMode) {
    this.readOnlyMode = readOnlyMode;
  }

  /**
   * @return the path of its home folder
   */
  @Deprecated
  public String getHomePath() throws Exception {
    // Builds the path from the object name alone, for example "/Home/jdoe" for the name "jdoe". It
    // does not look up the actual home folder.
    return "/Home/" + this.getName();
  }

  /**
   * @return the quotas of this user object
   */
  @ObjDocAttribute("get the allowed quota for the user (can also depend on the group)<br />this is not the direct attached quota for the user!")
  public long getQuotaAllocatedStorage() throws Exception {
    // Delegates to QuotaHelper. Per the annotation, the result may come from group settings rather
    // than the user's own quota.
    return QuotaHelper.getAllocatedSpace(this.sessionController, this);
  }

  @ObjDocAttribute("get the consumed storage of this user")
  public long getQuotaConsumedStorage() throws Exception {
    return QuotaHelper.getConsumedSpace(this.sessionController, this);
  }

  @ObjDocAttribute("get the last login date from this user (not the active one)")
  public Date getLastLoginDate() throws Exception {
    return ((DirectoryUserObjectRemote) this.getRemoteReference()).getLastLoginDate(this.sessionController, this);
  }

  private static GenericCache getProfilePictureCache() {
    // Every picture lookup and update goes through the cache under this name. Entries map a user
    // id to a picture id, where -1 records that no picture was found.
    return GenericCache.getInstance("ProfilePictureCache", Integer.MAX_VALUE, 10000, 10 * 60 * 1000);
  }

  @ObjDocAttribute("get the user's profile picture")
  public FileObjectClientBean getProfilePicture() throws Exception {
    GenericCache gc = getProfilePictureCache();
    if (gc.contains(this.getId())) {
      Long ppId = (Long) gc.get(this.getId());

      // A cached -1 returns null at once, without touching the home folder.
      if (ppId == -1) return null;
      FileObjectClientBean fo = null;
      try {
        fo = (FileObjectClientBean) this.sessionController.getGlobalObjectById(ppId);
      } catch (Exception e) {
        // if the user is not allowed to see the image for whatever
        // then the null will hide it
      }

      // If the cached id cannot be loaded under the caller's controller, control falls through to
      // the full folder lookup below instead of returning.
      if (fo != null) return fo;
    }

    // read the home folder with admin rights
    SessionController scAdmin = SessionControllerAdmin.getSessionControllerAdmin("ProfilePicture");
    // The user is reloaded through the admin controller, so the home folder resolution uses admin
    // rights, not the caller's.
    DirectoryUserObjectClientBean usrCpy = (DirectoryUserObjectClientBean) scAdmin.getGlobalObjectById(this.getId());

    FolderObjectClientBean home = SessionController.getHomeFolder(usrCpy);

    // Pictures are expected under the MyAdmin/Profile subfolder of the home folder.
    home = (FolderObjectClientBean) home.getItem("MyAdmin");

    FolderObjectClientBean profileFolder = null;
    if (home != null && home.hasItem("Profile")) {
      profileFolder = (FolderObjectClientBean) home.getItem("Profile");
    }

    if (profileFolder != null) {
      GlobalObjectClientBean[] profilePics = profileFolder.getItems();
      if (profilePics != null) {
        for (GlobalObjectClientBean profilePic : profilePics) {
          // The first item whose name starts with "picture." wins; for example, "picture.png"
          // matches. Its id is cached, but the object is fetched with the caller's controller, so
          // an access error here is thrown rather than hidden.
          if (profilePic.getName().startsWith("picture.")) {
            Long ppId = profilePic.getId();
            gc.put(this.getId(), ppId);
            return (FileObjectClientBean) this.sessionController.getGlobalObjectById(ppId);
          }
        }
      }
    }

    // Records a miss so later calls skip the folder walk until this entry is replaced.
    gc.put(this.getId(), (long) -1);

    return null;
  }

  @ObjDocAttribute("set the user's profile picture")
  public void setProfilePicture(FileObjectClientBean picture) throws Exception {
    // An existing picture is overwritten in place. Otherwise MyAdmin/Profile is created under the
    // home folder with the home folder's ACL, and a new file is made there.
    FileObjectClientBean profPic = getProfilePicture();
    if (profPic == null) {
      FolderObjectClientBean home = SessionController.getHomeFolder(this);

      RoiFileSystem rfs = new RoiFileSystem(this.getSessionController());
      FolderObjectClientBean profFolder = rfs.createFullpath("MyAdmin/Profile", home, home.getAcl(), true);

      FileObjectClientBeanDefinition fDef = new FileObjectClientBeanDefinition(this.getSessionController());

      // keep the extension of the source picture
      fDef.setName("picture." + picture.getNameExtension());
      fDef.setAddToFolderOption(profFolder);

      profPic = (FileObjectClientBean) sessionController.createGlobalObject(fDef);
      profPic.setContent(picture.getContentStream());
    } else {
      profPic.setContent(picture.getContentStream());
    }

    // Both branches end with the ACL named "Published" on the picture, applied after the content
    // is written.
    profPic.setAcl(this.getSessionController().getAclByName("Published"));

    GenericCache gc = getProfilePictureCache();
    // Refreshes the cache, so the next getProfilePicture call finds the new id without searching.
    gc.put(this.getId(), profPic.getId());
  }

  @ObjDocAttribute("get the user's profile picture as a stream")
  public InputStream getProfilePictureContent() throws Exception {
    // When no picture is found, a default image is streamed from a fixed file path built from the
    // jboss.server.home.dir system property.
    ContentInterface ci = getProfilePicture();
    if (ci == null) {
      return new FileInputStream(
          System.getProperty("jboss.server.home.dir") + "/deploy/roi.ear/roiwebui.war/home_module/img/profilepicture-default.png");
    }

    return ci.getContentStream();
  }

  public void setProfilePicture(FileObjectClientBean picture, boolean deleteSource) throws Exception {
    setProfilePicture(picture);

    // The source is deleted only after setProfilePicture has returned. Its content has already
    // been streamed into the profile picture by then.
    if (deleteSource) {
      picture.delete();
    }
  }

  @Override
  public void fillIndexAttributes(Map<String, AttributeInfo> attributes, GlobalObjectClientBean mainObject) throws Exception {
    // The superclass attributes come first, then the info profile's, then each email profile's.
    // The "fullname" entry is put last into the same map.
    super.fillIndexAttributes(attributes, mainObject);

    InfoUserProfileObjectClientBean infoProfile = getInfoUserProfile();
    if (infoProfile != null) {
      infoProfile.fillIndexAttributes(attributes, mainObject);
    }

    EmailUserProfileObjectClientBean[] emailProfiles = getEmailUserProfiles();
    if (emailProfiles != null) {
      for (EmailUserProfileObjectClientBean emailProfile : emailProfiles) {
        emailProfile.fillIndexAttributes(attributes, mainObject);
      }
    }

    AttributeInfo.put(attributes, "fullname", AttributeInfo.getFromObject(this.getFullName()));
  }

}
