package valdator.roiwebui.pagecontrol.xmlcontroller;

import valdator.commons.xml.XMLUtils;
import valdator.roiwebui.pagecontrol.beans.PostLoginTaskControlBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.xmlcontroller.XmlConfiguratorInterface;
import valdator.webcomponents.xmlcontroller.XmlController;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the PostLoginTasksController elements: &lt;PostLoginTasksController&gt;&lt;Name/&gt;&lt;Class/&gt;
 * &lt;/PostLoginTasksController&gt;: the tasks (valdator.roiwebui.postlogintasks.PostLoginTask) the login
 * runs.
 */
public class PostLoginTasksControllerConfigurator implements XmlConfiguratorInterface
{
	private String mandatorIdent = null;
	private XmlController xmlController = null;
	private WebContext webContext = null;
	private String actualMandator = null;
	private boolean isStatic = false;

	public PostLoginTasksControllerConfigurator()
	{
	}

	/**
	 * Lookup constructor: the request's XmlController; the mandator is the locale variant.
	 */
	public PostLoginTasksControllerConfigurator(HttpServletRequest request) throws Exception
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
		PostLoginTaskControlBean controlBean = new PostLoginTaskControlBean();
		NodeList nodeList = subNode.getChildNodes();
		int len = nodeList.getLength();
		for (int i = 0; i < len; i++)
		{
			Node xmeSub = nodeList.item(i);
			if (xmeSub.getNodeName().equals("Name"))
				controlBean.setName(xu.getValueFromNode(xmeSub));
			else if (xmeSub.getNodeName().equals("Class"))
				controlBean.setTaskClass(xu.getValueFromNode(xmeSub));
		}
		String name = controlBean.getName();
		if (name == null)
			name = controlBean.getTaskClass();
		xmlController.saveConfig("PostLoginTasksController", mandatorIdent, name, controlBean, isStatic);
	}

	/**
	 * All tasks by name (PostLoginTaskControlBean).
	 */
	public Hashtable getAllPostLoginTaskControlBean()
	{
		return xmlController.getConfig("PostLoginTasksController", actualMandator, isStatic);
	}

	public void performPostTask()
	{
	}
}
