/*
 * Loads paged list entries, builds the pull-down and toolbar menus for a list page, and handles
 * start position, parent chain id and an admin header column. Each page of entries comes from the
 * inherited loader and then gets one shared area-name configurator on its default display
 * controllers. The page size comes from the session value "MaxListCount". Pull-down menus are
 * built recursively from sorted menu folder items and cached in the session per area name. On a
 * cache hit the cached tree is copied and each item's active flag is computed again for the
 * current folder. The menuId counter is the one piece of instance state, and sub-menu generation
 * is the only code that advances it.
 */
package valdator.roiwebui.list.loadhelper;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SortSpecification;
import valdator.roiwebui.common.MenuEntryBean;
import valdator.roiwebui.common.MenuHelper;
import valdator.roiwebui.common.ParameterAccessIdentifierHelper;
import valdator.roiwebui.common.RoiWebUIHelper;
import valdator.roiwebui.common.WebHelper;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.roiwebui.ejb.client.beans.MenuEntryClientBean;
import valdator.roiwebui.ejb.client.beans.MenuEntryMainClientBean;
import valdator.roiwebui.ejb.client.beans.MenuGroupClientBean;
import valdator.roiwebui.ejb.client.beans.PullDownMenuEntryMainClientBean;
import valdator.roiwebui.ejb.client.beans.PullDownMenuSeperatorClientBean;
import valdator.roiwebui.list.actionforms.BaseListActionForm;
import valdator.roiwebui.list.actionforms.BaseListHolderActionForm;
import valdator.roiwebui.list.displaycontroller.DefaultDisplayController;
import valdator.roiwebui.pagecontrol.beans.ParameterControlBean;
import valdator.roiwebui.pagecontrol.xmlcontroller.AreaNameControllerConfigurator;
import valdator.roiwebui.pagecontrol.xmlcontroller.ParameterControllerConfigurator;
import valdator.webcomponents.common.PathHolder;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.common.WebSessionHelper;
import valdator.webcomponents.filelist.actionforms.ListActionForm;
import valdator.webcomponents.filelist.common.ListArrayList;
import valdator.webcomponents.filelist.common.ListHeaderBean;
import valdator.webcomponents.filelist.common.ListHeaderTitleBean;
import valdator.webcomponents.filelist.common.ListHolderHelper;
import valdator.webcomponents.filelist.common.ListItemContainer;
import valdator.webcomponents.filelist.common.ListNavigationBean;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;
import valdator.webcomponents.filelist.loadhelper.FileListLoadHelper;
import valdator.webcomponents.pulldownmenu.common.PullDownMainMenuBean;
import valdator.webcomponents.pulldownmenu.common.PullDownMenuBean;
import valdator.webcomponents.pulldownmenu.common.PullDownMenuItemBean;
import valdator.webcomponents.pulldownmenu.common.PullDownSubMenuBean;

import java.util.ArrayList;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;

public class BaseListLoadHelper extends FileListLoadHelper
{

	/**
	 * Source of the "menu_N" ids given to generated sub-menus. It starts at 1, goes up by one for
	 * every sub-menu built, and is never reset, so ids are unique only within one helper instance.
	 */
	private int menuId = 1;

	public BaseListLoadHelper(WebContext webContext, HttpServletRequest request)
	{
		super(webContext, request);
	}

	public ArrayList getItemList(String chainId, ListItemContainer[] itemContainer, int startPos, int endPos) throws Exception
	{
		// Passes a null header list so that the header-aware overload does the loading and also
		// attaches the configurator.
		return getItemListWithHeader(chainId, itemContainer, startPos, endPos, null);
	}
	
	public ArrayList getItemListWithHeader(String chainId, ListItemContainer[] itemContainer, int startPos, int endPos, ArrayList headerList) throws Exception
	{
		ArrayList al = super.getItemListWithHeader(chainId, itemContainer, startPos, endPos, headerList);
		// Runs after the inherited loader has created the entries, because it needs their display
		// controllers to exist.
		setAreaNameControllerConfigurator(al);
		return al;
	}

