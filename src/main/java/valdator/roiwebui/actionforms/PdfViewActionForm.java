package valdator.roiwebui.actionforms;

import org.apache.struts.action.ActionForm;

/**
 * Form of opening a PDF from a client drive location.
 */
public class PdfViewActionForm extends ActionForm {
	private String uniqueId;
	private String fileName;

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
