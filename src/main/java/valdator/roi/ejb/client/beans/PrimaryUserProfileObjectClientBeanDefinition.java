package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition of PRIMARYUSERPROFILEOBJECT objects.
 */
public class PrimaryUserProfileObjectClientBeanDefinition extends UserProfileObjectClientBeanDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	public PrimaryUserProfileObjectClientBeanDefinition(SessionController sessionController) throws Exception {
		this(sessionController, PrimaryUserProfileObjectClientBean.CLASS_NAME);
	}

	public PrimaryUserProfileObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
		super(sessionController, className);
	}

	public void setHomeFolder(GlobalObjectClientBean value) throws Exception {
		setAttribute(PrimaryUserProfileObjectClientBean.HOMEFOLDER_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setTmpFolder(GlobalObjectClientBean value) throws Exception {
		setAttribute(PrimaryUserProfileObjectClientBean.TMPFOLDER_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setDefaultAcl(GlobalObjectClientBean value) throws Exception {
		setAttribute(PrimaryUserProfileObjectClientBean.DEFAULTACL_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setContentQuotaObject(GlobalObjectClientBean value) throws Exception {
		setAttribute(PrimaryUserProfileObjectClientBean.CONTENTQUOTAOBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
}
