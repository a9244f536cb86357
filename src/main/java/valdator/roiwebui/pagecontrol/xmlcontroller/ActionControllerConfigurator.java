package valdator.roiwebui.pagecontrol.xmlcontroller;

import valdator.commons.xml.XMLUtils;
import valdator.roiwebui.pagecontrol.beans.ActionControlBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.xmlcontroller.XmlConfiguratorInterface;
import valdator.webcomponents.xmlcontroller.XmlController;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the ActionController elements: &lt;ActionController&gt;&lt;Name&gt;action&lt;/Name&gt;
 * &lt;Controller&gt;class&lt;/Controller&gt;&lt;/ActionController&gt;; the ParameterController entries name the
 * action their ExecuteAction runs.
 */
public class ActionControllerConfigurator implements XmlConfiguratorInterface
{
	private String mandatorIdent = null;
	private XmlController xmlController = null;
	private WebContext webContext = null;
	private String actualMandator = null;
	private boolean isStatic = false;

	public ActionControllerConfigurator()
	{
	}

	/**
	 * Lookup constructor: the request's XmlController; the mandator is the locale variant.
	 */
	public ActionControllerConfigurator(HttpServletRequest request) throws Exception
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
		ActionControlBean controlBean = new ActionControlBean();
		NodeList nodeList = subNode.getChildNodes();
		int len = nodeList.getLength();
		for (int i = 0; i < len; i++)
		{
			Node xmeSub = nodeList.item(i);
			if (xmeSub.getNodeName().equals("Name"))
				controlBean.setName(xu.getValueFromNode(xmeSub));
			else if (xmeSub.getNodeName().equals("Controller"))
				controlBean.setController(xu.getValueFromNode(xmeSub));
		}
		xmlController.saveConfig("ActionController", mandatorIdent, controlBean.getName(), controlBean, isStatic);
	}

	public ActionControlBean getActionControlBean(String name)
	{
		return (ActionControlBean) xmlController.getConfig("ActionController", actualMandator, name, isStatic);
	}

	public void performPostTask()
	{
	}
}
