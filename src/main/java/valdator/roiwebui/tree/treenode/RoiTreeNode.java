/*
 * Presents one folder object as a node in a web tree: it loads the folder by id through the
 * session controller and builds child nodes for its non-pseudo sub folders. The tree controller
 * names each child's node and renderer classes from the child's class name and area. Those classes
 * are created by reflection through a WebContext constructor and wired to the same session bean
 * and controller. The label, the sorted child list and the child counts are computed lazily and
 * cached in fields where -1 means not yet known. init clears all of them, and hasSubFolders fills
 * its count by running getSubItems.
 */
package valdator.roiwebui.tree.treenode;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roiwebui.common.WebHelper;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.roiwebui.pagecontrol.beans.AreaNameControlBean;
import valdator.roiwebui.pagecontrol.xmlcontroller.AreaNameControllerConfigurator;
import valdator.roiwebui.tree.common.RoiTreeSessionBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.tree.common.TreeControlBean;
import valdator.webcomponents.tree.common.TreeSortComparator;
import valdator.webcomponents.tree.treenode.BaseTreeNode;
import valdator.webcomponents.tree.treenode.TreeNode;
import valdator.webcomponents.tree.treerenderer.BaseTreeRenderer;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;

public class RoiTreeNode extends BaseTreeNode
{
	/**
	 * Cached display label; once set, every later getLabel call returns it until init clears it,
	 * whatever startFolderId or request those calls pass.
	 */
	private String label = null;

	/**
	 * Object this node stands for, set by setId; getSubItems and hasSubItems cast it to
	 * FolderObjectClientBean.
	 */
	protected GlobalObjectClientBean folder = null;
	private ArrayList cachedItems = null;
	/**
	 * -1 means not yet checked; afterwards 1 or 0 records only whether the folder has non-folder
	 * items, not how many.
	 */
	private int subItemsCount = -1;
	/**
	 * -1 means getSubItems has not yet finished; otherwise it holds the number of non-pseudo sub
	 * folders that getSubItems cached.
	 */
	private int subFoldersCount = -1;

	public RoiTreeNode(WebContext webContext)
	{
		super(webContext);
	}

