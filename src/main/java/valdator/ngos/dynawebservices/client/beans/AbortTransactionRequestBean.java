package valdator.ngos.dynawebservices.client.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;

/**
 * Request of NgOSSystemService.abortTransaction: the transaction (its id) to roll back.
 */
public class AbortTransactionRequestBean extends DynaGenericRequestBean
{
}