	public ArrayList getItemList(String chainId, ListItemContainer[] itemContainer, int startPos) throws Exception
	{
		return getItemListWithHeader(chainId, itemContainer, startPos, null);
	}
	
	public ArrayList getItemListWithHeader(String chainId, ListItemContainer[] itemContainer, int startPos, ArrayList headerList) throws Exception
	{
		// The session holds the page size as a String. If the attribute is missing or not numeric,
		// Integer.valueOf throws and the call fails.
		int mlc = Integer.valueOf((String)webContext.getHttpSession().getAttribute("MaxListCount")).intValue();
		// Calls the inherited method directly, skipping this class's five-argument override, so
		// the configurator is attached only once, on the next line.
		ArrayList al = super.getItemListWithHeader(chainId, itemContainer, startPos, mlc, headerList);
		setAreaNameControllerConfigurator(al);
		return al;
	}

	public ListNavigationBean createListNavigation(int startPos, int itemCount, ListActionForm listForm) throws Exception
	{
		int mlc = Integer.valueOf((String)webContext.getHttpSession().getAttribute("MaxListCount")).intValue();
		// Uses the same session page size as the item loading, so navigation and the loaded page
		// agree on the size.
		return super.createListNavigation(startPos, mlc, itemCount, listForm);
	}
	
	// ------------------------------------------------------------------
	// ---------------------------------------------------- Menue Stuff --
	// ------------------------------------------------------------------
	
