/*
 * Reads one ClassNameActionController XML node into a ClassNameActionControlBean and stores it in
 * the XmlController under the key "<CLASSNAME>_<action>". getClassNameActionControlBean later
 * rebuilds that key to fetch the bean back. configure supplies the controller, mandator ident and
 * static flag from its arguments and then parses. The request constructor sets the controller, the
 * static flag and the current mandator, which lookups need. Parameters and TransParameters both go
 * through the same Parameter parsing into Hashtables.
 */
package valdator.roiwebui.pagecontrol.xmlcontroller;

import valdator.commons.xml.XMLUtils;
import valdator.roiwebui.pagecontrol.beans.ClassNameActionControlBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.xmlcontroller.XmlConfiguratorInterface;
import valdator.webcomponents.xmlcontroller.XmlController;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ClassNameActionControllerConfigurator implements
      XmlConfiguratorInterface {

   private XmlController xmlController = null;

   private String mandatorIdent = null;

   private WebContext webContext = null;

   /**
    * Locale variant of the current request, or "" if the variant is null; stays null when the
    * locale is null. It is set only by the request constructor, not by configure.
    */
   private String actualMandator = null;

   /**
    * Passed unchanged to saveConfig and getConfig.
    */
   private boolean isStatic = false;

   public ClassNameActionControllerConfigurator() {
      super();
   }

   /**
    * @param request
    * @throws Exception
    */
   public ClassNameActionControllerConfigurator(HttpServletRequest request) throws Exception {
      xmlController = XmlController.getInstance(request);

      isStatic = xmlController.getIsStatic(this);

      webContext = WebContext.getInstance(request);

      // Without a locale, actualMandator keeps its null default.
      if (webContext.getLocale() != null) {
			actualMandator = webContext.getLocale().getVariant();
			actualMandator = (actualMandator == null) ? "" : actualMandator;
		}

   }

   /**
    * Konfiguratoren fuer roi
    * 
    * @see valdator.webcomponents.xmlcontroller.XmlConfiguratorInterface#configure(org.w3c.dom.Node,
    *      valdator.webcomponents.xmlcontroller.XmlController,
    *      javax.servlet.http.HttpServletRequest, java.lang.String, boolean)
    */
   public void configure(Node xmlDoc, XmlController xmlController,
         HttpServletRequest request, String mandatorIdent, boolean isStatic)
         throws Exception {

      webContext = WebContext.getInstance(request);

      this.isStatic = isStatic;
      this.mandatorIdent = mandatorIdent;
      this.xmlController = xmlController;

      parseAction(xmlDoc);

   }

   /**
    * Parse die Action.
    * 
    * @param subNode
    *           Node
    */
   private void parseAction(Node subNode) {
      XMLUtils xu = new XMLUtils();
      ClassNameActionControlBean acb = new ClassNameActionControlBean();
      String name = null;
      String action = null;

      // Only direct children are checked, and unknown element names are ignored. A repeated
      // element overwrites the earlier value, so the last one wins.
      NodeList nodeList = subNode.getChildNodes();
      int len = nodeList.getLength();

      Node xmeSub;

      for (int i = 0; i < len; i++) {

         xmeSub = nodeList.item(i);

         if (xmeSub.getNodeName().equals("ClassName"))
         {

            // The class name is upper-cased so lookups ignore its case, while the action keeps its
            // case. Example: ClassName "Customer" with Action "edit" gives the key
            // "CUSTOMER_edit".
            name = xu.getValueFromNode(xmeSub).toUpperCase();
            acb.setClassName(name.toUpperCase());
         } else if (xmeSub.getNodeName().equals("Action"))
         {

            action = xu.getValueFromNode(xmeSub);
            acb.setAction(action);

         } else if (xmeSub.getNodeName().equals("Url"))
         {

            acb.setUrl(xu.getValueFromNode(xmeSub));

         } else if (xmeSub.getNodeName().equals("ParameterIdentifier"))
         {

            acb.setParameterIdentifier(xu.getValueFromNode(xmeSub));

         } else if (xmeSub.getNodeName().equals("Parameters"))
         {
            // Each Parameters element gets a new Hashtable, so a second Parameters element
            // replaces the first one's map.
            Hashtable parameters = new Hashtable();
            parseParameters(xmeSub, parameters);
            acb.setParameters(parameters);

         } else if (xmeSub.getNodeName().equals("TransParameters"))
         {
            Hashtable parameters = new Hashtable();
            parseTransParameters(xmeSub, parameters);
            acb.setTransParameters(parameters);
         }
      }

      // If ClassName or Action is absent, string concatenation turns the null into "null", giving
      // a key such as "null_edit".
      xmlController.saveConfig("ClassNameActionController", mandatorIdent,
            name + "_" + action, acb, isStatic);

   }

   /**
    * Parse alle TransParameters
    * 
    * @param subNode
    *           Node
    * @param params
    *           Hashtable
    */
   private void parseTransParameters(Node subNode, Hashtable params) {

      XMLUtils xu = new XMLUtils();

      Node xmeSub;

      NodeList nodeList = subNode.getChildNodes();
      int len = nodeList.getLength();

      for (int i = 0; i < len; i++) {

         xmeSub = nodeList.item(i);

         // Only Parameter children are used; other nodes, such as whitespace text, are skipped.
         if (xmeSub.getNodeName().equals("Parameter"))
         {
            parseParameter(xmeSub, params);
         }
      }

   }

   /**
    * Parse alle Parameters
    * 
    * @param subNode
    *           Node
    * @param params
    *           Hashtable
    */
   private void parseParameters(Node subNode, Hashtable params) {

      XMLUtils xu = new XMLUtils();

      Node xmeSub;

      NodeList nodeList = subNode.getChildNodes();
      int len = nodeList.getLength();

      for (int i = 0; i < len; i++) {

         xmeSub = nodeList.item(i);

         if (xmeSub.getNodeName().equals("Parameter"))
         {
            parseParameter(xmeSub, params);
         }
      }
   }

   /**
    * Parse einen Parameter
    * 
    * @param subNode
    *           Node
    * @param params
    *           Hashtable
    */
   private void parseParameter(Node subNode, Hashtable params) {

      // If Name or Value appears more than once, the last one wins.
      XMLUtils xu = new XMLUtils();

      Node xmeSub;
      String name = null;
      String value = null;

      NodeList nodeList = subNode.getChildNodes();
      int len = nodeList.getLength();

      for (int i = 0; i < len; i++) {

         xmeSub = nodeList.item(i);

         if (xmeSub.getNodeName().equals("Name"))
         {
            name = xu.getValueFromNode(xmeSub);

         } else if (xmeSub.getNodeName().equals("Value"))
         {
            value = xu.getValueFromNode(xmeSub);
         }
      }
      // If Name or Value is missing, Hashtable.put throws NullPointerException, and it propagates
      // out of configure.
      params.put(name, value);

   }

   public ClassNameActionControlBean getClassNameActionControlBean(
         String className, String action) {

      // The class name is upper-cased the same way as when saving. The lookup uses the
      // locale-derived actualMandator rather than the mandatorIdent given to configure.
      return (ClassNameActionControlBean) xmlController.getConfig(
            "ClassNameActionController", actualMandator, className
                  .toUpperCase()
                  + "_" + action, isStatic);
   }

   /**
    * @see valdator.webcomponents.xmlcontroller.XmlConfiguratorInterface#performPostTask()
    */
   public void performPostTask() {

   }
}
