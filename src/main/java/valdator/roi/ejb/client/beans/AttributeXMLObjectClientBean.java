package valdator.roi.ejb.client.beans;

import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import valdator.commons.system.SystemProperties;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * The extended attributes of an object (its main object), kept as XML in the content; inheritable ones (SYSTEMFLAG_SPECIALBEHAVIOUR) count for the items of a folder too.
 */
public class AttributeXMLObjectClientBean extends FileObjectClientBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String CLASS_NAME = "ATTRIBUTEXMLOBJECT";

	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
		return new AttributeXMLObjectClientBeanDefinition(sessionController);
	}

	private transient Hashtable systemOptions = null;

	/**
	 * whether the attributes are inherited by the items of the folder it belongs to.
	 */
	public boolean isInheritable() throws Exception {
		return (getSystemFlags() & SYSTEMFLAG_SPECIALBEHAVIOUR) != 0;
	}

	/**
	 * whether the attributes belong to the object itself (it is their main object).
	 */
	public boolean isDirectAttached(GlobalObjectClientBean object) throws Exception {
		return object.getId().equals(getMainObjectId());
	}

	/**
	 * system options for the next change of the content.
	 */
	public void setSystemOptions(Hashtable systemOptions) {
		this.systemOptions = systemOptions;
	}

	@Override
	public void setContentString(String content) throws Exception {
		GlobalObjectClientBeanDefinition def = (GlobalObjectClientBeanDefinition) getNewDefinition(sessionController);
		if (systemOptions != null) {
			def.setAllSystemOption(systemOptions);
			systemOptions = null;
		}
		setContent(new ByteArrayInputStream((content == null ? "" : content).getBytes(SystemProperties.getCharset())), def);
	}

	@Override
	public boolean shouldMakeHistory() {
		return false;
	}

	@Override
	public boolean createAccessCounterObject() {
		return false;
	}
}
