/*
 * Holds the options of a preview request as plain bean properties with no validation, and the
 * field initializers give the values a property keeps when the request does not set it.
 */
package valdator.roiwebui.actionforms;

import org.apache.struts.action.ActionForm;

public class PreviewActionForm extends ActionForm {
	private String objectId = null;

	/**
	 * This overlay name is used unless the request supplies another one.
	 */
	private String overlayName = "DefaultSet";

	private boolean viewOnly = false;

	private String thumbs = null;

	/**
	 * Defaults to true, so fast mode stays on unless it is set to false.
	 */
	private boolean fastMode = true;

	private boolean preloadThumbs = false;

	public boolean isViewOnly() {
		return viewOnly;
	}

	public void setViewOnly(boolean viewOnly) {
		this.viewOnly = viewOnly;
	}

	public String getOverlayName() {
		return overlayName;
	}

	public void setOverlayName(String overlayName) {
		this.overlayName = overlayName;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getThumbs() {
		return thumbs;
	}

	public void setThumbs(String thumbs) {
		this.thumbs = thumbs;
	}

	public boolean isFastMode() {
		return fastMode;
	}

	public void setFastMode(boolean fastMode) {
		this.fastMode = fastMode;
	}

	public boolean isPreloadThumbs() {
		return preloadThumbs;
	}

	public void setPreloadThumbs(boolean preloadThumbs) {
		this.preloadThumbs = preloadThumbs;
	}
}
