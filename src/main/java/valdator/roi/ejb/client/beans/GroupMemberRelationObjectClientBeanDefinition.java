package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition of GROUPMEMBERRELATIONOBJECT objects.
 */
public class GroupMemberRelationObjectClientBeanDefinition extends RelationObjectClientBeanDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	public GroupMemberRelationObjectClientBeanDefinition(SessionController sessionController) throws Exception {
		this(sessionController, GroupMemberRelationObjectClientBean.CLASS_NAME);
	}

	public GroupMemberRelationObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
		super(sessionController, className);
	}

	public void setPrimaryGroup(boolean value) throws Exception {
		setAttribute(GroupMemberRelationObjectClientBean.PRIMARYGROUP_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
}
