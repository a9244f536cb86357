package valdator.ngos.dynawebservices.client.utils.administration;

import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.ngos.dynawebservices.client.utils.filing.WsCreateObject;

/**
 * Creates a group through the parse service: a DirectoryGroupObject with the attributes set (Name, Description,
 * ...) in the destination folder; the answer's return value is the new object's ID.
 */
public class WsCreateGroup extends WsCreateObject {

	public WsCreateGroup(final LoginResponseBean loginResponseBean,
			final String transactionId, final MetaDb metaDb) {
		super(loginResponseBean, transactionId, metaDb);
		setClassName("DirectoryGroupObject");
	}
}