	public ArrayList getSubItems()
	{
		ArrayList aRet = null;
		try
		{
			// The cache test uses the count, not the list, because a folder with no sub folders
			// caches a null list together with a count of 0.
			if(subFoldersCount != -1)
			{
				aRet = cachedItems;
			}
			else
			{
				GlobalObjectClientBean[] fSub = ((FolderObjectClientBean) folder).getItemsOnlyFolder();
				if(fSub != null)
				{
					int len = fSub.length;
					aRet = new ArrayList();

					for(int i = 0; i < len; i++)
					{
						if(fSub[i].isPseudoFolder() == false)
						{
							RoiTreeNode tn = (RoiTreeNode) this.getItem(fSub[i]);
							aRet.add(tn);
						}
					}
					// The count is set only after the whole loop succeeds, so if building a child
					// throws, the count stays -1 and the next call tries again.
					subFoldersCount = aRet.size();
				}
				else
				{
					subFoldersCount = 0;
				}
				if(aRet != null && aRet.size() > 0)
				{
					TreeSortComparator comp = new TreeSortComparator();
					Collections.sort(aRet, comp);
				}
				cachedItems = aRet;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace(System.err);
		}
		return aRet;
	}

	@Override
	public void init()
	{
		label = null;
		cachedItems = null;
		subItemsCount = -1;
		subFoldersCount = -1;
		super.init();
	}

	public TreeNode getItem(GlobalObjectClientBean go)
	{
		TreeNode tn = null;
		Class c;
		Constructor constr;
		try
		{
			GlobalObjectClientBean folder = go;
			// Non-folder objects use the DEFAULT area; folders ask getItemAreaName, which a
			// subclass can override to place children in another area.
			String areaName = "DEFAULT";
			if(folder instanceof FolderObjectClientBean)
			{
				areaName = getItemAreaName((FolderObjectClientBean) folder);
			}

			TreeControlBean treeControl = treeController.getTreeControlBean(go.getClassName(), areaName, "DEFAULT", null);

			String treeNodeClass = treeControl.getTreeNode();
			String treeRendererClass = treeControl.getTreeRenderer();

			Class[] parameterTypes = new Class[]
			{
				WebContext.class
			};

			// The configured class needs a constructor taking exactly one WebContext; otherwise
			// getDeclaredConstructor throws and null is returned.
			c = Class.forName(treeNodeClass);
			constr = c.getDeclaredConstructor(parameterTypes);
			tn = (BaseTreeNode) constr.newInstance(new Object[]
			{
				webContext
			});

			c = Class.forName(treeRendererClass);
			constr = c.getDeclaredConstructor(parameterTypes);
			BaseTreeRenderer tr = (BaseTreeRenderer) constr.newInstance(new Object[]
			{
				webContext
			});

			((BaseTreeNode) tn).setTreeSessionBean(treeSessionBean);
			// setId relies on the session bean set just above, because it loads the child's object
			// through that bean's session controller.
			tn.setId("" + go.getId());
			tr.setTreeNode(tn);
			tn.setTreeRenderer(tr);
			tn.setTreeController(treeController);
		}
		catch(Exception e)
		{
			// Any failure in lookup, reflection or wiring yields null rather than a half-built
			// node.
			tn = null;
			e.printStackTrace(System.err);
		}
		return tn;
	}

	/**
	 * The area whose tree classes a sub folder's node gets: the folder's own.
	 */
	protected String getItemAreaName(FolderObjectClientBean folder) throws Exception
	{
		return folder.getAreaName();
	}

	public TreeNode getItem(String nodeId)
	{
		TreeNode tn = null;
		GlobalObjectClientBean go;
		try
		{
			// An id matching this folder returns this node itself with its caches; any other id is
			// looked up and built as a fresh node, and a non-numeric id makes the Long parse
			// throw, giving null.
			if(nodeId.equals("" + folder.getId()))
			{
				tn = this;
			}
			else
			{
				go = (((RoiTreeSessionBean) treeSessionBean).getSessionController()).getGlobalObjectById(new Long(nodeId));
				tn = getItem(go);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace(System.err);
		}
		return tn;
	}

	@Override
	public String getLabel(String startFolderId, HttpServletRequest request)
	{
		try
		{
			if(isRoot() == true)
			{
				return "Root Folder";
			}
			else
			{
				if(label == null)
				{
					// A node shown as the start folder takes its label from the area configured
					// under that id, translated for the context's locale; for example, start id
					// "42" on folder 42 uses that area's text key, and with no matching area the
					// display name is used.
					if(startFolderId != null && request != null)
					{
						long sFolderId = new Long(startFolderId).longValue();
						if(sFolderId == this.folder.getId().longValue())
						{
							AreaNameControllerConfigurator configurator = new AreaNameControllerConfigurator(request);
							AreaNameControlBean areaControlBean = configurator.getAreaNameControlBeanById(startFolderId);
							if(areaControlBean != null)
							{
								WebResourcesProperties webResources = WebResourcesProperties.getInstance();

								label = webResources.getText(this.webContext.getLocale(), areaControlBean.getTextKey());
							}
						}
					}
					if(label == null)
					{
						WebHelper webHelper = new WebHelper();
						WebContext webContext = WebContext.getInstance(request);
						label = webHelper.getObjectDisplayName(webContext, folder);
					}
				}
				return label;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace(System.err);
			return null;
		}
	}

	public String getSortLabel() throws Exception
	{
		return folder.getName();
	}

	@Override
	public String getId()
	{
		try
		{
			if(id == null)
			{
				id = folder.getId() + "";
			}
			return id;
		}
		catch(Exception e)
		{
			e.printStackTrace(System.err);
			return null;
		}
	}

	public boolean isRoot()
	{
		try
		{
			// A node is root exactly when its id is the string "9999", and getLabel then returns
			// the fixed root label.
			return (getId().equals("9999"));
		}
		catch(Exception e)
		{
			e.printStackTrace(System.err);
			return false;
		}
	}

	@Override
	public boolean hasSubItems()
	{
		try
		{
			// If hasItemsNoFolder throws, the count stays -1 and the check runs again on the next
			// call.
			if(subItemsCount == -1)
			{
				// cache
				if(((FolderObjectClientBean) folder).hasItemsNoFolder() == true)
				{
					subItemsCount = 1;
				}
				else
				{
					subItemsCount = 0;
				}
			}
			return subItemsCount != 0;
		}
		catch(Exception e)
		{
			e.printStackTrace(System.err);
			return false;
		}
	}

	@Override
	public boolean hasSubFolders()
	{
		// Only getSubItems sets the sub folder count, so the first call here builds, sorts and
		// caches the children as a side effect.
		if(subFoldersCount == -1)
		{
			getSubItems();
		}
		return subFoldersCount != 0;
	}

	public GlobalObjectClientBean getFolder()
	{
		return folder;
	}

	public GlobalObjectClientBean getObject()
	{
		return getFolder();
	}

	@Override
	public void setId(String nodeId)
	{
		try
		{
			// The id is stored only after the lookup succeeds; on failure both the object and the
			// id keep their old values.
			this.folder = ((RoiTreeSessionBean) treeSessionBean).getSessionController().getGlobalObjectById(new Long(nodeId));
			this.id = nodeId;
		}
		catch(Exception e)
		{
			e.printStackTrace(System.err);
		}
	}
}
