/*
 * Parses a quick action set element into a QuickActionSetBean holding QuickActionDefBean items,
 * each with an identifier and a sort order, and saves it under "QuickActionSet". If a set with the
 * same identifier can already be found for actualMandator, the parsed actions go into that bean
 * and no new save happens. getQuickActionSetBean sorts a set's actions by ascending sort order the
 * first time it is fetched, guarded by a static lock and a sorted flag on the bean.
 */
package valdator.roiwebui.pagecontrol.xmlcontroller;

import valdator.commons.xml.XMLUtils;
import valdator.roiwebui.pagecontrol.beans.QuickActionControlBean;
import valdator.roiwebui.pagecontrol.beans.QuickActionDefBean;
import valdator.roiwebui.pagecontrol.beans.QuickActionSetBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.xmlcontroller.XmlConfiguratorInterface;
import valdator.webcomponents.xmlcontroller.XmlController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class QuickActionSetConfigurator implements XmlConfiguratorInterface
{
	private XmlController xmlController = null;
	private String mandatorIdent = null;
	private WebContext webContext = null;
	private String actualMandator = null;
	private boolean isStatic = false;

	public QuickActionSetConfigurator()
	{
	}

	/**
	 * Prepares controller, static flag and locale-derived mandator for lookups and storeConfig; it
	 * parses nothing.
	 */
	public QuickActionSetConfigurator(HttpServletRequest request) throws Exception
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

	public void configure(Node xmlDoc, XmlController xmlController, HttpServletRequest request, String mandatorIdent, boolean isStatic) throws Exception {
		this.isStatic = isStatic;
		webContext = WebContext.getInstance(request);
		this.mandatorIdent = mandatorIdent;
		this.xmlController = xmlController;
		parseQuickActionSetEntry(xmlDoc);
	}

	/**
	 * The lookup for an existing set happens when Identifier is reached, so Identifier must come
	 * before QuickActions: actions parsed earlier land on the fresh bean, which is dropped when an
	 * existing one is found.
	 */
	private void parseQuickActionSetEntry(Node subNode)
	{
		XMLUtils xu = new XMLUtils();
		QuickActionSetBean controlBean = new QuickActionSetBean();
		String identifier = null;
		boolean alreadyDefined = false;

		NodeList nodeList = subNode.getChildNodes();
		int len = nodeList.getLength();
		for (int i = 0; i < len; i++)
		{
			Node xmeSub = nodeList.item(i);
			if (xmeSub.getNodeName().equals("Identifier"))
			{
				identifier = xu.getValueFromNode(xmeSub);
				// perhaps we found it in the mandator specific document !
				QuickActionSetBean qasb = (QuickActionSetBean)xmlController.getConfig( "QuickActionSet", actualMandator, identifier, isStatic);
				if (qasb != null)
				{
					alreadyDefined = true;
					controlBean = qasb;
				}
				controlBean.setIdentifier(identifier);
			}
			else if (xmeSub.getNodeName().equals("QuickActions"))
			{
				ArrayList quickActions = new ArrayList();
				parseQuickActions(xmeSub, quickActions);
				controlBean.setQuickActions( quickActions);
			}
		}
		// A set that was found already is updated directly rather than saved a second time.
		if(!alreadyDefined)
			xmlController.saveConfig( "QuickActionSet", mandatorIdent, identifier, controlBean, isStatic);
	}

	/**
	 * Saves under actualMandator keyed by the bean's own identifier, not under the mandatorIdent
	 * given to configure.
	 */
	public void storeConfig( QuickActionControlBean controlBean)
	{
		xmlController.saveConfig( "QuickActionSet", actualMandator, controlBean.getIdentifier(), controlBean, isStatic);
	}

	/**
	 * Only QuickAction children are read; each adds one entry to params in document order.
	 */
	private void parseQuickActions(Node subNode, ArrayList params)
	{
		new XMLUtils();
		NodeList nodeList = subNode.getChildNodes();
		int len = nodeList.getLength();
		for (int i = 0; i < len; i++)
		{
			Node xmeSub = nodeList.item(i);
			if (xmeSub.getNodeName().equals("QuickAction"))
			{
				parseQuickAction(xmeSub, params);
			}
		}
	}

	private void parseQuickAction(Node subNode, ArrayList params)
	{
		XMLUtils xu = new XMLUtils();
		NodeList nodeList = subNode.getChildNodes();
		int len = nodeList.getLength();
		QuickActionDefBean qadb = new QuickActionDefBean();
		for (int i = 0; i < len; i++)
		{
			Node xmeSub = nodeList.item(i);
			if (xmeSub.getNodeName().equals("SortOrder"))
			{
				// Integer.parseInt throws NumberFormatException on missing or non-numeric text;
				// nothing here catches it, so it propagates out of configure.
				qadb.setSortOrder(Integer.parseInt(xu.getValueFromNode(xmeSub)));
			}
			else if (xmeSub.getNodeName().equals("Identifier"))
			{
				qadb.setIdentifier(xu.getValueFromNode(xmeSub));
			}
		}
		// Added even when SortOrder or Identifier is absent, leaving those values at the bean's
		// defaults.
		params.add(qadb);
	}


	/**
	 * Orders by ascending sort order: comparing 3 with 1 returns 2, so the action with 1 comes
	 * first. Equal orders return 0, and because Collections.sort is stable they keep document
	 * order.
	 */
	private class QuickActionSetSortComparator implements Comparator
	{
		@Override
		public int compare(Object o1, Object o2)
		{
			int iRet = 0;
			QuickActionDefBean si1 = (QuickActionDefBean) o1;
			QuickActionDefBean si2 = (QuickActionDefBean) o2;
			iRet = si1.getSortOrder() - si2.getSortOrder();
			return iRet;
		}
	}
	/**
	 * Static so every instance shares one lock, which keeps the flag check and the sort together
	 * across threads.
	 */
	private static Object sortSync = new Object();
	public QuickActionSetBean getQuickActionSetBean(String name)
	{
		QuickActionSetBean qasb = (QuickActionSetBean)xmlController.getConfig( "QuickActionSet", actualMandator, name, isStatic);
		synchronized(sortSync)
		{
			// The flag makes each bean sort only once; actions added after the first fetch are not
			// sorted again.
			if(!qasb.isSorted())
			{
				qasb.setSorted( true);
	            QuickActionSetSortComparator qassc = new QuickActionSetSortComparator();
	            Collections.sort( qasb.getQuickActions(), qassc);
			}
		}
		return qasb;
	}

	public void performPostTask()
	{
	}

}
