package valdator.ngos.dynawebservices.client.utils.eventassistance;

import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesCall;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.ngos.dynawebservices.client.beans.common.BaseItemsResponseBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;
import valdator.ngos.dynawebservices.client.beans.eventassistance.EventAssistanceUserControlObjectRequestBean;
import valdator.ngos.dynawebservices.client.utils.common.WsBase;

/**
 * Lists the objects the user (none set: the one logged in) watches in the event assistance.
 */
public class WsEventAssistanceGetUserControlObjects extends WsBase {

	private EventAssistanceUserControlObjectRequestBean reqBean = null;

	public WsEventAssistanceGetUserControlObjects(LoginResponseBean loginResponseBean, String transactionId, MetaDb metaDb) {
		super(loginResponseBean, transactionId, metaDb);
		this.reqBean = new EventAssistanceUserControlObjectRequestBean();
		this.reqBean.setTransactionId(transactionId);
	}

	public BaseItemsResponseBean doWs() throws DynaWebservicesException {
		DynaWebservicesCall wsCall = new DynaWebservicesCall();
		return (BaseItemsResponseBean) wsCall.callDynamicService(getLoginResponseBean().getWsSessionId(), getMetaDb(),
				"NgOSEventAssistanceService", "eventAssistanceGetUserControlObjects", reqBean);
	}

	public void setAttributeNames(String[] attributeNames) {
		this.reqBean.setRequestAttributes(attributeNames);
	}

	public void setUser(ObjectLookupBean user) {
		this.reqBean.setUser(user);
	}
}
