package valdator.roi.previewthumbnails;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;

/**
 * The preview thumbnails of the lists, as the implementation named in
 * PreviewThumbnailsHelperGateway gives them.
 */
public interface PreviewThumbnailsInterface {

	public boolean isPreviewThumbnailsInstalled() throws Exception;

	/**
	 * @return whether the lists show the thumbnails when the user has not chosen
	 */
	public boolean isPreviewThumbnailsDefaultOn(SessionController sessionController) throws Exception;

	/**
	 * @return the edge length of the thumbnails in pixels
	 */
	public int getPreviewThumbnailSize(SessionController sessionController) throws Exception;

	public boolean hasPreviewThumbnails(GlobalObjectClientBean fileObject) throws Exception;
}
