package valdator.roiwebui.list.actionforms;

import valdator.webcomponents.filelist.actionforms.ListActionForm;

/**
 * Plain property holder for the file manager view. Every field is a String. All fields start null
 * except chainId and tabNumber, which start as "0".
 */
public class DefaultFileManagerActionForm extends ListActionForm {

	public DefaultFileManagerActionForm() 
	{

	}
	
	private String folderId = null;
	
	/**
	 * Defaults to "0" rather than null, so getChainId returns "0" when it was never set.
	 */
	private String chainId = "0";
	
	private String startFolderId = null;
	
	private String listLoadAction = null;
	
	/**
	 * Kept as a String. This form does no parsing or range check, so a caller reading it as a
	 * number must handle non-numeric text.
	 */
	private String tabNumber = "0";
	
	/**
	 * Null until set. Setters accept null, and getters return exactly what was last set.
	 */
	private String objectId = null;
	
	private String displayIdentifier = null;
	
	private String displayIdentifierString = null;

	/**
	 * @return the folderId
	 */
	public String getFolderId() {
		return this.folderId;
	}

	/**
	 * @param folderId the folderId to set
	 */
	public void setFolderId(String folderId) {
		this.folderId = folderId;
	}

	/**
	 * @return the startFolderId
	 */
	public String getStartFolderId() {
		return this.startFolderId;
	}

	/**
	 * @param startFolderId the startFolderId to set
	 */
	public void setStartFolderId(String startFolderId) {
		this.startFolderId = startFolderId;
	}

	/**
	 * @return the listLoadAction
	 */
	public String getListLoadAction() {
		return this.listLoadAction;
	}

	/**
	 * @param listLoadAction the listLoadAction to set
	 */
	public void setListLoadAction(String listLoadAction) {
		this.listLoadAction = listLoadAction;
	}

	/**
	 * @return the tabNumber
	 */
	public String getTabNumber() {
		return this.tabNumber;
	}

	/**
	 * @param tabNumber the tabNumber to set
	 */
	public void setTabNumber(String tabNumber) {
		this.tabNumber = tabNumber;
	}

	/**
	 * @return the objectId
	 */
	public String getObjectId() {
		return this.objectId;
	}

	/**
	 * @param objectId the objectId to set
	 */
	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	/**
	 * @return the displayIdentifier
	 */
	public String getDisplayIdentifier() {
		return this.displayIdentifier;
	}

	/**
	 * @param displayIdentifier the displayIdentifier to set
	 */
	public void setDisplayIdentifier(String displayIdentifier) {
		this.displayIdentifier = displayIdentifier;
	}

	/**
	 * @return the displayIdentifierString
	 */
	public String getDisplayIdentifierString() {
		return this.displayIdentifierString;
	}

	/**
	 * @param displayIdentifierString the displayIdentifierString to set
	 */
	public void setDisplayIdentifierString(String displayIdentifierString) {
		this.displayIdentifierString = displayIdentifierString;
	}

	/**
	 * @return the chainId
	 */
	public String getChainId() {
		return this.chainId;
	}

	/**
	 * @param chainId the chainId to set
	 */
	public void setChainId(String chainId) {
		this.chainId = chainId;
	}

}
