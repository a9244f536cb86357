package valdator.roiwebui.filetransfer.protocol.beans;

/**
 * The id of the document uploaded.
 */
public class ResponseUploadFileTransferBean extends BaseResponseFileTransferBean {
	private Long id;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
}
