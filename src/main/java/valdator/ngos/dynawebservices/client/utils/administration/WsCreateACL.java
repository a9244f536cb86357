package valdator.ngos.dynawebservices.client.utils.administration;

import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.ngos.dynawebservices.client.utils.filing.WsCreateObject;

/**
 * Creates an ACL (its entries added with WsAddEntriesToAcl) through the parse service: a CustomAclObject with the attributes set (Name, Description,
 * ...) in the destination folder; the answer's return value is the new object's ID.
 */
public class WsCreateACL extends WsCreateObject {

	public WsCreateACL(final LoginResponseBean loginResponseBean,
			final String transactionId, final MetaDb metaDb) {
		super(loginResponseBean, transactionId, metaDb);
		setClassName("CustomAclObject");
	}
}
