package valdator.ngos.dynawebservices.client.utils.filing;

import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesCall;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;
import valdator.ngos.dynawebservices.client.beans.filing.FilingResponseBean;
import valdator.ngos.dynawebservices.client.beans.filing.MoveObjectRequestBean;
import valdator.ngos.dynawebservices.client.utils.common.WsBase;

/**
 * Moves an object from the folder it is in to another.
 */
public class WsMoveObject extends WsBase {

	private MoveObjectRequestBean reqBean = null;

	public WsMoveObject(LoginResponseBean loginResponseBean, String transactionId, MetaDb metaDb) {
		super(loginResponseBean, transactionId, metaDb);
		this.reqBean = new MoveObjectRequestBean();
		this.reqBean.setTransactionId(transactionId);
	}

	public FilingResponseBean doWs() throws DynaWebservicesException {
		DynaWebservicesCall wsCall = new DynaWebservicesCall();
		return (FilingResponseBean) wsCall.callDynamicService(getLoginResponseBean().getWsSessionId(), getMetaDb(),
				"NgOSFilingService", "moveObject", reqBean);
	}

	public void setObject(ObjectLookupBean object) {
		this.reqBean.setObject(object);
	}

	public void setFromFolder(ObjectLookupBean fromFolder) {
		this.reqBean.setFromFolder(fromFolder);
	}

	public void setToFolder(ObjectLookupBean toFolder) {
		this.reqBean.setToFolder(toFolder);
	}
}
