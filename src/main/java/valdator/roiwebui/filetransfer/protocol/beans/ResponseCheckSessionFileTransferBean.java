package valdator.roiwebui.filetransfer.protocol.beans;

/**
 * Whether the web session is still logged in.
 */
public class ResponseCheckSessionFileTransferBean extends BaseResponseFileTransferBean {
	private boolean sessionIsAlive;

	public boolean getSessionIsAlive() {
		return sessionIsAlive;
	}

	public void setSessionIsAlive(boolean sessionIsAlive) {
		this.sessionIsAlive = sessionIsAlive;
	}
}
