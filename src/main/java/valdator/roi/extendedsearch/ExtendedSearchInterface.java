package valdator.roi.extendedsearch;

import valdator.roi.ejb.common.SessionController;

import java.util.Hashtable;

/**
 * A search handler of the extended search mask: builds the raw query for its kind of objects
 * (files, folders, mails, ...) from the values entered in the form.
 */
public interface ExtendedSearchInterface
{
	/**
	 * @param attributes attribute names and values of the form (dates as java.util.Date)
	 * @param sessionController
	 * @return the query, null when no value of the handler was entered
	 */
	public String getQuery(Hashtable attributes, SessionController sessionController) throws Exception;
}
