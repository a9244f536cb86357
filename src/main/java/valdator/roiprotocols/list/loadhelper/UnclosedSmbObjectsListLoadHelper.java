/*
 * Builds the rows of the unclosed SMB objects list from the shared open-file table in
 * OpenFileHelper. getItemContainer walks that table and keeps only ShareAccessor entries. For each
 * one it looks up the login user of the entry's session and the global object stored under the
 * entry's key. It then hands both to filter, which applies the name, user and date criteria of the
 * form's filter bean. generateFilterArrays gives the form a filter bean; if none is set, filter
 * lets every object through.
 */
package valdator.roiprotocols.list.loadhelper;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SessionInfoObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.OpenFileHelper;
import valdator.roi.ejb.common.SessionController;
import valdator.roiprotocols.editmasks.unclosedsmbobjectsfilter.beans.UnclosedSmbObjectsFilterBean;
import valdator.roiprotocols.list.actionforms.UnclosedSmbObjectsListActionForm;
import valdator.roiprotocols.list.common.UnclosedSmbObjectsItemContainer;
import valdator.roiprotocols.smb.service.roi.ShareAccessor;
import valdator.roiwebui.list.actionforms.BaseListActionForm;
import valdator.roiwebui.list.loadhelper.BaseListLoadHelper;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.common.WebSessionHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

/**
 * This class shows the unclosed smb files.
 */
public class UnclosedSmbObjectsListLoadHelper extends BaseListLoadHelper
{
	private SessionController sessionController = null;

	public UnclosedSmbObjectsListLoadHelper(WebContext context, HttpServletRequest request) throws Exception
	{
		super(context, request);

		// The session controller is taken from the HTTP session once and reused for every lookup
		// in getItemContainer.
		SessionController sessionController = (SessionController) WebSessionHelper.getSessionController(request);

		this.sessionController = sessionController;
	}

	/**
	 * Method creates the filter bean if none is set
	 */
	public void generateFilterArrays(UnclosedSmbObjectsListActionForm listForm) throws Exception
	{
		UnclosedSmbObjectsFilterBean filterBean = listForm.getFilterBean();
		if (filterBean == null)
		{
			filterBean = new UnclosedSmbObjectsFilterBean();
			listForm.setFilterBean(filterBean);
		}
	}

