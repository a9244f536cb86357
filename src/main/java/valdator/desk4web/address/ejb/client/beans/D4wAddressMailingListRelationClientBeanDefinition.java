package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.client.beans.RelationObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition for creating the relations from a mailing list to its members. The constructor that takes a class name is for
 * subclasses with their own class.
 */
public class D4wAddressMailingListRelationClientBeanDefinition extends RelationObjectClientBeanDefinition implements Serializable
{
	public D4wAddressMailingListRelationClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, D4wAddressMailingListRelationClientBean.CLASS_NAME);
	}

	public D4wAddressMailingListRelationClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}

	/**
	 * USECHILDS: the member's sub addresses (departments, persons) belong to the list too.
	 */
	public void setUseChilds(boolean value) throws Exception {
		setAttribute(D4wAddressMailingListRelationClientBean.USECHILDS_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
}
