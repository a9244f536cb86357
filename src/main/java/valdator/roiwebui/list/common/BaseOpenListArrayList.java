/*
 * Turns the raw objects of an open list into display entry beans, one page at a time. The
 * constructor passes 20 to the superclass and then replaces displayCount with the session's
 * MaxListCount value, which preFill hands on. getListEntry asks the overridable
 * buildItemContainerEntry for a container. It then resolves a control bean, an entry controller
 * and a display controller through the info bean's controller helper and fills an entry bean,
 * nesting a second entry bean when the container holds a sub-object. The base
 * buildItemContainerEntry returns null, so no entry is produced unless a subclass overrides it.
 */
package valdator.roiwebui.list.common;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roiwebui.list.entrycontroller.BaseOpenListEntryController;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.common.ListEntryControlBean;
import valdator.webcomponents.filelist.common.OpenListArrayList;
import valdator.webcomponents.filelist.common.OpenListInfoBean;
import valdator.webcomponents.filelist.displaycontroller.ListDisplayControllerInterface;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;
import valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface;

import java.util.ArrayList;

public class BaseOpenListArrayList extends OpenListArrayList
{

	public BaseOpenListArrayList(WebContext webContext, ArrayList sourceList, OpenListInfoBean openListInfoBean)
	{
		// The 20 given here is replaced right away by the session attribute MaxListCount, which
		// must be a numeric string; if it is missing or not numeric, Integer.valueOf throws
		// NumberFormatException out of the constructor.
		super(webContext, sourceList, 20, openListInfoBean);

		// wieviele Einträge pro Liste

		displayCount = Integer.valueOf((String) webContext.getHttpSession().getAttribute("MaxListCount"));
	}

	public void preFill()
	{
		// Pre-fills with the session-derived count rather than the 20 given to the superclass
		// constructor.
		super.preFill(displayCount);
	}

	/**
	 * Returns null when the container is null or when any step throws, because the catch below
	 * swallows every exception; an info bean that is not a BaseOpenListInfoBean, or a helper that
	 * was never set, also ends in null.
	 */
	public ListEntryBean getListEntry(Object sourceObject, OpenListInfoBean openListInfoBean, int uniqueId)
	{
		ListEntryBean entryBean = null;
		try
		{
			BaseOpenListInfoBean baseInfoBean = (BaseOpenListInfoBean) openListInfoBean;
			BaseOpenItemContainer itemContainer = buildItemContainerEntry(sourceObject, baseInfoBean);
			// itemContainer is null if a invalid GlobalObject is in the
			// sourceObject
			if (itemContainer != null)
			{
				String areaName = itemContainer.getAreaName();
				String objectName = itemContainer.getObjectName();
				String parentObjectName = itemContainer.getParentObjectName();
				String displayIdentifier = itemContainer.getDisplayIdentifier();

				// The control bean is chosen from the area, object name, parent object name and
				// display identifier; its tile name and display controller are copied onto the
				// entry.
				ListEntryControlBean entryControlBean = this.getEntryControlBean(baseInfoBean, areaName, objectName, parentObjectName, displayIdentifier);
				ListEntryControllerInterface entryController = this.getEntryController(baseInfoBean, entryControlBean);
				ListDisplayControllerInterface displayController = baseInfoBean.getControllerHelper().getDisplayController(entryControlBean);

				// Set some values before calling fillEntryBean
				BaseOpenListEntryController openEC = (BaseOpenListEntryController) entryController;
				// The cast above requires the helper to return a BaseOpenListEntryController, and
				// the info bean has to be on it before fillEntryBean runs.
				openEC.setOpenListInfoBean(openListInfoBean);

				// Fill the ListEntry with values
				entryBean = entryController.fillEntryBean(webContext, itemContainer.getObject());
				entryBean.setDisplayController(displayController);
				entryBean.setTileName(entryControlBean.getTileName());

				// The main entry and its sub-entry get the same uniqueId.
				entryBean.setUniqueId(uniqueId);
				// The original object is copied only when the container has one, and it must be a
				// GlobalObjectClientBean.
				if (itemContainer.getOriginalObject() != null)
				{
					GlobalObjectClientBean orgObj = (GlobalObjectClientBean) itemContainer.getOriginalObject();
					entryBean.setOriginalObject(orgObj);
				}

				// check if there is a SubObject
				if (itemContainer.getSubObject() != null)
				{
					String subObjectName = itemContainer.getSubObjectName();
					// The sub-entry's configuration is looked up with the main object's name as
					// its parent name, so a sub-object can be set up differently depending on the
					// main object it sits under.
					ListEntryControlBean subEntryControlBean = this.getEntryControlBean(baseInfoBean, areaName, subObjectName, objectName, displayIdentifier);
					ListEntryControllerInterface subEntryController = this.getEntryController(baseInfoBean, subEntryControlBean);
					ListDisplayControllerInterface subDisplayController = baseInfoBean.getControllerHelper().getDisplayController(subEntryControlBean);


					// Fill the ListEntry with values
					ListEntryBean subEntryBean = subEntryController.fillEntryBean(webContext, itemContainer.getSubObject());
					subEntryBean.setDisplayController(subDisplayController);
					subEntryBean.setTileName(subEntryControlBean.getTileName());
					subEntryBean.setUniqueId(uniqueId);
					// The sub-entry's original object is the sub-object itself, not the
					// container's original object.
					subEntryBean.setOriginalObject(itemContainer.getSubObject());

					entryBean.setSubEntryBean(subEntryBean);
				}

			}
		}
		catch (Exception e)
		{
		}
		return entryBean;
	}

	/**
	 * Subclasses override this to wrap a source object; returning null makes getListEntry yield no
	 * entry for that object.
	 */
	public BaseOpenItemContainer buildItemContainerEntry(Object sourceObject, BaseOpenListInfoBean baseInfoBean)
	{
		return null;
	}

	/**
	 * Kept separate so subclasses can change how the control bean is found for both main and sub
	 * entries.
	 */
	public ListEntryControlBean getEntryControlBean(BaseOpenListInfoBean baseInfoBean, String areaName, String objectName, String parentObjectName, String displayIdentifier) {
		ListEntryControlBean entryControlBean = baseInfoBean.getControllerHelper()
				.getEntryControllerConfig(
						areaName, 
						objectName, 
						parentObjectName, 
						displayIdentifier);
		return entryControlBean;
	};

	/**
	 * Subclasses override this to set extra state on the controller before it fills an entry.
	 */
	public ListEntryControllerInterface getEntryController(BaseOpenListInfoBean baseInfoBean, ListEntryControlBean entryControlBean) throws Exception {
		ListEntryControllerInterface entryController = 
				baseInfoBean.getControllerHelper()
				.getEntryController(entryControlBean);
		return entryController;
	};
}
