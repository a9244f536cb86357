package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;
import java.util.Date;

/**
 * Definition of SESSIONINFOOBJECT objects.
 */
public class SessionInfoObjectClientBeanDefinition extends InternalObjectClientBeanDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	public SessionInfoObjectClientBeanDefinition(SessionController sessionController) throws Exception {
		this(sessionController, SessionInfoObjectClientBean.CLASS_NAME);
	}

	public SessionInfoObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
		super(sessionController, className);
	}

	public void setSiSessionId(Long value) throws Exception {
		setAttribute(SessionInfoObjectClientBean.SISESSIONID_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setSiActive(boolean value) throws Exception {
		setAttribute(SessionInfoObjectClientBean.SIACTIVE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setSiClientInfo(String value) throws Exception {
		setAttribute(SessionInfoObjectClientBean.SICLIENTINFO_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setSiIp(String value) throws Exception {
		setAttribute(SessionInfoObjectClientBean.SIIP_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setSiMac(String value) throws Exception {
		setAttribute(SessionInfoObjectClientBean.SIMAC_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setSiModulInfo(String value) throws Exception {
		setAttribute(SessionInfoObjectClientBean.SIMODULINFO_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setSiLastAccessDate(Date value) throws Exception {
		setAttribute(SessionInfoObjectClientBean.SILASTACCESSDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setSiLoginDate(Date value) throws Exception {
		setAttribute(SessionInfoObjectClientBean.SILOGINDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setSiLoginUser(DirectoryUserObjectClientBean value) throws Exception {
		setAttribute(SessionInfoObjectClientBean.SILOGINUSER_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
}
