package valdator.desk4web.address.common;

import valdator.desk4web.address.ejb.client.beans.D4wAddressClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressContainerClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressEmailClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressFolderClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressMailingListClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressMailingListRelationClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.AddressMailingListHelperInterface;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This class is a helper for D4wAddressMailingList-Actions to get
 * all addresses from a mailing list
 **/

public class AddressMailingListHelper implements AddressMailingListHelperInterface {

	private SessionController sessionController = null;

	public AddressMailingListHelper(SessionController sessionController) {
		this.sessionController = sessionController;
	}

	/**
	 * Returns all objects from the given D4wAddressMailingList by ID
	 * 
	 * @param id of the mailing list
	 * @return an ArrayList with all objects from the mailing list
	 */
	public ArrayList getAllObjectsFromMailingList(Long id) throws Exception {
		return getAllObjectsFromMailingList((D4wAddressMailingListClientBean) sessionController.getGlobalObjectById(id));
	}

	/**
	 * Returns all objects from the given D4wAddressMailingList
	 * 
	 * @param mailingList
	 * @return an ArrayList with all objects from the mailing list
	 */
	public ArrayList getAllObjectsFromMailingList(D4wAddressMailingListClientBean mailingList) throws Exception {

		ArrayList allObjects = new ArrayList();
		// The keys are object ids and the values are unused. The ArrayList keeps list order while
		// the hash answers the duplicate check.
		Hashtable allObjectsHash = new Hashtable(); // to avoid dublicates

		// Relation objects are matched to this list by comparing int ids.
		int mlId = mailingList.getId().intValue();

		GlobalObjectClientBean[] listItems = mailingList.getListItems();

		if (listItems != null) {
			int listLen = listItems.length;
			for (int i = 0; i < listLen; i++) {

				// Containers such as persons are added as they are.
				if (listItems[i] instanceof D4wAddressContainerClientBean) {

					if (!allObjectsHash.containsKey(listItems[i].getId())) {
						allObjects.add(listItems[i]);
						allObjectsHash.put(listItems[i].getId(), "");
					}

				} else {

					// Address folders are always expanded, recursively, and the folder itself is
					// never added.
					if (listItems[i] instanceof D4wAddressFolderClientBean) {

						getAllAddressesFromD4wAddress(allObjects, allObjectsHash, (D4wAddressClientBean) listItems[i]);

					} else {

						// Other items are expanded only if a relation from this mailing list has
						// useChilds set. Relations from other lists do not count.
						boolean useChilds = false;

						RelationObjectClientBean[] mailingLists = listItems[i]
								.getLeftwardRelations(D4wAddressMailingListRelationClientBean.CLASS_NAME);
						int len = mailingLists.length;
						for (int j = 0; j < len; j++) {
							if (mailingLists[j].getLeftObject().getId().intValue() == mlId) { // only for our ml
								if (((D4wAddressMailingListRelationClientBean) mailingLists[j]).getUseChilds()) {
									useChilds = true;
									break;
								}
							}
						}

						if (useChilds) {
							getAllAddressesFromD4wAddress(allObjects, allObjectsHash, (D4wAddressClientBean) listItems[i]);
						} else {
							// Without useChilds the item itself becomes a recipient.
							if (!allObjectsHash.containsKey(listItems[i].getId())) {
								allObjects.add(listItems[i]);
								allObjectsHash.put(listItems[i].getId(), "");
							}
						}
					}
				}
			}
		}

		return allObjects;
	}

	/**
	 * Returns an ArrayList with all E-Mail-Addresses from the given mailing list
	 * 
	 * @param id of the mailing list
	 * @return an ArrayList with all E-Mail-Addresses from the mailing list
	 */
	public ArrayList getAllMailAddressesFromMailingList(Long id) throws Exception {

		// Only each object's first "mail" address is used. Duplicates are dropped by address, so
		// two entries sharing one address give a single result.
		ArrayList itemsList = getAllObjectsFromMailingList(id);

		ArrayList eMailAddressList = new ArrayList();
		Hashtable eMailAddressHash = new Hashtable(); // to avoid dublicates

		int len = itemsList.size();
		for (int i = 0; i < len; i++) {
			GlobalObjectClientBean go = (GlobalObjectClientBean) itemsList.get(i);
			D4wAddressEmailClientBean emailArr[] = null;
			// Anything that is not a D4wAddressClientBean is treated as a container.
			if (go instanceof D4wAddressClientBean) {
				emailArr = ((D4wAddressClientBean) go).getAllD4wAddressEmail("mail", true);
			} else {
				emailArr = ((D4wAddressContainerClientBean) go).getAllD4wAddressEmail("mail", true);
			}
			if (emailArr != null && emailArr.length > 0) {
				// at this point we only get the first mail!
				if (!eMailAddressHash.containsKey(emailArr[0].getMailAddress())) {
					eMailAddressList.add(emailArr[0].getMailAddress());
					eMailAddressHash.put(emailArr[0].getMailAddress(), "");
				}
			}
		}

		return eMailAddressList;
	}

