package valdator.ngos.dynawebservices.client.utils.eventassistance;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;
import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesCall;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;
import valdator.ngos.dynawebservices.client.beans.eventassistance.EventAssistanceDeleteItemsRequestBean;
import valdator.ngos.dynawebservices.client.utils.common.WsBase;

import java.util.Vector;

/**
 * Marks the items of the given objects read in the event assistance.
 */
public class WsEventAssistanceDeleteItems extends WsBase {

	private EventAssistanceDeleteItemsRequestBean reqBean = null;
	private Vector objects = new Vector();

	public WsEventAssistanceDeleteItems(LoginResponseBean loginResponseBean, String transactionId, MetaDb metaDb) {
		super(loginResponseBean, transactionId, metaDb);
		this.reqBean = new EventAssistanceDeleteItemsRequestBean();
		this.reqBean.setTransactionId(transactionId);
	}

	public DynaGenericResponseBean doWs() throws DynaWebservicesException {
		ObjectLookupBean[] objectsArray = new ObjectLookupBean[objects.size()];
		objects.copyInto(objectsArray);
		this.reqBean.setObjects(objectsArray);
		DynaWebservicesCall wsCall = new DynaWebservicesCall();
		return wsCall.callDynamicService(getLoginResponseBean().getWsSessionId(), getMetaDb(),
				"NgOSEventAssistanceService", "eventAssistanceDeleteItems", reqBean);
	}

	public void addObjectLookupBean(ObjectLookupBean objectLookupBean) {
		this.objects.addElement(objectLookupBean);
	}
}
