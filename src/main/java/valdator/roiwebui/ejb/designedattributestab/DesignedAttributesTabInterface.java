package valdator.roiwebui.ejb.designedattributestab;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;

import java.util.ArrayList;

/**
 * Makes the tabs (EditMaskTabControlBean) of designed extended attributes that an edit mask shows
 * for an object.
 */
public interface DesignedAttributesTabInterface {
	/**
	 * The tabs to add to the mask; null for none.
	 */
	public ArrayList getEATabBeans(SessionController sessionController, GlobalObjectClientBean globalObject, String editMaskName,
			String customEAMask) throws Exception;
}
