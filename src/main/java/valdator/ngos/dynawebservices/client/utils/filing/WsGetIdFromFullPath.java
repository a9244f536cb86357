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
 * Finds the id of the object at a full path (e.g. /valdator/roi/Files/x). doWs gives null when the
 * server finds no object there; the answer, with its error, stays in getItemsResponseBean: a path with
 * no object has the error key OBJECT_NOT_FOUND.
 */
public class WsGetIdFromFullPath extends WsBase {

	public static final String OBJECT_NOT_FOUND = "OBJECT_NOT_FOUND";

	private String fullpath = null;
	private ItemsResponseBean itemsResponseBean = null;

	public WsGetIdFromFullPath(LoginResponseBean loginResponseBean, String transactionId, MetaDb metaDb) {
		super(loginResponseBean, transactionId, metaDb);
	}

	public Long doWs() throws DynaWebservicesException {
		WsGetItemsAttributes wsgia = new WsGetItemsAttributes(getLoginResponseBean(), getTransactionId(), getMetaDb());
		ObjectLookupBean object = new ObjectLookupBean();
		object.setFullPath(fullpath);
		wsgia.addObject(object);
		wsgia.addAttribute("ID");
		itemsResponseBean = wsgia.doWs();
		if ("valdator.roi.remote.exception.ObjectNotFound".equals(itemsResponseBean.getErrorKey())) {
			itemsResponseBean.setErrorKey(OBJECT_NOT_FOUND);
		}

		Long id = null;
		if (itemsResponseBean.getItems() != null && itemsResponseBean.getItems().length > 0) {
			StringUtils su = new StringUtils();
			id = new Long(su.strReplace(itemsResponseBean.getItems()[0].getAttributes()[0], "\"", ""));
		}
		return id;
	}

	public void setFullpath(String fullpath) {
		this.fullpath = fullpath;
	}

	public ItemsResponseBean getItemsResponseBean() {
		return itemsResponseBean;
	}
}
