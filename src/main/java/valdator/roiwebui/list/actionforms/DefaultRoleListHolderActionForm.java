package valdator.roiwebui.list.actionforms;

/**
 * Holds role list state: one pending move (item id and direction), an int array per permission
 * kind, and a modified flag. copyValues is not overridden, so only the base values are copied.
 */
public class DefaultRoleListHolderActionForm extends BaseListHolderActionForm {
	
	private String moveItemId = null;

	private String moveDirection = null;
	
	/**
	 * Every array stays null until set, and getters return null, not an empty array. Setters store
	 * the given array itself, so the caller and this form share one array.
	 */
	private int[] revoked = null;
	
	private int[] pbRead = null;
	
	private int[] pbWrite = null;
	
	private int[] pbProtected = null;
	
	private int[] pbCheckOut = null;
	
	private int[] pbAll = null;
	
	/**
	 * Independent of the arrays: setting an array never changes this flag, so callers must set it
	 * themselves.
	 */
	private boolean modified = false;
	
	public DefaultRoleListHolderActionForm() 
	{

	}

	/**
	 * @return the moveItemId
	 */
	public String getMoveItemId() {
		return this.moveItemId;
	}

	/**
	 * @param moveItemId the moveItemId to set
	 */
	public void setMoveItemId(String moveItemId) {
		this.moveItemId = moveItemId;
	}

	/**
	 * @return the moveDirection
	 */
	public String getMoveDirection() {
		return this.moveDirection;
	}

	/**
	 * @param moveDirection the moveDirection to set
	 */
	public void setMoveDirection(String moveDirection) {
		this.moveDirection = moveDirection;
	}

	/**
	 * @return the revoked
	 */
	public int[] getRevoked() {
		return this.revoked;
	}

	/**
	 * @param revoked the revoked to set
	 */
	public void setRevoked(int[] revoked) {
		this.revoked = revoked;
	}

	/**
	 * @return the pbRead
	 */
	public int[] getPbRead() {
		return this.pbRead;
	}

	/**
	 * @param pbRead the pbRead to set
	 */
	public void setPbRead(int[] pbRead) {
		this.pbRead = pbRead;
	}

	/**
	 * @return the pbWrite
	 */
	public int[] getPbWrite() {
		return this.pbWrite;
	}

	/**
	 * @param pbWrite the pbWrite to set
	 */
	public void setPbWrite(int[] pbWrite) {
		this.pbWrite = pbWrite;
	}

	/**
	 * @return the pbProtected
	 */
	public int[] getPbProtected() {
		return this.pbProtected;
	}

	/**
	 * @param pbProtected the pbProtected to set
	 */
	public void setPbProtected(int[] pbProtected) {
		this.pbProtected = pbProtected;
	}

	/**
	 * @return the pbAll
	 */
	public int[] getPbAll() {
		return this.pbAll;
	}

	/**
	 * @param pbAll the pbAll to set
	 */
	public void setPbAll(int[] pbAll) {
		this.pbAll = pbAll;
	}

	/**
	 * @return the modified
	 */
	public boolean isModified() {
		return this.modified;
	}

	/**
	 * @param isModified the modified flag to set
	 */
	public void setModified(boolean isModified) {
		this.modified = isModified;
	}

	/**
	 * @return the pbCheckOut
	 */
	public int[] getPbCheckOut() {
		return this.pbCheckOut;
	}

	/**
	 * @param pbCheckOut the pbCheckOut to set
	 */
	public void setPbCheckOut(int[] pbCheckOut) {
		this.pbCheckOut = pbCheckOut;
	}

}
