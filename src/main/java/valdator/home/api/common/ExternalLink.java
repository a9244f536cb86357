/*
 * Manages shareable upload and download links, each stored as a folder named by a random id under
 * a fixed base folder, holding the wrapped objects, with direction, used flag, optional MD5
 * password and mail addresses kept as extended attributes. create builds such a folder through an
 * admin session, returns the link and optionally mails it. getLinks finds the link folders that
 * contain every wrapped object. setLinks reconciles a submitted list against getLinks. The static
 * helpers change one link folder or test its direction without an instance.
 */
package valdator.home.api.common;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.api.common.exceptions.usage.ApiInvalidParameterException;
import valdator.api.common.exceptions.usage.ApiMissingParameterException;
import valdator.api.common.utils.DataTypes;
import valdator.api.common.utils.Objects;
import valdator.commons.encrypt.md5.MD5Encoder;
import valdator.commons.string.StringConverterUtils;
import valdator.commons.utils.RandomIdGenerator;
import valdator.roi.common.utils.TemplateUtil;
import valdator.roi.ejb.agents.mail.SendMail;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.BaseObject;
import valdator.roi.ejb.common.FolderObject;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.ejb.common.Transaction;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance works on a fixed set of objects; every instance method treats these objects as one
 * group, so a link belongs to the group only if its folder holds all of them.
 */
public class ExternalLink {
  /**
   * The first element must be a GlobalObjectClientBean, because create takes the owner and the
   * mail sender's session from it; create casts every element to GlobalObjectClientBean when
   * adding it to the link folder.
   */
  private final BaseObject[] objects;

  @SuppressWarnings("nls")
  public static final String EXTERNALLINK_BASEFOLDER = "/valdator/roi/home/externallink";

  @SuppressWarnings("nls")
  public static final String METADATA_PREFIX = "externallink_";

  /**
   * getDownloadLink appends the direction and "/Link" to this prefix to find the link template in
   * MetaDb.
   */
  public static final String METADB_BASE = "MAIN_MODULE_MANAGEMENT/home/control/ExternalLink/"; //$NON-NLS-1$

  public ExternalLink(BaseObject[] objects) throws ApiException {
    this.objects = objects;
  }

  /**
   * Folder creation, object lookup and MetaDb reads all run under this controller rather than the
   * caller's, which create only uses for the owner and the mail sender.
   */
  private static SessionController getAdminSessionController() {
    return SessionControllerAdmin.getSessionControllerAdmin("ExternalLink");
  }

