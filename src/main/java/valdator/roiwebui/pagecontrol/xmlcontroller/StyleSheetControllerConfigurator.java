/*
 * Parses a style sheet element into a StyleSheetControlBean and saves it under
 * "StyleSheetController" keyed by its name for mandatorIdent. Every ${ImagePath} in the sheet text
 * is replaced with the context path plus "/imageservlet". Single lookups use actualMandator.
 * getAllStyleSheetControlBeans merges the "default" table with the mandator's own, and mandator
 * sheets win for equal names.
 */
package valdator.roiwebui.pagecontrol.xmlcontroller;

import valdator.commons.string.StringUtils;
import valdator.commons.xml.XMLUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.pagecontrol.beans.StyleSheetControlBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.common.WebSessionHelper;
import valdator.webcomponents.xmlcontroller.XmlConfiguratorInterface;
import valdator.webcomponents.xmlcontroller.XmlController;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StyleSheetControllerConfigurator implements XmlConfiguratorInterface
{
	private String userName = null;
	private SessionController sessionController = null;
	private StringUtils stringUtils = new StringUtils();
	private XmlController xmlController = null;
	private String mandatorIdent = null;
	private WebContext webContext = null;
	private String actualMandator = null;
	private boolean isStatic = false;
	private String imagePath = null;
	
	public static Hashtable pathIdHash = new Hashtable();

	public StyleSheetControllerConfigurator()
	{
		// mainconstructor
	}

	/**
	 * Prepares controller, static flag and locale-derived mandator for lookups; it parses nothing.
	 */
	public StyleSheetControllerConfigurator(HttpServletRequest request) throws Exception
	{
		xmlController = XmlController.getInstance(request);
		isStatic = xmlController.getIsStatic( this);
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
		this.sessionController = (SessionController) WebSessionHelper.getSessionController(request);
		// configure needs a session controller with a logged-in user on the request; an exception
		// here propagates before anything is parsed.
		userName = sessionController.getLoginUser().getName();
		this.xmlController = xmlController;
		
		// Parsing happens only when the context path is non-null; otherwise nothing is saved. With
		// context path "/app" imagePath becomes "/app/imageservlet", and with the root context ""
		// it becomes "/imageservlet".
		if(request.getContextPath() != null)
		{
			// gives the stylesheet the path where the images are located
			imagePath = request.getContextPath() + "/imageservlet";
			parseStyleSheet(xmlDoc);
		}
	}

	private void parseStyleSheet(Node subNode)
	{
		try
		{
			XMLUtils xu = new XMLUtils();
			StyleSheetControlBean sytleSheetControlBean = new StyleSheetControlBean();
			String name = null;
			StringBuffer styleSheet = null;
			NodeList nodeList = subNode.getChildNodes();
			int len = nodeList.getLength();
			for (int i = 0; i < len; i++)
			{
				Node xmeSub = nodeList.item(i);
				if (xmeSub.getNodeName().equals("Name"))
				{
					name = xu.getValueFromNode(xmeSub);
				}
				else if (xmeSub.getNodeName().equals("StyleSheet"))
				{
					// The escaped pattern matches the literal text ${ImagePath}; with context
					// "/app", "url(${ImagePath}/a.gif)" becomes "url(/app/imageservlet/a.gif)".
					styleSheet = new StringBuffer(xu.getValueFromNode(xmeSub).replaceAll( "\\$\\{ImagePath\\}", imagePath));
				}
			}
			
			// Name and style sheet stay null when their elements are absent.
			sytleSheetControlBean.setName( name);
			sytleSheetControlBean.setStyleSheet( styleSheet);

			xmlController.saveConfig( "StyleSheetController", mandatorIdent, name, sytleSheetControlBean, isStatic);
		}
		catch (Exception e)
		{
			// The exception is printed and the entry is not saved; configure still returns
			// normally.
			e.printStackTrace( System.err);
		}
	}

	public StyleSheetControlBean getStyleSheetControlBean(String name)
	{
		StyleSheetControlBean cbRet = null;
		cbRet = (StyleSheetControlBean)xmlController.getConfig( "StyleSheetController", actualMandator, name, isStatic);
		return cbRet;
	}

	public Hashtable getAllStyleSheetControlBeans()
	{
		// Without a non-empty actualMandator the stored "default" table itself is returned.
		Hashtable allStyles = xmlController.getConfig("StyleSheetController", "default", isStatic);
		if (actualMandator != null && actualMandator.length() > 0)
		{
			Hashtable mandatorStyles = xmlController.getConfig("StyleSheetController", actualMandator, isStatic, true);
			if(mandatorStyles != null)
			{
				// The defaults are copied into a new table so that overlaying mandator sheets
				// leaves the stored default table untouched.
				Hashtable newAllStyles = new Hashtable();
				String key;
				Enumeration keys = allStyles.keys();
				while(keys.hasMoreElements())
				{
					key = (String)keys.nextElement();
					newAllStyles.put( key, allStyles.get( key));
				}
				allStyles = newAllStyles;
				// Mandator sheets replace defaults with the same key: with defaults A and B and
				// mandator sheet B, the result holds the default A and the mandator's B.
				keys = mandatorStyles.keys();
				while(keys.hasMoreElements())
				{
					key = (String)keys.nextElement();
					allStyles.remove( key);
					allStyles.put( key, mandatorStyles.get( key));
				}
			}
		}
		return allStyles;
	}



	public void performPostTask()
	{
	}

}
