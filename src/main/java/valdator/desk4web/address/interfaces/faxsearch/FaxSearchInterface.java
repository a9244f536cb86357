package valdator.desk4web.address.interfaces.faxsearch;

import valdator.roi.ejb.common.SessionController;

import java.util.ArrayList;

/**
 * Finds fax numbers for the recipient fields of faxes (address book persons, objects with fax
 * numbers).
 */
public interface FaxSearchInterface {

	public ArrayList getFaxNumbers(SessionController sessionController, String query) throws Exception;
}
