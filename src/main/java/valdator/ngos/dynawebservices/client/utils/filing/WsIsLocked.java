package valdator.ngos.dynawebservices.client.utils.filing;

import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.string.StringUtils;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;
import valdator.ngos.dynawebservices.client.beans.items.ItemsResponseBean;
import valdator.ngos.dynawebservices.client.utils.common.WsBase;
import valdator.ngos.dynawebservices.client.utils.items.WsGetItemsAttributes;

/**
 * Tells whether an object is locked: its LOCKSTATE is not 0 (1 hard locked, 4 locked for a session).
 */
public class WsIsLocked extends WsBase {

	private ObjectLookupBean object = null;

	public WsIsLocked(LoginResponseBean loginResponseBean, String transactionId, MetaDb metaDb) {
		super(loginResponseBean, transactionId, metaDb);
	}

	/**
	 * An object the server does not find, or an error, counts as not locked; the error is logged.
	 */
	public boolean doWs() throws DynaWebservicesException {
		WsGetItemsAttributes wsgia = new WsGetItemsAttributes(getLoginResponseBean(), getTransactionId(), getMetaDb());
		wsgia.addObject(object);
		wsgia.addAttribute("LOCKSTATE");
		ItemsResponseBean responseBean = wsgia.doWs();
		if (responseBean.getErrorKey() != null) {
			System.err.println(responseBean.getErrorKey() + ", " + responseBean.getLogError());
		}
		if (responseBean.getItems() != null && responseBean.getItems().length > 0) {
			StringUtils su = new StringUtils();
			String lockState = su.strReplace(responseBean.getItems()[0].getAttributes()[0], "\"", "");
			return lockState.length() > 0 && !lockState.equals("0");
		}
		return false;
	}

	public void setObject(ObjectLookupBean object) {
		this.object = object;
	}
}
