package valdator.ngos.dynawebservices.client.beans.object;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;

/**
 * Request of ObjectService.getAllClassObjects.
 */
public class ClassObjectRequestBean extends DynaGenericRequestBean
{
}