	private PullDownSubMenuBean generateSubMenus(MenuEntryMainClientBean entryBean, MenuEntryClientBean mainEntry, ArrayList allMenus, HttpServletRequest request, GlobalObjectClientBean actualFolder, int menuPosOffset) throws Exception
	{
		// Builds one sub-menu from the items of entryBean, or from mainEntry when entryBean is
		// null, sorted by SORTORDER. It returns null when neither gives items, so callers treat
		// null as "no children". Each non-null result takes the next menuId and is appended to
		// allMenus after its own children, so children always come before their parent in that
		// list.
		System.err.println("Start Menu");
		ParameterAccessIdentifierHelper accessIdentHelper = ParameterAccessIdentifierHelper.getInstance(request);
		ParameterControllerConfigurator configurator = new ParameterControllerConfigurator(request);
		GlobalObjectClientBean[] subMenuItems = null;
		if (entryBean != null)
		{
			SortSpecification sortSpec = new SortSpecification(
				new String[]{MenuEntryClientBean.CLASS_NAME},
				new String[]{"SORTORDER"},
				new int[]{2});
			entryBean.setSortSpecification(sortSpec);
			subMenuItems = entryBean.getItems();
		}
		else if (mainEntry != null)
		{
			SortSpecification sortSpec = new SortSpecification(
				new String[]{MenuEntryClientBean.CLASS_NAME},
				new String[]{"SORTORDER"},
				new int[]{2});
			mainEntry.setSortSpecification(sortSpec);
			subMenuItems = mainEntry.getItems();
		}
		ArrayList alItems = new ArrayList();
		PullDownSubMenuBean pdsmb = null;
		if (subMenuItems != null)
		{
			int len = subMenuItems.length;
			pdsmb = new PullDownSubMenuBean();
			pdsmb.setMenuId("menu_" + menuId);
			System.err.println("id: menu_" + menuId);
			menuId++;
			ArrayList alSub = new ArrayList();
			int iPos = 0;
			for (int i = 0; i < len; i++)
			{
				// Menu groups are not shown as entries. Their filtered items are spliced in at
				// this position, continuing the position numbering.
				if (subMenuItems[i] instanceof MenuGroupClientBean)
				{
					// the items of a menu group are flattened into this menu
					MenuEntryClientBean mecb = (MenuEntryClientBean) subMenuItems[i]; 
					// The group's own sub-menu still takes a menuId and is appended to allMenus,
					// even though its items end up in this menu.
					PullDownSubMenuBean subSubMenu = generateSubMenus(null, mecb, allMenus, request, actualFolder, iPos+menuPosOffset);
					ArrayList ssmAl = subSubMenu.getMenuItems();
					if (ssmAl != null)
					{
						int alSize = ssmAl.size();
						pdsmb.setMenuHeight(pdsmb.getMenuHeight()+(alSize-1)*19);
						for (int k = 0; k < alSize; k++)
						{
							alSub.add(ssmAl.get(k));
							menuPosOffset++;
						}
						// After the splice, menuPosOffset has grown by the number of spliced items
						// less one, and iPos grows by one, so positions advance by exactly that
						// number. Example: iPos 2, offset 0, three group items: they get 2, 3 and
						// 4, and the next entry gets 3+2=5.
						menuPosOffset--;
						iPos++;
					}
				}
				else
				{
					PullDownMenuItemBean pdmi = new PullDownMenuItemBean();
					MenuEntryClientBean mecb = (MenuEntryClientBean) subMenuItems[i];
					String identifier = mecb.getParameterIdentifier();
					// Also stores the item's FolderAccess value on pdmi, so that
					// updatePulldownSubMenuAccess can check it again on later cache hits.
					boolean isActive = checkMenuItemAccess(identifier, request, actualFolder, pdmi);
					pdmi.setIsActive(isActive);
					boolean menuIsValid = true;
					if (mecb instanceof PullDownMenuSeperatorClientBean)
					{
						pdmi.setIsSeperator(true);
						// A separator is dropped when the last kept item, which may be a spliced
						// group item, is already a separator. A leading separator is kept.
						if (alSub.size() > 0)
						{
							// skip a separator directly following another one
							PullDownMenuItemBean o = (PullDownMenuItemBean) alSub.get(alSub.size()-1);
							if (o.isIsSeperator())
							{
								menuIsValid = false;
							}
						}
					}
					else
					{
						pdmi.setIsSeperator(false);
					}
					pdmi.setMenuPos(iPos+menuPosOffset);
					pdmi.setMenuTextKey(mecb.getTextKey());
					pdmi.setParameterIdentifier(identifier);
					// Each regular entry is probed for children. If getItems gives null, the entry
					// stays a leaf. If children exist but all are filtered out, the entry is
					// dropped. Either way, a non-null probe uses up a menuId and an allMenus slot.
					PullDownSubMenuBean subSubMenu = generateSubMenus(null, mecb, allMenus, request, actualFolder, 0);
					if (subSubMenu != null)
					{
						if (subSubMenu.getMenuItems() == null || subSubMenu.getMenuItems().size() == 0)
						{
							menuIsValid = false;
						}
						else 
						{
							pdmi.setSubMenu(subSubMenu);
						}
					}
					ParameterControlBean parameterBean = null;
					if (identifier != null)
					{
						try
						{
							// Lookup failures are swallowed, leaving parameterBean null. The entry
							// is then shown without an access-identifier check.
							parameterBean = configurator.getParameterControlBean(identifier);
						}
						catch (Exception e){}
					}
					String accessIdent = null;
					if (parameterBean != null)
					{
						accessIdent = parameterBean.getParameterAccessIdentifier();
					}
					boolean clientIntegration = true;
					boolean showMenuEntry = menuIsValid;
					if (menuIsValid)
					{
						try
						{
							if (parameterBean.getParameters().containsKey("ClientIntegration")) {
								// Boolean(String) gives true only for "true", ignoring case. Any
								// other value hides the entry inside the client. A null
								// parameterBean raises an exception here, which is caught, so the
								// default of true stays.
								clientIntegration = new Boolean((String) parameterBean.getParameters().get("ClientIntegration")).booleanValue();
							}
						}
						catch (Exception e){}
						boolean inClient = false;
						// The session attribute only needs to be present. Its value is not read.
						if (WebSessionHelper.getSession(request).getAttribute("ClientIntegration") != null)
						{
							inClient = true;
						}
						if (inClient && clientIntegration == false)
						{
							showMenuEntry = false;
						}
					}
					if (showMenuEntry)
					{
						if (accessIdent == null || accessIdentHelper.getHasIdentifier(accessIdent))
						{
							// iPos advances only for kept entries, so the positions of shown items
							// have no gaps.
							iPos++;
							alSub.add(pdmi);
						}
					}
				}
			}
			// This replaces any height set during group splicing. Height is 19 per kept item, so 4
			// items give 76. The width is fixed at 140.
			pdsmb.setMenuHeight(alSub.size()*19);
			pdsmb.setMenuItems(alSub);
			pdsmb.setMenuWidth(140);
			System.err.println("Adding SubMenu: " + pdsmb);
			allMenus.add(pdsmb);
			alItems.add(pdsmb);
		}
		return pdsmb;
	}
	
