package valdator.ngos.dynawebservices.client.utils.eventassistance;

import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesCall;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.ngos.dynawebservices.client.beans.common.BaseItemsRequestBean;
import valdator.ngos.dynawebservices.client.beans.eventassistance.EventAssistanceGetItemsResponseBean;
import valdator.ngos.dynawebservices.client.utils.common.WsBase;

/**
 * Reads a page of the items of the event assistance, each with the requested attributes of its object.
 */
public class WsEventAssistanceGetItems extends WsBase {

	private BaseItemsRequestBean reqBean = null;

	public WsEventAssistanceGetItems(LoginResponseBean loginResponseBean, String transactionId, MetaDb metaDb) {
		super(loginResponseBean, transactionId, metaDb);
		this.reqBean = new BaseItemsRequestBean();
		this.reqBean.setTransactionId(transactionId);
	}

	public EventAssistanceGetItemsResponseBean doWs() throws DynaWebservicesException {
		DynaWebservicesCall wsCall = new DynaWebservicesCall();
		return (EventAssistanceGetItemsResponseBean) wsCall.callDynamicService(getLoginResponseBean().getWsSessionId(), getMetaDb(),
				"NgOSEventAssistanceService", "eventAssistanceGetItems", reqBean);
	}

	public void setAttributeNames(String[] attributeNames) {
		this.reqBean.setRequestAttributes(attributeNames);
	}

	public void setStartItem(int startItem) {
		this.reqBean.setStartItem(startItem);
	}

	public void setItemsPerRequest(int itemsPerRequest) {
		this.reqBean.setItemsPerRequest(itemsPerRequest);
	}
}
