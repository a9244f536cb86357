package valdator.roi.preview;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

/**
 * Contract for preview modules. PreviewHelperGateway instantiates implementations by class name,
 * so each one needs a public no-arg constructor.
 */
public interface PreviewInterface {
	
	/**
	 * Liest die Overlay Informationen ein.
	 * Parameter erhält den filobject und die pagenumber.
	 * Liefert eine Liste zurück oder NULL wenn es keine gibt
	 */
	public ArrayList loadOverlayInformation(GlobalObjectClientBean fileObject, int pageNumber) throws Exception;

	/**
	 * liest ein Preview vom Dokumenten Object fileObject,
	 * ident ist die Session ID
	 */
	public boolean getPreviewImage(SessionController sessionController, GlobalObjectClientBean fileObject, String ident, int width, int height, int size, int pageNumber, boolean cutFaceCard, boolean onlyCreated) throws Exception;

	/**
	 * erstellt ein neues Preview
	 * @param ident sessionID
	 */
	public boolean createNewPreview(String ident, GlobalObjectClientBean fileObject) throws Exception;
	
	/**
	 * Tells whether previews are created in the background. Both built-in helpers return false.
	 */
	public boolean createPreviewInBackground() ;
	
	/**
	 * 	true if ROI OCR images should be preferred over preview images
	 */
	public boolean shouldUsePreviewFromOcr();
	
	/**
	 * 	true wenn ein Preview existiert
	 */
	public boolean hasPreview(GlobalObjectClientBean fileObject) throws Exception;

	/**
	 * Both built-in helpers leave this empty.
	 */
	public void createMasterImage(int page, GlobalObjectClientBean fileObject, File dest, Date startTime) throws Exception;
	
	/**
	 * Called by PreviewHelperGateway.isPreviewInstalled, where an exception counts as false.
	 */
	public boolean isPreviewInstalled() ;
	
	/**
	 * The three overloads differ in how the document is identified (ident string or object) and in
	 * the onlyCreated flag. The built-in helpers throw from all of them.
	 */
	public void preparePreviewImages(SessionController sessionController, String ident, int page,
			int width, int height, int size, boolean cutfaceCard) throws Exception;

	/**
	 * Don't forget to close() the stream
	 */
	public InputStream streamPreview(SessionController sessionController, String mimetype) throws Exception;
	
	public void preparePreviewImages(SessionController sessionController, String ident, int page,
			int width, int height, int size, boolean cutfaceCard, boolean onlyCreated) throws Exception;
	
	public void preparePreviewImages(SessionController sessionController, GlobalObjectClientBean object, int page,
			int width, int height, int size, boolean cutfaceCard, boolean onlyCreated) throws Exception;
	
}
