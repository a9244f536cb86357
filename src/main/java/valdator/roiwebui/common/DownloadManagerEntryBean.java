package valdator.roiwebui.common;

/**
 * A file offered by the download manager: its name, download URL and size text.
 */
public class DownloadManagerEntryBean {
	private String name;
	private String url;
	private String size;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}
}
