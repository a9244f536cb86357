package valdator.ngos.dynawebservices.client.utils.object;

import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesCall;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.ngos.dynawebservices.client.beans.object.ClassObjectRequestBean;
import valdator.ngos.dynawebservices.client.beans.object.ClassObjectResponseBean;
import valdator.ngos.dynawebservices.client.utils.common.WsBase;

/**
 * Reads the names of all classes.
 */
public class WsObjectGetAllClassObjects extends WsBase {

	private ClassObjectRequestBean reqBean = null;

	public WsObjectGetAllClassObjects(LoginResponseBean loginResponseBean, String transactionId, MetaDb metaDb) {
		super(loginResponseBean, transactionId, metaDb);
		this.reqBean = new ClassObjectRequestBean();
		this.reqBean.setTransactionId(transactionId);
	}

	public ClassObjectResponseBean doWs() throws DynaWebservicesException {
		DynaWebservicesCall wsCall = new DynaWebservicesCall();
		return (ClassObjectResponseBean) wsCall.callDynamicService(getLoginResponseBean().getWsSessionId(), getMetaDb(),
				"NgOSObjectService", "getAllClassObjects", reqBean);
	}
}
