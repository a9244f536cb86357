package valdator.ngos.dynawebservices.client.utils.filing;

import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesCall;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;
import valdator.ngos.dynawebservices.client.beans.filing.CopyObjectRequestBean;
import valdator.ngos.dynawebservices.client.beans.items.ItemsResponseBean;
import valdator.ngos.dynawebservices.client.utils.common.WsBase;

/**
 * Copies an object into a folder; the one item of the answer is the copy, with its ID.
 */
public class WsCopyObject extends WsBase {

	private CopyObjectRequestBean reqBean = null;

	public WsCopyObject(LoginResponseBean loginResponseBean, String transactionId, MetaDb metaDb) {
		super(loginResponseBean, transactionId, metaDb);
		this.reqBean = new CopyObjectRequestBean();
		this.reqBean.setTransactionId(transactionId);
		this.reqBean.setRequestAttributes(new String[] { "ID" });
	}

	public ItemsResponseBean doWs() throws DynaWebservicesException {
		DynaWebservicesCall wsCall = new DynaWebservicesCall();
		return (ItemsResponseBean) wsCall.callDynamicService(getLoginResponseBean().getWsSessionId(), getMetaDb(),
				"NgOSFilingService", "copyObject", reqBean);
	}

	public void setObject(ObjectLookupBean object) {
		this.reqBean.setObject(object);
	}

	public void setToFolder(ObjectLookupBean toFolder) {
		this.reqBean.setToFolder(toFolder);
	}
}
