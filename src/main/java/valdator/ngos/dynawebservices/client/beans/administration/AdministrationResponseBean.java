package valdator.ngos.dynawebservices.client.beans.administration;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

/**
 * Response of the administration calls that return nothing but their error.
 */
public class AdministrationResponseBean extends DynaGenericResponseBean
{
}
