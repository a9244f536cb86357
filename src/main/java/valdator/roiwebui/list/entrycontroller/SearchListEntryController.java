/*
 * Builds a SearchListEntryBean for a search hit. The entry is named through WebHelper, gets ACL
 * data when the session is flagged as admin, and collects one PathEntryBean for each parent of the
 * hit's main object that PathHelper can resolve. The first resolved path also fills the entry's
 * own folder, path and chain fields. The configurator set through setConfigurator is passed to
 * both helpers, and the webContext field is overwritten on each call.
 */
package valdator.roiwebui.list.entrycontroller;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roiwebui.common.PathHelper;
import valdator.roiwebui.common.PathInfoBean;
import valdator.roiwebui.common.WebHelper;
import valdator.roiwebui.list.common.FillAclHelper;
import valdator.roiwebui.list.entrybeans.PathEntryBean;
import valdator.roiwebui.list.entrybeans.SearchListEntryBean;
import valdator.roiwebui.pagecontrol.xmlcontroller.AreaNameControllerConfigurator;
import valdator.webcomponents.common.PathHolder;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

import java.util.ArrayList;
import java.util.Vector;

public class SearchListEntryController extends BaseOpenListEntryController {
private AreaNameControllerConfigurator configurator=null;
private WebContext webContext=null;
	public SearchListEntryController() {
	}

	/**
	 * Returns null when no path resolves and the hit may not be found without one, and also when
	 * any exception is thrown inside the body.
	 */
	public ListEntryBean fillEntryBean(WebContext context, Object object) throws Exception {
		webContext=context;
		try{
		GlobalObjectClientBean go= (GlobalObjectClientBean) object;
		GlobalObjectClientBean mainObj=go.getMainObject();
		SearchListEntryBean fileBean= new SearchListEntryBean(object);
		fileBean.setWebContext(context);
		WebHelper helper=new WebHelper();
		String objectName=helper.getObjectDisplayName(context, go);
		fileBean.setName(objectName);
		fileBean.setDate(go.getLastModifyDate());
		fileBean.setId(""+go.getId());
		fileBean.setMainObjectId(""+mainObj.getId());
		// ACL data is filled only when the session attribute isAdmin is a String equal to true,
		// ignoring case; a missing attribute skips it.
		String isAdmin=(String) context.getHttpSession().getAttribute("isAdmin");
		if(isAdmin!=null){
			if(isAdmin.equalsIgnoreCase("true")){
				FillAclHelper aclHelper = new FillAclHelper(webContext, fileBean, configurator);
				aclHelper.fillAcl();
			}
		}
		// openListInfoBean is not declared in this class, so it comes from the base class; when it
		// is null, the metadata flag stays unset.
		if(openListInfoBean!=null){
			 if(openListInfoBean.getDisplayMetaDataInList()){
				 fileBean.setDisplayMetaDataInList(true);
			 }
		 }

		// Paths come from the parents of the main object, not of the hit itself, while the hit's
		// own id is appended to each chain.
		GlobalObjectClientBean[] parents=mainObj.getParents();		
		ArrayList pathList= new ArrayList();
		fileBean.setPathList(pathList);
		boolean pathFound=false;
		if(parents!=null){
			int lenP=parents.length;
			int count=0;
			for(int p=0; p<lenP; p++){
				if(parents[p]!=null){
				PathHelper pathHelper= new PathHelper();
				PathInfoBean pathInfoBean=pathHelper.getPath(parents[p], configurator, context);
					// Parents for which PathHelper yields no path are skipped and do not count as
					// a found path.
					if(pathInfoBean==null){continue;}
					String path=pathInfoBean.getPath();
					// long paths are cut down to their last 90 characters
					if(path.length()>90){
						// For example, a 100-character path becomes .../ followed by its last 90
						// characters, 94 characters in all.
						path=".../"+path.substring(path.length()-90, path.length());
					}
					PathHolder pathHolder =PathHolder.getInstance(context.getHttpSession());
					// The chain vector is cloned, so adding the hit's id leaves the vector
					// returned by the PathHolder unchanged; the holder then turns the extended
					// chain into a new chain id.
					Vector chainIds= (Vector) pathHolder.getChainIdsFromChainId(pathInfoBean.getChainId()).clone();
					chainIds.addElement(""+go.getId());
					String newChainId= pathHolder.getPathChainId(chainIds);
					
					// the first path found becomes the entry's main path
					if(fileBean.getPath()==null){
						fileBean.setFolderId(""+parents[p].getId());
						fileBean.setPath(path);
						fileBean.setPathChainId(pathInfoBean.getChainId());
						fileBean.setChainId(newChainId);
						fileBean.setStartFolderId(pathInfoBean.getStartFolderId());
					}
					PathEntryBean peb = new PathEntryBean();
					peb.setPath(path);
					peb.setPathChainId(pathInfoBean.getChainId());
					peb.setChainId(newChainId);
					peb.setStartFolderId(pathInfoBean.getStartFolderId());
					peb.setFolderId(""+parents[p].getId());
					pathList.add(peb);
					pathFound=true;
					if(count>5){break;}
				}
			}
		}
		// objects without a reachable path are only listed if they may be found without one
		if(pathFound==false){
			if(!go.findWithoutPath() ){
				return null;
			}
			// Entries listed without a path get empty strings rather than null for the path, both
			// chain ids and the start folder.
			fileBean.setPath("");
			fileBean.setPathChainId("");
			fileBean.setChainId("");
			fileBean.setStartFolderId("");
		}
		return fileBean;
		}catch(Exception ex){
			return null;
		}
	}
	public AreaNameControllerConfigurator getConfigurator() {
	return configurator;
}
/**
 * Supplies the configurator that fillEntryBean passes to PathHelper and FillAclHelper.
 */
public void setConfigurator(AreaNameControllerConfigurator configurator) {
	this.configurator = configurator;
}
}
