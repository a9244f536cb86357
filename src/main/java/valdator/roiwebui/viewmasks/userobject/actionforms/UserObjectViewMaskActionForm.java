package valdator.roiwebui.viewmasks.userobject.actionforms;

import java.util.Date;

import org.apache.struts.action.ActionForm;

/**
 * Form of the user's view mask: the user shown.
 */
public class UserObjectViewMaskActionForm extends ActionForm {
	private String objectId;
	private String name;
	private String fullName;
	private String description;
	private String emailAddress;
	private String owner;
	private Date createDate;
	private String lastModifier;
	private Date lastModifyDate;

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	/** the page control hands on the chosen user as objectIds */
	public void setObjectIds(String objectIds) {
		this.objectId = objectIds;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public String getLastModifier() {
		return lastModifier;
	}

	public void setLastModifier(String lastModifier) {
		this.lastModifier = lastModifier;
	}

	public Date getLastModifyDate() {
		return lastModifyDate;
	}

	public void setLastModifyDate(Date lastModifyDate) {
		this.lastModifyDate = lastModifyDate;
	}
}
