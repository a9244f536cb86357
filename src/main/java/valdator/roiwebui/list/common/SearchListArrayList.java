/*
 * Builds search result entries from Long object ids. Each id is resolved to a global object, which
 * is then replaced by its displayable object and, if that has a main object for the list, by the
 * main object, with the displayable one kept as sub-object. Entries are de-duplicated by the
 * displayed object's id, so several hits mapping to one object give one entry. Containers get the
 * current area name, and entry controllers get the configurator.
 */
package valdator.roiwebui.list.common;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roiwebui.list.entrycontroller.SearchListEntryController;
import valdator.roiwebui.pagecontrol.xmlcontroller.AreaNameControllerConfigurator;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.common.ListEntryControlBean;
import valdator.webcomponents.filelist.common.OpenListInfoBean;
import valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface;

import java.util.ArrayList;
import java.util.Hashtable;

public class SearchListArrayList extends BaseOpenListArrayList {
	private AreaNameControllerConfigurator configurator = null;
	/**
	 * Keys are ids already turned into containers by this list; values are unused empty strings.
	 * It is never cleared, so building an entry for the same object a second time yields null.
	 */
	private Hashtable allItemsHash = new Hashtable();
	private String areaName = "Search";

	public SearchListArrayList(WebContext webContext, ArrayList sourceList,
			OpenListInfoBean openListInfoBean) {
		super(webContext, sourceList, openListInfoBean);
		allItemsHash = new Hashtable();
	}

	public BaseOpenItemContainer buildItemContainerEntry(Object sourceObject,
			BaseOpenListInfoBean baseInfoBean) {
		SearchItemContainer itemContainer = null;
		try {
			// The source object must be a Long id; anything else throws ClassCastException, which
			// is caught, and null is returned.
			GlobalObjectClientBean globalObject = (baseInfoBean
					.getSessionController()).getGlobalObjectById((Long) sourceObject);
			// The object as found by id, before the displayable and main-object swaps;
			// getListEntry copies it onto the entry bean.
			GlobalObjectClientBean originalObject = globalObject;
			globalObject = globalObject.getDisplayableObject();
			GlobalObjectClientBean subObject = null;
			if (globalObject.getMainObjectForList() != null) {
				subObject = globalObject;

				globalObject = globalObject.getMainObjectForList();
			}
			// skip objects that are already in the list
			if (!allItemsHash.containsKey(globalObject.getId())) {
				allItemsHash.put(globalObject.getId(), "");
				itemContainer = new SearchItemContainer(globalObject,
						null, baseInfoBean.getDisplayIdentifier());
				// The area name is read per container, so setAreaName affects only containers
				// built after the call.
				itemContainer.setAreaName(areaName);
				itemContainer.setSubObject(subObject);
				itemContainer.setOriginalObject(originalObject);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return itemContainer;
	};

	public ListEntryControllerInterface getEntryController(
			BaseOpenListInfoBean baseInfoBean, ListEntryControlBean entryControlBean) throws Exception {

		// The cast below requires the helper to return a SearchListEntryController.
		ListEntryControllerInterface entryController = super.getEntryController(baseInfoBean, entryControlBean);

		((SearchListEntryController) entryController).setConfigurator(configurator);
		return entryController;
	};

	public AreaNameControllerConfigurator getConfigurator() {
		return configurator;
	}

	public void setConfigurator(AreaNameControllerConfigurator configurator) {
		this.configurator = configurator;
	}
	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
}
