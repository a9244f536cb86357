package valdator.roiwebui.ejb.client.beans;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * An entry of a menu kept as an object (portal menu, pull-down menus, a user's bookmarks): its
 * text, the parameter identifier it runs (ParameterController, or a custom one made from its own
 * action and parameters), its place, and - as a folder - its sub entries.
 */
public class MenuEntryClientBean extends FolderObjectClientBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String CLASS_NAME = "MENUENTRY";

	// attributes
	public static final String TEXTKEY_ATTRIBUTE = "TEXTKEY";
	public static final String PARAMETERIDENTIFIER_ATTRIBUTE = "PARAMETERIDENTIFIER";
	public static final String SORTORDER_ATTRIBUTE = "SORTORDER";
	public static final String ACTION_ATTRIBUTE = "ACTION";
	public static final String PARAMETERNAMES_ATTRIBUTE = "PARAMETERNAMES";
	public static final String PARAMETERVALUES_ATTRIBUTE = "PARAMETERVALUES";
	public static final String TRANSPARAMETERNAMES_ATTRIBUTE = "TRANSPARAMETERNAMES";
	public static final String TRANSPARAMETERVALUES_ATTRIBUTE = "TRANSPARAMETERVALUES";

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

	public void setParameterIdentifier(String value) throws Exception {
		setAttribute(PARAMETERIDENTIFIER_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public long getSortorder() throws Exception {
		return getAttribute(SORTORDER_ATTRIBUTE).getLong();
	}

	/**
	 * The action (ActionController name) of a custom entry.
	 */
	public String getAction() throws Exception {
		return getAttribute(ACTION_ATTRIBUTE).getString();
	}

	public String[] getParameterNames() throws Exception {
		return getAttribute(PARAMETERNAMES_ATTRIBUTE).getStringArrayObject(sessionController);
	}

	public String[] getParameterValues() throws Exception {
		return getAttribute(PARAMETERVALUES_ATTRIBUTE).getStringArrayObject(sessionController);
	}

	public String[] getTransParameterNames() throws Exception {
		return getAttribute(TRANSPARAMETERNAMES_ATTRIBUTE).getStringArrayObject(sessionController);
	}

	public String[] getTransParameterValues() throws Exception {
		return getAttribute(TRANSPARAMETERVALUES_ATTRIBUTE).getStringArrayObject(sessionController);
	}

	/**
	 * The parameters by name (names and values at the same index; pairs with a null part are left
	 * out).
	 */
	public Hashtable getParameterHash() throws Exception {
		return toHash(getParameterNames(), getParameterValues());
	}

	public Hashtable getTransParameterHash() throws Exception {
		return toHash(getTransParameterNames(), getTransParameterValues());
	}

	private Hashtable toHash(String[] names, String[] values) {
		Hashtable hash = new Hashtable();
		if (names != null && values != null) {
			int len = Math.min(names.length, values.length);
			for (int i = 0; i < len; i++) {
				if (names[i] != null && values[i] != null) {
					hash.put(names[i], values[i]);
				}
			}
		}
		return hash;
	}
}