  /**
   * Reads direction, until, password, addresses, subject and message from data and returns the
   * filled-in link; any ApiException thrown before t.commit leaves the transaction uncommitted.
   */
  public String create(PropertyMap data) throws ApiException {
    try (Transaction t = new Transaction()) {
      SessionController scAdmin = getAdminSessionController();
      SessionController sessionController = ((GlobalObjectClientBean) this.objects[0]).getSessionController();

      RoiFileSystem rfs = new RoiFileSystem(scAdmin);

      // The base folder is created if absent and switched to the "Private" ACL on every call if it
      // has any other.
      FolderObjectClientBean baseFolder = rfs.createFullpath(EXTERNALLINK_BASEFOLDER);
      AccessControlListObjectClientBean aclPrivate = scAdmin.getAclByName("Private");
      if (!baseFolder.getAcl().getId().equals(aclPrivate.getId())) {
        baseFolder.setAcl(aclPrivate);
      }

      String direction = data.getString("direction");
      // The direction value becomes a subfolder path under the base folder and inherits its ACL.
      FolderObjectClientBean directionFolder = rfs.createFullpath(direction, baseFolder,
          baseFolder.getAcl());

      // create a random string as downloadlink for the object
      String ticketNumber = RandomIdGenerator.createId();
      // check if the ticket number already exists
      while (directionFolder.hasItem(ticketNumber)) {
        ticketNumber = RandomIdGenerator.createId();
      }

      // get the expiration date
      Date expirationDate = null;
      String until = data.getString("until");
      if (until != null) {
        expirationDate = DataTypes.stringToDate(until);
      }

      FolderObjectSessionFacade facade = new FolderObjectSessionFacade(scAdmin);
      facade.setWithTransaction(true);
      facade.setDestinationFolder(directionFolder);
      // A missing "until" parameter is rejected here, before any attribute is set or the folder is
      // created.
      if (expirationDate == null) {
        throw new ApiMissingParameterException("No expirationdate given");
      }
      facade.setAttribute(GlobalObjectClientBean.EXPIRATIONDATE_ATTRIBUTE, expirationDate);

      String password = data.getString("password");
      // A null, empty or whitespace-only password means the link gets no password attribute.
      if ((password != null) && (password.trim().length() > 0)) {
        password = encodePassword(password);
      } else {
        password = null;
      }

      String mailAddresses = data.getString("addresses");

      // The used flag always starts as false.
      facade.setExtendedAttribute(METADATA_PREFIX + "direction", direction, false);
      facade.setExtendedAttribute(METADATA_PREFIX + "used", false, false);

      if (password != null) {
        facade.setExtendedAttribute(METADATA_PREFIX + "password", password, false);
      }

      facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, ticketNumber);

      // split the mail addresses on spaces, semicolons and commas
      List<String> mailAdrList = new ArrayList<>();
      if (mailAddresses != null) {
        // The regex treats runs of spaces, semicolons and commas as one separator; for example "a;
        // b,,c" gives a, b and c, and a leading separator yields an empty first piece that the
        // isEmpty check drops.
        for (String mailAdr : mailAddresses.split("[ ;,]+")) {
          mailAdr = mailAdr.trim();
          if (!mailAdr.isEmpty()) {
            mailAdrList.add(mailAdr);
          }
        }
      }
      // The list is stored even when empty; getLinks returns it as "addresses".
      facade.setExtendedAttribute(METADATA_PREFIX + "addresses", mailAdrList, false);
      facade.setAttribute(GlobalObjectClientBean.OWNER_ATTRIBUTE, sessionController.getLoginUser());

      // create the ticket folder
      FolderObjectClientBean ticketFolder = (FolderObjectClientBean) facade.create();

      // add document/folder to the ticket folder
      for (BaseObject baseObj : this.objects) {
        ticketFolder.add((GlobalObjectClientBean) baseObj);
      }

      String link = getDownloadLink(direction, ticketNumber);
      // send mail
      if (mailAdrList.size() > 0) {
        String subject = data.getString("subject");
        String body = data.getString("message");
        // Mail is only sent when at least one address was given; then the message must contain
        // ${Link} and the subject must not be blank.
        if (body.indexOf("${Link}") == -1) {
          throw new ApiInvalidParameterException("Body does not contain the ${Link} element");
        }
        if (subject.trim().length() == 0) {
          throw new ApiInvalidParameterException("No subject given");
        }
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("Link", link);
        parameters.put("ExpirationDate", ticketFolder.getExpirationDate());
        // Replaces ${Link} and ${ExpirationDate} in the message with the link and the folder's
        // stored expiration date.
        body = TemplateUtil.fillTemplate(parameters, body);

        SendMail sendMail = new SendMail(sessionController);
        sendMail.sendSimpleMail(mailAdrList.toArray(new String[mailAdrList.size()]), null, null, subject, body);
      }
      // Commit only happens after the mail has been sent, so a failure in sending keeps the
      // transaction from being committed.
      t.commit();
      return link;
    } catch (ApiException e) {
      throw e;
    } catch (Exception e) {
      throw new ApiInternalServerErrorException("Error creating upload/downloadlink", e);
    }
  }

  /**
   * Returns the MD5 digest of the UTF-8 bytes of the password, or null after printing the stack
   * trace if encoding fails; create, setLinks and updateLink all store values made here.
   */
  public static String encodePassword(String password) {
    try {
      return MD5Encoder.getMD5(StringConverterUtils.toStream(password, "UTF-8"));
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Reads the first value of the MetaDb property for this direction, e.g. METADB_BASE +
   * "download/Link", and fills ${TicketNumber} with the folder name.
   */
  private String getDownloadLink(String direction, String ticketNumber) throws Exception {
    SessionController scAdmin = getAdminSessionController();
    MetaDb metaDb = scAdmin.getMetaDbInstance();
    String link = metaDb.getSimplePropertyValue(METADB_BASE + direction + "/Link")[0];
    Map<String, Object> parameters = new HashMap<>();
    parameters.put("TicketNumber", ticketNumber);
    link = TemplateUtil.fillTemplate(parameters, link);
    return link;
  }

  /**
   * Counts, for each parent folder that has a direction attribute, how many wrapped objects it
   * holds; with three objects, a folder holding all three (count 3) is returned and one holding
   * two is skipped.
   */
  public PropertyArray getLinks() throws ApiException {
    try {
      PropertyArray links = new PropertyArray();
      Map<String, Long> linkFolders = new HashMap<>();
      Map<String, FolderObject> folders = new HashMap<>();
      for (BaseObject baseObj : this.objects) {
        for (FolderObject parent : baseObj.parents()) {
          String direction = (String) parent
              .getExtendedAttribute(valdator.home.api.common.ExternalLink.METADATA_PREFIX + "direction", false);
          if (direction != null) {
            long count = 1;
            if (linkFolders.containsKey(parent.id())) {
              count = linkFolders.get(parent.id());
              count += 1;
            }
            linkFolders.put(parent.id(), count);
            folders.put(parent.id(), parent);
          }
        }
      }
      for (String id : linkFolders.keySet()) {
        long count = linkFolders.get(id);
        // Only folders whose count equals the number of wrapped objects are returned.
        if (count == this.objects.length) {
          FolderObject elFolder = folders.get(id);
          String direction = (String) elFolder
              .getExtendedAttribute(valdator.home.api.common.ExternalLink.METADATA_PREFIX + "direction", false);
          boolean used = (boolean) elFolder
              .getExtendedAttribute(valdator.home.api.common.ExternalLink.METADATA_PREFIX + "used", false);
          PropertyMap link = new PropertyMap();
          link.put("linkId", elFolder.id());
          link.put("addresses", elFolder
              .getExtendedAttribute(valdator.home.api.common.ExternalLink.METADATA_PREFIX + "addresses", false));
          link.put("link", getDownloadLink(direction, elFolder.getName()));
          link.put("direction", direction);
          Date expirationDate = ((GlobalObjectClientBean) elFolder).getExpirationDate();
          // "until" is left out of the entry when the folder has no expiration date.
          if (expirationDate != null) {
            link.put("until", DataTypes.dateToString(expirationDate));
          }
          link.put("used", used);
          links.add(link);
        }
      }

      return links;
    } catch (ApiException e) {
      throw e;
    } catch (Exception e) {
      throw new ApiInternalServerErrorException("Error getting external links", e);
    }
  }

  /**
   * Each submitted entry must carry a linkId of a current link; new links can only be made through
   * create.
   */
  public void setLinks(PropertyArray links) throws ApiException {
    try (Transaction t = new Transaction()) {
      SessionController scAdmin = getAdminSessionController();
      // The current links, read inside this transaction, decide which folders are removed and
      // which are updated.
      PropertyArray presentLinks = getLinks();
      Map<String, PropertyMap> presentMap = new HashMap<>();
      Map<String, PropertyMap> changeMap = new HashMap<>();
      for (Property prop : presentLinks) {
        PropertyMap map = (PropertyMap) prop;
        String id = map.getString("linkId");
        presentMap.put(id, map);
      }
      for (Property prop : links) {
        PropertyMap map = (PropertyMap) prop;
        String id = map.getString("linkId");

        if (id == null) {
          throw new ApiMissingParameterException("missing linkId, links cannot be created this way");
        }

        changeMap.put(id, map);
        PropertyMap present = presentMap.get(id);
        // The matching current entry, or null if the id is not a current link, is stored into the
        // caller's map under "present" for the update loop.
        map.put("present", present);
        presentMap.remove(id);
      }

      // all left over folders in the presentMap will be deleted (if possible)
      for (String id : presentMap.keySet()) {
        FolderObject folder = null;
        try {
          folder = (FolderObject) Objects.findObject(scAdmin, id);
        } catch (Exception e1) {
          // object does not exsist
        }

        if (folder != null) {
          // Only this instance's objects are removed, and the folder itself is deleted only when
          // no real items remain in it.
          for (BaseObject obj : objects) {
            folder.remove(obj);
          }
          if (folder.getRealItemsCount() == 0) {
            ((GlobalObjectClientBean) folder).delete();
          }
        }
      }
      for (String id : changeMap.keySet()) {
        FolderObject folder = null;
        try {
          folder = (FolderObject) Objects.findObject(scAdmin, id);
        } catch (Exception e1) {
          // object does not exsist
        }

        if (folder != null) {
          PropertyMap map = changeMap.get(id);
          PropertyMap present = (PropertyMap) map.get("present");
          String givenDate = map.getString("until");
          String presentDate = present.getString("until");
          // Dates are compared as strings, ignoring case, and only a differing value is parsed and
          // written.
          if (!givenDate.equalsIgnoreCase(presentDate)) {
            GlobalObjectClientBean obj = (GlobalObjectClientBean) folder;
            obj.setExpirationDate(DataTypes.stringToDate(givenDate));
          }

          // check password field
          String givenPassword = map.getString("password");
          // cannot remove the password, when it isn´t empty
          // just change it to another password or leave the
          // password field unchained
          if (givenPassword != null && givenPassword.trim().length() > 0) {
            String presentPassword = present.getString("password");
            // replace the given password with the encrypted
            // password
            givenPassword = encodePassword(givenPassword);
            // The hash of the given password is compared with the present entry's password value,
            // and only a different hash is written and saved.
            if (!givenPassword.equals(presentPassword)) {
              // password has changed, store it
              folder.setExtendedAttribute(METADATA_PREFIX + "password", givenPassword, false);
              folder.saveExtendedAttributes();
            }
          }
        }
      }
      t.commit();
    } catch (ApiException e) {
      throw e;
    } catch (Exception e) {
      throw new ApiInternalServerErrorException("Error modifying links", e);
    }
  }

  /**
   * Overwrites the password hash and the expiration date of the folder with this id without
   * comparing them first; any failure, including a folder that cannot be found, becomes
   * ApiInternalServerErrorException without the cause.
   */
  public static void updateLink(String id, String password, String until) throws ApiInternalServerErrorException {
    try (Transaction t = new Transaction()) {
      SessionController scAdmin = getAdminSessionController();
      FolderObject folder = (FolderObject) Objects.findObject(scAdmin, id);
      folder.setExtendedAttribute(METADATA_PREFIX + "password", encodePassword(password), false);
      folder.saveExtendedAttributes();
      GlobalObjectClientBean obj = (GlobalObjectClientBean) folder;
      obj.setExpirationDate(DataTypes.stringToDate(until));
      t.commit();
    } catch (Exception e) {
      throw new ApiInternalServerErrorException("error while updating record");
    }
  }

  /**
   * True only when the direction attribute equals "upload" exactly; a folder without it, or an
   * error while reading it, gives false.
   */
  public static boolean isUploadLink(FolderObject folder) {
    try {
      String direction = (String) folder.getExtendedAttribute(METADATA_PREFIX + "direction", false);
      return "upload".equals(direction);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * True only when the direction attribute equals "download" exactly; errors are printed and give
   * false.
   */
  public static boolean isDownloadLink(FolderObject folder) {
    try {
      String direction = (String) folder.getExtendedAttribute(METADATA_PREFIX + "direction", false);
      return "download".equals(direction);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

}
