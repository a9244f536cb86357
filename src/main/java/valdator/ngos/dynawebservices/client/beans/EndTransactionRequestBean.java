package valdator.ngos.dynawebservices.client.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;

/**
 * Request of NgOSSystemService.endTransaction: the transaction (its id) to commit.
 */
public class EndTransactionRequestBean extends DynaGenericRequestBean
{
}
