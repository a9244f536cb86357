package valdator.ngos.dynawebservices.client.utils.eventassistance;

import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesCall;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;
import valdator.ngos.dynawebservices.client.beans.eventassistance.EventAssistanceIsUserControlObjectRequestBean;
import valdator.ngos.dynawebservices.client.beans.eventassistance.EventAssistanceIsUserControlObjectResponseBean;
import valdator.ngos.dynawebservices.client.utils.common.WsBase;

/**
 * Asks whether the user (none set: the one logged in) watches the object in the event assistance.
 */
public class WsEventAssistanceIsUserControlObject extends WsBase {

	private EventAssistanceIsUserControlObjectRequestBean reqBean = null;

	public WsEventAssistanceIsUserControlObject(LoginResponseBean loginResponseBean, String transactionId, MetaDb metaDb) {
		super(loginResponseBean, transactionId, metaDb);
		this.reqBean = new EventAssistanceIsUserControlObjectRequestBean();
		this.reqBean.setTransactionId(transactionId);
	}

	public EventAssistanceIsUserControlObjectResponseBean doWs() throws DynaWebservicesException {
		DynaWebservicesCall wsCall = new DynaWebservicesCall();
		return (EventAssistanceIsUserControlObjectResponseBean) wsCall.callDynamicService(getLoginResponseBean().getWsSessionId(), getMetaDb(),
				"NgOSEventAssistanceService", "eventAssistanceIsUserControlObject", reqBean);
	}

	public void setObject(ObjectLookupBean object) {
		this.reqBean.setObject(object);
	}

	public void setUser(ObjectLookupBean user) {
		this.reqBean.setUser(user);
	}
}