	/**
	 * Sets the form's pull-down menu, reusing the session cache "PullDownCache.<areaName>" when
	 * present and building the tree from the start folder otherwise.
	 */
	public void createPullDownMenu(HttpServletRequest request, BaseListActionForm listForm, String areaName, GlobalObjectClientBean actualFolder) throws Exception
	{

		PullDownMenuBean pdmb = (PullDownMenuBean) WebHelper.getSession(request).getAttribute("PullDownCache."+areaName);
		if (pdmb != null)
		{
			// update according to existing folder
			pdmb = updatePulldownMenuAccess(pdmb, actualFolder);
		}
		else
		{
			RoiWebUIHelper roiWebHelper = new RoiWebUIHelper();
			if (areaName == null && actualFolder != null)
			{
				// The folder must be a FolderObjectClientBean, or the cast throws
				// ClassCastException.
				areaName = ((FolderObjectClientBean)actualFolder).getAreaName();
			}
			FolderObjectClientBean folder =  roiWebHelper.getPullDownMenuStartFolder(request, areaName);
			SortSpecification sortSpec = new SortSpecification(
				new String[]{MenuEntryMainClientBean.CLASS_NAME},
				new String[]{"SORTORDER"},
				new int[]{2});
			folder.setSortSpecification(sortSpec);
			GlobalObjectClientBean[] mainMenus = folder.getItems();
			
			// generate new pdmb
			int len = mainMenus.length;
			ArrayList alMain = new ArrayList();
			ArrayList allMenus = new ArrayList();
			int mmPos = 0;
			for (int i = 0; i < len; i++)
			{
				// Only PullDownMenuEntryMainClientBean items become top-level menus. Other items
				// are skipped without advancing mmPos.
				if (mainMenus[i] instanceof PullDownMenuEntryMainClientBean)
				{
					PullDownMainMenuBean pdmMain = new PullDownMainMenuBean();
					PullDownMenuEntryMainClientBean mainEntry = (PullDownMenuEntryMainClientBean) mainMenus[i];
					pdmMain.setMenuTextKey(mainEntry.getTextKey());
					PullDownSubMenuBean pdsmb = generateSubMenus(mainEntry, null, allMenus, request, actualFolder, 0);
					pdmMain.setSubMenu(pdsmb);
					// Top-level sub-menus are 87 units apart, starting at 1. For example, the
					// third menu (mmPos 2) starts at 175.
					pdmMain.setSubMenuPos(mmPos*87+1);
					alMain.add(pdmMain);
					mmPos++;
				}
			}
			pdmb = new PullDownMenuBean();		
			pdmb.setMainMenus(alMain);
			pdmb.setMenuPosX(0);
			pdmb.setMenuPosY(0);
			pdmb.setAllMenus(allMenus);
			// The key uses areaName after the fallback above, so a null areaName taken from the
			// folder is stored under the folder's area name.
			WebHelper.getSession(request).setAttribute("PullDownCache."+areaName, pdmb);
		}
		listForm.setMenuBean(pdmb);
	}
	
