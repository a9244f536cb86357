/*
 * Fills a list entry for a meta-db property entry: after the inherited file-style fill, it stores
 * a shortened, HTML-escaped text form of the wrapped object as the entry's value, then inserts a
 * data-entry tile as the first right sub-panel. The value is computed only while it is still null,
 * and a failure sets the size to zero instead.
 */
package valdator.roiwebui.list.displaycontroller;

import valdator.commons.string.StringUtils;
import valdator.roi.ejb.client.beans.MetaDbPropertyEntryObjectClientBean;
import valdator.roiwebui.list.entrybeans.MetaDbPropertyEntryObjectEntryBean;
import valdator.roiwebui.list.entrybeans.SubPanelsBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

public class MetaDbPropertyEntryObjectDisplayController extends FileObjectDisplayController {
	@Override
	public void fillEntryBean(WebContext webContext, ListEntryBean entryBean) throws Exception {
		super.fillEntryBean(webContext, entryBean);
		fillValue();

		SubPanelsBean subPanel = new SubPanelsBean();
		subPanel.setTileName("/roiwebui_module/metadblist/TileMetaDbListEntryDataEntry.jsp");
		listEntryBean.addSubPanelsRight(0, subPanel);
	}

	public synchronized void fillValue() {
		MetaDbPropertyEntryObjectEntryBean entryBean = (MetaDbPropertyEntryObjectEntryBean) listEntryBean;
		if (entryBean.getValue() == null) {
			try {
				MetaDbPropertyEntryObjectClientBean entryObject = (MetaDbPropertyEntryObjectClientBean) entryBean
						.getObject();

				String text = entryObject.toString();

				// Example: a 250-character text keeps its first 200 characters plus a newline and
				// "...", which the replacement below turns into "<br>...".
				if (text.length() > 200) {
					text = text.substring(0, 200);
					text = text + "\n...";
				}
				StringUtils stringUtils = new StringUtils();
				// Angle brackets are escaped before newlines become "<br>", so the inserted break
				// tags are not escaped themselves.
				text = stringUtils.strReplace(text, "<", "&lt;");
				text = stringUtils.strReplace(text, ">", "&gt;");
				text = stringUtils.strReplace(text, "\n", "<br>");
				entryBean.setValue(text);

			} catch (Exception e) {
				// The value stays null here, so a later call tries to compute it again.
				entryBean.setSize(0L);
			}
		}
	}

}
