package valdator.roiwebui.pagecontrol.xmlcontroller;

import valdator.commons.xml.XMLUtils;
import valdator.roiwebui.pagecontrol.beans.QuickActionControlBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.xmlcontroller.XmlConfiguratorInterface;
import valdator.webcomponents.xmlcontroller.XmlController;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the QuickActionController elements: &lt;QuickActionController&gt;&lt;Identifier/&gt;&lt;Action/&gt;
 * &lt;IconImage/&gt;&lt;Text/&gt;&lt;NeedsObjectId/&gt;&lt;ObjectAccess/&gt;&lt;ParameterAccessIdentifier/&gt;
 * &lt;/QuickActionController&gt;: the buttons a QuickActionSet names.
 */
public class QuickActionControllerConfigurator implements XmlConfiguratorInterface
{
	private String mandatorIdent = null;
	private XmlController xmlController = null;
	private WebContext webContext = null;
	private String actualMandator = null;
	private boolean isStatic = false;

	public QuickActionControllerConfigurator()
	{
	}

	/**
	 * Lookup constructor: the request's XmlController; the mandator is the locale variant.
	 */
	public QuickActionControllerConfigurator(HttpServletRequest request) throws Exception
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
		QuickActionControlBean controlBean = new QuickActionControlBean();
		NodeList nodeList = subNode.getChildNodes();
		int len = nodeList.getLength();
		for (int i = 0; i < len; i++)
		{
			Node xmeSub = nodeList.item(i);
			if (xmeSub.getNodeName().equals("Identifier"))
				controlBean.setIdentifier(xu.getValueFromNode(xmeSub));
			else if (xmeSub.getNodeName().equals("Action"))
				controlBean.setAction(xu.getValueFromNode(xmeSub));
			else if (xmeSub.getNodeName().equals("IconImage"))
				controlBean.setIconImage(xu.getValueFromNode(xmeSub));
			else if (xmeSub.getNodeName().equals("Text"))
				controlBean.setText(xu.getValueFromNode(xmeSub));
			else if (xmeSub.getNodeName().equals("NeedsObjectId"))
				controlBean.setNeedsObjectId(Boolean.valueOf(xu.getValueFromNode(xmeSub)).booleanValue());
			else if (xmeSub.getNodeName().equals("ObjectAccess"))
				controlBean.setObjectAccess(xu.getValueFromNode(xmeSub));
			else if (xmeSub.getNodeName().equals("ParameterAccessIdentifier"))
				controlBean.setParameterAccessIdentifier(xu.getValueFromNode(xmeSub));
		}
		xmlController.saveConfig("QuickActionController", mandatorIdent, controlBean.getIdentifier(), controlBean, isStatic);
	}

	public QuickActionControlBean getQuickActionControlBean(String identifier)
	{
		return (QuickActionControlBean) xmlController.getConfig("QuickActionController", actualMandator, identifier, isStatic);
	}

	public void performPostTask()
	{
	}
}
