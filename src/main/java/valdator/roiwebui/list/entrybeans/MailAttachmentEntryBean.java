package valdator.roiwebui.list.entrybeans;

/**
 * A row of an attachment of a mail: its size (in KB, -1 until it is read).
 */
public class MailAttachmentEntryBean extends DefaultEntryBean {
	private long size = -1L;

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public MailAttachmentEntryBean(Object object) {
		super(object);
	}
}
