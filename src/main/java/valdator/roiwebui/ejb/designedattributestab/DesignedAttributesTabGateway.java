package valdator.roiwebui.ejb.designedattributestab;

import valdator.roiwebui.editmasks.designedattributestab.DesignedAttributesTabHelper;
import valdator.roiwebui.viewmasks.extendedattributes.helper.ExtendedAttributesTabHelper;

/**
 * Where the masks and lists get the designed and extended attribute handling: the web UI's own
 * helpers.
 */
public class DesignedAttributesTabGateway {

	public static DesignedAttributesTabInterface getDesignedAttributesTabInstance() {
		return new DesignedAttributesTabHelper();
	}

	public static ExtendedAttributesTabInterface getExtendedAttributesTabInstance() {
		return new ExtendedAttributesTabHelper();
	}
}
