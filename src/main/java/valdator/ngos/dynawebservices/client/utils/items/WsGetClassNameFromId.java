package valdator.ngos.dynawebservices.client.utils.items;

import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.string.StringUtils;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;
import valdator.ngos.dynawebservices.client.beans.items.ItemsResponseBean;
import valdator.ngos.dynawebservices.client.utils.common.WsBase;

/**
 * Finds the class name of the object with an id. doWs gives null when the server finds no object; the
 * answer, with its error, stays in getItemsResponseBean.
 */
public class WsGetClassNameFromId extends WsBase {

	private Long id = null;
	private ItemsResponseBean itemsResponseBean = null;

	public WsGetClassNameFromId(LoginResponseBean loginResponseBean, String transactionId, MetaDb metaDb) {
		super(loginResponseBean, transactionId, metaDb);
	}

	public String doWs() throws DynaWebservicesException {
		WsGetItemsAttributes wsgia = new WsGetItemsAttributes(getLoginResponseBean(), getTransactionId(), getMetaDb());
		ObjectLookupBean object = new ObjectLookupBean();
		object.setObjectId(id.longValue());
		wsgia.addObject(object);
		wsgia.addAttribute("CLASSNAME");
		itemsResponseBean = wsgia.doWs();

		String className = null;
		if (itemsResponseBean.getItems() != null && itemsResponseBean.getItems().length > 0) {
			StringUtils su = new StringUtils();
			className = su.strReplace(itemsResponseBean.getItems()[0].getAttributes()[0], "\"", "");
		}
		return className;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public ItemsResponseBean getItemsResponseBean() {
		return itemsResponseBean;
	}
}
