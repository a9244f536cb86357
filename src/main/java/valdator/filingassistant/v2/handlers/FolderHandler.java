/*
 * Contract for handlers whose single operation, create, takes a request and returns a property
 * array.
 */
package valdator.filingassistant.v2.handlers;

import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.exceptions.ApiException;

public abstract class FolderHandler extends Handler {

	public abstract PropertyArray create( final Request request ) throws ApiException;

}
