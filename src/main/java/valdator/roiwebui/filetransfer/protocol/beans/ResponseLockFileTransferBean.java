package valdator.roiwebui.filetransfer.protocol.beans;

/**
 * The answer to a lock request.
 */
public class ResponseLockFileTransferBean extends BaseResponseFileTransferBean {
	private static final long serialVersionUID = 1L;
}
