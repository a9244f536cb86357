package valdator.roiwebui.clipboard.actionforms;

import java.util.ArrayList;

import org.apache.struts.action.ActionForm;

/**
 * Form of pasting the clipboard into a list of a page: the clipboard, whether only files are taken,
 * and the items (ClipBoardHtmlListItemBean).
 */
public class ClipBoardPasteIntoHtmlListActionForm extends ActionForm {
	private String clipBoardName;
	private boolean pasteOnlyFiles;
	private ArrayList clipBoardItems;

	public String getClipBoardName() {
		return clipBoardName;
	}

	public void setClipBoardName(String clipBoardName) {
		this.clipBoardName = clipBoardName;
	}

	public boolean getPasteOnlyFiles() {
		return pasteOnlyFiles;
	}

	public void setPasteOnlyFiles(boolean pasteOnlyFiles) {
		this.pasteOnlyFiles = pasteOnlyFiles;
	}

	public ArrayList getClipBoardItems() {
		return clipBoardItems;
	}

	public void setClipBoardItems(ArrayList clipBoardItems) {
		this.clipBoardItems = clipBoardItems;
	}
}
