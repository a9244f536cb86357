package valdator.roiwebui.pagecontrol.xmlcontroller;

import valdator.commons.xml.XMLUtils;
import valdator.roiwebui.pagecontrol.beans.ParameterControlBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.xmlcontroller.XmlConfiguratorInterface;
import valdator.webcomponents.xmlcontroller.XmlController;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the ParameterController elements: &lt;ParameterController&gt;&lt;Identifier/&gt;&lt;Action/&gt;
 * &lt;ParameterAccessIdentifier/&gt;&lt;Parameters&gt;...&lt;/Parameters&gt;&lt;TransParameters&gt;...&lt;/TransParameters&gt;
 * &lt;/ParameterController&gt; (each parameter &lt;Parameter&gt;&lt;Name/&gt;&lt;Value/&gt;&lt;/Parameter&gt;): what a
 * parameter identifier (a menu entry, a link executeAction.do?parameterIdentifier=...) runs.
 */
public class ParameterControllerConfigurator implements XmlConfiguratorInterface
{
	private String mandatorIdent = null;
	private XmlController xmlController = null;
	private WebContext webContext = null;
	private String actualMandator = null;
	private boolean isStatic = false;

	public ParameterControllerConfigurator()
	{
	}

	/**
	 * Lookup constructor: the request's XmlController; the mandator is the locale variant.
	 */
	public ParameterControllerConfigurator(HttpServletRequest request) throws Exception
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
		try
		{
			XMLUtils xu = new XMLUtils();
			ParameterControlBean controlBean = new ParameterControlBean();
			NodeList nodeList = subNode.getChildNodes();
			int len = nodeList.getLength();
			for (int i = 0; i < len; i++)
			{
				Node xmeSub = nodeList.item(i);
				if (xmeSub.getNodeName().equals("Identifier"))
					controlBean.setIdentifier(xu.getValueFromNode(xmeSub));
				else if (xmeSub.getNodeName().equals("Action"))
					controlBean.setAction(xu.getValueFromNode(xmeSub));
				else if (xmeSub.getNodeName().equals("ParameterAccessIdentifier"))
					controlBean.setParameterAccessIdentifier(xu.getValueFromNode(xmeSub));
				else if (xmeSub.getNodeName().equals("Parameters"))
					controlBean.setParameters(parseParameters(xmeSub));
				else if (xmeSub.getNodeName().equals("TransParameters"))
					controlBean.setTransParameters(parseParameters(xmeSub));
			}
			xmlController.saveConfig("ParameterController", mandatorIdent, controlBean.getIdentifier(), controlBean, isStatic);
		}
		catch (Exception e)
		{
			e.printStackTrace(System.err);
		}
	}

	private Hashtable parseParameters(Node subNode)
	{
		XMLUtils xu = new XMLUtils();
		Hashtable params = new Hashtable();
		NodeList nodeList = subNode.getChildNodes();
		int len = nodeList.getLength();
		for (int i = 0; i < len; i++)
		{
			Node xmeSub = nodeList.item(i);
			if (xmeSub.getNodeName().equals("Parameter"))
			{
				String name = null;
				String value = null;
				NodeList paramList = xmeSub.getChildNodes();
				int lenP = paramList.getLength();
				for (int j = 0; j < lenP; j++)
				{
					Node paramSub = paramList.item(j);
					if (paramSub.getNodeName().equals("Name"))
						name = xu.getValueFromNode(paramSub);
					else if (paramSub.getNodeName().equals("Value"))
						value = xu.getValueFromNode(paramSub);
				}
				// a later Parameter of the same name overwrites an earlier one
				if (name != null && value != null)
					params.put(name, value);
			}
		}
		return params;
	}

	public ParameterControlBean getParameterControlBean(String identifier)
	{
		return (ParameterControlBean) xmlController.getConfig("ParameterController", actualMandator, identifier, isStatic);
	}

	/**
	 * Keeps a bean made at run time (a custom menu entry's parameters) under its identifier.
	 */
	public void storeConfig(ParameterControlBean controlBean)
	{
		xmlController.saveConfig("ParameterController", actualMandator, controlBean.getIdentifier(), controlBean, isStatic);
	}

	public void performPostTask()
	{
	}
}
