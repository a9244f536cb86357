/*
 * Presents forum posts as tree nodes: each node wraps one forum object loaded through the tree
 * session bean, and its child nodes are the post's answers. Children are built by reflection from
 * the class names that the tree controller's configuration gives for the child's class name, then
 * sorted and cached. The label, id, child list and child counts are all cached, and init() clears
 * them. A node needs its tree session bean before setId, because setId uses it to load the forum
 * object.
 */
package valdator.desk4web.forum.tree.treenode;

import valdator.desk4web.forum.ejb.client.beans.D4wForumClientBean;
import valdator.desk4web.forum.tree.treerenderer.D4wForumTreeRenderer;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roiwebui.tree.common.RoiTreeSessionBean;
import valdator.roiwebui.tree.treenode.RoiTreeNode;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.tree.common.TreeControlBean;
import valdator.webcomponents.tree.common.TreeSortComparator;
import valdator.webcomponents.tree.treenode.TreeNode;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;

/**
 * The counts use -1 to mean "not loaded yet", so 0 can mean a post with no answers.
 */
public class D4wForumTreeNode extends RoiTreeNode{

	private String label=null;
	protected GlobalObjectClientBean forum=null;
	private ArrayList cachedItems=null;
	private int subItemsCount=-1;
	private int subForumCount=-1;
	
	public D4wForumTreeNode(WebContext webContext){
		super(webContext);
	}
	
	/**
	 * subForumCount, not cachedItems, marks the cache as filled. A post with no answers therefore
	 * caches a null list and keeps returning null. Example: three answers give a sorted list of
	 * three nodes and subForumCount 3. If forum is not a D4wForumClientBean, nothing is cached and
	 * the result is null.
	 */
	public ArrayList getSubItems() {
		ArrayList aRet=null;
		try {

			if(subForumCount!=-1){
				aRet=cachedItems;
			}
			else {
				if(forum instanceof D4wForumClientBean){
					forum.getSessionController();
					D4wForumClientBean forumObject=(D4wForumClientBean)forum;
					
					D4wForumClientBean[] answers=forumObject.getAnswers();
					if(answers!=null){
						int len=answers.length; 
						aRet=new ArrayList();
						for(int i=0;i<len;i++){
							D4wForumTreeNode tn=(D4wForumTreeNode)getItem(answers[i]);
							aRet.add(tn);
						}
						subForumCount=aRet.size();
					}
					else subForumCount=0;
	
					if(aRet!=null && aRet.size()>0){
						TreeSortComparator comp=new TreeSortComparator();
						Collections.sort(aRet,comp);
					}
					
					cachedItems=aRet; 
				}
			}
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return aRet;
	}
	
	/**
	 * Puts every cache back to its empty state so the next call reloads from the forum object.
	 */
	public void init(){
		label=null;
		cachedItems=null;
		subItemsCount=-1;
		subForumCount=-1;
		super.init();
	}
	
	/**
	 * The node and the renderer are each built through their one-argument WebContext constructor,
	 * so any configured class must have one and must cast to these forum types.
	 */
	public TreeNode getItem(GlobalObjectClientBean go){
		try {
			D4wForumClientBean forumObject=(D4wForumClientBean)go;
			
			TreeControlBean treeControl=treeController.getTreeControlBean(go.getClassName(),"Forum","DEFAULT",null);
			String treeNodeClass=treeControl.getTreeNode();
			String treeRendererClass=treeControl.getTreeRenderer();
			Class c=Class.forName(treeNodeClass);
			Constructor constr=c.getDeclaredConstructor(new Class[]{WebContext.class});
			D4wForumTreeNode tn=(D4wForumTreeNode)constr.newInstance(new Object[]{webContext});
			c=Class.forName(treeRendererClass);
			constr=c.getDeclaredConstructor(new Class[]{WebContext.class});
			D4wForumTreeRenderer tr=(D4wForumTreeRenderer)constr.newInstance(new Object[]{webContext});
	
			// The session bean is set before setId, because setId looks up the forum object
			// through it.
			tn.setTreeSessionBean(treeSessionBean);
			tn.setId(go.getId()+"");
			// Node and renderer are linked in both directions.
			tr.setTreeNode(tn);
			tn.setTreeRenderer(tr);
			tn.setTreeController(treeController);
			return tn;			
		} catch (Exception e) {
			e.printStackTrace(System.err);
			return null;
		}
	}
	
	/**
	 * An id equal to this node's own forum id returns this node. Any other id is read as a number
	 * and loaded as a new node. A non-numeric id, or a failed lookup, is caught and gives null.
	 */
	public TreeNode getItem(String nodeId){
		try {
	    	if(nodeId.equals(forum.getId()+"")){
	    		return this;
	    	}
			else{
				GlobalObjectClientBean go=((RoiTreeSessionBean)(Object)treeSessionBean).getSessionController().getGlobalObjectById(new Long(nodeId));
				return getItem(go);
			}
		} catch (Exception e) {
			e.printStackTrace(System.err);
			return null;
		}
	}
	
	public String getLabel(String startFolderId, HttpServletRequest request) {
		try {
			// The root node gets no label.
			if(this.isRoot())return null;
			
			if(label==null){
				label=forum.getDisplayName();	
			}
			return label;
		} catch (Exception e) {
			e.printStackTrace(System.err);
			return null;
		}
	}
	
	public String getSortLabel() throws Exception{
		return forum.getDisplayName();
	}
	
	public String getId() {
		try {
			if(id==null){
				id=forum.getId()+"";
			}
			return id;
		} catch (Exception e) {
			e.printStackTrace(System.err);
			return null;
		}
	}
	
	public boolean isRoot(){
		try {
			// the root node carries the fixed id 9999
			return getId().equals("9999");
		} catch (Exception e) {
			e.printStackTrace(System.err);
			return false;
		}
	}
	
	public boolean hasSubItems(){
		try {
			if(subItemsCount==-1){
				D4wForumClientBean forumObject=(D4wForumClientBean)forum;
				D4wForumClientBean[] answers=forumObject.getAnswers();
				if(answers!=null){
					subItemsCount=answers.length;
				}
			}
			return subItemsCount!=0;
		} catch (Exception e) {
			e.printStackTrace(System.err);
			return false;
		}
	}

	/**
	 * Reads the count that getSubItems leaves behind, loading the children first if that has not
	 * happened yet.
	 */
	public boolean hasSubFolders() {
		if(subForumCount==-1){
			getSubItems();
		}
		return subForumCount!=0;
	}

	/**
	 * The id is stored only after the lookup succeeds, so if the lookup fails, the node keeps its
	 * previous forum and id.
	 */
	public void setId(String nodeId) {
		try {
			forum=((RoiTreeSessionBean)(Object)treeSessionBean).getSessionController().getGlobalObjectById(new Long(nodeId));
			this.id=nodeId;
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}
	
	public String getTreeNodeObjectType(){
		try {
			// Example: a class name "forum" gives "FORUM".
			return forum.getClassName().toUpperCase();
		} catch (Exception e) {
			e.printStackTrace(System.err);
			return null;
		}
	}
	
}
