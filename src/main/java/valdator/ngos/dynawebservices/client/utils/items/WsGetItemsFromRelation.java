package valdator.ngos.dynawebservices.client.utils.items;

import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesCall;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;
import valdator.ngos.dynawebservices.client.beans.items.GetItemsFromRelationRequestBean;
import valdator.ngos.dynawebservices.client.beans.items.ItemsResponseBean;
import valdator.ngos.dynawebservices.client.utils.common.WsBase;

/**
 * Lists the objects related to an object through a relation class, "rightWard" or "leftWard".
 */
public class WsGetItemsFromRelation extends WsBase {

	private GetItemsFromRelationRequestBean reqBean = null;

	public WsGetItemsFromRelation(LoginResponseBean loginResponseBean, String transactionId, MetaDb metaDb) {
		super(loginResponseBean, transactionId, metaDb);
		this.reqBean = new GetItemsFromRelationRequestBean();
		this.reqBean.setTransactionId(transactionId);
	}

	public ItemsResponseBean doWs() throws DynaWebservicesException {
		DynaWebservicesCall wsCall = new DynaWebservicesCall();
		return (ItemsResponseBean) wsCall.callDynamicService(getLoginResponseBean().getWsSessionId(), getMetaDb(),
				"NgOSItemsService", "getItemsFromRelation", reqBean);
	}

	public void setAttributeNames(String[] attributeNames) {
		this.reqBean.setRequestAttributes(attributeNames);
	}

	public void setItemsPerRequest(int itemsPerRequest) {
		this.reqBean.setItemsPerRequest(itemsPerRequest);
	}

	public void setListDirection(String listDirection) {
		this.reqBean.setListDirection(listDirection);
	}

	public void setRelationClass(String relationClass) {
		this.reqBean.setRelationClass(relationClass);
	}

	public void setObject(ObjectLookupBean object) {
		this.reqBean.setObject(object);
	}

	public void setStartItem(int startItem) {
		this.reqBean.setStartItem(startItem);
	}
}
