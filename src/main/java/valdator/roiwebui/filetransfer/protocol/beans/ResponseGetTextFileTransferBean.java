package valdator.roiwebui.filetransfer.protocol.beans;

import java.util.Hashtable;

/**
 * The text of the key, or the texts by key.
 */
public class ResponseGetTextFileTransferBean extends BaseResponseFileTransferBean {
	private String text;
	private Hashtable textHash;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Hashtable getTextHash() {
		return textHash;
	}

	public void setTextHash(Hashtable textHash) {
		this.textHash = textHash;
	}
}
