package valdator.roiwebui.pagecontrol.xmlcontroller;

import valdator.commons.xml.XMLUtils;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roiwebui.pagecontrol.beans.ToolbarMenuControlBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.xmlcontroller.XmlConfiguratorInterface;
import valdator.webcomponents.xmlcontroller.XmlController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the ToolbarMenuController elements: &lt;ToolbarMenuController&gt;&lt;Name/&gt;&lt;MenuName/&gt;&lt;ExecuteFunction/&gt;
 * &lt;ClassName/&gt;&lt;ParentClassName/&gt;&lt;ParentAreaName/&gt;&lt;/ToolbarMenuController&gt;: the menus (MenuController
 * identifiers) shown for an object in a folder; an element left out matches any value.
 */
public class ToolbarMenuControllerConfigurator implements XmlConfiguratorInterface
{
	private String mandatorIdent = null;
	private XmlController xmlController = null;
	private WebContext webContext = null;
	private String actualMandator = null;
	private boolean isStatic = false;

	public ToolbarMenuControllerConfigurator()
	{
	}

	/**
	 * Lookup constructor: the request's XmlController; the mandator is the locale variant.
	 */
	public ToolbarMenuControllerConfigurator(HttpServletRequest request) throws Exception
	{
		xmlController = XmlController.getInstance(request);
		isStatic = xmlController.getIsStatic(this);
		webContext = WebContext.getInstance(request);
		if (webContext.getLocale() != null)
		{
			actualMandator = webContext.getLocale().getVariant();
			if (actualMandator == null)
				actualMandator = "";
		}
	}

	public void configure(Node xmlDoc, XmlController xmlController, HttpServletRequest request, String mandatorIdent, boolean isStatic) throws Exception
	{
		this.isStatic = isStatic;
		webContext = WebContext.getInstance(request);
		this.mandatorIdent = mandatorIdent;
		this.xmlController = xmlController;
		parse(xmlDoc);
	}

	private void parse(Node subNode)
	{
		XMLUtils xu = new XMLUtils();
		ToolbarMenuControlBean controlBean = new ToolbarMenuControlBean();
		NodeList nodeList = subNode.getChildNodes();
		int len = nodeList.getLength();
		for (int i = 0; i < len; i++)
		{
			Node xmeSub = nodeList.item(i);
			if (xmeSub.getNodeName().equals("Name"))
				controlBean.setName(xu.getValueFromNode(xmeSub));
			else if (xmeSub.getNodeName().equals("MenuName"))
				controlBean.setMenuName(xu.getValueFromNode(xmeSub));
			else if (xmeSub.getNodeName().equals("ExecuteFunction"))
				controlBean.setExecuteFunction(xu.getValueFromNode(xmeSub));
			else if (xmeSub.getNodeName().equals("ClassName"))
				controlBean.setClassName(xu.getValueFromNode(xmeSub));
			else if (xmeSub.getNodeName().equals("ParentClassName"))
				controlBean.setParentClassName(xu.getValueFromNode(xmeSub));
			else if (xmeSub.getNodeName().equals("ParentAreaName"))
				controlBean.setParentAreaName(xu.getValueFromNode(xmeSub));
		}
		String name = controlBean.getName();
		if (name == null)
			name = controlBean.getMenuName();
		xmlController.saveConfig("ToolbarMenuController", mandatorIdent, name, controlBean, isStatic);
	}

	/**
	 * The entries whose class, parent class and parent area match the object (may be null), its
	 * folder (may be null) and the folder's area name, in name order.
	 */
	public ArrayList getToolbarMenuControlBean(GlobalObjectClientBean object, GlobalObjectClientBean parentObject, String parentAreaName) throws Exception
	{
		ArrayList result = new ArrayList();
		Hashtable all = xmlController.getConfig("ToolbarMenuController", actualMandator, isStatic);
		if (all == null)
			return result;
		ArrayList names = new ArrayList(all.keySet());
		Collections.sort(names);
		int len = names.size();
		for (int i = 0; i < len; i++)
		{
			ToolbarMenuControlBean controlBean = (ToolbarMenuControlBean) all.get(names.get(i));
			if (!matches(controlBean.getClassName(), object))
				continue;
			if (!matches(controlBean.getParentClassName(), parentObject))
				continue;
			if (controlBean.getParentAreaName() != null && !controlBean.getParentAreaName().equalsIgnoreCase(parentAreaName))
				continue;
			result.add(controlBean);
		}
		return result;
	}

	private boolean matches(String className, GlobalObjectClientBean object) throws Exception
	{
		if (className == null)
			return true;
		return object != null && className.equalsIgnoreCase(object.getClassName());
	}

	public void performPostTask()
	{
	}
}
