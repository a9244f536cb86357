package valdator.ngos.dynawebservices.client.utils.filing;

import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesCall;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;
import valdator.ngos.dynawebservices.client.beans.filing.AddItemToFolderRequestBean;
import valdator.ngos.dynawebservices.client.beans.filing.FilingResponseBean;
import valdator.ngos.dynawebservices.client.utils.common.WsBase;

/**
 * Adds an object to a folder (it stays in the folders it is in).
 */
public class WsAddItemToFolder extends WsBase {

	private AddItemToFolderRequestBean reqBean = null;

	public WsAddItemToFolder(LoginResponseBean loginResponseBean, String transactionId, MetaDb metaDb) {
		super(loginResponseBean, transactionId, metaDb);
		this.reqBean = new AddItemToFolderRequestBean();
		this.reqBean.setTransactionId(transactionId);
	}

	public FilingResponseBean doWs() throws DynaWebservicesException {
		DynaWebservicesCall wsCall = new DynaWebservicesCall();
		return (FilingResponseBean) wsCall.callDynamicService(getLoginResponseBean().getWsSessionId(), getMetaDb(),
				"NgOSFilingService", "addItemToFolder", reqBean);
	}

	public void setObject(ObjectLookupBean object) {
		this.reqBean.setObject(object);
	}

	public void setToFolder(ObjectLookupBean toFolder) {
		this.reqBean.setToFolder(toFolder);
	}
}
