package valdator.desk4web.address.editmasks.d4waddressimage.actions;

import valdator.desk4web.address.editmasks.d4waddressimage.beans.AddressImageBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressContainerClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressImageClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Class to load the image tab.
 * 
 */
public class D4wAddressImageTabLoadAction implements
		EditMaskLoadActionInterface {

	/**
	 * Executed before loads the objects into the form to show it.
	 * 
	 * @param editMaskContext
	 * @param actionForm
	 * @param request
	 * @param sessionController
	 * @param mapping
	 * @throws Exception
	 */
	public ActionForward preLoadTabValues(EditMaskContext editMaskContext,
			GenericEditMaskActionForm actionForm, HttpServletRequest request,
			SessionController sessionController, ActionMapping mapping)
			throws Exception {

		// Without a container object in the context, imageList is never set on the form.
		D4wAddressContainerClientBean containerObject = (D4wAddressContainerClientBean) editMaskContext
				.getAttribute("containerObject");

		if (containerObject != null) {

			D4wAddressImageClientBean[] images = containerObject
					.getMyD4wAddressImage(false);
			ArrayList imageList = null;

			// When the container has no images, imageList is set to null rather than an empty
			// list, so the view has to handle null.
			if (images != null && images.length > 0) {

				imageList = new ArrayList();

				for (int i = 0; i < images.length; i++) {

					D4wAddressImageClientBean imageObject = images[i];

					AddressImageBean imageBean = new AddressImageBean();
					// The id is kept as text, like the image ids the save action reads back from
					// the form and compares with the default id.
					imageBean.setImageId("" + imageObject.getId());
					imageBean.setDefaultImage(imageObject.getDefaultImage());

					imageList.add(imageBean);
				}
			}
			actionForm.setAttribute("imageList", imageList);
		}

		return null;
	}

	/**
	 * Executed after the objects the form to show it.
	 * 
	 * @param editMaskContext
	 * @param actionForm
	 * @param request
	 * @param sessionController
	 * @param mapping
	 * @throws Exception
	 */
	public ActionForward postLoadTabValues(EditMaskContext editMaskContext,
			GenericEditMaskActionForm actionForm, HttpServletRequest request,
			SessionController sessionController, ActionMapping mapping)
			throws Exception {
		return null;
	}
}
