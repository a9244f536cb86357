/*
 * Presents a role object as a node in the role administration tree, following the base folder
 * node's flow but with its own cached fields and the role in place of the folder. A folder role's
 * children come from all of its items, while a CustomAclObjectClientBean role has none. Each
 * child's node and renderer classes are looked up for the fixed RoleAdmin area and must be
 * RoleTreeNode and RoleTreeRenderer types. Sort labels carry a prefix that orders folder roles
 * ahead of others as strings, and init resets the label, child list and counts to their unset
 * state.
 */
package valdator.roiwebui.tree.treenode;

import valdator.roi.ejb.client.beans.CustomAclObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.roiwebui.pagecontrol.beans.AreaNameControlBean;
import valdator.roiwebui.pagecontrol.xmlcontroller.AreaNameControllerConfigurator;
import valdator.roiwebui.tree.common.RoiTreeSessionBean;
import valdator.roiwebui.tree.treerenderer.RoleTreeRenderer;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.tree.common.TreeControlBean;
import valdator.webcomponents.tree.common.TreeSortComparator;
import valdator.webcomponents.tree.treenode.TreeNode;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;

public class RoleTreeNode extends RoiTreeNode
{
	/**
	 * These fields are kept apart from the base class's private fields of the same names; every
	 * method that uses them is overridden in this class.
	 */
	private String label = null;

	/**
	 * Object this node stands for, set by setId and returned by getObject.
	 */
	protected GlobalObjectClientBean role = null;
	private ArrayList cachedItems = null;
	/**
	 * -1 means not yet counted; otherwise it holds the item count of a folder role, or 0 for a
	 * custom ACL role or when counting fails.
	 */
	private int subItemsCount = -1;
	/**
	 * -1 means no getSubItems run has completed; otherwise it holds the number of children cached.
	 */
	private int subRolesCount = -1;

	public RoleTreeNode(WebContext webContext)
	{
		super(webContext);
	}

