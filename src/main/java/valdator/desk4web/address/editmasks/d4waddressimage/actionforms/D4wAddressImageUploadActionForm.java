package valdator.desk4web.address.editmasks.d4waddressimage.actionforms;

import java.util.ArrayList;

import org.apache.struts.action.ActionForm;
import org.apache.struts.upload.FormFile;

/**
 * Action form to upload the images for an address.
 */
public class D4wAddressImageUploadActionForm extends ActionForm {

	private static final long serialVersionUID = 1L;

	private FormFile uploadImage = null;
	/**
	 * Holds the AddressImageBean for each image the upload action stored. Stays null when that
	 * action returns early, and is empty when storing failed.
	 */
	private ArrayList result = null;

	/**
	 * Returns the result of the upload.
	 */
	public ArrayList getResult() {
		return result;
	}

	/**
	 * Sets the result of the upload.
	 */
	public void setResult(ArrayList result) {
		this.result = result;
	}

	/**
	 * Sets the uploaded image.
	 */
	public void setUploadImage(FormFile uploadImage) {
		this.uploadImage = uploadImage;
	}

	/**
	 * Returns the uploaded image.
	 */
	public FormFile getUploadImage() {
		return uploadImage;
	}

}
