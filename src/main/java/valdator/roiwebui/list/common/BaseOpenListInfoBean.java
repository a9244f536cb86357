/*
 * Carries the per-list settings that list builders need alongside the display identifier: a
 * session controller for object lookups, a controller helper that resolves entry and display
 * controllers, and a flag for showing meta-data. All three stay null or false until their setters
 * are called.
 */
package valdator.roiwebui.list.common;

import valdator.roi.ejb.common.SessionController;
import valdator.webcomponents.filelist.common.ListControllerHelper;
import valdator.webcomponents.filelist.common.OpenListInfoBean;

public class BaseOpenListInfoBean extends OpenListInfoBean
{
	private SessionController sessionController = null;
	/**
	 * Must be set before entries are built; without it every getListEntry call fails inside its
	 * catch and returns null.
	 */
	private ListControllerHelper controllerHelper = null;
	private boolean displayMetaDataInList = false;

	/**
	 * The display identifier is read back by list builders and passed to every item container they
	 * create.
	 */
	public BaseOpenListInfoBean(String displayIdentifier)
	{
		super(displayIdentifier);
	}

	public boolean getDisplayMetaDataInList()
	{
		return displayMetaDataInList;
	}

	public void setDisplayMetaDataInList(boolean displayMetaDataInList)
	{
		this.displayMetaDataInList = displayMetaDataInList;
	}

	public SessionController getSessionController()
	{
		return sessionController;
	}

	public void setSessionController(SessionController sessionController)
	{
		this.sessionController = sessionController;
	}

	public ListControllerHelper getControllerHelper()
	{
		return controllerHelper;
	}

	public void setControllerHelper(ListControllerHelper controllerHelper)
	{
		this.controllerHelper = controllerHelper;
	}

}
