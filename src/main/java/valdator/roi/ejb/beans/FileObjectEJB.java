package valdator.roi.ejb.beans;

import valdator.roi.ejb.client.beans.AccessCounterObjectClientBean;
import valdator.roi.ejb.client.beans.AccessCounterObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.AttributeValueGlobalObjectClientBean;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.ContentUtils;
import valdator.roi.ejb.common.SessionController;

import java.util.Date;

import javax.ejb.SessionBean;

/**
 * Session bean of files: a new file gets its access counter (AccessCounterUtils raises it on each
 * read and keeps the users' read state beside it), a copy gets the content of the original.
 */
public class FileObjectEJB extends GlobalObjectEJB implements SessionBean {

   private static final long serialVersionUID = 1L;

   /** the size of the content blocks of a new file */
   public static final int DEFAULT_BLOCKSIZE = 65536;

   public SuperObjectClientBean create(SessionController sessionController, SuperObjectClientBeanDefinition def)
         throws Exception {
      if (def.getAttribute(FileObjectClientBean.BLOCKSIZE_ATTRIBUTE) == null) {
         def.setAttribute(FileObjectClientBean.BLOCKSIZE_ATTRIBUTE, AttributeValue.newAttributeValueObject(DEFAULT_BLOCKSIZE));
      }
      SuperObjectClientBean cb = super.create(sessionController, def);
      if (cb instanceof ContentInterface && ((ContentInterface) cb).createAccessCounterObject()) {
         AccessCounterObjectClientBeanDefinition acoDef = new AccessCounterObjectClientBeanDefinition(sessionController);
         acoDef.setAttribute(AccessCounterObjectClientBean.REFERENCEOBJECT_ATTRIBUTE, new AttributeValueGlobalObjectClientBean(cb.getId()));
         acoDef.setLastAccessDate(new Date());
         sessionController.createInternalObject(acoDef);
      }
      return cb;
   }

   protected void copyDependents(SessionController sessionController, SuperObjectClientBean original,
         SuperObjectClientBean copy, SuperObjectClientBeanDefinition def) throws Exception {
      if (original instanceof ContentInterface && copy instanceof ContentInterface
            && ((ContentInterface) original).getContentSize() > 0) {
         ContentInterface source = (ContentInterface) original;
         ContentInterface dest = (ContentInterface) copy;
         ContentUtils cu = new ContentUtils(sessionController, source);
         cu.copyContent(source, dest, source.getTableName(), dest.getTableName(), def.getAllSystemOption());
      }
      super.copyDependents(sessionController, original, copy, def);
   }
}
