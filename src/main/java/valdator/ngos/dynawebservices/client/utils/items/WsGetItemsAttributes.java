package valdator.ngos.dynawebservices.client.utils.items;

import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesCall;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;
import valdator.ngos.dynawebservices.client.beans.items.GetItemsAttributesRequestBean;
import valdator.ngos.dynawebservices.client.beans.items.ItemsResponseBean;
import valdator.ngos.dynawebservices.client.utils.common.WsBase;

import java.util.Vector;

/**
 * Reads attributes of objects: one item per object added, its values in the order the attributes were
 * added.
 */
public class WsGetItemsAttributes extends WsBase {

	private GetItemsAttributesRequestBean reqBean = null;
	private Vector objects = new Vector();
	private Vector requestAttributes = new Vector();

	public WsGetItemsAttributes(LoginResponseBean loginResponseBean, String transactionId, MetaDb metaDb) {
		super(loginResponseBean, transactionId, metaDb);
		this.reqBean = new GetItemsAttributesRequestBean();
		this.reqBean.setTransactionId(transactionId);
	}

	public ItemsResponseBean doWs() throws DynaWebservicesException {
		ObjectLookupBean[] objectsArray = new ObjectLookupBean[objects.size()];
		objects.copyInto(objectsArray);
		this.reqBean.setObjects(objectsArray);
		String[] requestAttributesArray = new String[requestAttributes.size()];
		requestAttributes.copyInto(requestAttributesArray);
		this.reqBean.setRequestAttributes(requestAttributesArray);
		DynaWebservicesCall wsCall = new DynaWebservicesCall();
		return (ItemsResponseBean) wsCall.callDynamicService(getLoginResponseBean().getWsSessionId(), getMetaDb(),
				"NgOSItemsService", "getItemsAttributes", reqBean);
	}

	public void addObject(ObjectLookupBean object) {
		this.objects.addElement(object);
	}

	public void addAttribute(String attribute) {
		this.requestAttributes.addElement(attribute);
	}
}
