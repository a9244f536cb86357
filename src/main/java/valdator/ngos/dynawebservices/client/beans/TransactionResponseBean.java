package valdator.ngos.dynawebservices.client.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

/**
 * Response of the transaction calls of NgOSSystemService: the id of the transaction begun.
 */
public class TransactionResponseBean extends DynaGenericResponseBean
{
  private String transactionId;

  public String getTransactionId()
  {
    return this.transactionId;
  }

  public void setTransactionId(String transactionId)
  {
    this.transactionId = transactionId;
  }
}
