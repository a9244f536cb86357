package valdator.roiwebui.list.loadhelper;

import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.InternalObjectClientBean;
import valdator.roi.ejb.client.beans.SessionInfoObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.search.SearchClass;
import valdator.roiwebui.editmasks.sessioninfoobject.beans.SessionInfoFilterBean;
import valdator.roiwebui.list.actionforms.BaseListActionForm;
import valdator.roiwebui.list.actionforms.SessionInfoListActionForm;
import valdator.roiwebui.list.common.SessionInfoItemContainer;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.common.WebSessionHelper;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Loads the session list: the session info objects that match the list's filter (each criterion
 * given joined with AND); without a filter the active sessions, and that filter is put on the form
 * so the filter mask shows it.
 */
public class SessionInfoListLoadHelper extends BaseListLoadHelper
{
	private SessionController sessionController = null;

	private String[] attributes = null;
	private Object[] values = null;
	private int[] qualifiers = null;
	private boolean[] ignoreCases = null;

	public SessionInfoListLoadHelper(WebContext webContext, HttpServletRequest request) throws Exception
	{
		super(webContext, request);
		sessionController = (SessionController) WebSessionHelper.getSessionController(request);
	}

	/**
	 * Turns the form's filter into the criteria of the search; must run before getItemContainer.
	 */
	public void generateFilterArrays(SessionInfoListActionForm form) throws Exception
	{
		SessionInfoFilterBean filterBean = form.getFilterBean();
		if (filterBean == null)
		{
			filterBean = new SessionInfoFilterBean();
			filterBean.setActive(Boolean.TRUE);
			form.setFilterBean(filterBean);
		}
		List<Object[]> filterList = new ArrayList<Object[]>();
		if (filterBean.getUserName() != null && filterBean.getUserName().length() > 0)
		{
			DirectoryUserObjectClientBean user = sessionController.getUserByName(filterBean.getUserName());
			// an unknown user matches no session
			filterList.add(new Object[] {SessionInfoObjectClientBean.SILOGINUSER_ATTRIBUTE, user != null ? (Object) user : (Object) new Long(-1), new Integer(SearchClass.EQUAL)});
		}
		addLike(filterList, SessionInfoObjectClientBean.SIMODULINFO_ATTRIBUTE, filterBean.getModulInfo());
		addLike(filterList, SessionInfoObjectClientBean.SICLIENTINFO_ATTRIBUTE, filterBean.getClientInfo());
		addLike(filterList, SessionInfoObjectClientBean.SIIP_ATTRIBUTE, filterBean.getIp());
		addLike(filterList, SessionInfoObjectClientBean.SIMAC_ATTRIBUTE, filterBean.getMac());
		if (filterBean.getActive() != null)
		{
			filterList.add(new Object[] {SessionInfoObjectClientBean.SIACTIVE_ATTRIBUTE, filterBean.getActive(), new Integer(SearchClass.EQUAL)});
		}
		if (filterBean.getFromLoginDate() != null)
		{
			filterList.add(new Object[] {SessionInfoObjectClientBean.SILOGINDATE_ATTRIBUTE, filterBean.getFromLoginDate(), new Integer(SearchClass.GREATER_THAN_OR_EQUAL)});
		}
		if (filterBean.getToLoginDate() != null)
		{
			filterList.add(new Object[] {SessionInfoObjectClientBean.SILOGINDATE_ATTRIBUTE, filterBean.getToLoginDate(), new Integer(SearchClass.LESS_THAN_OR_EQUAL)});
		}
		if (filterBean.getFromLastAccessDate() != null)
		{
			filterList.add(new Object[] {SessionInfoObjectClientBean.SILASTACCESSDATE_ATTRIBUTE, filterBean.getFromLastAccessDate(), new Integer(SearchClass.GREATER_THAN_OR_EQUAL)});
		}
		if (filterBean.getToLastAccessDate() != null)
		{
			filterList.add(new Object[] {SessionInfoObjectClientBean.SILASTACCESSDATE_ATTRIBUTE, filterBean.getToLastAccessDate(), new Integer(SearchClass.LESS_THAN_OR_EQUAL)});
		}
		int len = filterList.size();
		attributes = new String[len];
		values = new Object[len];
		qualifiers = new int[len];
		ignoreCases = new boolean[len];
		for (int i = 0; i < len; i++)
		{
			Object[] f = filterList.get(i);
			attributes[i] = (String) f[0];
			values[i] = f[1];
			qualifiers[i] = ((Integer) f[2]).intValue();
			// texts ignore case, users, flags and dates not
			ignoreCases[i] = f[1] instanceof String;
		}
	}

	private void addLike(List<Object[]> filterList, String attribute, String value)
	{
		if (value != null && value.length() > 0)
		{
			filterList.add(new Object[] {attribute, "%" + value + "%", new Integer(SearchClass.LIKE)});
		}
	}

	/**
	 * The sessions matching the criteria made by generateFilterArrays.
	 */
	public SessionInfoItemContainer[] getItemContainer(BaseListActionForm form) throws Exception
	{
		SearchClass sc = new SearchClass(sessionController);
		sc.setBindOn();
		sc.setClassname(new String[] {SessionInfoObjectClientBean.CLASS_NAME});
		for (int i = 0; i < attributes.length; i++)
		{
			sc.setAttribute(SessionInfoObjectClientBean.CLASS_NAME, attributes[i], values[i], ignoreCases[i], qualifiers[i]);
			sc.setSearchClauseAND();
		}
		sc.openSearch(SessionInfoObjectClientBean.CLASS_NAME);
		InternalObjectClientBean[] items = sc.getItemsInternalObject();
		sc.closeSearch();
		if (items == null)
		{
			return new SessionInfoItemContainer[0];
		}
		SessionInfoItemContainer[] itemContainer = new SessionInfoItemContainer[items.length];
		for (int i = 0; i < items.length; i++)
		{
			itemContainer[i] = new SessionInfoItemContainer(items[i], null, form.getDisplayIdentifier());
		}
		return itemContainer;
	}
}
