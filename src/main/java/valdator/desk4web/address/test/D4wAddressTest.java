/*
 * Runs end-to-end checks of the address-book objects against a live session. Each scenario opens a
 * RoiTransactionHandler, removes an address book left over from an earlier run and takes a
 * table-count snapshot. It then builds a book holding organisations, containers and their contact
 * records, either by importing an XML file or through chained session facades, and prints the
 * result. Finally it deletes the book and compares a second snapshot with the first. The print
 * helpers walk the book tree recursively and write every field to standard error with growing
 * indentation, and main logs in with the system user from RoiProperties and runs test.
 */
package valdator.desk4web.address.test;

import valdator.desk4web.address.ejb.client.beans.D4wAddressBookClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressBookClientBeanDefinition;
import valdator.desk4web.address.ejb.client.beans.D4wAddressContainerClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressDataClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressDepartmentClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressEmailClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressInfoClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressLinkClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressOrganisationClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressPersonClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressPhoneClientBean;
import valdator.desk4web.address.sessionfacade.beans.D4wAddressBookSessionFacade;
import valdator.desk4web.address.sessionfacade.beans.D4wAddressContainerSessionFacade;
import valdator.desk4web.address.sessionfacade.beans.D4wAddressDataSessionFacade;
import valdator.desk4web.address.sessionfacade.beans.D4wAddressEmailSessionFacade;
import valdator.desk4web.address.sessionfacade.beans.D4wAddressInfoSessionFacade;
import valdator.desk4web.address.sessionfacade.beans.D4wAddressLinkSessionFacade;
import valdator.desk4web.address.sessionfacade.beans.D4wAddressOrganisationSessionFacade;
import valdator.desk4web.address.sessionfacade.beans.D4wAddressPersonSessionFacade;
import valdator.desk4web.address.sessionfacade.beans.D4wAddressPhoneSessionFacade;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.RecyclingObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.test.TestLowLevel;

import java.util.Date;

/**
 * Test harness built on TestLowLevel; sessionController, importXMLToRoi, getCounterDiff and login
 * are used here without being declared, so they come from that superclass.
 */
public class D4wAddressTest extends TestLowLevel {

	/**
	 * The controller is handed to TestLowLevel, and every method here reaches it through the
	 * inherited sessionController field, so it must already be logged in before any scenario runs.
	 */
	public D4wAddressTest(SessionController sessionController) {
		super(sessionController);
	}

	/**
	 * Runs the session-facade scenario; any exception propagates to the caller, which in main
	 * prints it.
	 */
	public void test(String[] ar) throws Exception {
		testCreateAndDeleteWithSessionFacade();
	}
	
