package valdator.ngos.dynawebservices.client.utils.administration;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesCall;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.ngos.dynawebservices.client.beans.administration.GetFreeDBSizeResponseBean;
import valdator.ngos.dynawebservices.client.utils.common.WsBase;

/**
 * Reads the free size of the database.
 */
public class WsGetFreeDBSize extends WsBase {

	private DynaGenericRequestBean reqBean = null;

	public WsGetFreeDBSize(LoginResponseBean loginResponseBean, String transactionId, MetaDb metaDb) {
		super(loginResponseBean, transactionId, metaDb);
		this.reqBean = new DynaGenericRequestBean();
		this.reqBean.setTransactionId(transactionId);
	}

	public GetFreeDBSizeResponseBean doWs() throws DynaWebservicesException {
		DynaWebservicesCall wsCall = new DynaWebservicesCall();
		return (GetFreeDBSizeResponseBean) wsCall.callDynamicService(getLoginResponseBean().getWsSessionId(), getMetaDb(),
				"NgOSAdministrationService", "getFreeDBSize", reqBean);
	}
}
