package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDocAttribute;

import java.io.Serializable;
import java.util.Date;

/**
 * Object without name, owner or ACL (relations, formats, ...): a row of INTERNALOBJECT plus the
 * rows of its class chain.
 */
public class InternalObjectClientBean extends SuperObjectClientBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String CLASS_NAME = "INTERNALOBJECT";
	public static String CREATOR_ATTRIBUTE = "CREATOR";
	public static String CREATEDATE_ATTRIBUTE = "CREATEDATE";
	public static String UUID_ATTRIBUTE = "UUID";

	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
		return new InternalObjectClientBeanDefinition(sessionController, getClassName());
	}

	@ObjDocAttribute("the creator of the object")
	public DirectoryUserObjectClientBean getCreator() throws Exception {
		return (DirectoryUserObjectClientBean) getAttribute(CREATOR_ATTRIBUTE).getDirectoryObjectClientBean(sessionController);
	}

	public void setCreator(DirectoryUserObjectClientBean user) throws Exception {
		setAttribute(CREATOR_ATTRIBUTE, AttributeValue.newAttributeValueObject(user));
	}

	@ObjDocAttribute("the creation date of the object")
	public Date getCreateDate() throws Exception {
		return getAttribute(CREATEDATE_ATTRIBUTE).getDate();
	}

	@ObjDocAttribute("the uuid of the object")
	public String getUUID() throws Exception {
		return getAttribute(UUID_ATTRIBUTE).getString();
	}
}
