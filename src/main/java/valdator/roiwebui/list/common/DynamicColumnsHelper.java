/*
 * Adds configurable columns to a list header from MetaDb properties stored under a key. The key
 * lists column names, and each column's Active, AttributeName, Orientation, Position, Sortable,
 * Title and Width values sit under key/column/…; each active column becomes a dynamic header title
 * bean inserted at its configured position.
 */
package valdator.roiwebui.list.common;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.ejb.common.SessionController;
import valdator.webcomponents.filelist.common.ListHeaderBean;
import valdator.webcomponents.filelist.common.ListHeaderTitleBean;

import java.util.List;

public class DynamicColumnsHelper {
	public void loadDynamicColumns(SessionController sessionController,
			ListHeaderBean headerBean,
			List<ListHeaderTitleBean> columnsList, String key) throws Exception
	{
		MetaDb metaDb = sessionController.getMetaDbInstance();
		String[] columns = null;
		try
		{
			// If the bundle cannot be listed, the failure is swallowed and columns stays null, so
			// no columns are added.
			columns = (metaDb).listSimplePropertyBundle(key);
		}
		catch (Exception e)
		{
		}

		if (columns != null)
		{
			for (String column : columns)
			{
				// Each property read takes the first element of the returned array; for key "K"
				// and column "C" the path is "K/C/Active". A missing value or an unparsable
				// Position throws out of this method, unlike the bundle lookup.
				boolean active = Boolean.parseBoolean(metaDb.getSimplePropertyValue(key + "/" + column + "/Active")[0]);
				if (active)
				{
					String attributeName = metaDb.getSimplePropertyValue(key + "/" + column + "/AttributeName")[0];
					String orientation = metaDb.getSimplePropertyValue(key + "/" + column + "/Orientation")[0];
					int position = Integer.parseInt(metaDb.getSimplePropertyValue(key + "/" + column + "/Position")[0]);
					boolean sortable = Boolean.parseBoolean(metaDb.getSimplePropertyValue(key + "/" + column + "/Sortable")[0]);
					String title = metaDb.getSimplePropertyValue(key + "/" + column + "/Title")[0];
					String width = metaDb.getSimplePropertyValue(key + "/" + column + "/Width")[0];

					ListHeaderTitleBean lhtb = new ListHeaderTitleBean(headerBean, attributeName, title, sortable, width, orientation, false);
					lhtb.setDynamicColumn(true);
					// List.add shifts the later columns right and throws IndexOutOfBoundsException
					// when position exceeds the list size, so each position must fit the list as
					// it stands after the earlier inserts.
					columnsList.add(position, lhtb);
				}
			}
		}
	}
}
