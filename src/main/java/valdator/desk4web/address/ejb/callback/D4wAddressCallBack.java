/*
 * Lifecycle hooks for address objects that keep the address's linked container in step with the
 * address. After create and before update, a container named in the definition gets the address as
 * its main object, plus either the ACL in the definition or the address's own ACL. Delete,
 * recycling, undelete and ACL changes are passed to the container before the superclass hook runs.
 * After an update, organisations and departments are walked through their items, and an
 * "updateObjectListener" topic message is published for each organisation, department or container
 * reached.
 */
package valdator.desk4web.address.ejb.callback;

import valdator.desk4web.address.ejb.client.beans.D4wAddressClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressContainerClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressDepartmentClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressOrganisationClientBean;
import valdator.roi.ejb.callback.CustomFolderObjectCallBack;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.messaging.common.MessageBean;
import valdator.roi.ejb.messaging.common.MessageUtils;

public class D4wAddressCallBack extends CustomFolderObjectCallBack {

	public D4wAddressCallBack() {
	}

	@Override
	public void executeBeforeUpdate(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
		// The container is re-pointed before the inherited update logic runs.
		checkAddressContainer(sessionController, def, clientBean);

		super.executeBeforeUpdate(sessionController, def, clientBean);
	}

	/**
	 * Acts only when the definition carries a D4WADDRESSCONTAINER attribute, and otherwise leaves
	 * the container alone. The casts mean a value of any other type there throws
	 * ClassCastException.
	 */
	private void checkAddressContainer(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
		AttributeValue av = def.getAttribute("D4WADDRESSCONTAINER");
		if (av != null) {
			D4wAddressContainerClientBean container = (D4wAddressContainerClientBean) av.getGlobalObjectClientBean(sessionController);
			container.setMainObject((GlobalObjectClientBean) clientBean);
			// An ACL in the definition wins over the one the address currently holds, so an update
			// that changes the ACL hands the new ACL to the container instead of the old one.
			if (def.getAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE) == null)
				container.setAcl(((GlobalObjectClientBean) clientBean).getAcl());
			else
				container.setAcl((AccessControlListObjectClientBean) def.getAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE).getGlobalObjectClientBean(sessionController));
		}
	}

	@Override
	public void executeAfterCreate(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
		checkAddressContainer(sessionController, def, clientBean);

		super.executeAfterCreate(sessionController, def, clientBean);
	}

	@Override
	public void executeBeforeDelete(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
		// Unlike the leave-ACL, undelete and recycling hooks, this one does not catch an exception
		// from getD4wAddressContainer, so such an exception aborts the delete before super runs.
		D4wAddressClientBean address = (D4wAddressClientBean) clientBean;
		D4wAddressContainerClientBean container = address.getD4wAddressContainer();
		if (container != null)
			container.delete(def);
		super.executeBeforeDelete(sessionController, def, clientBean);
	}

	@Override
	public void executeAfterUpdate(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
		// Publish failures are swallowed inside the helper, but an exception from getItems
		// propagates and stops the superclass after-update hook.
		sendMessageToRelatedObjects((GlobalObjectClientBean)clientBean);
		super.executeAfterUpdate(sessionController, def, clientBean);
	}

	@Override
	public void executeBeforeLeaveAcl(SessionController sessionController, SuperObjectClientBean clientBean, SuperObjectClientBeanDefinition definition, AccessControlListObjectClientBean acl)
			throws Exception {
		D4wAddressClientBean address = (D4wAddressClientBean) clientBean;
		D4wAddressContainerClientBean container = null;
		// Any exception while loading the container is treated as "no container", so the ACL
		// change still reaches the superclass.
		try {
			container = address.getD4wAddressContainer();
		} catch (Exception e) {
		}
		if (container != null)
			container.leaveAcl(acl, definition);
		super.executeBeforeLeaveAcl(sessionController, clientBean, definition, acl);
	}

	@Override
	public void executeBeforeUndelete(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
		D4wAddressClientBean address = (D4wAddressClientBean) clientBean;
		D4wAddressContainerClientBean container = null;
		try {
			// As in the leave-ACL hook, a failed container lookup is ignored and the undelete goes
			// on without it.
			container = address.getD4wAddressContainer();
		} catch (Exception e) {
		}
		if (container != null)
			container.undelete((GlobalObjectClientBeanDefinition) def);

		super.executeBeforeUndelete(sessionController, def, clientBean);
	}

	@Override
	public void executeBeforeDeleteToRecycling(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
		D4wAddressClientBean address = (D4wAddressClientBean) clientBean;
		D4wAddressContainerClientBean container = null;
		try {
			// A failed container lookup is ignored, so recycling goes on for the address alone.
			container = address.getD4wAddressContainer();
		} catch (Exception e) {
		}
		if (container != null)
			container.deleteToRecycling((GlobalObjectClientBeanDefinition) def);
		super.executeBeforeDeleteToRecycling(sessionController, def, clientBean);
	}

	/**
	 * Depth-first: an organisation or department recurses into each of its items first and
	 * publishes its own message afterwards. For example, an organisation whose items include a
	 * department, whose items include a container, publishes the container, then the department,
	 * then the organisation. Objects of any other type send no message.
	 */
	private void sendMessageToRelatedObjects(GlobalObjectClientBean clientBean) throws Exception {
		boolean indexObject = false;
		if (clientBean instanceof D4wAddressOrganisationClientBean) {
			D4wAddressOrganisationClientBean organisation = (D4wAddressOrganisationClientBean)clientBean;			
			indexObject = true;

			GlobalObjectClientBean[] items = organisation.getItems();
			if(items != null) {
				int len = items.length;				
				for(int i = 0; i < len; i++) {					
					sendMessageToRelatedObjects(items[i]);
				}
			}
		}
		else if (clientBean instanceof D4wAddressDepartmentClientBean) {
			D4wAddressDepartmentClientBean department = (D4wAddressDepartmentClientBean)clientBean;			
			indexObject = true;
			
			GlobalObjectClientBean[] items = department.getItems();
			if(items != null) {
				int len = items.length;				
				for(int i = 0; i < len; i++) {					
					sendMessageToRelatedObjects(items[i]);
				}
			}
		}
		else if (clientBean instanceof D4wAddressContainerClientBean) {
			// A container has no items to walk, so only its own message is sent.
			D4wAddressContainerClientBean container = (D4wAddressContainerClientBean)clientBean;			
			indexObject = true;
		}


		if (indexObject) {
			try {
				// The message carries the object id as "value", the event type, the class name and
				// an empty NoEventAssistanceObject property. Any exception from building or
				// publishing it is discarded, so a failed notification does not abort the update.
				MessageUtils mu = new MessageUtils();
				MessageBean mb = new MessageBean();
				mb.setObjectProperty("value", clientBean.getId());
				mb.setObjectProperty("eventType", "updateObjectListener");
				mb.setObjectProperty("className", clientBean.getClassName());
				mb.setObjectProperty("NoEventAssistanceObject", "");
				
				mu.publishToTopic(clientBean.getSessionController(), "updateObjectListener", mb, true);
			} catch (Exception e) {
			}
		}

	}
	
	
}
