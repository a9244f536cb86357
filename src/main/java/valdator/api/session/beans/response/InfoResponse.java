package valdator.api.session.beans.response;

import valdator.api.common.apidoc.ApiDocModelParam;
import valdator.api.common.beans.response.BaseResponse;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "InfoResponse")
public class InfoResponse extends BaseResponse {
	@ApiDocModelParam(desc = "the session id")
	private String sessionId;

	@ApiDocModelParam(desc = "the session id in legacy format")
	private String legacySessionId;

	@ApiDocModelParam(desc = "id of the user")
	private Long userId;

	@ApiDocModelParam(desc = "uuid of the user")
	private String userUuid;

	@ApiDocModelParam(desc = "name of the user")
	private String userName;

	@ApiDocModelParam(desc = "full name of the user")
	private String userFullName;

	@ApiDocModelParam(desc = "id of the profile picture")
	private Long profilePictureId;

	@ApiDocModelParam(desc = "language of the session")
	private String language;

	@ApiDocModelParam(desc = "version of the server")
	private String version;

	@ApiDocModelParam(desc = "port of the client")
	private int clientPort;

	@ApiDocModelParam(desc = "duration of the session in milliseconds")
	private long duration;

	@ApiDocModelParam(desc = "idle time of the session in milliseconds")
	private long idle;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getLegacySessionId() {
		return legacySessionId;
	}

	public void setLegacySessionId(String legacySessionId) {
		this.legacySessionId = legacySessionId;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getUserUuid() {
		return userUuid;
	}

	public void setUserUuid(String userUuid) {
		this.userUuid = userUuid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserFullName() {
		return userFullName;
	}

	public void setUserFullName(String userFullName) {
		this.userFullName = userFullName;
	}

	public Long getProfilePictureId() {
		return profilePictureId;
	}

	public void setProfilePictureId(Long profilePictureId) {
		this.profilePictureId = profilePictureId;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getClientPort() {
		return clientPort;
	}

	public void setClientPort(int clientPort) {
		this.clientPort = clientPort;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public long getIdle() {
		return idle;
	}

	public void setIdle(long idle) {
		this.idle = idle;
	}
}
