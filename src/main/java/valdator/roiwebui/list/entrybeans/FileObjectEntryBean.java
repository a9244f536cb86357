package valdator.roiwebui.list.entrybeans;

/**
 * A row of a file: its format and size (in KB, -1 until it is read).
 */
public class FileObjectEntryBean extends DefaultEntryBean {
	private String format;
	private long size = -1L;

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public FileObjectEntryBean(Object object) {
		super(object);
	}
}
