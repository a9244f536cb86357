package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition of FOLDEROBJECT objects.
 */
public class FolderObjectClientBeanDefinition extends GlobalObjectClientBeanDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	public FolderObjectClientBeanDefinition(SessionController sessionController) throws Exception {
		this(sessionController, FolderObjectClientBean.CLASS_NAME);
	}

	public FolderObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
		super(sessionController, className);
	}

	/**
	 * the area of the new folder (the web UI's area of its lists and menus)
	 */
	public void setAreaName(String value) throws Exception {
		setAttribute(FolderObjectClientBean.AREANAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
}
