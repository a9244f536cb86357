/*
 * Base for handlers that perform an action on a request and a list of objects, returning results
 * as a PropertyArray.
 */
package valdator.filingassistant.v2.handlers;

import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.exceptions.ApiException;
import valdator.roi.ejb.common.BaseObject;

import java.util.List;

public abstract class ActionHandler extends Handler{

   public abstract PropertyArray action(final Request request, List<BaseObject> objects) throws ApiException;

}
