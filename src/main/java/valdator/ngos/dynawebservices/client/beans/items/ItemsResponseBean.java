package valdator.ngos.dynawebservices.client.beans.items;

import valdator.ngos.dynawebservices.client.beans.common.BaseItemsResponseBean;

/**
 * Response of the calls listing items.
 */
public class ItemsResponseBean extends BaseItemsResponseBean
{
}
