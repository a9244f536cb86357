/*
 * Builds the search criteria for the trash can list and runs the searches that fill it.
 * generateFilterArrays turns the form's filter bean into six parallel arrays, with one slot per
 * active filter. getItemContainer reads those arrays, adds AND-joined conditions to a search
 * rooted at the internal object class, and wraps each hit in a TrashCanItemContainer. The arrays
 * start out null, so generateFilterArrays must run on the same instance before getItemContainer.
 * getTotalObjectsCount runs its own count search without the arrays.
 */
package valdator.roiwebui.list.loadhelper;

import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FolderDeleteRelationObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.InternalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.search.SearchClass;
import valdator.roiwebui.editmasks.trashcanfilter.beans.TrashCanFilterBean;
import valdator.roiwebui.list.actionforms.BaseListActionForm;
import valdator.roiwebui.list.actionforms.TrashCanListActionForm;
import valdator.roiwebui.list.common.TrashCanItemContainer;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.common.WebSessionHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**********************************************************************************
 *
 * Diese Klasse erledigt die Aufgaben der Helperfunktion,
 * die fuer die Listenanzeige des Papierkorbs benoetigt wird.
 *
 *****************************************************************************************/
public class TrashCanListLoadHelper extends BaseListLoadHelper {

	/**
	 * Taken from the web session in the constructor; every SearchClass here and the user lookup
	 * for the last-modifier filter use it.
	 */
	private SessionController sessionController = null;
	/**
	 * Set to true when any filter or the one-day default is applied; nothing in this class sets it
	 * back to false.
	 */
	private boolean filterActive = false;

	/**
	 * Parallel arrays indexed by filter position, so slot i of each array describes the same
	 * condition; they stay null until generateFilterArrays runs.
	 */
	private String[] attributes = null;
	private String[] classes = null;
	private Object[] values = null;
	private int[] qualifiers = null;
	private boolean[] ignoreCases = null;
	private int[] clauses = null;

	public TrashCanListLoadHelper(WebContext wc, HttpServletRequest req) throws Exception {
		super(wc, req);
		SessionController sc = (SessionController) WebSessionHelper.getSessionController(req);
		sessionController = sc;
	}

 /*
  * Filterwerte abholen und in objekte speichern,
  * die der searchclass eine zuweisung der attribute ermoeglichen
  */
	public void generateFilterArrays(TrashCanListActionForm form) throws Exception {
		TrashCanFilterBean filterBean = form.getFilterBean();

		// A present bean yields only the filters whose fields are filled; if none are, the arrays
		// have length zero and the search gets no attribute conditions. Only a missing bean
		// triggers the one-day default below.
		if (filterBean != null) {
			List<FilterAttributesBean> filterList = new ArrayList<>();
			if (filterBean.getName() != null && filterBean.getName().length() > 0) {
				filterList.add(
						new FilterAttributesBean(GlobalObjectClientBean.CLASS_NAME, GlobalObjectClientBean.NAME_ATTRIBUTE,
								filterBean.getName(), 8));
				this.filterActive = true;
			}
			if (filterBean.getLastModifier() != null && filterBean.getLastModifier().length() > 0) {
				// The typed name is resolved to a user object and matched against the creator
				// attribute; if no user is found, the filter is dropped without error.
				DirectoryUserObjectClientBean userObject = sessionController.getUserByName(filterBean.getLastModifier());
				if (userObject != null) {
					filterList.add(new FilterAttributesBean(InternalObjectClientBean.CLASS_NAME,
							InternalObjectClientBean.CREATOR_ATTRIBUTE, userObject, 0));
					this.filterActive = true;
				}
			}
			// The from and to dates both constrain the creation date attribute, with qualifiers 4
			// and 2, so setting both adds two conditions on the same attribute.
			if (filterBean.getFromDate() != null) {
				filterList.add(new FilterAttributesBean(InternalObjectClientBean.CLASS_NAME,
						InternalObjectClientBean.CREATEDATE_ATTRIBUTE, filterBean.getFromDate(), 4));
				this.filterActive = true;
			}
			if (filterBean.getToDate() != null) {
				filterList.add(new FilterAttributesBean(InternalObjectClientBean.CLASS_NAME,
						InternalObjectClientBean.CREATEDATE_ATTRIBUTE, filterBean.getToDate(), 2));
				this.filterActive = true;
			}
			// The list order fixes the array positions: a name and a from date give length 2, with
			// the name at index 0 and the date at index 1.
			int filterLen = filterList.size();
			attributes = new String[filterLen];
			classes = new String[filterLen];
			values = new Object[filterLen];
			qualifiers = new int[filterLen];
			ignoreCases = new boolean[filterLen];
			clauses = new int[filterLen];

			for (int i = 0; i < filterLen; i++) {
				setFilterArray(filterList.get(i), i);
			}
		} else {
			// ohne Filter werden per default nur die Objekte des letzten Tages angezeigt

			Date now = new Date();
			// 1000*60*60*24 = 86,400,000 ms, which fits in an int, so the cutoff is exactly 24
			// hours before now.
			Date yesterday = new Date(now.getTime() - (1000 * 60 * 60 * 24)); // - one day
			classes = new String[] { InternalObjectClientBean.CLASS_NAME };
			attributes = new String[] { InternalObjectClientBean.CREATEDATE_ATTRIBUTE };
			values = new Object[] { yesterday };
			qualifiers = new int[] { 4 };
			ignoreCases = new boolean[] { false };
			clauses = new int[] { 1 };

			// The same cutoff is stored on the form in a new bean, so a later call finds a
			// non-null bean and builds the from-date filter from it like any user entry.
			filterBean = new TrashCanFilterBean();
			filterBean.setFromDate(yesterday);
			filterBean.setExpirationDate(new Date(0));
			form.setFilterBean(filterBean);
			filterActive = true;
		}
	}

