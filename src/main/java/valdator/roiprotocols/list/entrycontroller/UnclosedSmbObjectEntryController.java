/*
 * Turns one list item, expected to be a GlobalObjectClientBean, into an UnclosedSmbObjectEntryBean
 * for the file list, copying its display name and its id as text.
 */
package valdator.roiprotocols.list.entrycontroller;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roiprotocols.list.entrybeans.UnclosedSmbObjectEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;
import valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface;

/**
 * @see ListEntryControllerInterface
 */
public class UnclosedSmbObjectEntryController implements ListEntryControllerInterface
{
	/**
	 * @see ListEntryControllerInterface
	 */
	public ListEntryBean fillEntryBean(WebContext context, Object item) throws Exception
	{
		// Any other item type fails here with a ClassCastException, which fillEntryBean passes on
		// to its caller.
		GlobalObjectClientBean go = (GlobalObjectClientBean) item;
		UnclosedSmbObjectEntryBean entryBean = new UnclosedSmbObjectEntryBean(item);
		entryBean.setName(go.getDisplayName());
		entryBean.setId(go.getId() + "");
		return entryBean;
	}

}
