package valdator.roiwebui.list.entrybeans;

import java.util.Date;

/**
 * A row of a session: user, session id, module, client, IP, MAC, login and last access, active, and the session check's text (null until read).
 */
public class SessionInfoObjectEntryBean extends DefaultEntryBean {
	private String userName;
	private Long sessionId;
	private String modulInfo;
	private String clientInfo;
	private String ip;
	private String mac;
	private Date loginDate;
	private Date lastAccessDate;
	private boolean active;
	private String sessionInfoCheck;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Long getSessionId() {
		return sessionId;
	}

	public void setSessionId(Long sessionId) {
		this.sessionId = sessionId;
	}

	public String getModulInfo() {
		return modulInfo;
	}

	public void setModulInfo(String modulInfo) {
		this.modulInfo = modulInfo;
	}

	public String getClientInfo() {
		return clientInfo;
	}

	public void setClientInfo(String clientInfo) {
		this.clientInfo = clientInfo;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public Date getLoginDate() {
		return loginDate;
	}

	public void setLoginDate(Date loginDate) {
		this.loginDate = loginDate;
	}

	public Date getLastAccessDate() {
		return lastAccessDate;
	}

	public void setLastAccessDate(Date lastAccessDate) {
		this.lastAccessDate = lastAccessDate;
	}

	public boolean getActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getSessionInfoCheck() {
		return sessionInfoCheck;
	}

	public void setSessionInfoCheck(String sessionInfoCheck) {
		this.sessionInfoCheck = sessionInfoCheck;
	}

	public SessionInfoObjectEntryBean(Object object) {
		super(object);
	}
}
