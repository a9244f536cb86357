package valdator.roiwebui.ejb.client.beans;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * A feature of the UI that can be granted (its name is the identifier that configuration entries
 * name as ParameterAccessIdentifier): a user has it when he may see this object (its ACL).
 */
public class ParameterAccessIdentifierClientBean extends GlobalObjectClientBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String CLASS_NAME = "PARAMETERACCESSIDENTIFIER";

	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
		return new GlobalObjectClientBeanDefinition(sessionController, getClassName());
	}
}
