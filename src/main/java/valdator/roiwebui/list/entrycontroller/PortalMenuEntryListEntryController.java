/*
 * Builds a list entry from a PortalMenuEntryClientBean whose name joins the zero-padded sort order
 * and the entry name, and sets its creation date and id.
 */
package valdator.roiwebui.list.entrycontroller;

import valdator.roiwebui.ejb.client.beans.PortalMenuEntryClientBean;
import valdator.roiwebui.list.entrybeans.PortalMenuEntryEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;
import valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface;

public class PortalMenuEntryListEntryController implements ListEntryControllerInterface{

	public PortalMenuEntryListEntryController() {
	}

	@Override
	public ListEntryBean fillEntryBean(WebContext context, Object object) throws Exception {
		PortalMenuEntryClientBean gc= (PortalMenuEntryClientBean) object;
		PortalMenuEntryEntryBean fileBean= new PortalMenuEntryEntryBean(object);
		// The sort order is left-padded with zeros to ten characters, so 42 becomes 0000000042;
		// values already ten or more characters long stay unchanged.
		String pos=""+gc.getSortorder();
		int m=10-pos.length();
		for(int i=0; i<m; i++){
			pos="0"+pos;
		}
		// With the fixed prefix, sort order 42 and name Home give ZZZZZ0000000042_Home.
		fileBean.setName("ZZZZZ"+pos+"_"+gc.getName());
		fileBean.setDate(gc.getCreateDate());
		fileBean.setId(""+gc.getId());
		return fileBean;
	}

}
