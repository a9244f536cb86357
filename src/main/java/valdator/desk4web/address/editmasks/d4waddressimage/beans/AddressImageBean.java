/*
 * Holds an image id as a string and whether that image is the default; the tab load and upload
 * actions fill it for display.
 */
package valdator.desk4web.address.editmasks.d4waddressimage.beans;

/**
 * Bean class to handle images of an address.
 */
public class AddressImageBean {

	private String imageId = null;
	private boolean defaultImage = false;

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public boolean getDefaultImage() {
		return defaultImage;
	}

	public void setDefaultImage(boolean image) {
		defaultImage = image;
	}

}
