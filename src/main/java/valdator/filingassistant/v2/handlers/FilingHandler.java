/*
 * Filing contract: prepare turns requested file names into object ids, and file processes the
 * given objects and returns a result array for the caller.
 */
package valdator.filingassistant.v2.handlers;

import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.exceptions.ApiException;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;

import java.util.List;

public abstract class FilingHandler extends Handler {
	
	public abstract List<String> prepare(final Request request, List<String> names) throws ApiException;
	public abstract PropertyArray file(final Request request, List<GlobalObjectClientBean> objects) throws ApiException;
	
}