	public void createToolbarMenu(HttpServletRequest request, BaseListActionForm listForm, String areaName, GlobalObjectClientBean actualFolder) throws Exception
	{
		// Builds the toolbar from MenuHelper's entries and appends an attachment-info entry when a
		// folder is given. Unlike the pull-down menu, it is rebuilt on every call.
		MenuHelper menuHelper = new MenuHelper(request);
		ArrayList menuItems = menuHelper.getMenu(null, actualFolder, areaName);
		WebResourcesProperties wrp = WebResourcesProperties.getInstance();
		//Add AttachmentInfo entry
		if (actualFolder != null)
		{
			MenuEntryBean attachmentInfoBean = new MenuEntryBean();
			attachmentInfoBean.setType(5);
			attachmentInfoBean.setTextKey(wrp.getText(webContext.getLocale(), "valdator.roiwebui.atta.IconText"));
			attachmentInfoBean.setParameterIdentifier("JavaScript:showAttachmentInfo()");
			// Whether the folder has attachments chooses both the active flag and which of the two
			// icons is shown.
			if (actualFolder.hasAttachments())
			{
				attachmentInfoBean.setIsActive(true);
				attachmentInfoBean.setIcon("menu_icon_attachmentinfo.png");
			} else {
				attachmentInfoBean.setIsActive(false);
				attachmentInfoBean.setIcon("menu_icon_attachmentinfo_disabled.png");
			}
			menuItems.add(attachmentInfoBean);
		}
		PullDownMenuBean tbmb = new PullDownMenuBean();
		tbmb.setMainMenus(menuItems);
		listForm.setToolbarMenuBean(tbmb);
	}

	private PullDownMenuBean updatePulldownMenuAccess(PullDownMenuBean pdmb, GlobalObjectClientBean actualFolder) throws Exception
	{
		// Copies the cached tree and recomputes each item's active flag for the current folder.
		// Sub-menu ids, sizes, positions and text are carried over unchanged. allMenus is rebuilt
		// in the same child-before-parent order. A null main-menu list gives a menu with no main
		// menus.
		ArrayList mainMenus = pdmb.getMainMenus();
		ArrayList newMainMenus = new ArrayList();
		ArrayList allMenus = new ArrayList();
		if (mainMenus != null)
		{
			int len = mainMenus.size();
			for (int i = 0; i < len; i++)
			{
				PullDownMainMenuBean mainMenu = (PullDownMainMenuBean) mainMenus.get(i);
				PullDownMainMenuBean newMainMenu = new PullDownMainMenuBean();
				newMainMenu.setMenuTextKey(mainMenu.getMenuTextKey());
				newMainMenu.setSubMenuPos(mainMenu.getSubMenuPos());
				newMainMenu.setSubMenu(updatePulldownSubMenuAccess(allMenus, mainMenu.getSubMenu(), actualFolder));
				newMainMenus.add(newMainMenu);
			}
		}
		PullDownMenuBean newPdmb = new PullDownMenuBean();
		newPdmb.setMainMenus(newMainMenus);
		newPdmb.setMenuPosX(0);
		newPdmb.setMenuPosY(0);
		newPdmb.setAllMenus(allMenus);
		return newPdmb;
	}
	
