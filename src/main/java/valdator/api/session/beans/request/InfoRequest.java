package valdator.api.session.beans.request;

import valdator.api.common.beans.request.BaseRequest;

import javax.xml.bind.annotation.XmlType;

/**
 * Request object for session info
 */
@XmlType(name = "InfoRequest")
public class InfoRequest extends BaseRequest {
	/**
	 * If true, only information about the current user session is returned.
	 */
	private boolean peek;

	public boolean isPeek() {
		return peek;
	}

	public void setPeek(boolean peek) {
		this.peek = peek;
	}

}
