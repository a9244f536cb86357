package valdator.ngos.dynawebservices.client.utils.search;

import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesCall;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.ngos.dynawebservices.client.beans.search.SearchRequestBean;
import valdator.ngos.dynawebservices.client.beans.search.SearchResponseBean;
import valdator.ngos.dynawebservices.client.utils.common.WsBase;

/**
 * Searches the index; the hits (main objects, below the start path if one is set) with the requested
 * attributes.
 */
public class WsSearch extends WsBase {

	private SearchRequestBean reqBean = null;

	public WsSearch(LoginResponseBean loginResponseBean, String transactionId, MetaDb metaDb) {
		super(loginResponseBean, transactionId, metaDb);
		this.reqBean = new SearchRequestBean();
		this.reqBean.setTransactionId(transactionId);
	}

	public SearchResponseBean doWs() throws DynaWebservicesException {
		DynaWebservicesCall wsCall = new DynaWebservicesCall();
		return (SearchResponseBean) wsCall.callDynamicService(getLoginResponseBean().getWsSessionId(), getMetaDb(),
				"NgOSSearchService", "search", reqBean);
	}

	public void setQuery(String query) {
		this.reqBean.setQuery(query);
	}

	public void setItemsPerRequest(int itemsPerRequest) {
		this.reqBean.setItemsPerRequest(itemsPerRequest);
	}

	public void setStartItem(int startItem) {
		this.reqBean.setStartItem(startItem);
	}

	public void setStartPath(String startPath) {
		this.reqBean.setStartPath(startPath);
	}

	public void setAttributes(String[] attributes) {
		this.reqBean.setRequestAttributes(attributes);
	}
}
