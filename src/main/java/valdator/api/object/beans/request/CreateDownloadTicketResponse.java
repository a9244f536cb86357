package valdator.api.object.beans.request;

import valdator.api.common.apidoc.ApiDocModelParam;
import valdator.api.common.beans.response.BaseResponse;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "CreateDownloadTicketResponse")
public class CreateDownloadTicketResponse extends BaseResponse {
	@ApiDocModelParam(desc = "the ticket")
	private String ticket;

	@ApiDocModelParam(desc = "download address of the ticket")
	private String url;

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
