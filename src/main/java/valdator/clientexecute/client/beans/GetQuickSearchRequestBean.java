package valdator.clientexecute.client.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;

/**
 * Request of ClientExecute.getQuickSearch: the quick searches of the session's mandator.
 */
public class GetQuickSearchRequestBean extends DynaGenericRequestBean {

}
