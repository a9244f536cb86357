package valdator.roiwebui.ejb.designedattributestab;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.webcomponents.common.WebContext;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

/**
 * The extended attributes shown in the view mask's tab and in lists.
 */
public interface ExtendedAttributesTabInterface {
	/**
	 * Whether the module that designs extended attributes is there.
	 */
	public boolean isEaInstalled() throws Exception;

	/**
	 * Whether lists show extended attributes when the user chose nothing.
	 */
	public boolean isEaInListDefaultOn(SessionController sessionController) throws Exception;

	/**
	 * How many extended attributes a list row shows.
	 */
	public int getExtendedAttributesInListSize(SessionController sessionController) throws Exception;

	/**
	 * The attributes a list row shows for the object.
	 */
	public ArrayList getExtendedAttributesForList(boolean isSearchList, GlobalObjectClientBean globalObject,
			SessionController sessionController, WebContext webContext) throws Exception;

	/**
	 * The object's attributes in groups (GroupedAttributesBean) for the view mask's tab.
	 */
	public ArrayList getExtendedAttributesGroupList(GlobalObjectClientBean globalObject, String keyPrefix,
			SessionController sessionController, HttpServletRequest request) throws Exception;
}
