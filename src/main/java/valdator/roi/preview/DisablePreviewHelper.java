/*
 * Provides a PreviewInterface implementation with no preview behind it. It reports that no preview
 * is installed or available, returns null or false from the query and creation methods, and does
 * nothing for master images. Every method that would produce or stream image data throws an
 * Exception instead, so callers must check isPreviewInstalled or hasPreview before asking for
 * images.
 */
package valdator.roi.preview;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

public class DisablePreviewHelper extends PreviewBaseHelper 
{

	public DisablePreviewHelper() {
		super();
	}

	public ArrayList loadOverlayInformation(GlobalObjectClientBean fileObject, int pageNumber) throws Exception {
		// no preview
		return null;
	}

	public boolean getPreviewImage(SessionController sessionController, GlobalObjectClientBean fileObject, String ident,
			int width, int height, int size, int pageNumber, boolean cached, boolean onlyCreated) throws Exception {
		// Throws rather than returning false, so callers that skip the availability checks get an
		// error here.
		throw new Exception("Preview is not installed");
	}

	public boolean createNewPreview(String ident, GlobalObjectClientBean fileObject) throws Exception {
		// no preview
		return false;
	}

	public boolean createPreviewInBackground() {
		// no preview
		return false;
	}

	@Override
	public boolean shouldUsePreviewFromOcr() {
        return false;
    }

	public boolean hasPreview(GlobalObjectClientBean fileObject) throws Exception {
		return false;
	}

	
	/**
	 * Intentionally empty: the temporary file is neither read nor written.
	 */
	public void createMasterImage(int page, GlobalObjectClientBean fileObject,File tmpFile, Date timestamp) throws Exception {
	}

	public boolean isPreviewInstalled() {
		return false;
	}

	public void preparePreviewImages(SessionController sessionController,
			String ticketOrId, int page, int width, int height, int size,
			boolean cutFaceCard) throws Exception {
		// All three preparePreviewImages overloads and streamPreview fail the same way, so no
		// returned stream is ever produced.
		throw new Exception("not implemented");
	}

	public InputStream streamPreview(SessionController sessionController, String mimeType) throws Exception {
		throw new Exception("not implemented");
	}

	public void preparePreviewImages(SessionController sessionController,
			String ticketOrId, int page, int width, int height, int size,
			boolean cutFaceCard, boolean onlyCreated) throws Exception {
		throw new Exception("not implemented");
	}

	public void preparePreviewImages(SessionController sessionController,
			GlobalObjectClientBean object, int page, int width, int height, int size,
			boolean cutFaceCard, boolean onlyCreated) throws Exception {
		throw new Exception("not implemented");
	}
}
