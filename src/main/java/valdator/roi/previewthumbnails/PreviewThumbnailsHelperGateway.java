/*
 * Creates a thumbnail helper by reflection from the class name in a public, mutable static field,
 * then asks it whether a file object has preview thumbnails; a null name means no helper and the
 * answer false.
 */
package valdator.roi.previewthumbnails;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;

public class PreviewThumbnailsHelperGateway {

	public static String previewThumbnailsInterfaceClass = "valdator.roi.previewthumbnails.PreviewThumbnailsHelper";

	public boolean isPreviewThumbnailsInstalled() {
		return previewThumbnailsInterfaceClass != null;
	};

	public PreviewThumbnailsInterface getPreviewThumbnailsInterface() throws Exception {
		PreviewThumbnailsInterface pi = null;
		if (previewThumbnailsInterfaceClass != null) {
			// A new instance is created on each call with the no-argument constructor; load or
			// cast failures surface as exceptions.
			pi = (PreviewThumbnailsInterface) Class.forName(previewThumbnailsInterfaceClass).newInstance();
		}
		return pi;
	}

	public boolean hasPreviewThumbnails(GlobalObjectClientBean fileObject) throws Exception {
		boolean available = false;

		PreviewThumbnailsInterface pi = getPreviewThumbnailsInterface();
		if (pi != null) {
			available = pi.hasPreviewThumbnails(fileObject);
		}
		return available;
	}

}
