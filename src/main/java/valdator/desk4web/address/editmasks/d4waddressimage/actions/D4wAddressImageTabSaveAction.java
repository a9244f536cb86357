/*
 * Turns the image lists posted by the image tab into one session facade per image and leaves them,
 * as an array, in the edit mask context under "imageSessionFacades". preSaveTabValues reads the
 * "imageList", "newImageList" and "defaultImage" form attributes and runs gatherFacades twice,
 * first for new images and then for existing ones, so new images come first in the array.
 * postSaveTabValues does nothing.
 */
package valdator.desk4web.address.editmasks.d4waddressimage.actions;

import valdator.commons.string.StringReaderUtils;
import valdator.desk4web.address.sessionfacade.beans.D4wAddressImageSessionFacade;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Class to save the image tab.
 */
public class D4wAddressImageTabSaveAction implements EditMaskSaveActionInterface {

	/**
	 * Creates the facades from the form data.
	 */
	private void gatherFacades(SessionController sessionController,
			ArrayList sessionFacades, String imageList, String defaultImage,
			boolean isNew) throws Exception {
		// A value of two characters or fewer produces no facades; a longer one loses its first two
		// characters, so "||12||34" becomes "12||34", which is then split on "||".
		if (imageList != null && imageList.length() > 2) {

			imageList = imageList.substring(2);

			List<String> images = StringReaderUtils.tokenizer(imageList,
					"||");

			int len = images.size();

			for (int i = 0; i < len; i++) {

				String imageId = images.get(i).toString().trim();

				D4wAddressImageSessionFacade isf = new D4wAddressImageSessionFacade(
						sessionController);
				isf.setWithTransaction(true);
				isf.setGlobalObject(imageId);
				// Only the image whose trimmed id equals the trimmed defaultImage is flagged;
				// every other image in the list gets false explicitly.
				if (imageId.equals(defaultImage)) {
					isf.setAttribute("DEFAULTIMAGE", new Boolean(true));
				} else {
					isf.setAttribute("DEFAULTIMAGE", new Boolean(false));
				}

				// Every gathered facade gets the epoch as its expiration date, unlike the upload
				// action, which sets one a week ahead.
				isf.setAttribute(
						GlobalObjectClientBean.EXPIRATIONDATE_ATTRIBUTE,
						new Date(0));

				// True for the newImageList pass, false for the imageList pass.
				isf.setNew(isNew);

				sessionFacades.add(isf);
			}
		}
	}

	/**
	 * Executed before the new values are saved.
	 * 
	 * @param editMaskContext
	 * @param actionForm
	 * @param request
	 * @param sessionController
	 * @param mapping
	 * @throws Exception
	 */
	public ActionForward preSaveTabValues(EditMaskContext editMaskContext,
			GenericEditMaskActionForm actionForm, HttpServletRequest request,
			SessionController sessionController, ActionMapping mapping)
			throws Exception {

		String imageList = (String) actionForm.getAttribute("imageList");

		String newImageList = (String) actionForm.getAttribute("newImageList");

		String defaultImage = (String) actionForm.getAttribute("defaultImage");

		// Null becomes empty so the trim here and the equals call in gatherFacades never meet
		// null.
		if (defaultImage == null) {
			defaultImage = "";
		}

		defaultImage = defaultImage.trim();

		ArrayList sessionFacades = new ArrayList();

		gatherFacades(sessionController, sessionFacades, newImageList,
				defaultImage, true);

		gatherFacades(sessionController, sessionFacades, imageList,
				defaultImage, false);

		int len = sessionFacades.size();

		// Copies the untyped list into a typed array; the cast relies on gatherFacades adding only
		// image facades.
		D4wAddressImageSessionFacade[] imageSessionFacades = new D4wAddressImageSessionFacade[len];

		for (int i = 0; i < len; i++) {
			imageSessionFacades[i] = (D4wAddressImageSessionFacade) sessionFacades
					.get(i);
		}

		editMaskContext.setAttribute(
				"imageSessionFacades", imageSessionFacades);

		return null;
	}

	/**
	 * Executed after the new values are saved.
	 * 
	 * @param editMaskContext
	 * @param actionForm
	 * @param request
	 * @param sessionController
	 * @param mapping
	 * @throws Exception
	 */
	public ActionForward postSaveTabValues(EditMaskContext editMaskContext,
			GenericEditMaskActionForm actionForm, HttpServletRequest request,
			SessionController sessionController, ActionMapping mapping)
			throws Exception {
		return null;
	}

}
