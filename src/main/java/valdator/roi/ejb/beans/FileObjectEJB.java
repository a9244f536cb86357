package valdator.roi.ejb.beans;

import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.ContentUtils;
import valdator.roi.ejb.common.SessionController;

import javax.ejb.SessionBean;

/**
 * Session bean of files: a copy gets the content of the original.
 */
public class FileObjectEJB extends GlobalObjectEJB implements SessionBean {

   private static final long serialVersionUID = 1L;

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
