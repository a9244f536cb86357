/*
 * Parses one menu entry XML element into a MenuEntryControlBean and saves it in the XmlController
 * under "MenuEntryController" for the given mandator. When the element lists BelongsTo targets,
 * the instance registers itself as a post task. performPostTask later re-reads the entry for the
 * locale-derived mandator and appends a type 5 MenuEntryBean to each referenced menu, sub menu or
 * group. The parsed bean is held in a field, so the post task works on whatever entry configure
 * last parsed on that instance. The no-arg constructor creates the helper that BelongsTo parsing
 * needs; the request constructor only prepares state for lookups.
 */
package valdator.roiwebui.pagecontrol.xmlcontroller;

import valdator.commons.xml.XMLUtils;
import valdator.roiwebui.pagecontrol.beans.MenuBelongsToBean;
import valdator.roiwebui.pagecontrol.beans.MenuControlBean;
import valdator.roiwebui.pagecontrol.beans.MenuEntryBean;
import valdator.roiwebui.pagecontrol.beans.MenuEntryControlBean;
import valdator.roiwebui.pagecontrol.beans.MenuGroupControlBean;
import valdator.roiwebui.pagecontrol.beans.MenuSubMenuControlBean;
import valdator.roiwebui.pagecontrol.common.MenuParserHelper;
import valdator.roiwebui.pagecontrol.common.ParameterParserHelper;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.xmlcontroller.XmlConfiguratorInterface;
import valdator.webcomponents.xmlcontroller.XmlController;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MenuEntryControllerConfigurator implements XmlConfiguratorInterface
{
	private String mandatorIdent = null;
	private WebContext webContext = null;
	private XmlController xmlController = null;
	private MenuParserHelper menuParserHelper = null;
	/**
	 * Taken from the locale's variant, with null mapped to an empty string; it stays null when the
	 * context has no locale. All lookups use it, while saving uses mandatorIdent.
	 */
	private String actualMandator = null;
	/**
	 * Set by each parse and read back by performPostTask, which must run after the matching
	 * configure call.
	 */
	private MenuEntryControlBean menuEntryControlBean = null;
	private boolean isStatic = false;

	/**
	 * Mainconstructor
	 */
	public MenuEntryControllerConfigurator()
	{
		// Only this constructor creates the helper that parseMenuEntryController uses for
		// BelongsTo children.
		menuParserHelper = new MenuParserHelper();
	}
   
	/**
	 * Prepares controller, static flag and mandator for getMenuEntryControlBean lookups without
	 * parsing anything.
	 */
	public MenuEntryControllerConfigurator(HttpServletRequest request) throws Exception
	{
		xmlController = XmlController.getInstance(request);
		isStatic = xmlController.getIsStatic( this);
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
	 * Stores the call's state before parsing, because parseMenuEntryController reads
	 * xmlController, mandatorIdent and isStatic from the fields.
	 */
	public void configure(Node xmlDoc, XmlController xmlController,HttpServletRequest request, String mandatorIdent, boolean isStatic) throws Exception {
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
		parseMenuEntryController( xmlDoc);
	}

	/**
	 * Walks the direct children in document order, matching by node name; unknown names are
	 * ignored and a repeated element overwrites the earlier value. Exceptions are printed and
	 * swallowed, so configure returns normally even when nothing was saved.
	 */
	private void parseMenuEntryController(Node subNode) throws Exception 
	{
		try 
		{
			XMLUtils xu = new XMLUtils();
			menuEntryControlBean = new MenuEntryControlBean();
			String identifier = null;
			ArrayList belongsTo = new ArrayList();
			NodeList nodeList = subNode.getChildNodes();
			int len = nodeList.getLength();
			for (int i = 0; i < len; i++) 
			{
				Node xmeSub = nodeList.item(i);
				if (xmeSub.getNodeName().equals("Identifier")) 
				{
					identifier = xu.getValueFromNode(xmeSub);
					menuEntryControlBean.setIdentifier(identifier);
				} 
				else if (xmeSub.getNodeName().equals("ParameterIdentifier")) 
				{
					menuEntryControlBean.setParameterIdentifier(xu.getValueFromNode(xmeSub));
				} 
				else if (xmeSub.getNodeName().equals("ParameterAccessIdentifier")) 
				{
					menuEntryControlBean.setParameterAccessIdentifier(xu.getValueFromNode(xmeSub));
				} 
				else if (xmeSub.getNodeName().equals("TextKey")) 
				{
					menuEntryControlBean.setTextKey(xu.getValueFromNode(xmeSub));
				} 
				else if (xmeSub.getNodeName().equals("Enabled")) 
				{
					// new Boolean(String) yields true only for "true" in any letter case; any
					// other text, including null, gives false.
					menuEntryControlBean.setEnabled(new Boolean(xu.getValueFromNode(xmeSub)));
				} 
				else if (xmeSub.getNodeName().equals("Icon")) 
				{
					menuEntryControlBean.setIcon(xu.getValueFromNode(xmeSub));
				} 
				else if (xmeSub.getNodeName().equals("MultipleIds")) 
				{
					menuEntryControlBean.setMultipleIds(new Boolean(xu.getValueFromNode(xmeSub)));
				} 
				else if (xmeSub.getNodeName().equals("BelongsTo")) 
				{
					// The helper appends the parsed targets to belongsTo, which collects them
					// across all BelongsTo children.
					menuParserHelper.parseBelongsTo( xmeSub, belongsTo);
				} 
				else if (xmeSub.getNodeName().equals("Parameters")) 
				{
					menuEntryControlBean.setParameterBean( ParameterParserHelper.processParameters( xmeSub));
				}
			}
			// The post task is registered only when at least one target was parsed; an entry
			// without targets is still saved but is attached to no menu.
			if ((belongsTo != null) && (belongsTo.size() > 0)) 
			{
				menuEntryControlBean.setBelongsTo(belongsTo);
				xmlController.addToPostTasks(this);
			}
			// identifier stays null if no Identifier child appeared and is passed on as null.
			xmlController.saveConfig( "MenuEntryController", mandatorIdent, identifier, menuEntryControlBean, isStatic);
		} 
		catch (Exception e) 
		{
			e.printStackTrace(System.err);
		}
	}

	/**
	 * Looks up under the locale-derived mandator, not under the mandatorIdent used when saving.
	 */
	public MenuEntryControlBean getMenuEntryControlBean(String name)
	{
		return (MenuEntryControlBean)xmlController.getConfig( "MenuEntryController", actualMandator, name, isStatic);
	}

	/**
	 * Runs after all configuration is loaded. The entry is fetched again because a later document
	 * may have stored a different bean under the same identifier, in which case nothing is
	 * attached.
	 */
	public void performPostTask() 
	{
		// get it again !
		MenuEntryControlBean entryBeanMand = (MenuEntryControlBean) xmlController.getConfig( "MenuEntryController", actualMandator, menuEntryControlBean.getIdentifier(), isStatic);
		// is the one, we added before (hashCode)?
		if(entryBeanMand != null && entryBeanMand.hashCode() == menuEntryControlBean.hashCode())
		{
		
			MenuBelongsToBean belongsToBean;
			MenuControlBean menuBean;
			MenuSubMenuControlBean subMenuBean;
			MenuGroupControlBean groupBean;
			MenuEntryBean newEntryBean;
			// Targets whose type is not 0, 1 or 2 fall through every branch and are skipped.
			int len = menuEntryControlBean.getBelongsTo().size();
			for (int i = 0; i < len; i++) 
			{
				belongsToBean = (MenuBelongsToBean) menuEntryControlBean.getBelongsTo().get(i);
				// type 0: menu, 1: sub menu, 2: group
				if (belongsToBean.getType() == 0) 
				{
					// A missing target menu is skipped silently; the same holds for the sub menu
					// and group branches.
					menuBean = (MenuControlBean) xmlController.getConfig( "MenuController", actualMandator, belongsToBean.getIdentifier(), isStatic);
					if (menuBean != null) 
					{
						newEntryBean = new MenuEntryBean();
						newEntryBean.setIdentifier(entryBeanMand.getIdentifier());
						newEntryBean.setType(5);
						newEntryBean.setSortOrder(belongsToBean.getSortOrder());
						// Only the menu branch copies the entry's parameters; sub menu and group
						// entries receive identifier, type and sort order only.
						newEntryBean.setParameters( entryBeanMand.getParameterBean());
						// The entry list is created on first use so that targets defined without
						// entries can still receive one.
						if (menuBean.getMenuEntries() == null) 
						{
							menuBean.setMenuEntries(new ArrayList());
						}
						// Appended without checking for an existing entry with the same
						// identifier, so each run of this task adds another copy.
						menuBean.getMenuEntries().add(newEntryBean);
					}
				} 
				else if (belongsToBean.getType() == 1) 
				{
					subMenuBean = (MenuSubMenuControlBean) xmlController.getConfig( "MenuSubMenuController", actualMandator, belongsToBean.getIdentifier(), isStatic);
					if (subMenuBean != null) 
					{
						newEntryBean = new MenuEntryBean();
						newEntryBean.setIdentifier(entryBeanMand.getIdentifier());
						newEntryBean.setType(5);
						newEntryBean.setSortOrder(belongsToBean.getSortOrder());
						if (subMenuBean.getMenuEntries() == null) 
						{
							subMenuBean.setMenuEntries(new ArrayList());
						}
						subMenuBean.getMenuEntries().add(newEntryBean);
					}
				} 
				else if (belongsToBean.getType() == 2) 
				{
					groupBean = (MenuGroupControlBean) xmlController.getConfig( "MenuGroupController", actualMandator, belongsToBean.getIdentifier(), isStatic);
					if (groupBean != null) 
					{
						newEntryBean = new MenuEntryBean();
						newEntryBean.setIdentifier(entryBeanMand.getIdentifier());
						newEntryBean.setType(5);
						newEntryBean.setSortOrder(belongsToBean.getSortOrder());
						if (groupBean.getMenuEntries() == null) 
						{
							groupBean.setMenuEntries(new ArrayList());
						}
						groupBean.getMenuEntries().add(newEntryBean);
					}
				}
			}
		} // .. end if identical
	}

}
