package valdator.roiwebui.filetransfer.protocol.beans;

/**
 * The id of the folder made (or found).
 */
public class ResponseCreateFolderFileTransferBean extends BaseResponseFileTransferBean {
	private Long folderId;

	public Long getFolderId() {
		return folderId;
	}

	public void setFolderId(Long folderId) {
		this.folderId = folderId;
	}
}
