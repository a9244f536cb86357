package valdator.roi.ejb.beans;

import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import javax.ejb.SessionBean;

/**
 * Session bean of ACLs: a new ACL gets the entries its definition brings.
 */
public class AccessControlListObjectEJB extends GlobalObjectEJB implements SessionBean {

   private static final long serialVersionUID = 1L;

   public SuperObjectClientBean create(SessionController sessionController, SuperObjectClientBeanDefinition def)
         throws Exception {
      AccessControlListObjectClientBean acl = (AccessControlListObjectClientBean) super.create(sessionController, def);
      if (def instanceof AccessControlListObjectClientBeanDefinition) {
         acl.grantOrRevokeAccess(((AccessControlListObjectClientBeanDefinition) def).getGranteeOrRevokeeAceDefinitions());
      }
      return acl;
   }
}
