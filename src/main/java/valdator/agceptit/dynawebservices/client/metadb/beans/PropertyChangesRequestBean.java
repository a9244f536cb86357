package valdator.agceptit.dynawebservices.client.metadb.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;

/**
 * Request of StaticNgOsService.getPropertyChanges.
 */
public class PropertyChangesRequestBean extends DynaGenericRequestBean
{
}
