package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;
import java.util.Date;

/**
 * Information about a session: id, user, login and last access date, client, active flag.
 */
public class SessionInfoObjectClientBean extends InternalObjectClientBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String CLASS_NAME = "SESSIONINFOOBJECT";
	public static String SISESSIONID_ATTRIBUTE = "SISESSIONID";
	public static String SIACTIVE_ATTRIBUTE = "SIACTIVE";
	public static String SICLIENTINFO_ATTRIBUTE = "SICLIENTINFO";
	public static String SIIP_ATTRIBUTE = "SIIP";
	public static String SIMAC_ATTRIBUTE = "SIMAC";
	public static String SIMODULINFO_ATTRIBUTE = "SIMODULINFO";
	public static String SILASTACCESSDATE_ATTRIBUTE = "SILASTACCESSDATE";
	public static String SILOGINDATE_ATTRIBUTE = "SILOGINDATE";
	public static String SILOGINUSER_ATTRIBUTE = "SILOGINUSER";

	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
		return new SessionInfoObjectClientBeanDefinition(sessionController);
	}

	public Long getSiSessionId() throws Exception {
		return new Long(getAttribute(SISESSIONID_ATTRIBUTE).getLong());
	}

	public boolean getSiActive() throws Exception {
		return getAttribute(SIACTIVE_ATTRIBUTE).getBoolean();
	}

	public void setSiActive(boolean value) throws Exception {
		setAttribute(SIACTIVE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public String getSiClientInfo() throws Exception {
		return getAttribute(SICLIENTINFO_ATTRIBUTE).getString();
	}

	public String getSiIp() throws Exception {
		return getAttribute(SIIP_ATTRIBUTE).getString();
	}

	public String getSiMac() throws Exception {
		return getAttribute(SIMAC_ATTRIBUTE).getString();
	}

	public String getSiModulInfo() throws Exception {
		return getAttribute(SIMODULINFO_ATTRIBUTE).getString();
	}

	public Date getSiLastAccessDate() throws Exception {
		return getAttribute(SILASTACCESSDATE_ATTRIBUTE).getDate();
	}

	public void setSiLastAccessDate(Date value) throws Exception {
		setAttribute(SILASTACCESSDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public Date getSiLoginDate() throws Exception {
		return getAttribute(SILOGINDATE_ATTRIBUTE).getDate();
	}

	public DirectoryUserObjectClientBean getSiLoginUser() throws Exception {
		return (DirectoryUserObjectClientBean) getAttribute(SILOGINUSER_ATTRIBUTE).getDirectoryObjectClientBean(sessionController);
	}
}
