/*
 * Builds list entries from EventAssistanceBean source objects. Each event's object is looked up by
 * id; an object that cannot be loaded marks the event as read and yields no entry. When the object
 * has a main object for the list, the main object becomes the displayed entry and the original
 * event becomes its sub-entry. Each entry controller receives the configurator, which stays null
 * until setConfigurator is called.
 */
package valdator.roiwebui.list.common;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.EventAssistanceBean;
import valdator.roiwebui.list.entrycontroller.EventAssistanceListEntryController;
import valdator.roiwebui.pagecontrol.xmlcontroller.AreaNameControllerConfigurator;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.common.ListEntryControlBean;
import valdator.webcomponents.filelist.common.OpenListInfoBean;
import valdator.webcomponents.filelist.entrycontroller.ListEntryControllerInterface;

import java.util.ArrayList;

public class EventAssistanceListArrayList extends BaseOpenListArrayList
{
	private AreaNameControllerConfigurator configurator = null;

	public EventAssistanceListArrayList(WebContext webContext, ArrayList sourceList, OpenListInfoBean openListInfoBean)
	{
		super(webContext, sourceList, openListInfoBean);
	}

	@Override
	public BaseOpenItemContainer buildItemContainerEntry(Object sourceObject, BaseOpenListInfoBean baseInfoBean)
	{
		EventAssistanceItemContainer itemContainer = null;
		EventAssistanceBean eventBean = (EventAssistanceBean) sourceObject;
		try
		{
			GlobalObjectClientBean globalObject = null;

			// check, if the object is valid
			try{
				// A failed lookup marks the event as read so it is not offered again; globalObject
				// stays null, no container is built, and getListEntry returns null for it.
				globalObject = (baseInfoBean.getSessionController()).getGlobalObjectById(eventBean.getId());
			}catch (Exception e) {
				// update this entry and don't show it again
				(baseInfoBean.getSessionController()).setEventAssistanceEntryRead(eventBean.getId());
			}

			if(globalObject != null)
			{
				GlobalObjectClientBean subObject = null;
				EventAssistanceBean subEventBean = null;
				// check, if we have a MainObjectForList
				if (globalObject.getMainObjectForList() != null)
				{
					// Swaps roles: the found object becomes the sub-object and its main object
					// becomes the displayed one.
					subObject = globalObject;
					globalObject = globalObject.getMainObjectForList();

					// create EventBean for Subobject
					subEventBean = eventBean;
					// The sub-event is the same instance as the source event, so the source bean
					// itself now holds the sub-object.
					subEventBean.setGlobalObject(subObject);

					// create EventBean for MainObjectForList
					eventBean = new EventAssistanceBean();
					// For example, an event for object 7 whose main object is 3 gives a new bean
					// with id 3, subId 7, the class name of object 3 and the original event's
					// type.
					eventBean.setId(globalObject.getId());				// was der Bearbeiter sehen muß
					eventBean.setSubId(subObject.getId());
					eventBean.setClassName(globalObject.getClassName());
					eventBean.setType(subEventBean.getType());
				}
				eventBean.setGlobalObject(globalObject);

				// create the ItemContainer
				itemContainer = new EventAssistanceItemContainer(eventBean, null,
						baseInfoBean.getDisplayIdentifier());
				// subEventBean is null when there is no main object, so the container then carries
				// no sub-object.
				itemContainer.setSubObject(subEventBean);
			}

		}
		catch (Exception e)
		{
			// Any other failure also marks the event as read; a failure while doing so is ignored.
			try{
				(baseInfoBean.getSessionController()).setEventAssistanceEntryRead(eventBean.getId());                
			}catch (Exception e2) {
			}
			e.printStackTrace();
		}
		return itemContainer;
	}

	@Override
	public ListEntryControllerInterface getEntryController(
			BaseOpenListInfoBean baseInfoBean, ListEntryControlBean entryControlBean) throws Exception {

		// The cast below requires the helper to return an EventAssistanceListEntryController.
		ListEntryControllerInterface entryController = 
				super.getEntryController(baseInfoBean, entryControlBean);

		((EventAssistanceListEntryController) entryController).setConfigurator(configurator);
		return entryController;
	}

	public AreaNameControllerConfigurator getConfigurator()
	{
		return configurator;
	}

	public void setConfigurator(AreaNameControllerConfigurator configurator)
	{
		this.configurator = configurator;
	}

}
