package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDocAttribute;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A group of users and groups. The members are the right objects of its group member relations;
 * they are added and removed through an update with the options "groupAddMembers" /
 * "groupRemoveMembers", so the group's callback keeps the ACLs resolved.
 */
public class DirectoryGroupObjectClientBean extends DirectoryObjectClientBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String CLASS_NAME = "DIRECTORYGROUPOBJECT";
	public static String OWNERUNIQUENAME_ATTRIBUTE = "OWNERUNIQUENAME";
	public static String CONTENTQUOTAOBJECT_ATTRIBUTE = "CONTENTQUOTAOBJECT";

	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
		return new DirectoryGroupObjectClientBeanDefinition(sessionController);
	}

	public void addMember(DirectoryObjectClientBean member) throws Exception {
		DirectoryGroupObjectClientBeanDefinition def = (DirectoryGroupObjectClientBeanDefinition) getNewDefinition(sessionController);
		def.setSystemOption("groupAddMembers", new DirectoryObjectClientBean[] { member });
		update(def);
	}

	public void removeMembers(DirectoryObjectClientBean[] members) throws Exception {
		if (members == null || members.length == 0) {
			return;
		}
		DirectoryGroupObjectClientBeanDefinition def = (DirectoryGroupObjectClientBeanDefinition) getNewDefinition(sessionController);
		def.setSystemOption("groupRemoveMembers", members);
		update(def);
	}

	/**
	 * the users and groups that are direct members.
	 */
	@ObjDocAttribute("the direct members of the group")
	public DirectoryObjectClientBean[] getDirectMembers() throws Exception {
		GlobalObjectClientBean[] gocb = getRightwardRelationObjects(GroupMemberRelationObjectClientBean.CLASS_NAME);
		if (gocb == null) {
			return null;
		}
		List<DirectoryObjectClientBean> list = new ArrayList<DirectoryObjectClientBean>();
		for (GlobalObjectClientBean go : gocb) {
			if (go instanceof DirectoryObjectClientBean) {
				list.add((DirectoryObjectClientBean) go);
			}
		}
		return list.isEmpty() ? null : list.toArray(new DirectoryObjectClientBean[list.size()]);
	}

	public DirectoryUserObjectClientBean[] getDirectUserMembers() throws Exception {
		return users(getDirectMembers());
	}

	public DirectoryGroupObjectClientBean[] getDirectGroupMembers() throws Exception {
		return groups(getDirectMembers());
	}

	public boolean isDirectMember(DirectoryObjectClientBean member) throws Exception {
		RelationObjectClientBean[] rel = getRelations(GroupMemberRelationObjectClientBean.CLASS_NAME,
				RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE, RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE, member);
		return rel != null && rel.length > 0;
	}

	/**
	 * all members, also those of the member groups (each once).
	 */
	@ObjDocAttribute("all members of the group, also those of the member groups")
	public DirectoryObjectClientBean[] getAllMembers() throws Exception {
		Map<Long, DirectoryObjectClientBean> all = new LinkedHashMap<Long, DirectoryObjectClientBean>();
		collectMembers(this, all, new HashSet<Long>());
		return all.isEmpty() ? null : all.values().toArray(new DirectoryObjectClientBean[all.size()]);
	}

	private static void collectMembers(DirectoryGroupObjectClientBean group, Map<Long, DirectoryObjectClientBean> all,
			Set<Long> groupsDone) throws Exception {
		if (!groupsDone.add(group.getId())) {
			return;
		}
		DirectoryObjectClientBean[] members = group.getDirectMembers();
		if (members != null) {
			for (DirectoryObjectClientBean member : members) {
				all.put(member.getId(), member);
				if (member instanceof DirectoryGroupObjectClientBean) {
					collectMembers((DirectoryGroupObjectClientBean) member, all, groupsDone);
				}
			}
		}
	}

	public DirectoryUserObjectClientBean[] getAllUserMembers() throws Exception {
		return users(getAllMembers());
	}

	/**
	 * the ids of all users that are members (also through member groups), read with the given
	 * session.
	 */
	public Set<Long> getAllUserMembersDirect(SessionController sessionController) throws Exception {
		DirectoryGroupObjectClientBean group = this;
		if (sessionController != this.sessionController) {
			group = (DirectoryGroupObjectClientBean) sessionController.getGlobalObjectById(getId());
		}
		Set<Long> ids = new HashSet<Long>();
		DirectoryUserObjectClientBean[] users = group.getAllUserMembers();
		if (users != null) {
			for (DirectoryUserObjectClientBean user : users) {
				ids.add(user.getId());
			}
		}
		return ids;
	}

	/**
	 * the groups this group is a direct member of.
	 */
	public DirectoryGroupObjectClientBean[] getParentGroups() throws Exception {
		GlobalObjectClientBean[] gocb = getLeftwardRelationObjects(GroupMemberRelationObjectClientBean.CLASS_NAME);
		if (gocb == null) {
			return null;
		}
		List<DirectoryGroupObjectClientBean> list = new ArrayList<DirectoryGroupObjectClientBean>();
		for (GlobalObjectClientBean go : gocb) {
			if (go instanceof DirectoryGroupObjectClientBean) {
				list.add((DirectoryGroupObjectClientBean) go);
			}
		}
		return list.isEmpty() ? null : list.toArray(new DirectoryGroupObjectClientBean[list.size()]);
	}

	private static DirectoryUserObjectClientBean[] users(DirectoryObjectClientBean[] members) {
		if (members == null) {
			return null;
		}
		List<DirectoryUserObjectClientBean> list = new ArrayList<DirectoryUserObjectClientBean>();
		for (DirectoryObjectClientBean m : members) {
			if (m instanceof DirectoryUserObjectClientBean) {
				list.add((DirectoryUserObjectClientBean) m);
			}
		}
		return list.isEmpty() ? null : list.toArray(new DirectoryUserObjectClientBean[list.size()]);
	}

	private static DirectoryGroupObjectClientBean[] groups(DirectoryObjectClientBean[] members) {
		if (members == null) {
			return null;
		}
		List<DirectoryGroupObjectClientBean> list = new ArrayList<DirectoryGroupObjectClientBean>();
		for (DirectoryObjectClientBean m : members) {
			if (m instanceof DirectoryGroupObjectClientBean) {
				list.add((DirectoryGroupObjectClientBean) m);
			}
		}
		return list.isEmpty() ? null : list.toArray(new DirectoryGroupObjectClientBean[list.size()]);
	}

	/**
	 * the storage quota of the group, null when it has none.
	 */
	public ContentQuotaObjectClientBean getContenQuotaObject() throws Exception {
		return (ContentQuotaObjectClientBean) getAttribute(CONTENTQUOTAOBJECT_ATTRIBUTE).getGlobalObjectClientBean(sessionController);
	}

	public void setContenQuotaObject(ContentQuotaObjectClientBean quota) throws Exception {
		setAttribute(CONTENTQUOTAOBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(quota));
	}

	public String getOwnerUniqueName() throws Exception {
		return getAttribute(OWNERUNIQUENAME_ATTRIBUTE).getString();
	}
}
