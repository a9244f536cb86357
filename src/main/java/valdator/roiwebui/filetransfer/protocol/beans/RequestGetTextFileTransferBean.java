package valdator.roiwebui.filetransfer.protocol.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Asks for the texts of the keys in the user's language: one key, or a list of them.
 */
public class RequestGetTextFileTransferBean implements Serializable {
	private String textKey;
	private ArrayList textList;

	public String getTextKey() {
		return textKey;
	}

	public void setTextKey(String textKey) {
		this.textKey = textKey;
	}

	public ArrayList getTextList() {
		return textList;
	}

	public void setTextList(ArrayList textList) {
		this.textList = textList;
	}

	private static final long serialVersionUID = 1L;
}
