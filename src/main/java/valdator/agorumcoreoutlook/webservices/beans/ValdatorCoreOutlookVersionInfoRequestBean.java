/*
 * Adds nothing to the generic request, so only its inherited fields are carried.
 */
package valdator.agorumcoreoutlook.webservices.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;

public class ValdatorCoreOutlookVersionInfoRequestBean extends DynaGenericRequestBean {

}
