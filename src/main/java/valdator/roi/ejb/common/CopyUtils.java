package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Copies of objects with all they have: attributes, content, allocated objects, extended
 * attributes.
 */
public class CopyUtils {

   /**
    * a copy of the object with the attributes of the object overlaid by those of the definition, and
    * the definition's system options.
    */
   public static SuperObjectClientBean fullCopy(SuperObjectClientBean clientBean, SuperObjectClientBeanDefinition def)
         throws Exception {
      SuperObjectClientBeanDefinition copyDef = clientBean.getDefinition(clientBean.getSessionController());
      Hashtable groups = def.getAttributes();
      for (Enumeration e = groups.elements(); e.hasMoreElements();) {
         Hashtable group = (Hashtable) e.nextElement();
         for (Enumeration names = group.keys(); names.hasMoreElements();) {
            String name = (String) names.nextElement();
            copyDef.setAttribute(name, (AttributeValue) group.get(name));
         }
      }
      copyDef.setAllSystemOption(def.getAllSystemOption());
      SuperObjectClientBean copy = clientBean.copy(copyDef);
      if (clientBean instanceof GlobalObjectClientBean && copy instanceof GlobalObjectClientBean) {
         ((GlobalObjectClientBean) copy).copyExtendedAttributes((GlobalObjectClientBean) clientBean);
      }
      return copy;
   }
}