	/**
	 * Returns null for a null sub-menu, and that null is not added to allMenus. Non-item elements
	 * in the item list are treated as nested sub-menus and copied recursively.
	 */
	private PullDownSubMenuBean updatePulldownSubMenuAccess(ArrayList allMenus, PullDownSubMenuBean subMenuBean, GlobalObjectClientBean actualFolder) throws Exception
	{
		PullDownSubMenuBean newSubMenuBean = null;
		if (subMenuBean != null)
		{
			newSubMenuBean = new PullDownSubMenuBean();
			newSubMenuBean.setMenuHeight(subMenuBean.getMenuHeight());
			newSubMenuBean.setMenuId(subMenuBean.getMenuId());
			newSubMenuBean.setMenuWidth(subMenuBean.getMenuWidth());
			ArrayList menuItems = subMenuBean.getMenuItems();
			if (menuItems != null)
			{
				ArrayList newMenuItems = new ArrayList();
				newSubMenuBean.setMenuItems(newMenuItems);
				int len = menuItems.size();
				for (int i = 0; i < len; i++)
				{
					Object menuObject = menuItems.get(i);
					if (menuObject instanceof PullDownMenuItemBean)
					{
						PullDownMenuItemBean menuItemBean = (PullDownMenuItemBean) menuObject;
						PullDownMenuItemBean newMenuItemBean = new PullDownMenuItemBean();
						newMenuItemBean.setFolderAccess(menuItemBean.getFolderAccess());
						// Items without a FolderAccess value keep the active flag cached when the
						// menu was first built.
						newMenuItemBean.setIsActive(checkEffectiveAccess(menuItemBean.getFolderAccess(), actualFolder, menuItemBean.isIsActive()));
						newMenuItemBean.setIsSeperator(menuItemBean.isIsSeperator());
						newMenuItemBean.setMenuPos(menuItemBean.getMenuPos());
						newMenuItemBean.setMenuTextKey(menuItemBean.getMenuTextKey());
						newMenuItemBean.setParameterIdentifier(menuItemBean.getParameterIdentifier());
						newMenuItemBean.setSubMenu(updatePulldownSubMenuAccess(allMenus, menuItemBean.getSubMenu(), actualFolder));
						newMenuItems.add(newMenuItemBean);
					}
					else
					{
						PullDownSubMenuBean menuItemBean = (PullDownSubMenuBean) menuObject;
						newMenuItems.add(updatePulldownSubMenuAccess(allMenus, menuItemBean, actualFolder));
					}
				}
			}
		}
		if (newSubMenuBean != null)
		{
			allMenus.add(newSubMenuBean);
		}
		return newSubMenuBean;
	}

	private boolean checkMenuItemAccess(String identifier, HttpServletRequest request, GlobalObjectClientBean actualFolder, PullDownMenuItemBean pdmi)
	{
		// Defaults to active. Any failure during the lookup is swallowed and leaves the item
		// active.
		boolean isActive = true;
		try
		{
			if (identifier != null)
			{
				ParameterControllerConfigurator configurator = new ParameterControllerConfigurator(request);
				ParameterControlBean parameterBean = configurator.getParameterControlBean(identifier);
				if (parameterBean != null)
				{
					String folderAccess = (String) parameterBean.getParameters().get("FolderAccess");
					if (folderAccess != null)
					{
						pdmi.setFolderAccess(folderAccess);
						isActive = checkEffectiveAccess(folderAccess, actualFolder, isActive);
					}
				}
			}
		}
		catch (Exception e){}
		return isActive;
	}
	
	private boolean checkEffectiveAccess(String folderAccess, GlobalObjectClientBean actualFolder, boolean isActive) throws Exception
	{
		// Only "AddItem" and "RemoveItem" are checked. Any other value keeps the given flag.
		// Without a folder the given flag is kept.
		if (folderAccess != null && actualFolder != null)
		{
			if (folderAccess.equals("AddItem"))
			{
				System.err.println("Checking Access: AddItem");
				// The bit flags are passed unchanged to the folder, which decides whether the
				// current user has that access.
				isActive = actualFolder.checkEffectiveAccess(0x00004000L);
			}
			else if (folderAccess.equals("RemoveItem"))
			{
				System.err.println("Checking Access: RemoveItem");
				isActive = actualFolder.checkEffectiveAccess(0x00008000L);
			}
		}
		return isActive;
	}

	public BaseListActionForm getSessionActionForm(HttpServletRequest request, BaseListActionForm newForm, ActionForm form)
	{
		BaseListActionForm retListForm = null;
		// form must be a BaseListHolderActionForm, or the cast throws. ListHolderHelper chooses
		// between the session-held form and newForm.
		BaseListHolderActionForm listHolderActionForm = (BaseListHolderActionForm) form;
		ListHolderHelper listHolderHelper = new ListHolderHelper(request);
		retListForm = (BaseListActionForm) listHolderHelper.getSessionActionForm(listHolderActionForm, newForm);
		// The holder's copyValues is called with the chosen form before that form is returned.
		listHolderActionForm.copyValues(retListForm);
		return retListForm;
	}

