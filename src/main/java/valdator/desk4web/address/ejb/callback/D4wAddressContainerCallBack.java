/*
 * Lifecycle hooks for address containers that push ownership and access settings down to the
 * linked info object and, on update, across to the other objects whose main object is this
 * container. After create, the info object takes the container's main object and ACL. If an
 * address is linked, the container is then updated to take the address's main object, its ACL and
 * any scope ACL names. Before update, the main object and ACL are resolved and cascaded, and then
 * info gets them. Delete, recycling, undelete and ACL changes are forwarded to info before the
 * superclass hook.
 */
package valdator.desk4web.address.ejb.callback;

import valdator.desk4web.address.ejb.client.beans.D4wAddressClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressContainerClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressContainerClientBeanDefinition;
import valdator.desk4web.address.ejb.client.beans.D4wAddressInfoClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressInfoClientBeanDefinition;
import valdator.roi.ejb.callback.CustomGlobalObjectCallBack;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.search.SearchClass;

public class D4wAddressContainerCallBack extends CustomGlobalObjectCallBack {

	public D4wAddressContainerCallBack() {
	}

	@Override
	public void executeAfterCreate(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
		D4wAddressContainerClientBean container = (D4wAddressContainerClientBean) clientBean;

		// Info is updated first, so it receives the container's main object as it stands at
		// creation, not the address's main object applied just below.
		D4wAddressInfoClientBean info = container.getD4wAddressInfo();
		leaveAttributeToInfo(sessionController, container, info);
		
		D4wAddressClientBean address = container.getD4wAddress();
		if(address != null) {
			// The scope options are set only when the address's main object returns scope ACL
			// names; a null array leaves both options unset.
			D4wAddressContainerClientBeanDefinition containerDef = (D4wAddressContainerClientBeanDefinition) container.getNewDefinition(sessionController);
			containerDef.setAttribute(GlobalObjectClientBean.MAINOBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(address.getMainObject()));
			containerDef.setAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE, AttributeValue.newAttributeValueObject(address.getMainObject().getAcl()));
			String[] scopeAclNames = address.getMainObject().getScopeAclNames();
			if(scopeAclNames != null) {
				containerDef.setSystemOption("setScopeAcls", scopeAclNames);
				containerDef.setSystemOption("leaveAclToAllObjects", "true");
			}
			container.update(containerDef);
		}

