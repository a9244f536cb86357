package valdator.ngos.dynawebservices.client.beans.metadb;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;

/**
 * Request of MetaDbService.clearCache.
 */
public class ClearCacheRequestBean extends DynaGenericRequestBean
{
}
