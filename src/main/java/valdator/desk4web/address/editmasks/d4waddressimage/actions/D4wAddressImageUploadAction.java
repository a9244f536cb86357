/*
 * Handles one image upload: it gets the session controller from the login, accepts only files
 * whose content type is image/jpeg or image/pjpeg, stores the file through an image session facade
 * and puts a bean with the new image id into the form's result list. Every path returns the
 * "showImages" forward, and the result list holds at most one bean.
 */
package valdator.desk4web.address.editmasks.d4waddressimage.actions;

import valdator.desk4web.address.editmasks.d4waddressimage.actionforms.D4wAddressImageUploadActionForm;
import valdator.desk4web.address.editmasks.d4waddressimage.beans.AddressImageBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressImageClientBean;
import valdator.desk4web.address.sessionfacade.beans.D4wAddressImageSessionFacade;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.RoiWebUILogin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

/**
 * Simple action class to upload the address images.
 * 
 */
public class D4wAddressImageUploadAction extends Action {

	/**
	 * Uploads the uploaded image and generates an AddressImageBean to show it
	 * within the image tab.
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 * @throws ServletException
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {

		ActionForward forward = mapping.findForward("showImages");

		SessionController sessionController = null;

		try {
			RoiWebUILogin login = RoiWebUILogin.getInstance(request);
			sessionController = login.getSessionController();
		} catch (Exception e) {
		}

		// Without a session controller, including when the login lookup throws, the form's result
		// is left unset.
		if (sessionController == null) {
			return forward;
		}

		D4wAddressImageUploadActionForm actionForm = (D4wAddressImageUploadActionForm) form;

		FormFile uploadImage = actionForm.getUploadImage();

		ArrayList result = new ArrayList();

		if (uploadImage != null && uploadImage.getContentType() != null) {

			// Any other type returns before setResult, so the result is likewise left unset; a
			// missing file or content type instead gives an empty list.
			if (!uploadImage.getContentType().equals("image/jpeg")
					&& !uploadImage.getContentType().equals("image/pjpeg")) {
				return forward;
			}

			try {

				D4wAddressImageSessionFacade isf = new D4wAddressImageSessionFacade(
						sessionController);
				isf.setWithTransaction(true);
				isf.setNameWithId(true);
				isf.setAttribute(D4wAddressImageClientBean.NAME_ATTRIBUTE,
						D4wAddressImageClientBean.CLASS_NAME + "_$$ID$$.jpg");
				// One week ahead: 1000 * 60 * 60 * 24 * 7 = 604,800,000 ms, computed as long after
				// the cast.
				isf.setAttribute(
						GlobalObjectClientBean.EXPIRATIONDATE_ATTRIBUTE,
						new Date(System.currentTimeMillis()
								+ (long) 1000 * 60 * 60 * 24 * 7));
				isf.setContentStream(uploadImage.getInputStream());

				D4wAddressImageClientBean icb = (D4wAddressImageClientBean) isf
						.create();

				AddressImageBean aib = new AddressImageBean();
				aib.setImageId("" + icb.getId());
				aib.setDefaultImage(false);

				result.add(aib);

			} catch (Exception e) {
			}
		}

		// Empty when create or any facade call throws, since that exception is caught above.
		actionForm.setResult(result);

		return forward;
	}
}
