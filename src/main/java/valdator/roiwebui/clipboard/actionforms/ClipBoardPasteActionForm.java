/*
 * Struts form bean for a paste request. It holds the target folder id, the portal tab number and
 * two string options: one for ACL handling, which the INHERIT and KEEP constants name, and one for
 * pasting with links.
 */
package valdator.roiwebui.clipboard.actionforms;

import org.apache.struts.action.ActionForm;

public class ClipBoardPasteActionForm extends ActionForm {
	
	public static final String ACL_INHERIT = "INHERIT";
	public static final String ACL_KEEP = "KEEP";
	
	private String folderId = null;
	/**
	 * Stays -1 until a tab number is set.
	 */
	private int portalTabNumber = -1;
	private String handleAcl = null;
	private String pasteWithLinks = null;
	
	
	public String getFolderId() {
		return folderId;
	}

	public void setFolderId(String folderId) {
		this.folderId = folderId;
	}

	public int getPortalTabNumber() {
		return portalTabNumber;
	}

	public void setPortalTabNumber(int portalTabNumber) {
		this.portalTabNumber = portalTabNumber;
	}

	public String getHandleAcl() {
		return handleAcl;
	}

	public void setHandleAcl(String handleAcl) {
		this.handleAcl = handleAcl;
	}

	public String getPasteWithLinks() {
		return pasteWithLinks;
	}

	public void setPasteWithLinks(String pasteWithLinks) {
		this.pasteWithLinks = pasteWithLinks;
	}
}