		super.executeAfterCreate(sessionController, def, clientBean);
	}

	/**
	 * Copies the container's main object and that object's ACL onto info through a new definition,
	 * and does nothing if either argument is null. The container must already have a main object,
	 * because its ACL is read without a null check.
	 */
	public void leaveAttributeToInfo(SessionController sessionController, D4wAddressContainerClientBean container, D4wAddressInfoClientBean info) throws Exception {
		if (info != null && container != null) {
			D4wAddressInfoClientBeanDefinition infoDef = (D4wAddressInfoClientBeanDefinition) info.getNewDefinition(sessionController);
			infoDef.setAttribute(GlobalObjectClientBean.MAINOBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(container.getMainObject()));
			infoDef.setAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE, AttributeValue.newAttributeValueObject(container.getMainObject().getAcl()));
			info.update(infoDef);
		}
	}

	@Override
	public void executeBeforeUpdate(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
		// A D4WADDRESS value overwrites the definition's main object and ACL with the address's
		// main object and its ACL, so the cascade below uses those values instead of any passed
		// in.
		AttributeValue avAddress = def.getAttribute("D4WADDRESS");
		if (avAddress != null) {
			D4wAddressClientBean address = (D4wAddressClientBean) avAddress.getGlobalObjectClientBean(sessionController);
			def.setAttribute(GlobalObjectClientBean.MAINOBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(address.getMainObject()));
			def.setAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE, AttributeValue.newAttributeValueObject(address.getMainObject().getAcl()));
		}

		AttributeValue av = def.getAttribute(GlobalObjectClientBean.MAINOBJECT_ATTRIBUTE);
		if (av != null) {
			GlobalObjectClientBean mainObject = av.getGlobalObjectClientBean(sessionController);

			// Cascades only when the new main object is some object other than the container
			// itself, comparing ids as long values. For example, if container 42 gets main object
			// 7, every object whose main object is 42, except 42 itself, is re-pointed to 7 and
			// given 7's ACL.
			if (mainObject.getId().longValue() != ((GlobalObjectClientBean) clientBean).getId().longValue()) {
				SearchClass sc = new SearchClass(sessionController);
				sc.setBindOn();
				sc.setClassname(new String[] { GlobalObjectClientBean.CLASS_NAME });
				sc.setAttributeEQUAL(GlobalObjectClientBean.CLASS_NAME, GlobalObjectClientBean.MAINOBJECT_ATTRIBUTE, clientBean, false);
				sc.openSearch(GlobalObjectClientBean.CLASS_NAME);
				GlobalObjectClientBean[] allObjects = sc.getItems();
				// The search is closed before any update, so the loop works only on the array
				// already fetched.
				sc.closeSearch();

				if (allObjects != null) {
					for (int i = 0, len = allObjects.length; i < len; i++) {
						if (allObjects[i].getId().longValue() != clientBean.getId().longValue()) {
							SuperObjectClientBeanDefinition defUpdate = allObjects[i].getNewDefinition(sessionController);
							defUpdate.setAttribute(GlobalObjectClientBean.MAINOBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(mainObject));
							// The data and email after-update callbacks check for this option and
							// skip their name refresh when it is present.
							defUpdate.setSystemOption("NotUpdateNameFromMainObject", "");
							defUpdate.setAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE, AttributeValue.newAttributeValueObject(mainObject.getAcl()));
							allObjects[i].update(defUpdate);
						}
					}
				}
			}
		}

		// Info is handed the container's main object and ACL as currently stored. If the
		// definition carries an ACL, that ACL is then set on info directly, so a pending ACL
		// change reaches info before the container itself is updated.
		AttributeValue avInfo = def.getAttribute("D4WADDRESSINFO");
		if (avInfo != null) {
			D4wAddressInfoClientBean info = (D4wAddressInfoClientBean) avInfo.getGlobalObjectClientBean(sessionController);
			leaveAttributeToInfo(sessionController, (D4wAddressContainerClientBean) clientBean, info);

			AttributeValue avAcl = def.getAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE);
			if (avAcl != null) {
				AccessControlListObjectClientBean acl = (AccessControlListObjectClientBean) avAcl.getGlobalObjectClientBean(sessionController);
				info.setAcl(acl);
			}
		}

		super.executeBeforeUpdate(sessionController, def, clientBean);
	}

	@Override
	public void executeBeforeDelete(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
		// During synchronization the container is deleted without its info object; otherwise info
		// is deleted with the same definition.
		if (!sessionController.isInSychronization()) {
			D4wAddressContainerClientBean container = (D4wAddressContainerClientBean) clientBean;
			D4wAddressInfoClientBean info = container.getD4wAddressInfo();
			if (info != null)
				info.delete(def);
		}
		super.executeBeforeDelete(sessionController, def, clientBean);
	}

	@Override
	public void executeBeforeLeaveAcl(SessionController sessionController, SuperObjectClientBean clientBean, SuperObjectClientBeanDefinition definition, AccessControlListObjectClientBean acl)
			throws Exception {
		D4wAddressContainerClientBean container = (D4wAddressContainerClientBean) clientBean;
		D4wAddressInfoClientBean info = container.getD4wAddressInfo();
		if (info != null)
			info.leaveAcl(acl, definition);
		super.executeBeforeLeaveAcl(sessionController, clientBean, definition, acl);
	}

	@Override
	public void executeBeforeUndelete(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
		D4wAddressContainerClientBean container = (D4wAddressContainerClientBean) clientBean;
		D4wAddressInfoClientBean info = container.getD4wAddressInfo();
		// The definition is cast to GlobalObjectClientBeanDefinition, so undelete and recycling
		// expect that subtype here.
		if (info != null)
			info.undelete((GlobalObjectClientBeanDefinition) def);

		super.executeBeforeUndelete(sessionController, def, clientBean);
	}

	@Override
	public void executeBeforeDeleteToRecycling(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
		D4wAddressContainerClientBean container = (D4wAddressContainerClientBean) clientBean;
		D4wAddressInfoClientBean info = container.getD4wAddressInfo();
		if (info != null)
			info.deleteToRecycling((GlobalObjectClientBeanDefinition) def);
		super.executeBeforeDeleteToRecycling(sessionController, def, clientBean);
	}
}
