package valdator.roiwebui.ajax.actionforms;

import org.apache.struts.action.ActionForm;

/**
 * Form of the ajax user search.
 */
public class DirectoryUserSearchActionForm extends ActionForm {
	private String query;
	private String folderId;

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public String getFolderId() {
		return folderId;
	}

	public void setFolderId(String folderId) {
		this.folderId = folderId;
	}
}
