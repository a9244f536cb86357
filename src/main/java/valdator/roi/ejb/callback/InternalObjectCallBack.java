package valdator.roi.ejb.callback;

import valdator.commons.uuid.UUIDGenerator;
import valdator.roi.ejb.client.beans.InternalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.util.Date;

/**
 * Callback of internal objects: a new one gets its creator, create date and UUID unless the
 * definition brings them.
 */
public class InternalObjectCallBack extends SuperObjectCallBack {

   public void executeBeforeCreate(SessionController sessionController, SuperObjectClientBeanDefinition def)
         throws Exception {
      if (def.getAttribute(InternalObjectClientBean.UUID_ATTRIBUTE) == null) {
         def.setAttribute(InternalObjectClientBean.UUID_ATTRIBUTE,
               AttributeValue.newAttributeValueObject(new UUIDGenerator().getUUID().toLowerCase()));
      }
      if (def.getAttribute(InternalObjectClientBean.CREATOR_ATTRIBUTE) == null && sessionController.getLoginUser() != null) {
         def.setAttribute(InternalObjectClientBean.CREATOR_ATTRIBUTE,
               AttributeValue.newAttributeValueObject(sessionController.getLoginUser()));
      }
      if (def.getAttribute(InternalObjectClientBean.CREATEDATE_ATTRIBUTE) == null) {
         def.setAttribute(InternalObjectClientBean.CREATEDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(new Date()));
      }
      super.executeBeforeCreate(sessionController, def);
   }
}
