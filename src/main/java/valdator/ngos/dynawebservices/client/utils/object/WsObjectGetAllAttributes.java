package valdator.ngos.dynawebservices.client.utils.object;

import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesCall;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.ngos.dynawebservices.client.beans.object.ObjectRequestBean;
import valdator.ngos.dynawebservices.client.beans.object.ObjectResponseBean;
import valdator.ngos.dynawebservices.client.utils.common.WsBase;

/**
 * Reads the attributes of a class and of all its super classes.
 */
public class WsObjectGetAllAttributes extends WsBase {

	private ObjectRequestBean reqBean = null;

	public WsObjectGetAllAttributes(LoginResponseBean loginResponseBean, String transactionId, MetaDb metaDb) {
		super(loginResponseBean, transactionId, metaDb);
		this.reqBean = new ObjectRequestBean();
		this.reqBean.setTransactionId(transactionId);
	}

	public ObjectResponseBean doWs() throws DynaWebservicesException {
		DynaWebservicesCall wsCall = new DynaWebservicesCall();
		return (ObjectResponseBean) wsCall.callDynamicService(getLoginResponseBean().getWsSessionId(), getMetaDb(),
				"NgOSObjectService", "getAllAttributesFromClassname", reqBean);
	}

	public void setClassname(String classname) {
		this.reqBean.setClassname(classname);
	}
}
