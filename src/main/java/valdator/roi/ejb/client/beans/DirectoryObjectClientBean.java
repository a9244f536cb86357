package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * A user or a group of the directory.
 */
public class DirectoryObjectClientBean extends GlobalObjectClientBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String CLASS_NAME = "DIRECTORYOBJECT";
	public static String ISROLE_ATTRIBUTE = "ISROLE";

	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
		return new DirectoryObjectClientBeanDefinition(sessionController);
	}

	/**
	 * whether the user is a role (a user other users log in as).
	 */
	public boolean getIsRole() throws Exception {
		return getAttribute(ISROLE_ATTRIBUTE).getBoolean();
	}
}
