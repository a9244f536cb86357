/*
 * Creates and finds download tickets, which are folders under one fixed tickets folder, and uses
 * an administrative session controller for this. The createDownloadLink overloads all lead to
 * createGOCBDownloadLink. It resolves the tickets folder in its own transaction under the shared
 * syncObj lock. It then either reuses the ticket named by downloadId or creates one with a random
 * unique name, a link built from a configured template, a marker attribute and an optional
 * password. Finally it adds the objects and sets the expiration date. Lookups go back through
 * getDownloadFolder and compare the stored password.
 */
package valdator.roiwebui.common;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.utils.RandomIdGenerator;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DownloadLinkHelper {

	/**
	 * Static, so every instance waits on the same monitor around the folder lookup in
	 * createGOCBDownloadLink. Only that block uses it.
	 */
	public static Object syncObj = new Object();
	
	public FolderObjectClientBean createDownloadLink(ContentInterface doc, Date expirationDate,String downloadId)
			throws Exception {
		ArrayList<ContentInterface> docs = new ArrayList<ContentInterface>();
		docs.add(doc);
        return createDownloadLink(docs, expirationDate, downloadId);
	}

	public FolderObjectClientBean createDownloadLink(ArrayList<ContentInterface> docs, Date expirationDate,String downloadId)
			throws Exception {
      return createDownloadLink(docs, expirationDate, downloadId, null);
	}

  public FolderObjectClientBean createDownloadLink(
      ArrayList<ContentInterface> docs, Date expirationDate, String downloadId, String password)
      throws Exception
  {
    
    if (docs != null)
    {
      List<GlobalObjectClientBean> objects = new ArrayList<GlobalObjectClientBean>();

      for (ContentInterface doc : docs)
      {
        // Each element is cast, so an element that is not a GlobalObjectClientBean throws
        // ClassCastException.
        objects.add((GlobalObjectClientBean) doc);
      }
      return createGOCBDownloadLink(objects, expirationDate, downloadId, password);
    }
    // A null list gives null, and no ticket is looked up or created.
    return null;
  }

  public FolderObjectClientBean createGOCBDownloadLink(List<GlobalObjectClientBean> objects, Date expirationDate, String downloadId, String password)
			throws Exception {

		SessionController sessionControllerAdmin = SessionControllerAdmin
				.getSessionControllerAdmin("DownloadLinkHelper");
		
		FolderObjectClientBean downloadFolder = null;
		// create folder
		synchronized (syncObj) {
			RoiTransactionHandler rth = new RoiTransactionHandler();
			try {
				rth.begin();
				downloadFolder = getDownloadFolder();
				rth.end();
				// Setting the handler to null after end means the finally block aborts only when
				// begin, the lookup or end threw.
				rth = null;
			} finally {
				if (rth != null)
					rth.abort();
			}
		}
		
		RoiTransactionHandler rth = new RoiTransactionHandler();
		FolderObjectClientBean downloadTicket = null;
		try
		{
			rth.begin();
			String downloadLink = null;
			// A non-empty downloadId reuses an existing ticket. No link, marker or password is
			// written for it; only items and expiration are applied.
			if(downloadId != null && !downloadId.isEmpty()) {
				//Get Download-Ticket
        downloadTicket = (FolderObjectClientBean)sessionControllerAdmin.findGlobalObjectByPathOrId(downloadId);
			} else {
				//Create Download-Ticket
				FolderObjectSessionFacade facade = new FolderObjectSessionFacade(sessionControllerAdmin);
				facade.setWithTransaction(true);

				facade.setDestinationFolder(downloadFolder);
				// create a unique ticket
				String ticketName=createUniqueTicketId();
				facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, ticketName);
        downloadTicket = (FolderObjectClientBean) facade.create();

        // generate a valid link
        MetaDb metaDb = sessionControllerAdmin.getMetaDbInstance();
        String link = null;
        String mdbPath = "MAIN_MODULE_MANAGEMENT/roiwebui/control/downloadticket/DownloadLink"; 
        try
        {
          // Takes the first configured value. A failed lookup or an empty result array is caught
          // and reported as "not found".
          link = metaDb.getSimplePropertyValue(mdbPath)[0];
        }
        catch (Exception e)
        {
          throw new Exception(mdbPath + " not found");
        }
        
        // Every "${ticketId}" in the template is replaced by the ticket name. For example,
        // "dl/${ticketId}" with the name "abc" gives "dl/abc".
        downloadLink = link.replaceAll("\\$\\{ticketId\\}", ticketName);
        downloadTicket.setExtendedAttribute("downloadticket_link",
            AttributeValue.newAttributeValueObject(downloadLink), true);
        
        // set internal attribute marking the folder as download ticket
        downloadTicket.setExtendedAttribute("downloadticket",
            AttributeValue.newAttributeValueObject(true), true);

        // A password is stored only when one is given. getDownloadTicket treats a stored empty
        // string as no password.
        if (password != null)
        {
          downloadTicket.setExtendedAttribute("downloadticket_password",
              AttributeValue.newAttributeValueObject(password), true);
        }
        downloadTicket.saveExtendedAttributes();
			}

			if(downloadTicket != null) {
				// add items to ticket
				if(!objects.isEmpty()) {
					for(GlobalObjectClientBean object : objects) {
						// A failure to add one object is swallowed, so the rest are still added
						// and the ticket is still returned.
						try {
							downloadTicket.addItem(object);
						} catch (Exception e) {
						}
					}
				}
				
				// Applied to reused and new tickets alike; the date is passed on as given.
				downloadTicket.setExpirationDate(expirationDate);
			}
			rth.end();  
			rth = null;  
		} finally
		{
			if (rth != null) 
				rth.abort();
		}
    return downloadTicket;
	}

  
  public String getTicketFromFolder(FolderObjectClientBean downloadTicketFolder)throws Exception{
    // The ticket id is the folder name, set from createUniqueTicketId when the ticket was created.
    return downloadTicketFolder.getName();
  }
	public String getDownloadLinkFromFolder(FolderObjectClientBean downloadTicketFolder)
			throws Exception {
		String downloadLink = null;
		AttributeValue av = downloadTicketFolder.getExtendedAttribute("downloadticket_link");
		// Returns null when the folder has no link attribute.
		if (av != null) {
			downloadLink = av.getString();
		}
		return downloadLink;
	}

  public GlobalObjectClientBean getDownloadTicket(String ticketName) throws Exception
  {
    return getDownloadTicket(ticketName, null);
  }

  public GlobalObjectClientBean getDownloadTicket(String ticketName, String password) throws Exception
  {
    GlobalObjectClientBean downloadsFolder = getDownloadFolder();
    FolderObjectClientBean ticket =
        (FolderObjectClientBean) ((FolderObjectClientBean) downloadsFolder).getItem(ticketName);
    AttributeValue av = ticket.getExtendedAttribute("downloadticket_password");
    if (av != null)
    {
      String pw = av.getString();
      // A non-empty stored password must equal the given one exactly. A null argument never
      // matches, and the result is then null.
      if (pw.length() > 0 && av.getString().equals(password) == false)
      {
        return null;
      }
    }
    return ((FolderObjectClientBean) downloadsFolder).getItem(ticketName);
  }

  public boolean needPassword(String ticketName) throws Exception
  {
    // Asks without a password, so a null result means a password is required.
    if (getDownloadTicket(ticketName) == null)
    {
      // on a known ticket with no password, we would get an object back
      return true;
    }
    return false;
  }
  
	public FolderObjectClientBean getDownloadFolder() throws Exception {
		SessionController sessionControllerAdmin = SessionControllerAdmin
				.getSessionControllerAdmin("DownloadLinkHelper");
		RoiFileSystem rfs = new RoiFileSystem(sessionControllerAdmin);
		// Both creating and looking up tickets resolve the folder through this one path.
		return rfs.createFullpath("/valdator/roi/downloadtickets");
	}	
  
  private String createUniqueTicketId() throws Exception
  {
    FolderObjectClientBean downloadFolder = getDownloadFolder();
    String ticketName = RandomIdGenerator.createId();
    // Draws new ids until one is not already an item of the tickets folder.
    while(downloadFolder.hasItem(ticketName)) {
      ticketName=RandomIdGenerator.createId();
    }
    return ticketName;
  }
}
