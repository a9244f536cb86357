package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;
import java.util.Vector;

/**
 * Definition of access control lists; the entries the new list gets are kept as system option
 * ACE_DEFINITIONS_OPTION and added by AccessControlListObjectClientBean.grantOrRevokeAccess once
 * the list exists.
 */
public class AccessControlListObjectClientBeanDefinition extends GlobalObjectClientBeanDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String ACE_DEFINITIONS_OPTION = "AccessControlEntryDefinitions";

	public AccessControlListObjectClientBeanDefinition(SessionController sessionController) throws Exception {
		this(sessionController, AccessControlListObjectClientBean.CLASS_NAME);
	}

	public AccessControlListObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
		super(sessionController, className);
	}

	public void addGranteeOrRevokeeAceDefinition(AccessControlEntryObjectClientBeanDefinition aceDef) {
		Vector v = (Vector) getSystemOption(ACE_DEFINITIONS_OPTION);
		if (v == null) {
			v = new Vector();
			setSystemOption(ACE_DEFINITIONS_OPTION, v);
		}
		v.addElement(aceDef);
	}

	/**
	 * the entries the list gets, null when none.
	 */
	public AccessControlEntryObjectClientBeanDefinition[] getGranteeOrRevokeeAceDefinitions() {
		Vector v = (Vector) getSystemOption(ACE_DEFINITIONS_OPTION);
		if (v == null || v.isEmpty()) {
			return null;
		}
		return (AccessControlEntryObjectClientBeanDefinition[]) v.toArray(new AccessControlEntryObjectClientBeanDefinition[v.size()]);
	}
}
