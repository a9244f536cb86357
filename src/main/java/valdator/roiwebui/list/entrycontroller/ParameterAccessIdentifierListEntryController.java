/*
 * Converts a GlobalObjectClientBean into a ParameterAccessIdentifierEntryBean for a list by
 * copying its name, last modification date, id and description.
 */
package valdator.roiwebui.list.entrycontroller;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roiwebui.list.entrybeans.ParameterAccessIdentifierEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;
import valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface;

public class ParameterAccessIdentifierListEntryController implements
		ListEntryControllerInterface {

	@Override
	public ListEntryBean fillEntryBean(WebContext context, Object object) throws Exception {
		GlobalObjectClientBean go= (GlobalObjectClientBean) object;
		ParameterAccessIdentifierEntryBean bean= new ParameterAccessIdentifierEntryBean(object);
		
		bean.setName(go.getName());
		bean.setDate(go.getLastModifyDate());
		// The id is turned into text by string concatenation.
		bean.setId(""+go.getId());
		String desc=go.getDescription();
		// A null description is stored as an empty string, so the entry never holds null there.
		if(desc==null){desc="";}
		bean.setDescription(desc);		
		return bean;
	}
}
