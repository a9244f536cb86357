package valdator.roiwebui.list.entrybeans;

import java.util.Date;

/**
 * A row of a version object: module, version, application version, description and date (null until read).
 */
public class VersionObjectEntryBean extends DefaultEntryBean {
	private String modul;
	private String version;
	private String applicationVersion;
	private Date createDate;

	public String getModul() {
		return modul;
	}

	public void setModul(String modul) {
		this.modul = modul;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getApplicationVersion() {
		return applicationVersion;
	}

	public void setApplicationVersion(String applicationVersion) {
		this.applicationVersion = applicationVersion;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public VersionObjectEntryBean(Object object) {
		super(object);
	}
}
