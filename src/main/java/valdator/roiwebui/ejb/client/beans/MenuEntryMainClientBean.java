package valdator.roiwebui.ejb.client.beans;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * A main entry of a menu kept as objects (a portal menu section, a pull-down menu): its text, the
 * parameter identifier of its settings, its place, and its entries (MenuEntryClientBean) as items.
 */
public class MenuEntryMainClientBean extends FolderObjectClientBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String CLASS_NAME = "MENUENTRYMAIN";

	// attributes
	public static final String TEXTKEY_ATTRIBUTE = "TEXTKEY";
	public static final String PARAMETERIDENTIFIER_ATTRIBUTE = "PARAMETERIDENTIFIER";
	public static final String SORTORDER_ATTRIBUTE = "SORTORDER";

	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
		return new FolderObjectClientBeanDefinition(sessionController, getClassName());
	}

	public String getTextKey() throws Exception {
		return getAttribute(TEXTKEY_ATTRIBUTE).getString();
	}

	public String getParameterIdentifier() throws Exception {
		return getAttribute(PARAMETERIDENTIFIER_ATTRIBUTE).getString();
	}

	public long getSortorder() throws Exception {
		return getAttribute(SORTORDER_ATTRIBUTE).getLong();
	}
}
