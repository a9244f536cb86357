package valdator.documentservice.client.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;

/**
 * Request of DocumentService.documentServiceLogin: opens the document service for the web service
 * session.
 */
public class DocumentServiceLoginRequestBean extends DynaGenericRequestBean
{
	/**
	 * Returns false: the login opens the connection, so none is checked before it runs.
	 */
	public boolean getNeedsConnection()
	{
		return false;
	}
}
