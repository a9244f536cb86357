package valdator.roiwebui.pagecontrol.xmlcontroller;

import valdator.commons.xml.XMLUtils;
import valdator.roiwebui.pagecontrol.beans.MenuGroupControlBean;
import valdator.roiwebui.pagecontrol.common.MenuParserHelper;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.xmlcontroller.XmlConfiguratorInterface;
import valdator.webcomponents.xmlcontroller.XmlController;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the MenuGroupController elements: &lt;MenuGroupController&gt;&lt;Identifier/&gt;&lt;MenuEntries&gt;...
 * &lt;/MenuEntries&gt;&lt;/MenuGroupController&gt; (see MenuParserHelper); menu entries also join it through their
 * BelongsTo (MenuEntryControllerConfigurator).
 */
public class MenuGroupControllerConfigurator implements XmlConfiguratorInterface
{
	private String mandatorIdent = null;
	private XmlController xmlController = null;
	private WebContext webContext = null;
	private String actualMandator = null;
	private boolean isStatic = false;

	public MenuGroupControllerConfigurator()
	{
	}

	/**
	 * Lookup constructor: the request's XmlController; the mandator is the locale variant.
	 */
	public MenuGroupControllerConfigurator(HttpServletRequest request) throws Exception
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
			MenuParserHelper menuParserHelper = new MenuParserHelper();
			MenuGroupControlBean controlBean = new MenuGroupControlBean();
			NodeList nodeList = subNode.getChildNodes();
			int len = nodeList.getLength();
			for (int i = 0; i < len; i++)
			{
				Node xmeSub = nodeList.item(i);
				if (xmeSub.getNodeName().equals("Identifier"))
					controlBean.setIdentifier(xu.getValueFromNode(xmeSub));
				else if (xmeSub.getNodeName().equals("MenuEntries"))
					controlBean.getMenuEntries().addAll(menuParserHelper.parseMenuEntries(xmeSub));
			}
			xmlController.saveConfig("MenuGroupController", mandatorIdent, controlBean.getIdentifier(), controlBean, isStatic);
		}
		catch (Exception e)
		{
			e.printStackTrace(System.err);
		}
	}

	public MenuGroupControlBean getMenuGroupControlBean(String identifier)
	{
		return (MenuGroupControlBean) xmlController.getConfig("MenuGroupController", actualMandator, identifier, isStatic);
	}

	public void performPostTask()
	{
	}
}
