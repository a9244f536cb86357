package valdator.ngos.dynawebservices.client.utils.items;

import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesCall;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;
import valdator.ngos.dynawebservices.client.beans.items.GetItemsFromFolderRequestBean;
import valdator.ngos.dynawebservices.client.beans.items.ItemsResponseBean;
import valdator.ngos.dynawebservices.client.utils.common.WsBase;

/**
 * Lists the items of a folder, sorted when attribute, order and class of the sorting are set.
 */
public class WsGetItemsFromFolder extends WsBase {

	private GetItemsFromFolderRequestBean reqBean = null;

	public WsGetItemsFromFolder(LoginResponseBean loginResponseBean, String transactionId, MetaDb metaDb) {
		super(loginResponseBean, transactionId, metaDb);
		this.reqBean = new GetItemsFromFolderRequestBean();
		this.reqBean.setTransactionId(transactionId);
	}

	public ItemsResponseBean doWs() throws DynaWebservicesException {
		DynaWebservicesCall wsCall = new DynaWebservicesCall();
		return (ItemsResponseBean) wsCall.callDynamicService(getLoginResponseBean().getWsSessionId(), getMetaDb(),
				"NgOSItemsService", "getItemsFromFolder", reqBean);
	}

	public void setFolder(ObjectLookupBean folder) {
		this.reqBean.setFolder(folder);
	}

	public void setSortAttribute(String sortAttribute) {
		this.reqBean.setSortAttribute(sortAttribute);
	}

	public void setSortClassName(String sortClassName) {
		this.reqBean.setSortClassname(sortClassName);
	}

	public void setSortOrder(String sortOrder) {
		this.reqBean.setSortOrder(sortOrder);
	}

	public void setAttributeNames(String[] attributeNames) {
		this.reqBean.setRequestAttributes(attributeNames);
	}
}