	@Override
	public ArrayList getSubItems()
	{
		ArrayList aRet = null;
		try
		{
			if(subRolesCount != -1)
			{
				aRet = cachedItems;
			}
			else
			{
				GlobalObjectClientBean[] rSub = null;
				// A custom ACL role is treated as a leaf, so it takes the null branch and caches a
				// count of 0.
				if(role instanceof CustomAclObjectClientBean)
				{
					rSub = null;
				}
				else
				{
					rSub = ((FolderObjectClientBean) role).getItems();
				}
				if(rSub != null)
				{
					int len = rSub.length;
					aRet = new ArrayList();

					for(int i = 0; i < len; i++)
					{
						// Each child must come back as a RoleTreeNode; a null or other result ends
						// the loop by exception, so the partly filled list is returned unsorted,
						// nothing is cached and the count stays -1 for a retry.
						RoleTreeNode tn = (RoleTreeNode) this.getItem(rSub[i]);
						if(tn == null)
						{
							throw new Exception("Child node could not be built for item " + i);
						}
						aRet.add(tn);
					}
				}
				else
				{
					subRolesCount = 0;
				}
				if(aRet != null && aRet.size() > 0)
				{
					TreeSortComparator comp = new TreeSortComparator();
					Collections.sort(aRet, comp);
				}
				cachedItems = aRet;
				if(aRet != null)
				{
					// The count is taken from the same list that was cached, so hasSubFolders and
					// the cached children agree.
					subRolesCount = aRet.size();
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace(System.err);
		}
		return aRet;
	}

	@Override
	public GlobalObjectClientBean getObject()
	{
		return role;
	}

	@Override
	public void init()
	{
		label = null;
		cachedItems = null;
		subItemsCount = -1;
		subRolesCount = -1;
		super.init();
	}

	@Override
	public TreeNode getItem(GlobalObjectClientBean go)
	{
		RoleTreeNode tn = null;
		Class c;
		Constructor constr;
		try
		{
			// The area is always RoleAdmin whatever the child's own area, so only the child's
			// class name picks the node and renderer classes.
			TreeControlBean treeControl = treeController.getTreeControlBean(go.getClassName(), "RoleAdmin", "DEFAULT",
					null);

			String treeNodeClass = treeControl.getTreeNode();
			String treeRendererClass = treeControl.getTreeRenderer();

			Class[] parameterTypes = new Class[]
			{
				WebContext.class
			};
			c = Class.forName(treeNodeClass);
			constr = c.getDeclaredConstructor(parameterTypes);
			tn = (RoleTreeNode) constr.newInstance(new Object[]
			{
				this.webContext
			});

			c = Class.forName(treeRendererClass);
			constr = c.getDeclaredConstructor(parameterTypes);
			RoleTreeRenderer tr = (RoleTreeRenderer) constr.newInstance(new Object[]
			{
				this.webContext
			});

			// The session bean must be set before setId, which loads the child's role through it.
			tn.setTreeSessionBean(treeSessionBean);
			tn.setId("" + go.getId());
			tr.setTreeNode(tn);
			tn.setTreeRenderer(tr);
			tn.setTreeController(treeController);
		}
		catch(Exception e)
		{
			tn = null;
			e.printStackTrace(System.err);
		}
		return tn;
	}

	@Override
	public TreeNode getItem(String nodeId)
	{
		TreeNode tn = null;
		GlobalObjectClientBean go;
		try
		{
			// An id matching this role returns this node with its caches; any other id is looked
			// up and built afresh, or gives null if lookup or parsing fails.
			if(nodeId.equals("" + role.getId()))
			{
				tn = this;
			}
			else
			{
				go = (((RoiTreeSessionBean) treeSessionBean).getSessionController()).getGlobalObjectById(new Long(
						nodeId));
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
					if(startFolderId != null && request != null)
					{
						long sFolderId = new Long(startFolderId).longValue();
						// When this role is the start folder, its label is the translated text of
						// the RoleAdmin area rather than the role's own name.
						if(sFolderId == this.role.getId().longValue())
						{
							label = "RoleAdmin";
							AreaNameControllerConfigurator configurator = new AreaNameControllerConfigurator(request);
							AreaNameControlBean areaControlBean = configurator.getAreaNameControlBean(label);
							WebResourcesProperties webResources = WebResourcesProperties.getInstance();
							label = webResources.getText(this.webContext.getLocale(), areaControlBean.getTextKey());
						}
					}
					if(label == null)
					{
						// Otherwise the role's text key is used as is, falling back to its name
						// when the key is null or empty.
						label = role.getObjectTextKey();
						if(label == null || label.length() == 0)
						{
							label = role.getName();
						}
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

	@Override
	public String getSortLabel() throws Exception
	{
		if(role instanceof FolderObjectClientBean)
		{
			// For example, a folder role named Admins sorts as "1_Admins" and a plain role Auditor
			// as "2_Auditor", so in string order folder roles come first.
			return "1_" + role.getName();
		}
		else
		{
			return "2_" + role.getName();
		}
	}

	@Override
	public String getId()
	{
		try
		{
			if(id == null)
			{
				id = role.getId() + "";
			}
			return id;
		}
		catch(Exception e)
		{
			e.printStackTrace(System.err);
			return null;
		}
	}
	
	@Override
	public boolean isRoot()
	{
		try
		{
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
			if(subItemsCount == -1)
			{
				// cache
				if(role != null && role instanceof CustomAclObjectClientBean)
				{
					subItemsCount = 0;
				}
				else
				{
					// Zero is set first so that a failing cast or lookup inside the silent catch
					// still leaves a known false answer instead of -1.
					subItemsCount = 0;
					try
					{
						subItemsCount = ((FolderObjectClientBean) role).getItems().length;
					}
					catch(Exception e)
					{
					}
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
		if(subRolesCount == -1)
		{
			// Only getSubItems sets the role count, so the first call builds and caches the
			// children as a side effect.
			getSubItems();
		}
		return subRolesCount != 0;
	}

	@Override
	public void setId(String nodeId)
	{
		try
		{
			// The id is stored only after the role lookup succeeds; on failure both keep their old
			// values.
			this.role = ((RoiTreeSessionBean) treeSessionBean).getSessionController().getGlobalObjectById(new Long(nodeId));
			this.id = nodeId;
		}
		catch(Exception e)
		{
			e.printStackTrace(System.err);
		}
	}
	
	public String getTreeNodeObjectType()
	{
		try
		{
			// Returns the role's class name in upper case, or null if the role is unset or the
			// call throws.
			return role.getClassName().toUpperCase();
		}
		catch(Exception e)
		{
			e.printStackTrace(System.err);
			return null;
		}
	}
}
