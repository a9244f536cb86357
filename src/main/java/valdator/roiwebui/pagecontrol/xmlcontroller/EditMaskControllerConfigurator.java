/*
 * Parses one EditMaskController XML node into an EditMaskControlBean, with its tabs, parameters
 * and transport variables, and stores it in the XmlController under the mask's Name. Tab load and
 * save action classes are instantiated by reflection while parsing. When the mask lists
 * BelongsToMasks, the configurator registers itself as a post task. performPostTask then appends
 * this mask's tabs to each referenced mask, so configure must run first to set
 * editMaskControlBean. Lookups use the mandator taken from the request locale variant.
 */
package valdator.roiwebui.pagecontrol.xmlcontroller;

import valdator.commons.xml.XMLUtils;
import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;
import valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface;
import valdator.roiwebui.pagecontrol.beans.EditMaskControlBean;
import valdator.roiwebui.pagecontrol.beans.EditMaskTabControlBean;
import valdator.roiwebui.pagecontrol.beans.ParameterBean;
import valdator.roiwebui.pagecontrol.common.ConditionParserHelper;
import valdator.roiwebui.pagecontrol.common.MaskParserHelper;
import valdator.roiwebui.pagecontrol.common.ParameterParserHelper;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.xmlcontroller.XmlConfiguratorInterface;
import valdator.webcomponents.xmlcontroller.XmlController;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EditMaskControllerConfigurator implements XmlConfiguratorInterface {

   private String mandatorIdent = null;

   private WebContext webContext = null;

   private XmlController xmlController = null;

   private String actualMandator = null;

	/**
	 * The bean built by the last parse. performPostTask reads it, so each instance carries the
	 * post task for one mask only.
	 */
	private EditMaskControlBean editMaskControlBean = null;

   private boolean isStatic = false;

   public EditMaskControllerConfigurator() {
      super();
   }

   /**
    * @param request
    * @throws Exception
    */
   public EditMaskControllerConfigurator(HttpServletRequest request) throws Exception {
      xmlController = XmlController.getInstance(request);

      isStatic = xmlController.getIsStatic(this);

      webContext = WebContext.getInstance(request);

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

      this.isStatic = isStatic;

      webContext = WebContext.getInstance(request);

      // Unlike the constructor path alone, configure also sets the current mandator, because
      // performPostTask looks masks up with it.
      if (webContext.getLocale() != null) {
			actualMandator = webContext.getLocale().getVariant();
			actualMandator = (actualMandator == null) ? "" : actualMandator;
		}

      this.mandatorIdent = mandatorIdent;
      this.xmlController = xmlController;

      parseEditMaskController(xmlDoc);

   }

   /**
    * Parse den <EditMaskController>
    * 
    * @param subNode
    *           Node
    */
	private void parseEditMaskController(Node subNode) throws Exception {

		// Any failure is printed and swallowed, so configure returns normally and the faulty mask
		// is simply not saved. Examples are a non-numeric timeout, a missing Parameter value, or a
		// tab class that cannot load.
		try {
			XMLUtils xu = new XMLUtils();
			editMaskControlBean = new EditMaskControlBean();

		   String name = null;
		   String textKey = null;
		   String genericMaskJSP = null;
		   boolean enableDATabs = false;
		   ArrayList tabs = new ArrayList();
		   String mainTile = null;
			ArrayList belongsToMasks = new ArrayList();
		   String buttonTile = null;
		   // Defaults when the elements are absent: transacted true, and timeout -1.
		   boolean transacted = true;
		   int transactionTimeout = -1;

		   Node xmeSub;

		   NodeList nodeList = subNode.getChildNodes();
		   int len = nodeList.getLength();

		   for (int i = 0; i < len; i++) {

		      xmeSub = nodeList.item(i);

				if (xmeSub.getNodeName().equals("Transacted"))
				{
					// new Boolean(String) is true only for "true" in any case; any other text,
					// e.g. "yes", gives false.
					transacted = new Boolean(xu.getValueFromNode(xmeSub))
							.booleanValue();
				} else if (xmeSub.getNodeName().equals("TransactionTimeout"))
				{
					// A non-numeric value throws NumberFormatException, which the catch below
					// turns into a dropped mask.
					transactionTimeout = Integer.parseInt(xu.getValueFromNode(xmeSub));

		      } else if (xmeSub.getNodeName().equals("Name"))
		      {
		         name = xu.getValueFromNode(xmeSub);

		      } else if (xmeSub.getNodeName().equals("TextKey"))
		      {
		         textKey = xu.getValueFromNode(xmeSub);

		      } else if (xmeSub.getNodeName().equals("GenericMaskJSP"))
		      {
		         genericMaskJSP = xu.getValueFromNode(xmeSub);

		      } else if (xmeSub.getNodeName().equals("EnableDesignedAttributesTabs"))
		      {

		         // The element's presence alone enables the designed-attribute tabs; its content
		         // is ignored.
		         enableDATabs = true;

		      } else if (xmeSub.getNodeName().equals("Tabs"))
		      {
		         // Several Tabs elements all add to the same list, in document order.
		         parseTabs(xmeSub, tabs);

		      } else if (xmeSub.getNodeName().equals("BelongsToMasks"))
		      {
					MaskParserHelper.processBelongsToMask(xmeSub, belongsToMasks);

		      } else if (xmeSub.getNodeName().equals("MainTile"))
		      {

		         mainTile = xu.getValueFromNode(xmeSub);

		      } else if (xmeSub.getNodeName().equals("ButtonTile"))
		      {

		         buttonTile = xu.getValueFromNode(xmeSub);

		      } else if (xmeSub.getNodeName().equals("CloseTabProgram"))
		      {

		         editMaskControlBean.setCloseTabProgram(xu.getValueFromNode(xmeSub));

		      } else if (xmeSub.getNodeName().equals("Parameters"))
		      {
		         // A new map per Parameters element means the last Parameters element wins.
		         Hashtable parameters = new Hashtable();
		         parseParameters(xmeSub, parameters);
		         editMaskControlBean.setParameters(parameters);

		      } else if (xmeSub.getNodeName().equals("HasNext"))
		      {

		         editMaskControlBean.setHasNext(xu.getValueFromNode(xmeSub));

		      } else if (xmeSub.getNodeName().equals("HasPrevious"))
		      {

		         editMaskControlBean.setHasPrevious(xu.getValueFromNode(xmeSub));

		      } else if (xmeSub.getNodeName().equals("HasSave"))
		      {

		         editMaskControlBean.setHasSave(xu.getValueFromNode(xmeSub));

		      } else if (xmeSub.getNodeName().equals("TransportVariables"))
		      {

		         editMaskControlBean
		               .setTransportVariables(parseTransportVariables(xmeSub));
		      }
		   }

			// Values collected in locals are applied after the loop, so repeated scalar elements
			// resolve to their last occurrence.
			editMaskControlBean.setTransacted(transacted);
			editMaskControlBean.setTransactionTimeout(transactionTimeout);
		   editMaskControlBean.setName(name);
		   editMaskControlBean.setTextKey(textKey);
		   editMaskControlBean.setGenericMaskJSP(genericMaskJSP);
		   editMaskControlBean.setEnableDesignedAttributesTabs(enableDATabs);
		   editMaskControlBean.setMainTile(mainTile);
		   editMaskControlBean.setButtonTile(buttonTile);
		   editMaskControlBean.setTabs(tabs);
		   editMaskControlBean.setBelongsToMasks(belongsToMasks);

			// tabs are merged into the referenced masks once all configs are loaded
			if (belongsToMasks != null && belongsToMasks.size() > 0) {
		      xmlController.addToPostTasks(this);
			}

			// The name is stored exactly as written, with no case change. A missing Name element
			// leaves it null.
			xmlController.saveConfig(
					"EditMaskController", mandatorIdent, name, editMaskControlBean,
					isStatic);

		} catch (Exception e) {
			e.printStackTrace(System.err);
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
    * Collects the text of every Name child in document order, keeping duplicates.
    */
   private Vector parseTransportVariables(Node subNode) {

      Vector v = new Vector();

      XMLUtils xu = new XMLUtils();

      Node xmeSub;

      NodeList nodeList = subNode.getChildNodes();
      int len = nodeList.getLength();

      for (int i = 0; i < len; i++) {

         xmeSub = nodeList.item(i);

         if (xmeSub.getNodeName().equals("Name"))
         {
            v.addElement(xu.getValueFromNode(xmeSub));
         }
      }
      return v;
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
      // A Parameter without Name or Value makes Hashtable.put throw NullPointerException.
      // parseEditMaskController catches it, so the whole mask is dropped.
      params.put(name, value);
   }

   /**
    * Parse alle <Tab>
    * 
    * @param subNode
    *           Node
    * @param tabs
    *           ArrayList
    * @throws Exception 
    */
   private void parseTabs(Node subNode, ArrayList tabs) throws Exception {

      Node xmeSub;

      NodeList nodeList = subNode.getChildNodes();
      int len = nodeList.getLength();

      for (int i = 0; i < len; i++) {

         xmeSub = nodeList.item(i);

         // Non-Tab children are skipped.
         if (xmeSub.getNodeName().equals("Tab"))
         {
            parseTab(xmeSub, tabs);
         }
      }
   }

   /**
    * Parse einen Tab
    * 
    * @param subNode
    *           Node
    * @param tabs
    *           ArrayList
    * @throws Exception 
    */
   private void parseTab(Node subNode, ArrayList tabs) throws Exception {

      XMLUtils xu = new XMLUtils();

      Node xmeSub;
		String textKey = null;
		String tabLoadAction = null;
		String tabSaveAction = null;
		String tabTile = null;
		// Defaults for a Tab without these elements: inactive but visible.
		boolean tabActive = false;
		boolean tabVisible = true;
		String pai = null;
		ArrayList conditions = new ArrayList();
		ParameterBean parameterBean = null;
		String name = null;

		NodeList nodeList = subNode.getChildNodes();
		int len = nodeList.getLength();

		for (int i = 0; i < len; i++) {

			xmeSub = nodeList.item(i);

			if (xmeSub.getNodeName().equals("TextKey"))
			{
				textKey = xu.getValueFromNode(xmeSub);

			} else if (xmeSub.getNodeName().equals("TabLoadAction"))
			{
				tabLoadAction = xu.getValueFromNode(xmeSub);

			} else if (xmeSub.getNodeName().equals("Name")) {
				name = xu.getValueFromNode(xmeSub);
		      
		      } else if (xmeSub.getNodeName().equals("TabSaveAction"))
		      {
		         tabSaveAction = xu.getValueFromNode(xmeSub);

		      } else if (xmeSub.getNodeName().equals("TabTile"))
		      {
		         tabTile = xu.getValueFromNode(xmeSub);

		      } else if (xmeSub.getNodeName().equals("TabActive"))
		      {
		         tabActive = new Boolean(xu.getValueFromNode(xmeSub)).booleanValue();

		      } else if (xmeSub.getNodeName().equals("TabVisible"))
		      {
		         tabVisible = new Boolean(xu.getValueFromNode(xmeSub)).booleanValue();

		      } else if (xmeSub.getNodeName().equals("ParameterAccessIdentifier"))
		      {
		         pai = xu.getValueFromNode(xmeSub);
		      } else if (xmeSub.getNodeName().equals("Conditions")) {
					// Conditions from several Conditions elements accumulate in one list, while a
					// later Parameters element replaces the earlier ParameterBean.
					ConditionParserHelper.processConditions(xmeSub, conditions);

		   } else if (xmeSub.getNodeName().equals("Parameters"))
		   {
					parameterBean = ParameterParserHelper.processParameters(xmeSub);
		      }
		   }

		   EditMaskTabControlBean tab = new EditMaskTabControlBean();

			tab.setName(name);
			tab.setConditions(conditions);
			tab.setParameterBean(parameterBean);

		   tab.setParameterAccessIdentifier(pai);

		   tab.setTextKey(textKey);
		   tab.setTabTile(tabTile);
		   tab.setTabActive(tabActive);
		   tab.setTabVisible(tabVisible);

			tab.setTabLoadAction(tabLoadAction);

		   // The class needs a no-arg constructor and must implement the load interface. One
		   // instance is created per tab, at configuration time. Any Throwable, including a
		   // ClassCastException, is rethrown as an Exception that parseEditMaskController catches,
		   // so the mask is not saved.
		   if (tabLoadAction != null) {
		      try {
		         EditMaskLoadActionInterface elai = (EditMaskLoadActionInterface) Class
		               .forName(tabLoadAction).newInstance();
		         tab.setTabLoadActionInterface(elai);

		      }
				catch (Throwable e) {
		         System.err.println("Error loading class: " + tabLoadAction);
		         e.printStackTrace(System.err);
					throw new Exception("Error loading class: " + tabLoadAction, e);
		      }
		   }

		   tab.setTabSaveAction(tabSaveAction);
		   if (tabSaveAction != null) {
		      try {
		         EditMaskSaveActionInterface elai = (EditMaskSaveActionInterface) Class
		               .forName(tabSaveAction).newInstance();
		         tab.setTabSaveActionInterface(elai);

		   }
				catch (Throwable e) {
		         System.err.println("Error loading class: " + tabSaveAction);
		         e.printStackTrace(System.err);
					throw new Exception("Error loading class: " + tabSaveAction, e);
		      }
		   }

		   // Tabs are appended in document order.
		   tabs.add(tab);

		}

	public EditMaskControlBean getEditMaskControlBean(String name) {

      // Looks up by the exact mask name, under the current request's mandator.
      return (EditMaskControlBean) xmlController.getConfig("EditMaskController",
            actualMandator, name, isStatic);
   }

   /**
    * Liefert alle EditMaskControlBeans fuer DesignedAttributes
    * 
    * @return ArrayList
    */
   public ArrayList getAllEADesignerEditMaskControlBeans() {
      // Returns the masks whose designed-attribute flag is set, in the Hashtable's unspecified key
      // order. It gives an empty list when nothing is stored. It yields the same result as
      // getAllEADesignerEditMasks.
      String key = null;
      ArrayList allEADesignerMasks = new ArrayList();

      Hashtable editMaskHash = xmlController.getConfig(
            "EditMaskController", actualMandator, isStatic);

      if (editMaskHash != null && editMaskHash.size() > 0) {

         Enumeration keyEnum = editMaskHash.keys();
         while (keyEnum.hasMoreElements()) {
            key = (String) keyEnum.nextElement();

            // The cast assumes every value stored under "EditMaskController" is an
            // EditMaskControlBean.
            EditMaskControlBean editMaskBean = (EditMaskControlBean) editMaskHash
                  .get(key);

            if (editMaskBean.getEnableDesignedAttributesTabs()) {
               allEADesignerMasks.add(editMaskBean);
            }
         }
      }

      return allEADesignerMasks;
   }

   /**
    * Liefert alle Masken mit aktivierten DesignedAttributes-Tabs
    * 
    * @return ArrayList
    */
   public ArrayList getAllEADesignerEditMasks() {

      String key = null;
      ArrayList allEADesignerMasks = new ArrayList();

      Hashtable editMaskHash = xmlController.getConfig(
            "EditMaskController", actualMandator, isStatic);

      if (editMaskHash != null && editMaskHash.size() > 0) {

         Enumeration keyEnum = editMaskHash.keys();
         while (keyEnum.hasMoreElements()) {
            key = (String) keyEnum.nextElement();

            EditMaskControlBean editMaskBean = (EditMaskControlBean) editMaskHash
                  .get(key);

            // Same filter as above: only masks with EnableDesignedAttributesTabs present in their
            // XML are returned.
            if (editMaskBean.getEnableDesignedAttributesTabs()) {
               allEADesignerMasks.add(editMaskBean);
            }
         }
      }

      return allEADesignerMasks;
   }

   /**
    * @see valdator.webcomponents.xmlcontroller.XmlConfiguratorInterface#performPostTask()
    */
	public void performPostTask() {

		// For each referenced mask name, this mask's tabs are appended to that mask's tab list in
		// place, and the same tab objects are shared. Example: mask "Extra" with BelongsToMasks A
		// and B and two tabs leaves A and B each with those two tabs added at the end.
		int len = editMaskControlBean.getBelongsToMasks().size();
		for (int i = 0; i < len; i++) {

			String belongMaskName = editMaskControlBean.getBelongsToMasks().get(i)
					.toString();
			EditMaskControlBean editMask = (EditMaskControlBean) xmlController
					.getConfig(
							"EditMaskController", actualMandator, belongMaskName, isStatic);

			// A referenced mask that is not stored for this mandator is silently skipped.
			if (editMask != null) {
			   EditMaskControlBean editMaskMand = (EditMaskControlBean) xmlController.getConfig(
		            "EditMaskController", actualMandator, editMaskControlBean.getName(), isStatic);
			   
			   // Tabs are merged only when the bean stored under this mask's name has the same
			   // hashCode as the bean this instance parsed.
			   if(editMaskMand != null && editMaskMand.hashCode() == editMaskControlBean.hashCode())
			   {
				ArrayList tabs = editMask.getTabs();
					ArrayList addTabs = editMaskMand.getTabs();

				// A stored mask with null tabs contributes nothing.
				if (addTabs != null) {
					int lenTabs = addTabs.size();
					for (int j = 0; j < lenTabs; j++) {
						tabs.add(addTabs.get(j));
					}
				}

			}
		}

		}
	}
}
