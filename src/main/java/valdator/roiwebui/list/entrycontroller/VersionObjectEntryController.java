/*
 * Converts a VersionObjectClientBean into a VersionObjectEntryBean that carries its id as text and
 * its modul value.
 */
package valdator.roiwebui.list.entrycontroller;

import valdator.roi.ejb.client.beans.VersionObjectClientBean;
import valdator.roiwebui.list.entrybeans.VersionObjectEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;
import valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface;

public class VersionObjectEntryController implements ListEntryControllerInterface {

	public VersionObjectEntryController(){
	}
	@Override
	public ListEntryBean fillEntryBean(WebContext context,
			Object object) throws Exception {
		VersionObjectClientBean vo= (VersionObjectClientBean) object;
		VersionObjectEntryBean fileBean= new VersionObjectEntryBean(object);
		// Unlike the other controllers, the id is converted with toString, so a null id throws a
		// NullPointerException instead of becoming the text null.
		fileBean.setId(vo.getId().toString());
		fileBean.setModul(vo.getModul());
		return fileBean;
	}

}
