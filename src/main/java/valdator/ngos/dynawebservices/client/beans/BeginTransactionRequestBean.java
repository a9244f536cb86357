package valdator.ngos.dynawebservices.client.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;

/**
 * Request of NgOSSystemService.beginTransaction: the timeout of the new transaction.
 */
public class BeginTransactionRequestBean extends DynaGenericRequestBean
{
  private int transactionTimeout;

  public int getTransactionTimeout()
  {
    return this.transactionTimeout;
  }

  public void setTransactionTimeout(int transactionTimeout)
  {
    this.transactionTimeout = transactionTimeout;
  }
}
