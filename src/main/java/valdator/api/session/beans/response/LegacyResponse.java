package valdator.api.session.beans.response;

import valdator.api.common.beans.response.BaseResponse;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "LegacyResponse")
/**
 * DTO with response data
 */
public class LegacyResponse extends BaseResponse {
	/**
	 * a session id in legacy format
	 */
	private String legacySessionId = "";

	public String getLegacySessionId() {
		return this.legacySessionId;
	}

	public void setLegacySessionId(String legacySessionId) {
		this.legacySessionId = legacySessionId;
	}
}
