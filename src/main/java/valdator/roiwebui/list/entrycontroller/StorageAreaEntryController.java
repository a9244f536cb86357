/*
 * Wraps a PathInfoBean as a storage area list entry: the entry is built on the path's global
 * object and keeps the PathInfoBean and its chain id.
 */
package valdator.roiwebui.list.entrycontroller;

import valdator.roiwebui.common.PathInfoBean;
import valdator.roiwebui.list.entrybeans.StorageAreaEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;
import valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface;

public class StorageAreaEntryController implements ListEntryControllerInterface{
	public StorageAreaEntryController() {
	}

	@Override
	public ListEntryBean fillEntryBean(WebContext context, Object object) throws Exception {
		
		// Unlike the other controllers here, the object passed in is a PathInfoBean, not a client
		// bean.
		PathInfoBean pathInfo=(PathInfoBean) object;
		StorageAreaEntryBean fileBean= new StorageAreaEntryBean(pathInfo.getGlobalObject());
		fileBean.setPathInfoBean(pathInfo);
		fileBean.setChainId(pathInfo.getChainId());
		return fileBean;
	}
}