	private void setFilterArray(FilterAttributesBean filterBean, int pos) {
		classes[pos] = filterBean.getClassName();
		attributes[pos] = filterBean.getAttribute();
		values[pos] = filterBean.getValue();
		qualifiers[pos] = filterBean.getQualifier();
		ignoreCases[pos] = filterBean.getIgnoreCase();
		clauses[pos] = filterBean.getClause();
	}

	/*
	 *  Gibt die angeforderten Items (mit Filter versehen) als
	 *  TrashCanItemContainer zurueck
	 */
	public TrashCanItemContainer[] getItemContainer(BaseListActionForm form) throws Exception {

		TrashCanItemContainer[] itemContainer = null;
		SearchClass sc = new SearchClass(sessionController);
		sc.setBindOn();

		// wir brauchen das InternalObject als Container
		// der Rest sind dummy classes
		sc.setClassname(new String[] { InternalObjectClientBean.CLASS_NAME,
				FolderDeleteRelationObjectClientBean.CLASS_NAME, RelationObjectClientBean.CLASS_NAME,
				GlobalObjectClientBean.CLASS_NAME });
		// The folder-delete relation is joined to the internal object and to the relation class
		// without attribute names; setSearchClauseAND after each join step combines the joins with
		// AND.
		sc.setJoin(FolderDeleteRelationObjectClientBean.CLASS_NAME, null, InternalObjectClientBean.CLASS_NAME, null);
		sc.setJoin(FolderDeleteRelationObjectClientBean.CLASS_NAME, null, RelationObjectClientBean.CLASS_NAME, null);

		sc.setSearchClauseAND();
		// GlobalObject fuer den Namen
		sc.setJoin(GlobalObjectClientBean.CLASS_NAME, GlobalObjectClientBean.ID_ATTRIBUTE,
				RelationObjectClientBean.CLASS_NAME, RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE);
		sc.setSearchClauseAND();

		// Filter - jeder angegebene Filter wird mit AND verknuepft
		for (int i = 0; i < attributes.length; i++) {
			// Each slot becomes one attribute condition followed by AND, so a hit must satisfy
			// every filter; with zero slots, only the joins restrict the result.
			sc.setAttribute(classes[i], attributes[i], values[i], ignoreCases[i], qualifiers[i]);
			sc.setSearchClauseAND();
		}
		// und abschiessen

		sc.openSearch(InternalObjectClientBean.CLASS_NAME);

		InternalObjectClientBean[] itemsInternalObject = sc.getItemsInternalObject();
		sc.closeSearch();

		// A null result from the search gives a null return rather than an empty array, so callers
		// must check for null.
		if (itemsInternalObject != null) {
			int len = itemsInternalObject.length;

			itemContainer = new TrashCanItemContainer[len];

			for (int i = 0; i < len; i++) {

				itemContainer[i] = new TrashCanItemContainer(itemsInternalObject[i], null, form.getDisplayIdentifier());
			}
		} else {
			itemContainer = null;
		}
		return itemContainer;
	}

	/**
	 * Counts folder-delete relations with a count-only search that ignores the filter arrays, so
	 * the total does not depend on generateFilterArrays.
	 */
	public int getTotalObjectsCount() throws Exception {
		SearchClass sc = new SearchClass(sessionController);
		sc.setBindOn();
		sc.setCountOnly();
		sc.setClassname(new String[] { FolderDeleteRelationObjectClientBean.CLASS_NAME });
		sc.openSearch(FolderDeleteRelationObjectClientBean.CLASS_NAME);

		int count = sc.getSelectCounter();
		sc.closeSearch();

		return count;
	}

	public boolean getFilterActive() {
		return filterActive;
	}

	/**
	 * Holds one filter condition until setFilterArray copies it into the parallel arrays.
	 */
	private class FilterAttributesBean {
		private String className = null;
		private String attribute = null;
		private Object value = null;
		private int qualifier = 0;
		private boolean ignoreCase = true;
		private int clause = 0;

		public FilterAttributesBean(String className, String attr, Object val, int qual) {
			this.className = className;
			this.attribute = attr;
			this.value = val;
			this.qualifier = qual;

			// Non-String values such as dates and user objects, and the literal string "roi_0.ID",
			// compare case-sensitively; every other string, such as the name filter, compares
			// case-insensitively.
			if (!(val instanceof String))
				ignoreCase = false;
			else if (val.equals("roi_0.ID"))
				ignoreCase = false;
			else
				ignoreCase = true;

			this.clause = 1;
		}

		public String getAttribute() {
			return attribute;
		}

		public void setAttribute(String attribute) {
			this.attribute = attribute;
		}

		public String getClassName() {
			return className;
		}

		public void setClassName(String className) {
			this.className = className;
		}

		public Object getValue() {
			return value;
		}

		public void setValue(Object value) {
			this.value = value;
		}

		public int getQualifier() {
			return qualifier;
		}

		public void setQualifier(int qualifier) {
			this.qualifier = qualifier;
		}

		public boolean getIgnoreCase() {
			return ignoreCase;
		}

		public void setIgnoreCase(boolean ignoreCase) {
			this.ignoreCase = ignoreCase;
		}

		public int getClause() {
			return clause;
		}

		public void setClause(int clause) {
			this.clause = clause;
		}

	}
}
