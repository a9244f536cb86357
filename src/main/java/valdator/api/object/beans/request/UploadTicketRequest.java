package valdator.api.object.beans.request;

import valdator.api.common.apidoc.ApiDocParam;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "UploadTicketRequest")
public class UploadTicketRequest extends UploadRequest {
	@ApiDocParam(desc = "the upload ticket", required = false)
	private String ticket;

	@ApiDocParam(desc = "password of the ticket", required = false)
	private String password;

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
