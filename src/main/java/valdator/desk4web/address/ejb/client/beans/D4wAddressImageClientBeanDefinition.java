/*
 * Definition for new address image objects. The one-argument constructor fixes the class to
 * D4WADDRESSIMAGE, and the two-argument one lets a caller supply another class name.
 */
package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.client.beans.FileObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

public class D4wAddressImageClientBeanDefinition extends FileObjectClientBeanDefinition implements Serializable
{
	public D4wAddressImageClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, D4wAddressImageClientBean.CLASS_NAME);
	}

	public D4wAddressImageClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}

	// Attributes
	public void setDefaultImage(boolean value) throws Exception{
		// Uses the bean's DEFAULTIMAGE key, so the flag set here is the one getDefaultImage reads.
		setAttribute(D4wAddressImageClientBean.DEFAULTIMAGE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
}
