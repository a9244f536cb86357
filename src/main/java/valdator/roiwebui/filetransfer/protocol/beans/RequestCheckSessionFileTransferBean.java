package valdator.roiwebui.filetransfer.protocol.beans;

import java.io.Serializable;

/**
 * Asks the file transfer servlet whether the web session is still logged in.
 */
public class RequestCheckSessionFileTransferBean implements Serializable {
	private static final long serialVersionUID = 1L;
}
