/*
 * Holds the options of an upload: an id, a target folder, and five flags covering renaming,
 * appending and history. No field has an initializer, so id and target start null and every flag
 * starts false. Setters store their argument without checks.
 */
package valdator.api.object.beans.request;

import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.beans.request.BaseRequest;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "UploadRequest")
public class UploadRequest extends BaseRequest {

	/**
	 * id, rename and append carry no annotation text, unlike target and the other three flags.
	 */
	private String id;

	private boolean rename;

	@ApiDocParam(desc = "target folder of the to be uploaded file")
	private String target;

	@ApiDocParam(desc = "true: automatically rename object, when an object with a same name already exists in the target folder (default: false)", required = false)
	private boolean renameifrequired;

	/**
	 * forceHistory and preventHistory are separate fields, so both can be true at once; this class
	 * does not reconcile them.
	 */
	@ApiDocParam(desc = "true: force a history while uploading", required = false)
	private boolean forceHistory;
	
	@ApiDocParam(desc = "true: prevent a history while uploading", required = false)
	private boolean preventHistory;

	private boolean append;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean getRename() {
		return rename;
	}

	public void setRename(boolean rename) {
		this.rename = rename;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public boolean getRenameIfRequired() {
		return renameifrequired;
	}

	public void setRenameIfRequired(boolean renameifrequired) {
		this.renameifrequired = renameifrequired;
	}

	public boolean getAppend() {
		return append;
	}

	public void setAppend(boolean append) {
		this.append = append;
	}

	public boolean isForceHistory() {
		return forceHistory;
	}

	public void setForceHistory(boolean forceHistory) {
		this.forceHistory = forceHistory;
	}

	public boolean isPreventHistory() {
		return preventHistory;
	}

	public void setPreventHistory(boolean preventHistory) {
		this.preventHistory = preventHistory;
	}
	
}
