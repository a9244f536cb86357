package valdator.roi.interfaces.search;

import valdator.roi.ejb.common.SessionController;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Base of the search helpers of modules: they get the session, the attributes of a search form
 * and their parameters and build a query from them.
 */
public abstract class AbstractSearch {

	protected SessionController sessionController;
	protected Hashtable attributes;
	protected Map<String, String> parameters = new HashMap<String, String>();

	public void setSessionController(SessionController sessionController) {
		this.sessionController = sessionController;
	}

	public void setAttributes(Hashtable attributes) {
		this.attributes = attributes;
	}

	public void setParameter(String name, String value) {
		parameters.put(name, value);
	}

	public String getParameter(String name) {
		return parameters.get(name);
	}

	/**
	 * the query built from the attributes; null or "" when there is none.
	 */
	public abstract String getQuery() throws Exception;
}
