package valdator.api.object.beans.request;

import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.beans.request.BaseRequest;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "DownloadTicketRequest")
public class DownloadTicketRequest extends BaseRequest {
	@ApiDocParam(desc = "id of the object in the ticket", required = false)
	private String id;

	@ApiDocParam(desc = "password of the ticket", required = false)
	private String password;

	@ApiDocParam(desc = "file name of the download", required = false)
	private String filename;

	@ApiDocParam(desc = "true: the mime type of the object, not a generic one", required = false)
	private boolean rawmime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public boolean getRawmime() {
		return rawmime;
	}

	public void setRawmime(boolean rawmime) {
		this.rawmime = rawmime;
	}
}
