package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Object describing the database itself (a class or an attribute): a row of DATABASEOBJECT plus
 * the row of CLASSOBJECT or ATTRIBUTEOBJECT.
 */
public class DataBaseObjectClientBean extends SuperObjectClientBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String CLASS_NAME = "DATABASEOBJECT";
	public static String NAME_ATTRIBUTE = "NAME";
	public static String ACTIVE_ATTRIBUTE = "ACTIVE";

	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
		return new DataBaseObjectClientBeanDefinition(sessionController, getClassName());
	}

	public String getName() throws Exception {
		return getAttribute(NAME_ATTRIBUTE).getString();
	}

	public boolean getActive() throws Exception {
		return getAttribute(ACTIVE_ATTRIBUTE).getBoolean();
	}
}
