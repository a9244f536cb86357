package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Relation of a group (left) to one of its members (right, user or group).
 */
public class GroupMemberRelationObjectClientBean extends RelationObjectClientBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String CLASS_NAME = "GROUPMEMBERRELATIONOBJECT";
	public static String PRIMARYGROUP_ATTRIBUTE = "PRIMARYGROUP";

	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
		return new GroupMemberRelationObjectClientBeanDefinition(sessionController);
	}

	public boolean getPrimaryGroup() throws Exception {
		return getAttribute(PRIMARYGROUP_ATTRIBUTE).getBoolean();
	}
}