	public UnclosedSmbObjectsItemContainer[] getItemContainer(BaseListActionForm listForm) throws Exception
	{
		UnclosedSmbObjectsFilterBean filterBean = ((UnclosedSmbObjectsListActionForm) listForm).getFilterBean();
		// The table is static and shared; its keys are parsed as object ids for
		// getGlobalObjectById, and only values that are ShareAccessor instances are listed.
		Hashtable openFilesHash = OpenFileHelper.randomFileHash;
		Enumeration enumer = openFilesHash.keys();
		ArrayList al = new ArrayList();
		while (enumer.hasMoreElements())
		{
			// A failure for one entry, such as a key that is not a number or a failed lookup, is
			// printed and skips only that entry.
			try
			{
				Object key = enumer.nextElement();
				Object o = openFilesHash.get(key);
				if (o instanceof ShareAccessor)
				{
					ShareAccessor shareAccessor = (ShareAccessor) o;
					String userName = "";
					// Searches session info objects whose SISESSIONID equals the accessor's
					// session id; if the result is null, the user name stays empty.
					SuperObjectClientBean[] sessionInfoItems = sessionController.getSuperObjectByAttributes(sessionController,
							sessionController.getClassObject(SessionInfoObjectClientBean.CLASS_NAME), new String[]
								{"SISESSIONID"}, new Object[]
								{new Long(shareAccessor.getSessionId())}, new int[]
								{0}, new boolean[]
								{true}, new int[]
								{1}, null, null);

					if (sessionInfoItems != null)
					{
						userName = ((SessionInfoObjectClientBean) (Object) sessionInfoItems[0])
								.getSiLoginUser().getDisplayName();
					}

					GlobalObjectClientBean gocb = sessionController.getGlobalObjectById(new Long(key + ""));
					filter(al, gocb, filterBean, userName);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace(System.err);
			}
		}
		// With no matching object the method returns null, not an empty array.
		UnclosedSmbObjectsItemContainer[] itemContainer = null;
		if (al != null && al.size() > 0)
		{
			int len = al.size();
			itemContainer = new UnclosedSmbObjectsItemContainer[len];
			for (int i = 0; i < len; i++)
			{
				itemContainer[i] = new UnclosedSmbObjectsItemContainer(al.get(i), null, listForm.getDisplayIdentifier());
			}
		}
		return itemContainer;
	}

	/**
	 * Methode filtert alle gefundenen Objekte und legt sie ggf. in addList ab.
	 */
	private void filter(List addList, GlobalObjectClientBean gobc, UnclosedSmbObjectsFilterBean filterBean, String userName) throws Exception
	{
		// A null filter bean adds every object unfiltered.
		if (filterBean != null)
		{

			// get filteroptions
			String name = filterBean.getName();
			String lastModifier = filterBean.getLastModifier();
			Date dateLastModifiedFrom = filterBean.getFromDate();
			Date dateLastModifiedTo = filterBean.getToDate();
			// flag filterBean with single filters
			boolean addToList = true;
			// check all active filteroptions
			if (name != null && !"".equals(name) && gobc.getName() != null)
			{
				// Wildcards become regex: * and % turn into .*, and _ into exactly one character,
				// so "rep*_x" becomes "rep.*.{1}x". Because find() matches anywhere, "doc" keeps
				// "mydoc.txt"; other regex characters keep their regex meaning.
				name = name.replaceAll("[*]", ".*");
				name = name.replaceAll("[%]", ".*");
				name = name.replaceAll("_", ".{1}");
				Matcher matcher = Pattern.compile(name).matcher(gobc.getName());
				addToList = matcher.find();
			}
			// The user filter only applies when a login user was found; with an empty user name
			// the object passes this check.
			if (addToList && lastModifier != null && !"".equals(lastModifier) && userName != null && !"".equals(userName))
			{
				lastModifier = lastModifier.replaceAll("[*]", ".*");
				lastModifier = lastModifier.replaceAll("[%]", ".*");
				lastModifier = lastModifier.replaceAll("_", ".{1}");
				Matcher matcher = Pattern.compile(lastModifier).matcher(userName);
				addToList = matcher.find();
			}
			// An object without an update date skips the date check and stays in.
			if (addToList && gobc.getUpdateDate() != null)
			{
				addToList = isDateInInterval(dateLastModifiedFrom, dateLastModifiedTo, gobc.getUpdateDate());
			}
			if (addToList)
			{
				addList.add(gobc);
			}
		}
		else
		{
			addList.add(gobc);
		}
	}

	/**
	 * Prüft ob das compareDate im Zeitraum zwischen fromDate und toDate liegt
	 */
	private boolean isDateInInterval(java.util.Date fromDate, java.util.Date toDate, java.util.Date compareDate)
	{
		// Both bounds are inclusive, so a date equal to fromDate or toDate passes; a missing bound
		// leaves that side open, and with no bounds every date passes.
		if (fromDate != null && toDate != null)
		{
			if ((compareDate.equals(fromDate) || compareDate.after(fromDate)) && (compareDate.equals(toDate) || compareDate.before(toDate)))
			{
				return true;
			}
		}
		else if (fromDate != null && toDate == null)
		{
			return (compareDate.equals(fromDate) || compareDate.after(fromDate));
		}
		else if (fromDate == null && toDate != null)
		{
			return (compareDate.equals(toDate) || compareDate.before(toDate));
		}
		else if (fromDate == null && toDate == null)
		{
			return true;
		}
		// Reached only when both bounds are set and the date lies outside them.
		return false;
	}
}
