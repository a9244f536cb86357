/*
 * Auto-input metadata request; adds no members to the inherited generic request.
 */
package valdator.clientexecute.client.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;

public class GetMetaDataAutoInputRequestBean extends DynaGenericRequestBean {

}
