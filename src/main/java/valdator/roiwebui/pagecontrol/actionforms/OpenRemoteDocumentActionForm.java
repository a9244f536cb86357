package valdator.roiwebui.pagecontrol.actionforms;

import org.apache.struts.action.ActionForm;

/**
 * Form of OpenRemoteDocumentAction.jsp: a document of another server (server, path or id, name or
 * id) and how to show it.
 */
public class OpenRemoteDocumentActionForm extends ActionForm {
	private String remoteServer;
	private String pathOrId;
	private String nameOrId;
	private String showAs;

	public String getRemoteServer() {
		return remoteServer;
	}

	public void setRemoteServer(String remoteServer) {
		this.remoteServer = remoteServer;
	}

	public String getPathOrId() {
		return pathOrId;
	}

	public void setPathOrId(String pathOrId) {
		this.pathOrId = pathOrId;
	}

	public String getNameOrId() {
		return nameOrId;
	}

	public void setNameOrId(String nameOrId) {
		this.nameOrId = nameOrId;
	}

	public String getShowAs() {
		return showAs;
	}

	public void setShowAs(String showAs) {
		this.showAs = showAs;
	}
}