	/**
	 * Imports an address book from the XML file into a fixed test folder, prints the index XML of
	 * one organisation and one department found by name, and deletes the book again. The import is
	 * expected to create a book named "Mein erstes Adressbuch" directly under parentFolderPath,
	 * because that path is looked up afterwards and dereferenced without a null check.
	 */
	private void testXMLForIndex(String offset, String path) throws Exception {
		// Kept null until constructed; the finally block aborts only while this is non-null, so a
		// failure anywhere after construction and before end() leads to abort.
		RoiTransactionHandler rth = null;
		try {
			rth = new RoiTransactionHandler();
			rth.begin();
			RoiFileSystem rfs = new RoiFileSystem(sessionController);
			// The trailing slash matters because object names are appended directly, e.g.
			// parentFolderPath + "Mein erstes Adressbuch" gives the full path of the book inside
			// this folder.
			String parentFolderPath = "/valdator/roi/Address/d4w-TestAddressFolder/";
			// createFullpath returns the folder for the whole path; every later lookup, the delete
			// options and the final folder delete use this object.
			FolderObjectClientBean parentFolder = rfs.createFullpath(parentFolderPath);
			// The folder gets the ACL named "Private" before anything is imported into it.
			parentFolder.setAcl(sessionController.getAclByName("Private"));
			
			// A book left from an earlier or aborted run is removed first, so the import does not
			// meet an existing name and the start snapshot below does not include it. The cast
			// fails with ClassCastException if the path holds some other kind of object.
			D4wAddressBookClientBean book = (D4wAddressBookClientBean) sessionController.findGlobalObjectByPath(parentFolderPath + "Mein erstes Adressbuch");
			if (book != null) {
				// The definition is cast to the book definition type and used through its
				// FolderObjectClientBeanDefinition supertype; the system option names the folder
				// the book is deleted from.
				FolderObjectClientBeanDefinition def = (D4wAddressBookClientBeanDefinition) book.getNewDefinition(sessionController);
				def.setSystemOption("parentFolderOfDeleteObject", parentFolder);
				book.delete(def);
			}
			
			// Snapshot of table counts taken after the cleanup and before the import; it is
			// compared at the end with a snapshot taken after deletion, so rows the import leaves
			// behind show up as a difference.
			java.util.Hashtable startHash = sessionController.getAllTableCount();
			// The file location is the plain concatenation of offset and path, so any separator
			// between them has to come from one of the two arguments.
			importXMLToRoi(offset + path);						
			sessionController.getAllTableCount();
			
			//Organisations XML für den Index
			SuperObjectClientBean[] allOrganisation = sessionController.getSuperObjectByAttribute(sessionController, GlobalObjectClientBean.NAME_ATTRIBUTE, "valdator Software GmbH", true, sessionController.getClassObject(D4wAddressOrganisationClientBean.CLASS_NAME));
			if (allOrganisation != null) {
				D4wAddressOrganisationClientBean organisation = (D4wAddressOrganisationClientBean) allOrganisation[0];				
				System.err.println("Organisation XML : \n" + organisation.getParseableForIndexXml());
			}
			
			//Abteilungs XML für den Index
			SuperObjectClientBean[] allDepatments = sessionController.getSuperObjectByAttribute(sessionController, GlobalObjectClientBean.NAME_ATTRIBUTE, "Geschäftsleitung", true, sessionController.getClassObject(D4wAddressDepartmentClientBean.CLASS_NAME));
			if (allDepatments != null) {
				D4wAddressDepartmentClientBean depatment = (D4wAddressDepartmentClientBean) allDepatments[0];				
				System.err.println("Abteilung XML : \n" + depatment.getParseableForIndexXml());
			}				

			// The book is fetched again after the import; it must exist here, since
			// getNewDefinition is called on it with no null check.
			book = (D4wAddressBookClientBean) sessionController.findGlobalObjectByPath(parentFolderPath + "Mein erstes Adressbuch");
			D4wAddressBookClientBeanDefinition def = (D4wAddressBookClientBeanDefinition) book.getNewDefinition(sessionController);
			def.setSystemOption("parentFolderOfDeleteObject", parentFolder);
			book.delete(def);
			
			// Second snapshot after deletion; getCounterDiff receives both snapshots together with
			// the label for the matching case and the label for a difference.
			java.util.Hashtable hash = sessionController.getAllTableCount();
			getCounterDiff(startHash, hash, "delete AddressBook O.K.", "delete AddressBook  ");
			
			// The folder is deleted only after the book inside it, and before end(), so it still
			// falls inside the same begin/end bracket.
			parentFolder.delete();
			
			// Setting rth to null after end() tells the finally block that nothing needs aborting.
			rth.end();
			rth = null;
		}
		catch (Exception e) {
			throw e;
		}
		finally {
			// Errors from abort are swallowed so they do not replace the exception that is already
			// propagating out of the try block.
			try {
				if (rth != null) {
					rth.abort();
					rth = null;
				}
			}
			catch (Exception e) {
			}
		}
	}

	
	/**
	 * Builds a complete address book through session facades instead of an XML import: a book in
	 * the root folder, an organisation with one container holding address data, two phones, two
	 * emails and a link, and a person container under the organisation with info and two emails.
	 * It then reads the person container's parts back and wraps each in a facade bound to the
	 * existing object. The person's names are updated through a container update, the tree and
	 * container XML are printed, and the book is deleted with a table-count check.
	 */
	private void testCreateAndDeleteWithSessionFacade() throws Exception {
		RoiTransactionHandler rth = null;
		try {
			// The book name is looked up under path, so with "/" the full path is the name
			// directly below the root, matching the destination folder given to the book facade.
			String name = "Mein erstes Adressbuch mit SessionFacade";
			String path = "/";	
						
			rth = new RoiTransactionHandler();
			rth.begin();
			
			// A leftover from an earlier run is deleted from the root folder, so creation below
			// does not meet an existing name and the start snapshot excludes it.
			D4wAddressBookClientBean book = (D4wAddressBookClientBean) sessionController.findGlobalObjectByPath(path + name);
			if (book != null) {			
				FolderObjectClientBeanDefinition def = (D4wAddressBookClientBeanDefinition) book.getNewDefinition(sessionController);
				def.setSystemOption("parentFolderOfDeleteObject", sessionController.getRootFolder());
				book.delete(def);			
			}
			
			// Snapshot taken after the cleanup and before anything is created; it is compared
			// after the final delete.
			java.util.Hashtable startHash = sessionController.getAllTableCount();
			
			D4wAddressBookSessionFacade bookFacade = new D4wAddressBookSessionFacade(sessionController);
			// The book is named with the plain string; setNameWithId(false) here contrasts with
			// the child facades, which combine setNameWithId(true) with names carrying the _$$ID$$
			// marker.
			bookFacade.setNameWithId(false);
			bookFacade.setWithTransaction(true);
			bookFacade.setDestinationFolder(sessionController.getRootFolder());
			bookFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
			bookFacade.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, "Beschreibung des Addressbuches");
			// The result of create() is cast to the book type. This book is later the
			// organisation's destination folder, the root of every printout and the object of the
			// final delete.
			book = (D4wAddressBookClientBean) bookFacade.create();
			
			// The data, phone, email and link facades below are only configured and never have
			// create() called on them directly; they are attached to the container facade, which
			// is attached to the organisation facade, and only organisationFacade.create() is
			// called for this whole group.
			D4wAddressDataSessionFacade dataFacade = new D4wAddressDataSessionFacade(sessionController);
			dataFacade.setNameWithId(true);
			dataFacade.setWithTransaction(true);
			// Each child name is its class name plus the literal _$$ID$$ marker, used together
			// with setNameWithId(true).
			dataFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, D4wAddressDataClientBean.CLASS_NAME + "_$$ID$$");
			dataFacade.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, "Beschreibung der Addresse");
			dataFacade.setAttribute("TYPE", "adr");
			dataFacade.setAttribute("STREET1", "Musterstrasse");
			dataFacade.setAttribute("STREET2", "");
			dataFacade.setAttribute("STREET3", "");
			dataFacade.setAttribute("ZIP", "12345");
			dataFacade.setAttribute("CITY", "Musterstadt");
			dataFacade.setAttribute("STATE", "0012");
			dataFacade.setAttribute("COUNTRY", "");
			dataFacade.setAttribute("POSTBOX", "POSTBOX");
			dataFacade.setAttribute("HOUSENUMBER1", "10");
			dataFacade.setAttribute("HOUSENUMBER2", "11");
			dataFacade.setAttribute("HOUSENUMBER3", "12");

			// The two phone facades differ only in TYPE ("telephon" versus "fax") and NUMBER, and
			// both set DEFAULTNUMBER to true; these TYPE strings are the same ones
			// printAllAddressData passes to getAllD4wAddressPhone.
			D4wAddressPhoneSessionFacade phoneFacadeTel_1 = new D4wAddressPhoneSessionFacade(sessionController);
			phoneFacadeTel_1.setNameWithId(true);
			phoneFacadeTel_1.setWithTransaction(true);
			phoneFacadeTel_1.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, D4wAddressPhoneClientBean.CLASS_NAME + "_$$ID$$");
			phoneFacadeTel_1.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, "Beschreibung der Telefonnummer");
			phoneFacadeTel_1.setAttribute("TYPE", "telephon");
			phoneFacadeTel_1.setAttribute("DEFAULTNUMBER", new Boolean(true));
			phoneFacadeTel_1.setAttribute("COUNTRYCODE", "0049");
			phoneFacadeTel_1.setAttribute("PREFIX", "123");
			phoneFacadeTel_1.setAttribute("NUMBER", "4567890");
			phoneFacadeTel_1.setAttribute("DIRECTACCESS", "");

			D4wAddressPhoneSessionFacade phoneFacadeTel_2 = new D4wAddressPhoneSessionFacade(sessionController);
			phoneFacadeTel_2.setNameWithId(true);
			phoneFacadeTel_2.setWithTransaction(true);
			phoneFacadeTel_2.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, D4wAddressPhoneClientBean.CLASS_NAME + "_$$ID$$");
			phoneFacadeTel_2.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, "Beschreibung der Telefonnummer");
			phoneFacadeTel_2.setAttribute("TYPE", "fax");
			phoneFacadeTel_2.setAttribute("DEFAULTNUMBER", new Boolean(true));
			phoneFacadeTel_2.setAttribute("COUNTRYCODE", "0049");
			phoneFacadeTel_2.setAttribute("PREFIX", "123");
			phoneFacadeTel_2.setAttribute("NUMBER", "4567899");
			phoneFacadeTel_2.setAttribute("DIRECTACCESS", "");
			
			// Of the two organisation emails, only the first sets DEFAULTMAILADDRESS to true.
			D4wAddressEmailSessionFacade emailFacade_1 = new D4wAddressEmailSessionFacade(sessionController);
			emailFacade_1.setNameWithId(true);
			emailFacade_1.setWithTransaction(true);
			emailFacade_1.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, D4wAddressEmailClientBean.CLASS_NAME + "_$$ID$$");
			emailFacade_1.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, "Beschreibung der Email");
			emailFacade_1.setAttribute("TYPE", "mail");
			emailFacade_1.setAttribute("DEFAULTMAILADDRESS", new Boolean(true));
			emailFacade_1.setAttribute("MAILADDRESS", "info@company.example");

			D4wAddressEmailSessionFacade emailFacade_2 = new D4wAddressEmailSessionFacade(sessionController);
			emailFacade_2.setNameWithId(true);
			emailFacade_2.setWithTransaction(true);
			emailFacade_2.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, D4wAddressEmailClientBean.CLASS_NAME + "_$$ID$$");
			emailFacade_2.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, "Beschreibung der Email");
			emailFacade_2.setAttribute("TYPE", "mail");
			emailFacade_2.setAttribute("DEFAULTMAILADDRESS", new Boolean(false));
			emailFacade_2.setAttribute("MAILADDRESS", "postmaster@company.example");
			
			D4wAddressLinkSessionFacade linkFacade = new D4wAddressLinkSessionFacade(sessionController);
			linkFacade.setNameWithId(true);
			linkFacade.setWithTransaction(true);
			linkFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, D4wAddressLinkClientBean.CLASS_NAME + "_$$ID$$");
			linkFacade.setAttribute("SUBJECT", "Homeaddress Musterfirma");
			linkFacade.setAttribute("LINK", "http://www.company.example");
			linkFacade.setAttribute("DEFAULTLINK", new Boolean(true));
			
			// The container facade takes one data facade through a setter and any number of phone,
			// email and link facades added one by one; here it carries two phones, two emails and
			// one link.
			D4wAddressContainerSessionFacade containerFacade = new D4wAddressContainerSessionFacade(sessionController);
			containerFacade.setNameWithId(true);
			containerFacade.setWithTransaction(true);
			containerFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, D4wAddressContainerClientBean.CLASS_NAME + "_$$ID$$");
			containerFacade.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, "Beschreibung des Containers");			
			containerFacade.setD4wAddressDataSessionFacade(dataFacade);
			containerFacade.addD4wAddressPhoneSessionFacade(phoneFacadeTel_1);
			containerFacade.addD4wAddressPhoneSessionFacade(phoneFacadeTel_2);
			containerFacade.addD4wAddressEmailSessionFacade(emailFacade_1);
			containerFacade.addD4wAddressEmailSessionFacade(emailFacade_2);
			containerFacade.addD4wAddressLinkSessionFacade(linkFacade);
			
			// Root of the first creation chain: the organisation is placed in the book with
			// setClassnameFromDestinationFolder(true) and carries the container facade, so its
			// create() call is the only one made for the organisation, its container and every
			// contact record attached above.
			D4wAddressOrganisationSessionFacade organisationFacade = new D4wAddressOrganisationSessionFacade(sessionController);
			organisationFacade.setNameWithId(false);
			organisationFacade.setWithTransaction(true);
			organisationFacade.setClassnameFromDestinationFolder(true);			
			organisationFacade.setDestinationFolder(book);
			organisationFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "valdator Software GmbH");
			organisationFacade.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, "Beschreibung der Firma");
			organisationFacade.setAttribute("CUSTOMERNUMBER", "1234567890");
			organisationFacade.setAttribute("SALESTAXIDENTIFICATIONNUMBER", "DE12345654321");
			organisationFacade.setAttribute("TAXNUMBER", "1098754311");			
			organisationFacade.setD4wAddressContainerSessionFacade(containerFacade);					
			// The returned organisation becomes the destination folder of the person container, so
			// it must be created before that container.
			D4wAddressOrganisationClientBean organisation = (D4wAddressOrganisationClientBean) organisationFacade.create();
			organisation.getAllD4wAddressLink(false);
			System.err.println("Organisation : \n" + organisation.getParseableForIndexXml());


			// The person facade gets no destination folder of its own; it is attached to
			// containerFacade_p instead, and DATEOFBIRTH is the current time at the moment of the
			// run.
			D4wAddressPersonSessionFacade personFacade = new D4wAddressPersonSessionFacade(sessionController);
			personFacade.setNameWithId(true);
			personFacade.setWithTransaction(true);
			personFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, D4wAddressPersonClientBean.CLASS_NAME + "_$$ID$$");
			personFacade.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, "Beschreibung der Person");
			personFacade.setAttribute("GIVENNAME", "Erika");
			personFacade.setAttribute("FAMILYNAME", "Muster");
			personFacade.setAttribute("MAIDENNAME", "");
			personFacade.setAttribute("PLACEOFBIRTH", "Geburtsort");
			personFacade.setAttribute("FAMILYSTATUS", "unmarried");
			personFacade.setAttribute("TITLE", "");
			personFacade.setAttribute("SEX", "male");
			personFacade.setAttribute("DATEOFBIRTH", new java.util.Date());
			personFacade.setAttribute("WELCOMEMESSAGE", "Sehr geehrte Frau Muster");
			personFacade.setAttribute("SALUTATION", "mister");
			
			// Both person emails set DEFAULTMAILADDRESS to true, unlike the organisation pair
			// where only one does.
			D4wAddressEmailSessionFacade emailFacade_p1 = new D4wAddressEmailSessionFacade(sessionController);
			emailFacade_p1.setNameWithId(true);
			emailFacade_p1.setWithTransaction(true);
			emailFacade_p1.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, D4wAddressEmailClientBean.CLASS_NAME + "_$$ID$$");
			emailFacade_p1.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, "Beschreibung der Email");
			emailFacade_p1.setAttribute("TYPE", "mail");
			emailFacade_p1.setAttribute("DEFAULTMAILADDRESS", new Boolean(true));
			emailFacade_p1.setAttribute("MAILADDRESS", "erika.muster@company.example");

			D4wAddressEmailSessionFacade emailFacade_p2 = new D4wAddressEmailSessionFacade(sessionController);
			emailFacade_p2.setNameWithId(true);
			emailFacade_p2.setWithTransaction(true);
			emailFacade_p2.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, D4wAddressEmailClientBean.CLASS_NAME + "_$$ID$$");
			emailFacade_p2.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, "Beschreibung der Email");
			emailFacade_p2.setAttribute("TYPE", "mail");
			emailFacade_p2.setAttribute("DEFAULTMAILADDRESS", new Boolean(true));
			emailFacade_p2.setAttribute("MAILADDRESS", "emuster@company.example");
			
			// ACTIVITYRATE is passed as an Integer (100), while the other values in this method
			// are strings, Booleans or a Date.
			D4wAddressInfoSessionFacade infoFacade_p = new D4wAddressInfoSessionFacade(sessionController);
			infoFacade_p.setNameWithId(true);
			infoFacade_p.setWithTransaction(true);
			infoFacade_p.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, D4wAddressInfoClientBean.CLASS_NAME + "_$$ID$$");
			infoFacade_p.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, "Beschreibung der Info");
			infoFacade_p.setAttribute("JOBTITLE", "Jobtitle");
			infoFacade_p.setAttribute("ACTIVITYRATE", new Integer(100));

			// Second creation chain: this container gets the organisation as destination folder
			// and carries info, two emails and the person, but no data, phone or link facades;
			// unlike the first container, it is created directly.
			D4wAddressContainerSessionFacade containerFacade_p = new D4wAddressContainerSessionFacade(sessionController);
			containerFacade_p.setNameWithId(true);
			containerFacade_p.setWithTransaction(true);
			containerFacade_p.setDestinationFolder(organisation);
			containerFacade_p.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, D4wAddressContainerClientBean.CLASS_NAME + "_$$ID$$");
			containerFacade_p.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, "Beschreibung des Containers");			
			containerFacade_p.setD4wAddressInfoSessionFacade(infoFacade_p);
			containerFacade_p.addD4wAddressEmailSessionFacade(emailFacade_p1);
			containerFacade_p.addD4wAddressEmailSessionFacade(emailFacade_p2);
			
			containerFacade_p.setD4wAddressPersonSessionFacade(personFacade);

			// The created container is the object the update section reads back from and rebinds
			// to.
			D4wAddressContainerClientBean container_P = (D4wAddressContainerClientBean) containerFacade_p.create();
			
			// Prints the whole tree starting at the book with no indentation, before any update.
			printAllAddressData(book, "");
			
			System.err.println("-----------------------------------------");
			System.err.println("----------- update Person ---------------");
			System.err.println("-----------------------------------------");

			// Reads back this container's emails and wraps each in a facade bound to the existing
			// object through setGlobalObject, with no attributes set, so the later container
			// update receives them without new values. The XML and owning container of each email
			// are printed along the way. myEmailsFacade stays null when the result is null or
			// empty, and then no email facades are added to the update.
			D4wAddressEmailClientBean[] myEmails = container_P.getMyD4wAddressEmail(null, false);
			D4wAddressEmailSessionFacade[] myEmailsFacade = null;
			if (myEmails != null) {
				int lenEmails = myEmails.length;
				if (lenEmails > 0) {
					myEmailsFacade = new D4wAddressEmailSessionFacade[lenEmails];
					for (int k=0; k<lenEmails; k++) {
						myEmailsFacade[k] = new D4wAddressEmailSessionFacade(sessionController);
						myEmailsFacade[k].setWithTransaction(true);
						myEmailsFacade[k].setGlobalObject(myEmails[k]);						
						
						System.err.println(myEmails[k].getParseableForIndexXml());
						
						D4wAddressContainerClientBean myContainer = null;
						myContainer = myEmails[k].getMyContainer();
						if (myContainer != null) {
							System.err.println("Mail : " + myEmails[k].getMailAddress() + " --> Container = " + myContainer.getName());	
						}						
					}
				}
			}
			// Same wrapping for phones. This container was built without phone facades, so a null
			// or empty result leaves myPhonesFacade null and the update adds no phone facades.
			D4wAddressPhoneClientBean[] myPhones = container_P.getMyD4wAddressPhone(null, false);
			D4wAddressPhoneSessionFacade[] myPhonesFacade = null;
			if (myPhones != null) {
				int lenPhones = myPhones.length;
				if (lenPhones > 0) {
					myPhonesFacade = new D4wAddressPhoneSessionFacade[lenPhones];
					for (int k=0; k<lenPhones; k++) {
						myPhonesFacade[k] = new D4wAddressPhoneSessionFacade(sessionController);
						myPhonesFacade[k].setWithTransaction(true);
						myPhonesFacade[k].setGlobalObject(myPhones[k]);						
						
						System.err.println(myPhones[k].getParseableForIndexXml());
						
						D4wAddressContainerClientBean myContainer = null;
						myContainer = myPhones[k].getMyContainer();
						if (myContainer != null) {
							System.err.println("Phone (Number) : " + myPhones[k].getDefaultNumber() + " --> Container = " + myContainer.getName());	
						}						
					}					
				}
			}

			// The data record is wrapped the same way. The container was built without a data
			// facade, so myDataFacade stays null unless getMyD4wAddressData returns an object, and
			// that value is passed on to the update either way.
			D4wAddressDataClientBean myData = container_P.getMyD4wAddressData();
			D4wAddressDataSessionFacade myDataFacade = null;
			if (myData != null) {
				myDataFacade = new D4wAddressDataSessionFacade(sessionController);
				myDataFacade.setWithTransaction(true);
				myDataFacade.setGlobalObject(myData);
				
				System.err.println(myData.getParseableForIndexXml());
				
				D4wAddressContainerClientBean myContainer = null;
				myContainer = myData.getMyContainer();
				if (myContainer != null) {
					System.err.println("Data (City): " + myData.getCity() + " --> Container = " + myContainer.getName());	
				}
			}

			// The info record is wrapped in a facade bound to the existing object, and its XML and
			// job title are printed.
			D4wAddressInfoClientBean myInfo = container_P.getD4wAddressInfo();
			D4wAddressInfoSessionFacade myInfoFacade = null;
			if (myInfo != null) {
				myInfoFacade = new D4wAddressInfoSessionFacade(sessionController);
				myInfoFacade.setWithTransaction(true);
				myInfoFacade.setGlobalObject(myInfo);

				System.err.println(myInfo.getParseableForIndexXml());
				
				D4wAddressContainerClientBean myContainer = null;
				myContainer = myInfo.getMyContainer();
				if (myContainer != null) {
					System.err.println("Info (JobTitle): " + myInfo.getJobTitle() + " --> Container = " + myContainer.getName());	
				}
			}
			
			// The person is used without a null check, so the container must hold a person here.
			// For each container that getMyContainers reports, the person's index XML is printed
			// again with that container's name; e.g. two containers give two identical XML dumps.
			D4wAddressPersonClientBean person = container_P.getD4wAddressPerson();
			D4wAddressContainerClientBean[] myContainers = null;
			myContainers = person.getMyContainers();
			if (myContainers != null) {
				int lenMyC = myContainers.length;									
				for (int x=0; x<lenMyC; x++) {										
					System.err.println(person.getParseableForIndexXml());
					System.err.println("Person (Vorname): " + person.getGivenName() + " --> Container = " + myContainers[x].getName());
				}
			}
			
			// Update facade for the existing person: setGlobalObject binds it to the stored
			// object, and only FAMILYNAME and MAIDENNAME receive new values, with "Muster" moving
			// to the maiden name and "Kurz" becoming the family name.
			D4wAddressPersonSessionFacade personFacade_Update = new D4wAddressPersonSessionFacade(sessionController);
			personFacade_Update.setWithTransaction(true);
			personFacade_Update.setGlobalObject(person);			
			personFacade_Update.setAttribute("FAMILYNAME", "Kurz");
			personFacade_Update.setAttribute("MAIDENNAME", "Muster");
			
			// The container update is bound to container_P and carries the person update plus the
			// rebound email, phone and data facades; update() is called on the container only, so
			// the person change goes through it.
			D4wAddressContainerSessionFacade containerFacade_pUpdate = new D4wAddressContainerSessionFacade(sessionController);
			containerFacade_pUpdate.setWithTransaction(true);
			containerFacade_pUpdate.setGlobalObject(container_P);
			containerFacade_pUpdate.setD4wAddressPersonSessionFacade(personFacade_Update);
			if (myEmailsFacade != null) {
				int lenEmails = myEmailsFacade.length;
				for (int k=0; k<lenEmails; k++) {
					containerFacade_pUpdate.addD4wAddressEmailSessionFacade(myEmailsFacade[k]);	
				}
			}
			if (myPhonesFacade != null) {
				int lenPhones = myPhonesFacade.length;
				for (int k=0; k<lenPhones; k++) {
					containerFacade_pUpdate.addD4wAddressPhoneSessionFacade(myPhonesFacade[k]);	
				}
			}			
			containerFacade_pUpdate.setD4wAddressDataSessionFacade(myDataFacade);
			containerFacade_pUpdate.update();
			
			// The tree is printed a second time so it can be compared with the printout taken
			// before the update.
			printAllAddressData(book, "");
			System.err.println("-----------------------------------------");
			System.err.println("----------- update Person ENDE ----------");
			System.err.println("-----------------------------------------");
			
			System.err.println("-----------------------------------------");
			System.err.println("----------- xml des Containers ----------");
			System.err.println("-----------------------------------------");
			// Prints the person container's getParseableXml(true) output after the update.
			System.err.println(container_P.getParseableXml(true));
			
			// Deletion uses the root folder as parentFolderOfDeleteObject because the book was
			// created there; the count comparison below relies on this delete to remove the book
			// and what was created under it.
			if (book != null) {            			
    			FolderObjectClientBeanDefinition def = (D4wAddressBookClientBeanDefinition) book.getNewDefinition(sessionController);
    			def.setSystemOption("parentFolderOfDeleteObject", sessionController.getRootFolder());
    			book.delete(def);           			
    		}
			
			// Compared with the snapshot taken before creation, using the same labels as the
			// import scenarios.
			java.util.Hashtable hash = sessionController.getAllTableCount();
			getCounterDiff(startHash, hash, "delete AddressBook O.K.", "delete AddressBook  ");
			
			// rth is cleared only after a successful end(), so the finally block aborts for any
			// earlier failure.
			rth.end();
			rth = null;
		}
		catch (Exception e) {
			throw e;
		}
		finally {
			try {
				if (rth != null) {
					rth.abort();
					rth = null;
				}
			}
			catch (Exception e) {
			}
		}		
	}
	
	/**
	 * Import scenario for ACLs and the recycle bin. It imports the book, switches it to the
	 * "Published" ACL and moves it to recycling. It restores the book if its first parent turns
	 * out to be a recycling object, then deletes it for good along with the test folder. Each
	 * stage is followed by a full printout so the ACL, DELETOR and MAINOBJECT lines can be
	 * compared.
	 */
	private void testCreateAndDelete(String offset, String path) throws Exception {
		RoiTransactionHandler rth = null;
		try {
			rth = new RoiTransactionHandler();
			rth.begin();
			RoiFileSystem rfs = new RoiFileSystem(sessionController);
			// Same folder and book name as the index XML scenario, so both clean up the same
			// leftover.
			String parentFolderPath = "/valdator/roi/Address/d4w-TestAddressFolder/";
			FolderObjectClientBean parentFolder = rfs.createFullpath(parentFolderPath);
			parentFolder.setAcl(sessionController.getAclByName("Private"));
			
			D4wAddressBookClientBean book = (D4wAddressBookClientBean) sessionController.findGlobalObjectByPath(parentFolderPath + "Mein erstes Adressbuch");
			if (book != null) {
				FolderObjectClientBeanDefinition def = (D4wAddressBookClientBeanDefinition) book.getNewDefinition(sessionController);
				def.setSystemOption("parentFolderOfDeleteObject", parentFolder);
				book.delete(def);
			}
			
			// Snapshot after the cleanup and before the import.
			java.util.Hashtable startHash = sessionController.getAllTableCount();
			
			importXMLToRoi(offset + path);						
			
			sessionController.getAllTableCount();
			
			book = (D4wAddressBookClientBean) sessionController.findGlobalObjectByPath(parentFolderPath + "Mein erstes Adressbuch");
			
			if (book != null) {
				// leaveAcl is given the ACL named "Published" and null as its second argument.
				book.leaveAcl(sessionController.getAclByName("Published"), null);
				
				System.err.println("-------------------------------------------------");
				System.err.println("ACL des Addressbuches wurde auf Published gesetzt");
				System.err.println("-------------------------------------------------");

				printAllAddressData(book, "");				
				
				// Unlike the plain delete calls, which pass the folder object, this option carries
				// parentFolder.getId().
				D4wAddressBookClientBeanDefinition dtrDef = (D4wAddressBookClientBeanDefinition) book.getNewDefinition(sessionController);
				dtrDef.setSystemOption("parentFolderOfDeleteObject", parentFolder.getId());
				book.deleteToRecycling(dtrDef);
				
				System.err.println("-------------------------------------------------");
				System.err.println("DeleteToRecycling");
				System.err.println("-------------------------------------------------");

				printAllAddressData(book, "");
				
				// After deleteToRecycling, the book's first parent is expected to be the recycling
				// object. Any exception here, from an empty parent array, a null result or a cast
				// to the wrong type, is swallowed and leaves rocb null, and then undelete and its
				// printout are skipped.
				RecyclingObjectClientBean rocb = null;
				try {
					rocb = (RecyclingObjectClientBean) book.getParents()[0];
				}
				catch (Exception e) {					
				}
				if (rocb != null) {
					System.err.println("RecyclingObjectClientBean gefunden, jetzt undelete ausführen");					
					// undelete is called with null, and the book is printed again to show its
					// state after restoring.
					rocb.undelete(null);
					
					System.err.println("-------------------------------------------------");
					System.err.println("Undelete");
					System.err.println("-------------------------------------------------");

					printAllAddressData(book, "");
				}
				
				// Final removal, reached whether or not the undelete ran.
				FolderObjectClientBeanDefinition def = (D4wAddressBookClientBeanDefinition) book.getNewDefinition(sessionController);
				def.setSystemOption("parentFolderOfDeleteObject", parentFolder);
				book.delete(def);
			}
			// If no book was found after the import, nothing is deleted and the comparison still
			// runs.
			java.util.Hashtable hash = sessionController.getAllTableCount();
			getCounterDiff(startHash, hash, "delete AddressBook O.K.", "delete AddressBook  ");
			
			// The test folder is removed last, after the book that was inside it.
			parentFolder.delete();
			
			rth.end();
			rth = null;
		}
		catch (Exception e) {
			throw e;
		}
		finally {
			try {
				if (rth != null) {
					rth.abort();
					rth = null;
				}
			}
			catch (Exception e) {
			}
		}		
	}

	/**
	 * Prints the common fields of any global object at the given indentation, and nothing for a
	 * null bean. DELETOR shows "0" when there is no deletor and otherwise the deletor's id. The
	 * ACL and the main object are dereferenced directly, so both must be present.
	 */
	private void printGlobalObjectData(String offset, GlobalObjectClientBean clientBean) throws Exception {
		if (clientBean != null) {
			System.err.println(offset + "NAME        : " + clientBean.getName());
			System.err.println(offset + "CLASSNAME   : " + clientBean.getClassName());
			System.err.println(offset + "ID          : " + clientBean.getId());
			System.err.println(offset + "ACL         : " + clientBean.getAcl().getName());
			System.err.println(offset + "DELETOR     : " + (clientBean.getDeletor() == null ? "0" : ("" + clientBean.getDeletor().getId())));
			System.err.println(offset + "MAINOBJECT  : " + clientBean.getMainObject().getId());
		}
	}
	
	/**
	 * Recursive printer that dispatches on the runtime type. Books, organisations and departments
	 * recurse into getItems() with three more spaces of indentation, while their contact details
	 * get six more. Containers print their parts, department and organisation but do not recurse.
	 * Example: a book at "" prints an organisation at three spaces, whose email block is at nine.
	 * A null bean prints an error line, and any other type prints its name and class name.
	 */
	private void printAllAddressData(GlobalObjectClientBean clientBean, String offset) throws Exception {
		
		if (clientBean == null) {
			System.err.println(offset + "ERROR, clientBean == null");
		}		
		else if (clientBean instanceof D4wAddressBookClientBean) {
			D4wAddressBookClientBean book = (D4wAddressBookClientBean) clientBean;
			System.err.println(offset + "Book : " + book.getName());
			
			printGlobalObjectData(offset, book);
						
			GlobalObjectClientBean[] items = book.getItems();
			if (items != null) {
				int len = items.length;
				for (int i=0; i<len; i++) {
					printAllAddressData(items[i], offset + "   ");
				}
			}
		}
		else if (clientBean instanceof D4wAddressOrganisationClientBean) {
			D4wAddressOrganisationClientBean organisation = (D4wAddressOrganisationClientBean) clientBean;
			System.err.println(offset + "Organisation (ID=" + organisation.getId() + ") : " + organisation.getName());
			
			printGlobalObjectData(offset, organisation);
			printGlobalObjectData(offset, organisation.getD4wAddressContainer());
			printAddressData(organisation.getD4wAddressData(), offset + "      ");
			printAddressEmail(organisation.getAllD4wAddressEmail(null, false), offset + "      ");
			// Phones are listed six times: for each of "mobile", "fax" and "telephon", once with
			// the flag false and once with true, and printAddressPhone echoes the same type and
			// flag as a header so the blocks can be told apart.
			printAddressPhone(organisation.getAllD4wAddressPhone("mobile", false), offset + "      ", "mobile", false);
			printAddressPhone(organisation.getAllD4wAddressPhone("fax", false), offset + "      ", "fax", false);
			printAddressPhone(organisation.getAllD4wAddressPhone("telephon", false), offset + "      ", "telephon", false);
			printAddressPhone(organisation.getAllD4wAddressPhone("mobile", true), offset + "      ", "mobile", true);
			printAddressPhone(organisation.getAllD4wAddressPhone("fax", true), offset + "      ", "fax", true);
			printAddressPhone(organisation.getAllD4wAddressPhone("telephon", true), offset + "      ", "telephon", true);
			printAddressLink(organisation.getAllD4wAddressLink(true), offset + "      ");
			
			// Items of an organisation are printed one level deeper, so the objects inside it
			// appear nested below its own details.
			GlobalObjectClientBean[] items = organisation.getItems();
			if (items != null) {
				int len = items.length;
				for (int i=0; i<len; i++) {
					printAllAddressData(items[i], offset + "   ");
				}
			}			
		}
		else if (clientBean instanceof D4wAddressDepartmentClientBean) {
			// Same layout as the organisation branch, applied to a department.
			D4wAddressDepartmentClientBean department = (D4wAddressDepartmentClientBean) clientBean;
			System.err.println(offset + "Department (ID=" + department.getId() + ") : " + department.getName());
			
			printGlobalObjectData(offset, department);
			printGlobalObjectData(offset, department.getD4wAddressContainer());
			printAddressData(department.getD4wAddressData(), offset + "      ");
			printAddressEmail(department.getAllD4wAddressEmail(null, false), offset + "      ");
			printAddressPhone(department.getAllD4wAddressPhone("mobile", false), offset + "      ", "mobile", false);
			printAddressPhone(department.getAllD4wAddressPhone("fax", false), offset + "      ", "fax", false);
			printAddressPhone(department.getAllD4wAddressPhone("telephon", false), offset + "      ", "telephon", false);
			printAddressPhone(department.getAllD4wAddressPhone("mobile", true), offset + "      ", "mobile", true);
			printAddressPhone(department.getAllD4wAddressPhone("fax", true), offset + "      ", "fax", true);
			printAddressPhone(department.getAllD4wAddressPhone("telephon", true), offset + "      ", "telephon", true);
			printAddressLink(department.getAllD4wAddressLink(true), offset + "      ");
			
			GlobalObjectClientBean[] items = department.getItems();
			if (items != null) {
				int len = items.length;
				for (int i=0; i<len; i++) {
					printAllAddressData(items[i], offset + "   ");
				}
			}			
		}
		else if (clientBean instanceof D4wAddressContainerClientBean) {
			// Only the container branch prints person and info records; organisations and
			// departments print their container only through printGlobalObjectData, which gives
			// the common fields.
			D4wAddressContainerClientBean container = (D4wAddressContainerClientBean) clientBean;
			System.err.println(offset + "Container (ID=" + container.getId() + ") : " + container.getName());
			
			printGlobalObjectData(offset, container);
			printAddressData(container.getD4wAddressData(), offset + "      ");
			printAddressPerson(container.getD4wAddressPerson(), offset + "      ");
			printAddressInfo(container.getD4wAddressInfo(), offset + "      ");
			printAddressEmail(container.getAllD4wAddressEmail(null, false), offset + "      ");
			printAddressPhone(container.getAllD4wAddressPhone("mobile", false), offset + "      ", "mobile", false);
			printAddressPhone(container.getAllD4wAddressPhone("fax", false), offset + "      ", "fax", false);
			printAddressPhone(container.getAllD4wAddressPhone("telephon", false), offset + "      ", "telephon", false);
			printAddressPhone(container.getAllD4wAddressPhone("mobile", true), offset + "      ", "mobile", true);
			printAddressPhone(container.getAllD4wAddressPhone("fax", true), offset + "      ", "fax", true);
			printAddressPhone(container.getAllD4wAddressPhone("telephon", true), offset + "      ", "telephon", true);
			printAddressLink(container.getAllD4wAddressLink(true), offset + "      ");			
			
			// Department and organisation are printed by name only, or with a HAS NO line when
			// absent, so the walk never recurses back up the tree.
			D4wAddressDepartmentClientBean myDepartment = container.getDepartment();
			D4wAddressOrganisationClientBean myOrganisation = container.getOrganisation();
			
			if (myDepartment != null) {
				System.err.println(offset + "      " + "DEPARTMENT : " + myDepartment.getName());
			}
			else {
				System.err.println(offset + "      " + "HAS NO DEPARTMENT");
			}
			if (myOrganisation != null) {
				System.err.println(offset + "      " + "ORGANISATION  : " + myOrganisation.getName());
			}
			else {
				System.err.println(offset + "      " + "HAS NO ORGANISATION");
			}
		}
		else {
			System.err.println(offset + "unkown object : " + clientBean.getName() + ", " + clientBean.getClassName());
		}
	}
	
	/**
	 * Prints one address data record below a separator, with the common fields first and nothing
	 * for null; the main object id appears a second time after the common fields.
	 */
	private void printAddressData(D4wAddressDataClientBean data, String offset) throws Exception {
		if (data != null) {
			System.err.println(offset + "----------------");
			printGlobalObjectData(offset, data);
			System.err.println(offset + "Data (ID=" + data.getId() + ") :");
			System.err.println(offset + "MainObject =" + data.getMainObject().getId());
			System.err.println(offset + "isReadOnly         : " + data.isReadOnly() );
			System.err.println(offset + "Type               : " + data.getType());
			System.err.println(offset + "Street1            : " + data.getStreet1());
			System.err.println(offset + "Street2            : " + data.getStreet2());
			System.err.println(offset + "Street3            : " + data.getStreet3());
			System.err.println(offset + "Zip                : " + data.getZip());
			System.err.println(offset + "City               : " + data.getCity());
			System.err.println(offset + "State              : " + data.getState());
			System.err.println(offset + "Country            : " + data.getCountry());
			System.err.println(offset + "PostBox            : " + data.getPostBox());
			System.err.println(offset + "HouseNumber1       : " + data.getHouseNumber1());
			System.err.println(offset + "HouseNumber2       : " + data.getHouseNumber2());
			System.err.println(offset + "HouseNumber3       : " + data.getHouseNumber3());
		}
	}
	
	/**
	 * Prints a separator and heading, then each email entry; a null array prints nothing, while an
	 * empty array still prints the separator and heading.
	 */
	private void printAddressEmail(D4wAddressEmailClientBean[] email, String offset) throws Exception {
		if (email != null) {
			int len = email.length;
			System.err.println(offset + "----------------");
			System.err.println(offset + "Email:");
			for (int i=0; i<len; i++) { 
				printGlobalObjectData(offset, email[i]);
				System.err.println(offset + "isReadOnly         : " + email[i].isReadOnly() );
				System.err.println(offset + "Type               : " + email[i].getType());
				System.err.println(offset + "DefaultMailAddress : " + email[i].getDefaultMailAddress());
				System.err.println(offset + "MailAddress        : " + email[i].getMailAddress());
				System.err.println(offset);
			}
		}
	}

	/**
	 * Same pattern for links: the separator and heading appear even for an empty array.
	 */
	private void printAddressLink(D4wAddressLinkClientBean[] link, String offset) throws Exception {
		if (link != null) {
			int len = link.length;
			System.err.println(offset + "----------------");
			System.err.println(offset + "Link:");
			for (int i=0; i<len; i++) { 
				printGlobalObjectData(offset, link[i]);
				System.err.println(offset + "isReadOnly         : " + link[i].isReadOnly() );
				System.err.println(offset + "Subject            : " + link[i].getSubject());
				System.err.println(offset + "DefaultMailAddress : " + link[i].getDefaultLink());
				System.err.println(offset + "Link               : " + link[i].getLink());
				System.err.println(offset);
			}
		}
	}
	
	/**
	 * The header shows the requested type, or "----" when phoneType is null, and the defaultOnly
	 * flag; both are only echoed here, and this method does no filtering itself.
	 */
	private void printAddressPhone(D4wAddressPhoneClientBean[] phone, String offset, String phoneType, boolean defaultOnly) throws Exception {
		if (phone != null) {
			int len = phone.length;
			System.err.println(offset + "----------------");
			System.err.println(offset + "Phonetype   : " + (phoneType == null ? "----" : phoneType));
			System.err.println(offset + "DefaultOnly : " + defaultOnly);
			for (int i=0; i<len; i++) {
				printGlobalObjectData(offset, phone[i]);
				System.err.println(offset + "isReadOnly         : " + phone[i].isReadOnly() );
				System.err.println(offset + "Type               : " + phone[i].getType());
				System.err.println(offset + "DefaultNumber      : " + phone[i].getDefaultNumber());
				System.err.println(offset + "CountryCode        : " + phone[i].getCountryCode());
				System.err.println(offset + "Prefix             : " + phone[i].getPrefix());
				System.err.println(offset + "Number             : " + phone[i].getNumber());
				System.err.println(offset + "DirectAccess       : " + phone[i].getDirectAccess());
				System.err.println(offset);
			}
		}
	}
	
	/**
	 * Prints an info record with its common fields, job title and activity rate, and nothing for
	 * null.
	 */
	private void printAddressInfo(D4wAddressInfoClientBean info, String offset) throws Exception {
		if (info != null) {
			System.err.println(offset + "----------------");
			printGlobalObjectData(offset, info);
			System.err.println(offset + "Info:");
			System.err.println(offset + "JobTitle       : " + info.getJobTitle());
			System.err.println(offset + "ActivityRate   : " + info.getActivityRate());
		}
	}

	/**
	 * Prints a person's common fields and every personal attribute, and nothing for null.
	 */
	private void printAddressPerson(D4wAddressPersonClientBean person, String offset) throws Exception {
		if (person != null) {
			System.err.println(offset + "----------------");
			printGlobalObjectData(offset, person);
			System.err.println(offset + "GivenName      : " + person.getGivenName());
			System.err.println(offset + "FamilyName     : " + person.getFamilyName());
			System.err.println(offset + "MaidenName     : " + person.getMaidenName());
			System.err.println(offset + "PlaceOfBirth   : " + person.getPlaceOfBirth());
			System.err.println(offset + "FamilyStatus   : " + person.getFamilyStatus());
			System.err.println(offset + "Title          : " + person.getTitle());
			System.err.println(offset + "Sex            : " + person.getSex());
			System.err.println(offset + "DateOfBirth    : " + person.getDateOfBirth());
			System.err.println(offset + "WelcomeMessage : " + person.getWelcomeMessage());
			System.err.println(offset + "Salutation     : " + person.getSalutation());
		}
	}
	
	/**
	 * Entry point: reads the system user and password from RoiProperties, logs in through the
	 * inherited login and runs test with a one-element argument array. Any exception is printed
	 * with its stack trace, and "Finished" is written in both outcomes.
	 */
	public static void main(String[] args) {
		try {
			(new Date()).getTime();
			RoiProperties rp = new RoiProperties();
			SessionController sessionController = login(rp.getRoiSystemUser(), rp.getRoiSystemPassword());
			D4wAddressTest ct = new D4wAddressTest(sessionController);
			String[] ar = new String[1];
			ar[0] = "c:\\projekte\\cvs\\agorum\\desk4web\\address";
			ct.test(ar);
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.err.println("Finished");
	}
}
