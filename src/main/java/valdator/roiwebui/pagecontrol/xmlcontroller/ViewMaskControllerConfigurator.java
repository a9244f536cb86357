/*
 * Turns one view-mask controller XML element into a ViewMaskControlBean and stores it with the
 * XmlController under the "ViewMaskController" type, keyed by mandatorIdent and the element's
 * Name. Each Tab child becomes a ViewMaskTabControlBean, and its load action class is instantiated
 * at parse time. When the mask lists masks it belongs to, the instance registers itself as a post
 * task. performPostTask then appends this mask's tabs to each listed mask. configure must run
 * before performPostTask, because only configure sets viewMaskControlBean; getViewMaskControlBean
 * reads stored beans back under the locale-derived mandator.
 */
package valdator.roiwebui.pagecontrol.xmlcontroller;

import valdator.commons.xml.XMLUtils;
import valdator.roiwebui.pagecontrol.beans.ParameterBean;
import valdator.roiwebui.pagecontrol.beans.ViewMaskControlBean;
import valdator.roiwebui.pagecontrol.beans.ViewMaskTabControlBean;
import valdator.roiwebui.pagecontrol.common.ConditionParserHelper;
import valdator.roiwebui.pagecontrol.common.MaskParserHelper;
import valdator.roiwebui.pagecontrol.common.ParameterParserHelper;
import valdator.roiwebui.viewmasks.common.ViewMaskLoadActionInterface;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.xmlcontroller.XmlConfiguratorInterface;
import valdator.webcomponents.xmlcontroller.XmlController;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ViewMaskControllerConfigurator implements XmlConfiguratorInterface
{
	/**
	 * Mandator key used when saving the parsed bean; only configure sets it.
	 */
	private String mandatorIdent = null;

	private XmlController xmlController = null;

	private WebContext webContext = null;

	/**
	 * Mandator used for every lookup, taken from the request locale's variant; it stays null when
	 * the request has no locale.
	 */
	private String actualMandator = null;

	/**
	 * Bean built by the latest parse; performPostTask reads its belongs-to list, name and tabs.
	 */
	private ViewMaskControlBean viewMaskControlBean = null;

	/**
	 * Passed unchanged to every saveConfig and getConfig call, so saves and lookups use the same
	 * storage flag.
	 */
	private boolean isStatic = false;

	public ViewMaskControllerConfigurator()
	{}

	/**
	 * Lookup-only setup: it takes the static flag from the controller and the mandator from the
	 * locale, and it leaves viewMaskControlBean and mandatorIdent null.
	 */
	public ViewMaskControllerConfigurator(HttpServletRequest request)
			throws Exception
	{
		xmlController = XmlController.getInstance(request);
		isStatic = xmlController.getIsStatic(this);
		webContext = WebContext.getInstance(request);
		if (webContext.getLocale() != null)
		{
			actualMandator = webContext.getLocale().getVariant();
			if (actualMandator == null)
			{
				actualMandator = "";
			}
		}
	}

	/**
	 * Fields are assigned before parsing because parseViewMaskController uses xmlController,
	 * mandatorIdent and isStatic for addToPostTasks and saveConfig.
	 */
	@Override
	public void configure(Node xmlDoc, XmlController xmlController,
			HttpServletRequest request, String mandatorIdent, boolean isStatic)
			throws Exception
	{
		this.isStatic = isStatic;
		webContext = WebContext.getInstance(request);
		if (webContext.getLocale() != null)
		{
			actualMandator = webContext.getLocale().getVariant();
			if (actualMandator == null)
			{
				actualMandator = "";
			}
		}
		this.mandatorIdent = mandatorIdent;
		this.xmlController = xmlController;
		parseViewMaskController(xmlDoc);
	}

	private void parseViewMaskController(Node xmeMain) throws Exception
	{
		try
		{
			XMLUtils xu = new XMLUtils();
			// A fresh bean is built for each parse, so the post task registered below refers to
			// the bean built by this parse.
			viewMaskControlBean = new ViewMaskControlBean();

			String name = null;
			ArrayList tabs = new ArrayList();

			String mainTile = null;
			ArrayList belongsToMasks = new ArrayList();
			String forwardPage = null;
			String buttonTile = null;

			Node subNode = null;
			// Only direct children are read, and unknown element names are ignored; a repeated
			// scalar element keeps its last value, while repeated Tabs elements add to the same
			// list.
			NodeList nodeList = xmeMain.getChildNodes();
			int len = nodeList.getLength();
			for (int i = 0; i < len; i++)
			{
				subNode = nodeList.item(i);

				if (subNode.getNodeName().equals("Name"))
				{
					name = xu.getValueFromNode(subNode);
				}
				else if (subNode.getNodeName().equals("Tabs"))
				{
					parseTabs(subNode, tabs);
				}
				else if (subNode.getNodeName().equals("BelongsToMasks"))
				{
					MaskParserHelper.processBelongsToMask(subNode,
							belongsToMasks);
				}
				else if (subNode.getNodeName().equals("MainTile"))
				{
					mainTile = xu.getValueFromNode(subNode);
				}
				else if (subNode.getNodeName().equals("ButtonTile"))
				{
					buttonTile = xu.getValueFromNode(subNode);
				}
				else if (subNode.getNodeName().equals("ForwardPage"))
				{
					forwardPage = xu.getValueFromNode(subNode);
				}
			}

			viewMaskControlBean.setName(name);
			viewMaskControlBean.setMainTile(mainTile);
			viewMaskControlBean.setButtonTile(buttonTile);
			viewMaskControlBean.setTabs(tabs);
			viewMaskControlBean.setBelongsToMasks(belongsToMasks);
			viewMaskControlBean.setForwardPage(forwardPage);
			// Registration happens only when at least one mask name was collected; otherwise no
			// tab merging is scheduled.
			if (belongsToMasks != null && belongsToMasks.size() > 0)
			{
				xmlController.addToPostTasks(this);
			}
			xmlController.saveConfig("ViewMaskController", mandatorIdent, name,
					viewMaskControlBean, isStatic);
		}
		catch (Exception e)
		{}
	}

	/**
	 * Only Tab children are read, and they are appended in document order, so tab order follows
	 * the XML.
	 */
	private void parseTabs(Node xmeMain, ArrayList tabs) throws Exception
	{
		Node subNode = null;
		NodeList nodeList = xmeMain.getChildNodes();
		int len = nodeList.getLength();
		for (int i = 0; i < len; i++)
		{
			subNode = nodeList.item(i);
			if (subNode.getNodeName().equals("Tab"))
			{
				parseTab(subNode, tabs);
			}
		}
	}

	private void parseTab(Node xmeMain, ArrayList tabs) throws Exception
	{
		XMLUtils xu = new XMLUtils();
		String textKey = null;
		String tabLoadAction = null;
		String tabTile = null;
		boolean tabActive = false;
		ArrayList conditions = new ArrayList();
		ParameterBean parameterBean = null;
		String name = null;
		String pai = null;

		Node subNode = null;
		NodeList nodeList = xmeMain.getChildNodes();
		int len = nodeList.getLength();
		for (int i = 0; i < len; i++)
		{
			subNode = nodeList.item(i);

			if (subNode.getNodeName().equals("TextKey"))
			{
				textKey = xu.getValueFromNode(subNode);
			}
			else if (subNode.getNodeName().equals("TabLoadAction"))
			{
				tabLoadAction = xu.getValueFromNode(subNode);
			}
			else if (subNode.getNodeName().equals("Name"))
			{
				name = xu.getValueFromNode(subNode);
			}
			else if (subNode.getNodeName().equals("TabTile"))
			{
				tabTile = xu.getValueFromNode(subNode);
			}
			else if (subNode.getNodeName().equals("TabActive"))
			{
				// new Boolean(String) gives true only for "true" in any letter case; for example
				// "yes" or a missing value leaves the tab inactive.
				tabActive = new Boolean(xu.getValueFromNode(subNode));
			}
			else if (subNode.getNodeName().equals("ParameterAccessIdentifier"))
			{
				pai = xu.getValueFromNode(subNode);
			}
			else if (subNode.getNodeName().equals("Conditions"))
			{
				ConditionParserHelper.processConditions(subNode, conditions);
			}
			else if (subNode.getNodeName().equals("Parameters"))
			{
				parameterBean = ParameterParserHelper.processParameters(subNode);
			}
		}

		ViewMaskTabControlBean tab = new ViewMaskTabControlBean();
		tab.setName(name);
		tab.setConditions(conditions);
		tab.setParameterBean(parameterBean);
		tab.setParameterAccessIdentifier(pai);
		tab.setTextKey(textKey);
		tab.setTabTile(tabTile);
		tab.setTabActive(tabActive);
		tab.setTabLoadAction(tabLoadAction);
		// The named class needs a public no-argument constructor and must implement
		// ViewMaskLoadActionInterface; any failure, including a failed cast, is logged and
		// rethrown with the cause attached.
		if (tabLoadAction != null)
		{
			try
			{
				tab.setTabLoadActionInterface((ViewMaskLoadActionInterface) Class
						.forName(tabLoadAction).newInstance());
			}
			catch (Throwable e)
			{
				System.err.println("Error loading class: " + tabLoadAction);
				e.printStackTrace(System.err);
				throw new Exception("Error loading class: " + tabLoadAction, e);
			}
		}
		// The tab is added even when elements are missing, with those fields left null or false.
		tabs.add(tab);
	}

	/**
	 * The lookup uses actualMandator from the locale, not the mandatorIdent this instance saved
	 * under.
	 */
	public ViewMaskControlBean getViewMaskControlBean(String name)
	{
		return (ViewMaskControlBean) xmlController.getConfig(
				"ViewMaskController", actualMandator, name, isStatic);
	}

	/**
	 * For each mask name, the target bean is fetched; this mask's own stored entry is then fetched
	 * again, and tabs are merged only if its hash code equals the bean parsed here. For example,
	 * if target A has tabs [t1] and this mask has tabs [u1, u2], A ends with [t1, u1, u2].
	 */
	public void performPostTask()
	{
		int len = viewMaskControlBean.getBelongsToMasks().size();
		for (int i = 0; i < len; i++)
		{
			String belongMaskName = viewMaskControlBean.getBelongsToMasks()
					.get(i).toString();
			ViewMaskControlBean viewMask = (ViewMaskControlBean) xmlController
					.getConfig("ViewMaskController", actualMandator,
							belongMaskName, isStatic);
			if (viewMask != null)
			{
				// mandantenabhängig
				ViewMaskControlBean viewMaskMand = (ViewMaskControlBean) xmlController
						.getConfig("ViewMaskController", actualMandator,
								viewMaskControlBean.getName(), isStatic);
				if (viewMaskMand != null
						&& viewMaskMand.hashCode() == viewMaskControlBean
								.hashCode())
				{
					// The target's tab list is changed in place, and the added tab objects are the
					// same instances held by this mask.
					ArrayList tabs = viewMask.getTabs();
					ArrayList addTabs = viewMaskMand.getTabs();
					if (addTabs != null)
					{
						int lenTabs = addTabs.size();
						for (int j = 0; j < lenTabs; j++)
						{
							tabs.add(addTabs.get(j));
						}
					}
				}
			}
		}
	}
}
