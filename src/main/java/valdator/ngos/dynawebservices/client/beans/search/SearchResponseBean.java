package valdator.ngos.dynawebservices.client.beans.search;

import valdator.ngos.dynawebservices.client.beans.common.BaseItemsResponseBean;

/**
 * Response of SearchService.search: the hits.
 */
public class SearchResponseBean extends BaseItemsResponseBean
{
}
