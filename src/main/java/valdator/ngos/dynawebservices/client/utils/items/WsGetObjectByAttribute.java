package valdator.ngos.dynawebservices.client.utils.items;

import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesCall;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;
import valdator.ngos.dynawebservices.client.beans.items.GetObjectByAttributeRequestBean;
import valdator.ngos.dynawebservices.client.beans.items.ItemsResponseBean;
import valdator.ngos.dynawebservices.client.utils.common.WsBase;

/**
 * Finds the objects of a class by the value of an attribute.
 */
public class WsGetObjectByAttribute extends WsBase {

	private GetObjectByAttributeRequestBean reqBean = null;

	public WsGetObjectByAttribute(LoginResponseBean loginResponseBean, String transactionId, MetaDb metaDb) {
		super(loginResponseBean, transactionId, metaDb);
		this.reqBean = new GetObjectByAttributeRequestBean();
		this.reqBean.setTransactionId(transactionId);
	}

	public ItemsResponseBean doWs() throws DynaWebservicesException {
		DynaWebservicesCall wsCall = new DynaWebservicesCall();
		return (ItemsResponseBean) wsCall.callDynamicService(getLoginResponseBean().getWsSessionId(), getMetaDb(),
				"NgOSItemsService", "getObjectByAttribute", reqBean);
	}

	public void setAttributeName(String attributeName) {
		this.reqBean.setAttributeName(attributeName);
	}

	public void setAttributeValue(String attributeValue) {
		this.reqBean.setAttributeValue(attributeValue);
	}

	public void setOperator(String operator) {
		this.reqBean.setOperator(operator);
	}

	public void setAttributeValueDataType(int attributeValueDataType) {
		this.reqBean.setAttributeValueDataType(attributeValueDataType);
	}

	public void setIgnoreCase(boolean ignoreCase) {
		this.reqBean.setIgnoreCase(ignoreCase);
	}

	public void setObjectClassName(String objectClassName) {
		this.reqBean.setObjectClassName(objectClassName);
	}

	public void setAttributeNames(String[] attributeNames) {
		this.reqBean.setRequestAttributes(attributeNames);
	}

	public void setAttributeValueObjectLookupBean(ObjectLookupBean attributeValueObjectLookupBean) {
		this.reqBean.setAttributeValueObjectLookupBean(attributeValueObjectLookupBean);
	}
}
