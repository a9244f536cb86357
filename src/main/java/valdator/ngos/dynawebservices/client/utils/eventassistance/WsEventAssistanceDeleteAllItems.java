package valdator.ngos.dynawebservices.client.utils.eventassistance;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;
import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesCall;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.ngos.dynawebservices.client.utils.common.WsBase;

/**
 * Marks all items of the event assistance read.
 */
public class WsEventAssistanceDeleteAllItems extends WsBase {

	private DynaGenericRequestBean reqBean = null;

	public WsEventAssistanceDeleteAllItems(LoginResponseBean loginResponseBean, String transactionId, MetaDb metaDb) {
		super(loginResponseBean, transactionId, metaDb);
		this.reqBean = new DynaGenericRequestBean();
		this.reqBean.setTransactionId(transactionId);
	}

	public DynaGenericResponseBean doWs() throws DynaWebservicesException {
		DynaWebservicesCall wsCall = new DynaWebservicesCall();
		return wsCall.callDynamicService(getLoginResponseBean().getWsSessionId(), getMetaDb(),
				"NgOSEventAssistanceService", "eventAssistanceDeleteAllItems", reqBean);
	}
}
