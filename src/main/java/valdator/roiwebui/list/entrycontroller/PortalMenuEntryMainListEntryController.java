/*
 * Builds a list entry from a PortalMenuEntryMainClientBean, naming it by its sort order and name
 * and setting its creation date and id.
 */
package valdator.roiwebui.list.entrycontroller;

import valdator.roiwebui.ejb.client.beans.PortalMenuEntryMainClientBean;
import valdator.roiwebui.list.entrybeans.PortalMenuEntryMainEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;
import valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface;

public class PortalMenuEntryMainListEntryController implements ListEntryControllerInterface {
	
	public PortalMenuEntryMainListEntryController(){		
	}
	public ListEntryBean fillEntryBean(WebContext context, Object object) throws Exception {
		PortalMenuEntryMainClientBean pmem= (PortalMenuEntryMainClientBean) object;
		PortalMenuEntryMainEntryBean fileBean= new PortalMenuEntryMainEntryBean(object);
		// Padding to ten characters makes text ordering of names match numeric order for
		// non-negative sort orders: 7 gives 0000000007_name, which sorts before 0000000012_name.
		String pos=""+pmem.getSortorder();
		int m=10-pos.length();
		for(int i=0; i<m; i++){
			pos="0"+pos;
		}
		fileBean.setName(pos+"_"+pmem.getName());
		fileBean.setDate(pmem.getCreateDate());
		fileBean.setId(""+pmem.getId());
		return fileBean;
	}
}
