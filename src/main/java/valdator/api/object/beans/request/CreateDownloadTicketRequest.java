package valdator.api.object.beans.request;

import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.beans.request.BaseRequest;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "CreateDownloadTicketRequest")
public class CreateDownloadTicketRequest extends BaseRequest {
	@ApiDocParam(desc = "ids of the objects", required = false)
	private String[] ids;

	@ApiDocParam(desc = "time to live of the ticket in milliseconds", required = false)
	private long ttl;

	@ApiDocParam(desc = "the ticket name, default: a new one", required = false)
	private String ticket;

	@ApiDocParam(desc = "password of the ticket", required = false)
	private String password;

	public String[] getIds() {
		return ids;
	}

	public void setIds(String[] ids) {
		this.ids = ids;
	}

	public long getTtl() {
		return ttl;
	}

	public void setTtl(long ttl) {
		this.ttl = ttl;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
