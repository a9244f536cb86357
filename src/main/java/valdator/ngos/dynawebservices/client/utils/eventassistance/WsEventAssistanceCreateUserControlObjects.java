package valdator.ngos.dynawebservices.client.utils.eventassistance;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;
import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesCall;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;
import valdator.ngos.dynawebservices.client.beans.eventassistance.EventAssistanceUserControlObjectRequestBean;
import valdator.ngos.dynawebservices.client.utils.common.WsBase;

import java.util.Vector;

/**
 * Makes the user (none set: the one logged in) watch the given objects in the event assistance.
 */
public class WsEventAssistanceCreateUserControlObjects extends WsBase {

	private EventAssistanceUserControlObjectRequestBean reqBean = null;
	private Vector objects = new Vector();

	public WsEventAssistanceCreateUserControlObjects(LoginResponseBean loginResponseBean, String transactionId, MetaDb metaDb) {
		super(loginResponseBean, transactionId, metaDb);
		this.reqBean = new EventAssistanceUserControlObjectRequestBean();
		this.reqBean.setTransactionId(transactionId);
	}

	public DynaGenericResponseBean doWs() throws DynaWebservicesException {
		ObjectLookupBean[] objectsArray = new ObjectLookupBean[objects.size()];
		objects.copyInto(objectsArray);
		this.reqBean.setObjects(objectsArray);
		DynaWebservicesCall wsCall = new DynaWebservicesCall();
		return wsCall.callDynamicService(getLoginResponseBean().getWsSessionId(), getMetaDb(),
				"NgOSEventAssistanceService", "eventAssistanceCreateUserControlObjects", reqBean);
	}

	public void addObjectLookupBean(ObjectLookupBean objectLookupBean) {
		this.objects.addElement(objectLookupBean);
	}

	public void setUser(ObjectLookupBean user) {
		this.reqBean.setUser(user);
	}
}
