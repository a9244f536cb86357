package valdator.roiwebui.common;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.utils.RandomIdGenerator;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.AttributeValueBoolean;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.exception.RoiException;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;

import java.util.Date;

/**
 * This upload-folder-helper creates and resolves upload tickets. <br>
 * An upload ticket is a folder in the upload ticket base folder which links to the target folder.
 */
public class UploadFolderHelper {

  public static Object syncObj = new Object();

  public UploadFolderHelper() {
    super();
  }

  /**
    * Creating an upload-ticket folder that links to the given target folder. <p> 
    * The ticket is possibly password secured.
    * 
    * @param sessionController the logged in users session controller
    * @param linkedFolder the folder this upload ticket targets to
    * @param password the password to access this ticket. As long as null is submitted no pw is used
    * @param expirationDate the date the ticket expires, may be null
    * @return the created upload ticket folder, located in the upload ticket base folder.
    * @throws Exception
    */
  public FolderObjectClientBean createUploadTicket(SessionController sessionController, FolderObjectClientBean linkedFolder, String password, Date expirationDate) throws Exception {
    SessionController sessionControllerAdmin = SessionControllerAdmin.getSessionControllerAdmin("DownloadLinkHelper");
    FolderObjectSessionFacade facade = null;
    FolderObjectClientBean uploadTicketFolder = null;
    //synchronize getting/creating the base folder, only one thread at a time
    synchronized (syncObj) {
      // creating or getting the base folder to store the ticket folders to.
      RoiTransactionHandler rth = new RoiTransactionHandler();
      try {
        rth.begin();
          uploadTicketFolder = getUploadTicketFolder();
        rth.end();
        rth = null;
      } finally {
        if (rth != null) {
          rth.abort();
        }
      }
    }
    if (uploadTicketFolder == null) {
      throw new RoiException("Could not create/get base uploadfolder");
    }
    FolderObjectClientBean uploadFolderTicket = null;
    RoiTransactionHandler rth = new RoiTransactionHandler();
    try {
      rth.begin();
        //creating the ticket folder.
        //The name of the ticket folder is a unique id
        facade = new FolderObjectSessionFacade(sessionControllerAdmin);
        facade.setWithTransaction(true);
        facade.setDestinationFolder(uploadTicketFolder);
        String ticketName = createUniqueTicketId();
        facade.setAttribute(     GlobalObjectClientBean.NAME_ATTRIBUTE,                    ticketName);
        uploadFolderTicket = (FolderObjectClientBean) facade.create();
        //set up the url for this ticket from the metadb, replacing ${ticketId} with the ticket name
        MetaDb metaDb = sessionControllerAdmin.getMetaDbInstance();
        String link = null;
        String mdbPath = "MAIN_MODULE_MANAGEMENT/roiwebui/control/uploadticket/Link";
        try {
          link = metaDb.getSimplePropertyValue(mdbPath)[0];
        } catch (Exception e) {
          throw new Exception(mdbPath + " not found");
        }
        link = link.replaceAll("\\$\\{ticketId\\}", ticketName);
        uploadFolderTicket.setExtendedAttribute("uploadticket_link", AttributeValue.newAttributeValueObject(link), true);
        uploadFolderTicket.setExtendedAttribute("uploadticket", AttributeValue.newAttributeValueObject(true), true);
        //set up password (if one is transmitted)
        if (password != null) {
          uploadFolderTicket.setExtendedAttribute("uploadticket_password", AttributeValue.newAttributeValueObject(password), true);
        }
        //the expiration date can be null, then none is set.
        if (expirationDate != null) {
          uploadFolderTicket.setExpirationDate(expirationDate);
        }
        uploadFolderTicket.saveExtendedAttributes();
        //add the folder the upload folder ticket targets/links to
        uploadFolderTicket.addItem(linkedFolder);
      rth.end();
      rth = null;
    } finally {
      if (rth != null) {
        rth.abort();
      }
    }
    return uploadFolderTicket;
  }

  /**
   *  returns the base folder for the upload tickets. It creates it, if it does not exist
   *  
   * @return the base folder for the upload tickets.
   * @throws Exception
   */
  public FolderObjectClientBean getUploadTicketFolder() throws Exception {
    SessionController sessionControllerAdmin = SessionControllerAdmin.getSessionControllerAdmin("UploadFolderHelper");
    RoiFileSystem rfs = new RoiFileSystem(sessionControllerAdmin);
    return  rfs.createFullpath("/valdator/roi/uploadtickets");
  }

  /**
   *  creates a ticket id not yet used in the upload ticket base folder.
   * 
   * @return unique String.
   * @throws Exception
   */
  private String createUniqueTicketId() throws Exception {
    FolderObjectClientBean uploadFolder = getUploadTicketFolder();
    String ticketName = RandomIdGenerator.createId();
    while(uploadFolder.hasItem(ticketName) == true) {
      ticketName = RandomIdGenerator.createId();
    }
    return ticketName;
  }

  /**
   * returns the upload folder to upload to for the given ticket. <br>
   * If the ticket cant be found or is pw protected and the password does not match an exception is thrown. <br>
   * If the ticket is null or empty null is returned.
   * 
   * @param ticket a ticketId, generated by an other method.
   * @param password the password of the ticket.
   * @return gotten upload folder.
   * @throws Exception
   */
  public FolderObjectClientBean getUploadFolder(String ticket, String password) throws Exception {
    if (ticket == null || ticket.isEmpty() == true) {
      return null;
    }
    //get uploadfolder by ticket in uploadticket folder
    FolderObjectClientBean uploadTicketFolder = getUploadTicketFolder();
    FolderObjectClientBean uploadFolderTicket = (FolderObjectClientBean) uploadTicketFolder.getItem(ticket);
    if (uploadFolderTicket == null) {
      throw new RoiException("valdator.roi.remote.exception.NoAccess");
    }
    //checking the password
    String ticketPassword = null;
    try {
      AttributeValue av = uploadFolderTicket.getExtendedAttribute("uploadticket_password");
      if (av != null) {
        ticketPassword = av.getString();
      }
    } catch (Exception e2) {
    }
    if (ticketPassword != null) {
      //check if password of tickets do match
      if (ticketPassword.equals(password) == true) {
        return (FolderObjectClientBean) uploadFolderTicket.getItems()[0];
      } else {
        throw new RoiException("valdator.roi.remote.exception.NoAccess");
      }
    } else {
      return (FolderObjectClientBean) uploadFolderTicket.getItems()[0];
    }
  }

  /**
    * checks if the submitted folder is an upload ticket. <br>
    * This is the case when the folder has the boolean attribute uploadticket set to true
    * 
    * @param folder folder which is checked against being an upload ticket
    * @return true: is a upload ticket folder, false  => is not a a upload ticket folder
    * @throws Exception
    */
  public boolean isUploadTicket(FolderObjectClientBean folder) throws Exception {
    AttributeValue av = folder.getExtendedAttribute("uploadticket");
    if (av != null) {
      if ((Object) av instanceof AttributeValueBoolean == true) {
        return av.getBoolean();
      }
    }
    return false;
  }
}
