package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * The main profile of a user: home and temp folder, default ACL and storage quota.
 */
public class PrimaryUserProfileObjectClientBean extends UserProfileObjectClientBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String CLASS_NAME = "PRIMARYUSERPROFILEOBJECT";
	public static String HOMEFOLDER_ATTRIBUTE = "HOMEFOLDER";
	public static String TMPFOLDER_ATTRIBUTE = "TMPFOLDER";
	public static String DEFAULTACL_ATTRIBUTE = "DEFAULTACL";
	public static String CONTENTQUOTAOBJECT_ATTRIBUTE = "CONTENTQUOTAOBJECT";

	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
		return new PrimaryUserProfileObjectClientBeanDefinition(sessionController);
	}

	public FolderObjectClientBean getHomeFolder() throws Exception {
		return (FolderObjectClientBean) getAttribute(HOMEFOLDER_ATTRIBUTE).getGlobalObjectClientBean(sessionController);
	}

	public FolderObjectClientBean getTmpFolder() throws Exception {
		return (FolderObjectClientBean) getAttribute(TMPFOLDER_ATTRIBUTE).getGlobalObjectClientBean(sessionController);
	}

	public AccessControlListObjectClientBean getDefaultAcl() throws Exception {
		return (AccessControlListObjectClientBean) getAttribute(DEFAULTACL_ATTRIBUTE).getGlobalObjectClientBean(sessionController);
	}

	public ContentQuotaObjectClientBean getContentQuotaObject() throws Exception {
		return (ContentQuotaObjectClientBean) getAttribute(CONTENTQUOTAOBJECT_ATTRIBUTE).getGlobalObjectClientBean(sessionController);
	}

	public void setContentQuotaObject(ContentQuotaObjectClientBean quota) throws Exception {
		setAttribute(CONTENTQUOTAOBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(quota));
	}
}