	/**
	 * Returns an ArrayList with all E-Mail-Addresses together with the names
	 * from the given mailing list
	 * 
	 * @param id of the mailing list
	 * @return an ArrayList with all E-Mail-Addresses in the form "name &lt;address&gt;"
	 */
	public ArrayList getAllMailAddressesWithNameFromMailingList(Long id) throws Exception {

		ArrayList itemsList = getAllObjectsFromMailingList(id);

		ArrayList eMailAddressList = new ArrayList();
		Hashtable eMailAddressHash = new Hashtable(); // to avoid dublicates

		int len = itemsList.size();
		for (int i = 0; i < len; i++) {
			GlobalObjectClientBean go = (GlobalObjectClientBean) itemsList.get(i);

			String mailAddress = null;
			String name = null;
			String givenName = null;

			D4wAddressEmailClientBean emailArr[] = null;
			if (go instanceof D4wAddressClientBean) {
				D4wAddressClientBean acb = (D4wAddressClientBean) go;
				emailArr = acb.getAllD4wAddressEmail("mail", true);
				if (emailArr != null && emailArr.length > 0) {
					mailAddress = emailArr[0].getMailAddress();
					name = acb.getName();
				}
			} else {
				D4wAddressContainerClientBean accb = (D4wAddressContainerClientBean) go;
				emailArr = accb.getAllD4wAddressEmail("mail", true);
				if (emailArr != null && emailArr.length > 0) {
					mailAddress = emailArr[0].getMailAddress();
					name = accb.getD4wAddressPerson().getFamilyName();
					givenName = accb.getD4wAddressPerson().getGivenName();
				}
			}

			// Objects without a usable first address are skipped.
			if (mailAddress != null && !mailAddress.equals("")) {
				// at this point we only get the first mail!
				if (!eMailAddressHash.containsKey(mailAddress)) {
					String emailAddressStr = "";
					// Given name G, family name F and address A give "G F <A>". An organisation
					// uses its object name with no given name. With no name the result is " <A>",
					// with a leading space.
					if (name != null && !name.equals("")) {
						if (givenName != null && !givenName.equals("")) {
							emailAddressStr = givenName + " ";
						}
						emailAddressStr = emailAddressStr + name;
					}
					emailAddressStr = emailAddressStr + " <" + mailAddress + ">";
					eMailAddressList.add(emailAddressStr);
					eMailAddressHash.put(mailAddress, "");
				}
			}
		}

		return eMailAddressList;
	}

	/**
	 * Returns all Addresses from the given D4wAddress (also all sub-folders) recursive
	 * 
	 * @param allObjects
	 * @param allObjectsHash
	 * @param addressObject
	 */
	private void getAllAddressesFromD4wAddress(ArrayList allObjects, Hashtable allObjectsHash,
			D4wAddressClientBean addressObject) throws Exception {

		// Containers are collected. Every other item is cast to D4wAddressClientBean and searched
		// recursively, sharing the same duplicate hash.
		GlobalObjectClientBean[] go = addressObject.getItems();
		if (go != null) {
			int len = go.length;
			for (int i = 0; i < len; i++) {
				if (go[i] instanceof D4wAddressContainerClientBean) {
					if (!allObjectsHash.containsKey(go[i].getId())) {
						allObjects.add(go[i]);
						allObjectsHash.put(go[i].getId(), "");
					}
				} else {
					getAllAddressesFromD4wAddress(allObjects, allObjectsHash, (D4wAddressClientBean) go[i]);
				}
			}
		}
	}
}
