package valdator.ngos.dynawebservices.client.utils.filing;

import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.metadb.client.common.MetaDb;

/**
 * Creates a folder through the parse service: a FolderObject with the attributes set (Name, Description,
 * ...) in the destination folder; the answer's return value is the new object's ID.
 */
public class WsCreateFolder extends WsCreateObject {

	public WsCreateFolder(final LoginResponseBean loginResponseBean,
			final String transactionId, final MetaDb metaDb) {
		super(loginResponseBean, transactionId, metaDb);
		setClassName("FolderObject");
	}
}
