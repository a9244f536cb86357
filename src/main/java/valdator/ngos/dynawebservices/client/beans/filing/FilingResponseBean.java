package valdator.ngos.dynawebservices.client.beans.filing;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

/**
 * Response of the filing calls that return nothing but their error.
 */
public class FilingResponseBean extends DynaGenericResponseBean
{
}
