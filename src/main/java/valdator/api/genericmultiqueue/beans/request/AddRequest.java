package valdator.api.genericmultiqueue.beans.request;

import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.beans.request.BaseRequest;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "AddRequest")
public class AddRequest extends BaseRequest {
	@ApiDocParam(desc = "the queue identifier", required = false)
	private String ident;

	@ApiDocParam(desc = "data of the queue entry", required = false)
	private String data;

	public String getIdent() {
		return ident;
	}

	public void setIdent(String ident) {
		this.ident = ident;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
