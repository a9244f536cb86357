package valdator.roiwebui.editmasks.sessioninfoobject.beans;

import java.util.Date;

/**
 * The filter of the session list: user, module, client, IP, MAC, active, and login and last access
 * date ranges.
 */
public class SessionInfoFilterBean {
	private String userName;
	private String modulInfo;
	private String clientInfo;
	private String ip;
	private String mac;
	private Boolean active;
	private Date fromLoginDate;
	private Date toLoginDate;
	private Date fromLastAccessDate;
	private Date toLastAccessDate;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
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

	public Boolean getActive() {
		return active;
	}

	public void setActive(Boolean active) {
		this.active = active;
	}

	public Date getFromLoginDate() {
		return fromLoginDate;
	}

	public void setFromLoginDate(Date fromLoginDate) {
		this.fromLoginDate = fromLoginDate;
	}

	public Date getToLoginDate() {
		return toLoginDate;
	}

	public void setToLoginDate(Date toLoginDate) {
		this.toLoginDate = toLoginDate;
	}

	public Date getFromLastAccessDate() {
		return fromLastAccessDate;
	}

	public void setFromLastAccessDate(Date fromLastAccessDate) {
		this.fromLastAccessDate = fromLastAccessDate;
	}

	public Date getToLastAccessDate() {
		return toLastAccessDate;
	}

	public void setToLastAccessDate(Date toLastAccessDate) {
		this.toLastAccessDate = toLastAccessDate;
	}
}
