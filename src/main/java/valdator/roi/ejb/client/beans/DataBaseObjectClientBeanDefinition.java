package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition of a database object (class or attribute); created and changed only with admin
 * rights (SessionController.createDataBaseObject / updateDataBaseObject).
 */
public class DataBaseObjectClientBeanDefinition extends SuperObjectClientBeanDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	public DataBaseObjectClientBeanDefinition(SessionController sessionController) throws Exception {
		this(sessionController, DataBaseObjectClientBean.CLASS_NAME);
	}

	public DataBaseObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
		super(sessionController, className);
	}

	public void setName(String name) throws Exception {
		setAttribute(DataBaseObjectClientBean.NAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(name));
	}
}
