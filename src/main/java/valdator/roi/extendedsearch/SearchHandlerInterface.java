package valdator.roi.extendedsearch;

import valdator.roi.ejb.common.SessionController;

import java.util.Hashtable;
import java.util.Map;

/**
 * A search handler named in a query placeholder: the index search replaces the placeholder with
 * the query text the handler returns. The class is configured in MetaDb under
 * MAIN_MODULE_MANAGEMENT/textindexservice/control/searchhandler/&lt;name&gt;/Class.
 */
public interface SearchHandlerInterface
{
	/**
	 * @param parameters the parameters given in the placeholder (name=value;...)
	 * @param extraParams the parameters of the handler's MetaDb setting
	 * @param sessionController
	 * @param metaDbKey the MetaDb key of the handler's setting
	 * @return the query text replacing the placeholder
	 */
	public String getReplaceQuery(Map<String, Object> parameters, Hashtable extraParams, SessionController sessionController,
		String metaDbKey) throws Exception;
}
