package valdator.roi.previewthumbnails;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.preview.PreviewHelperGateway;

/**
 * The preview thumbnails of the lists, named in PreviewThumbnailsHelperGateway. The thumbnails
 * are the previews of the preview module: they are there as far as the previews are.
 */
public class PreviewThumbnailsHelper implements PreviewThumbnailsInterface {

	/**
	 * edge length of a thumbnail in pixels
	 */
	private static final int THUMBNAIL_SIZE = 100;

	public boolean isPreviewThumbnailsInstalled() throws Exception {
		return new PreviewHelperGateway().isPreviewInstalled();
	}

	/**
	 * The lists show the thumbnails only when the user switches them on.
	 */
	public boolean isPreviewThumbnailsDefaultOn(SessionController sessionController) throws Exception {
		return false;
	}

	public int getPreviewThumbnailSize(SessionController sessionController) throws Exception {
		return THUMBNAIL_SIZE;
	}

	public boolean hasPreviewThumbnails(GlobalObjectClientBean fileObject) throws Exception {
		return new PreviewHelperGateway().hasPreview(fileObject);
	}
}
