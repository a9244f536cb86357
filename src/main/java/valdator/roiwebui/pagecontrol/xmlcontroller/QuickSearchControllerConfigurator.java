/*
 * Parses a quick search element into a QuickSearchControlBean holding name, text key, parameter
 * access identifier, search option and sort order, and saves it under "QuickSearchController"
 * keyed by its name for mandatorIdent. configure needs a session controller with a logged-in user
 * on the request before it parses. Parse errors are swallowed, so an invalid entry is simply not
 * stored. getQuickSearchControlBeans returns the whole table for actualMandator.
 */
package valdator.roiwebui.pagecontrol.xmlcontroller;

import valdator.commons.string.StringUtils;
import valdator.commons.xml.XMLUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.RoiWebUIHelper;
import valdator.roiwebui.pagecontrol.beans.QuickSearchControlBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.common.WebSessionHelper;
import valdator.webcomponents.xmlcontroller.XmlConfiguratorInterface;
import valdator.webcomponents.xmlcontroller.XmlController;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class QuickSearchControllerConfigurator implements XmlConfiguratorInterface
{
	private String userName = null;
	private SessionController sessionController = null;
	private StringUtils stringUtils = new StringUtils();
	private XmlController xmlController = null;
	private String mandatorIdent = null;
	private WebContext webContext = null;
	private String actualMandator = null;
	private boolean isStatic = false;

	public QuickSearchControllerConfigurator()
	{
	}

	public QuickSearchControllerConfigurator(HttpServletRequest request) throws Exception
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
	
	/**
	 * An explicit non-null mandator overrides the locale variant; passing null keeps the
	 * locale-derived value.
	 */
	public QuickSearchControllerConfigurator(HttpServletRequest request, String mandator) throws Exception {
		xmlController = XmlController.getInstance(request);
		isStatic = xmlController.getIsStatic(this);
		webContext = WebContext.getInstance(request);
		if (webContext.getLocale() != null) {
			actualMandator = webContext.getLocale().getVariant();
			if (actualMandator == null) {
				actualMandator = "";
			}
		}
		if (mandator != null) 
		{
			actualMandator = mandator;
		}
	}

	public void configure(Node xmlDoc, XmlController xmlController, HttpServletRequest request, String mandatorIdent, boolean isStatic) throws Exception
	{
		this.isStatic = isStatic;
		webContext = WebContext.getInstance(request);
		this.mandatorIdent = mandatorIdent;
		this.sessionController = (SessionController) WebSessionHelper.getSessionController(request);
		// Runs before parsing, so an exception while reading the login user propagates out of
		// configure and leaves the entry unparsed.
		userName = sessionController.getLoginUser().getName();
		this.xmlController = xmlController;
		parseQuickSearch( xmlDoc, request);
	}

	/**
	 * Values are gathered first and set on the bean afterwards; any child that is absent leaves
	 * its field null.
	 */
	private void parseQuickSearch(Node subNode, HttpServletRequest request)
	{
		try
		{
			XMLUtils xu = new XMLUtils();
			QuickSearchControlBean quickSearchControlBean = new QuickSearchControlBean();
			new RoiWebUIHelper();
			String name = null;
			String textKey = null;
			String searchOption = null;
			String parameterAccessIdentifier = null;
			Integer sortOrder = null;
			NodeList nodeList = subNode.getChildNodes();
			int len = nodeList.getLength();
			for (int i = 0; i < len; i++)
			{
				Node xmeSub = nodeList.item(i);
				if (xmeSub.getNodeName().equals("Name"))
				{
					name = xu.getValueFromNode(xmeSub);
				}
				else if (xmeSub.getNodeName().equals("ParameterAccessIdentifier"))
				{
					parameterAccessIdentifier = xu.getValueFromNode(xmeSub);
				}
				else if (xmeSub.getNodeName().equals("TextKey"))
				{
					textKey = xu.getValueFromNode(xmeSub);
				}
				else if (xmeSub.getNodeName().equals("SearchOption"))
				{
					searchOption = xu.getValueFromNode(xmeSub);
				}
				else if (xmeSub.getNodeName().equals("SortOrder"))
				{
					// new Integer(String) throws NumberFormatException on non-numeric text; the
					// catch below then drops the whole entry, not just the sort order.
					sortOrder = new Integer(xu.getValueFromNode(xmeSub));
				}
			}
			quickSearchControlBean.setName( name);
			quickSearchControlBean.setTextKey( textKey);
			quickSearchControlBean.setParameterAccessIdentifier( parameterAccessIdentifier);
			quickSearchControlBean.setSortOrder( sortOrder);
			quickSearchControlBean.setSearchOption( searchOption);
			// Saved under the Name value, so a later entry with the same name for the same
			// mandator is stored under the same key.
			xmlController.saveConfig( "QuickSearchController", mandatorIdent, name, quickSearchControlBean, isStatic);
		}
		catch (Exception e)
		{
			// invalid entries are skipped silently
		}
	}

	/**
	 * Splits on commas with StringTokenizer, which skips empty tokens and keeps surrounding
	 * spaces: "a,,b" gives [a, b] and "a, b" gives "a" and " b". A null string, or one with no
	 * tokens, returns null rather than an empty list.
	 */
	private ArrayList getArrayList(String s)
	{
		ArrayList aList = null;
		StringTokenizer st;
		int actionsLen;
		if (s != null)
		{
			st = new StringTokenizer(s, ",");
			actionsLen = st.countTokens();
			if (actionsLen > 0)
			{
				aList = new ArrayList();
				for (int j = 0; j < actionsLen; j++)
					aList.add(st.nextToken());
			}
		}
		return aList;
	}

	/**
	 * Returns the table for the locale-derived or explicitly given mandator, not for
	 * mandatorIdent.
	 */
	public Hashtable getQuickSearchControlBeans( )
	{
		return xmlController.getConfig( "QuickSearchController", actualMandator, isStatic);
	}

	public void performPostTask()
	{
	}



}