	// ----------------------------------------------------------------------
	// ---------------------------------------------------- Positioning  --
	// ----------------------------------------------------------------------

	public void findStartPosition(BaseListActionForm fileListForm)
	{
		// Moves navigation to the entry whose id matches the form's objectId. The navigation
		// start, navigate position and list cursor are all set to the first matching index. For
		// example, id "42" at index 3 sets all three to 3.
		String objectId = fileListForm.getObjectId();
		try
		{
			// A null objectId or "-1" means no target. A non-numeric id, a missing list or a list
			// that is not a ListArrayList throws an exception, which is swallowed and leaves the
			// position unchanged.
			if(objectId != null && !objectId.equals("-1"))
			{
				long id = (new Long(objectId)).longValue();
				ArrayList itemList = fileListForm.getItemList();
				int len = itemList.size();
				for (int i = 0; i < len; i++)
				{
					ListEntryBean entryBean = (ListEntryBean) itemList.get(i);
					long cmpId = (new Long(entryBean.getId())).longValue();
					if (cmpId == id)
					{
						fileListForm.getNavigationBean().setStartPosition(i);
						fileListForm.setNavigatePosition(i);
						((ListArrayList)fileListForm.getItemList()).setPosition(i);
						return;
					}
				}
			}
		}
		catch(Exception e){}
	}

	// ----------------------------------------------------------------------
	// ---------------------------------------------------- ChainId Stuff --
	// ----------------------------------------------------------------------

	protected void handleParentChainId(BaseListActionForm fileListForm)
	{
		// Sets the parent chain id to the current chain minus its last element. For example, the
		// chain [a, b, c] gives the id for [a, b].
		String chainId = fileListForm.getChainId();
		if (chainId != null)
		{
			PathHolder pathHolder = PathHolder.getInstance(request);
			Vector chainIds = pathHolder.getChainIdsFromChainId(chainId);
			if (chainIds != null)
			{
				// Works on a clone so that the vector returned by PathHolder is not changed.
				Vector newChainIds = (Vector) chainIds.clone();
				// A chain with a single element has no parent, so the parent chain id is left as
				// it was.
				if (newChainIds.size() > 1)
				{
					newChainIds.removeElementAt(newChainIds.size() - 1);
					String newChainId = pathHolder.getPathChainId(newChainIds);
					fileListForm.setParentChainId(newChainId);
				}
			}
		}
	}

	// ----------------------------------------------------------------------
	// ---------------------------------------------------- ACL Stuff --
	// ----------------------------------------------------------------------

	public static void createAdminListRows(BaseListActionForm listForm, ArrayList alH, ListHeaderBean headerBean)
	{
		// Adds the 60-wide "acl" header column only when the session's "isAdmin" value equals
		// "true", ignoring case.
		String isAdmin = (String) listForm.getHttpSession().getAttribute("isAdmin");
		if (isAdmin != null && isAdmin.equalsIgnoreCase("true"))
		{
			alH.add(new ListHeaderTitleBean(headerBean, "acl", "VALDATOR.ROIWEBUI.PAI.HEADER.Acl", false, "60", "left", false));
		}
	}

	public void setAreaNameControllerConfigurator(ArrayList itemList) throws Exception
	{
		// One configurator instance is shared by every entry in the list.
		AreaNameControllerConfigurator ancc = new AreaNameControllerConfigurator(request);
		int len = itemList.size();
		for (int i = 0; i < len; i++)
		{
			// Each element must be a ListEntryBean, or the cast throws. Controllers of any other
			// type are left unchanged.
			Object o = ((ListEntryBean) itemList.get(i)).getDisplayController();
			if (o instanceof DefaultDisplayController)
			{
				DefaultDisplayController displayController = (DefaultDisplayController) o;
				displayController.setConfigurator(ancc);
			}
		}
	}

}
