/*
 * Turns the submitted extended search form into a query string. The pre-save step picks the search
 * handler of the selected tab and expands "$(name)" placeholders inside each "_equery" attribute.
 * It then drops blank values, parses date fields as yyyyMMdd, and stores the cleaned table in the
 * session for the load action. Finally ExtendedSearchUtils builds the query, which is put on the
 * request. The post-save step reads that request attribute, optionally limits it to a folder,
 * replaces quote, backslash and dollar characters with marker words, and requests a refreshing tab
 * close; both steps share only the "SearchQuery" request attribute, so pre-save must run first on
 * the same request.
 */
package valdator.roiwebui.editmasks.extendedsearch.actions;

import valdator.commons.string.StringUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.extendedsearch.ExtendedSearchUtils;
import valdator.roiwebui.common.WebHelper;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.beans.CloseTabInfoBean;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ExtendedSearchMainTabSaveAction implements
        EditMaskSaveActionInterface {

    /**
     * Pre Save Action
     * 
     *
     */
    @Override
    public ActionForward preSaveTabValues(EditMaskContext editMaskContext,
            GenericEditMaskActionForm actionForm, HttpServletRequest request,
            SessionController sessionController, ActionMapping mapping)
            throws Exception {
        ActionForward actionForward = null;
        String searchHandlers[] = actionForm.getAttributeList();
        Hashtable attributes = actionForm.getAttributes();

        String currentSearchHandlers[] = new String[1];
        int selectedTab = 0;
        Object oSelTab = actionForm.getAttribute("selectedTab");
        // Defaults to the first handler, and a missing or out-of-range "selectedTab" keeps that
        // default. For example, tab 5 with three handlers uses handler 0. A non-numeric value
        // makes parseInt throw NumberFormatException.
        currentSearchHandlers[0] = searchHandlers[0];
        if (oSelTab != null) {
            selectedTab = Integer.parseInt(oSelTab.toString());
            if (selectedTab >= 0 && selectedTab < searchHandlers.length) {
                currentSearchHandlers[0] = searchHandlers[selectedTab];
            }
        }

        // Attributen fuer konvertierung von Datum suchen
        Enumeration enu = attributes.keys();
        Hashtable dateAttributes = new Hashtable();
        while (enu.hasMoreElements()) {
            String key = enu.nextElement().toString();
            // Each key ending in "_dateAttributes" holds a comma list of attribute keys whose
            // values are dates. All such lists are merged into one set, and only the keys of that
            // set are used.
            if (key.endsWith("_dateAttributes")) {
                String value = (String) attributes.get(key);
                StringTokenizer st = new StringTokenizer(value, ",");
                while (st.hasMoreTokens()) {
                    dateAttributes.put(st.nextToken(), "");
                }
            }
        }

        // alle bezeichner mit Query am Ende im Attributelist suchen
        ArrayList<String> allQueryIdentifier = new ArrayList<String>();
        enu = attributes.keys();
        while (enu.hasMoreElements()) {
            String key = enu.nextElement().toString();
            // For key "title_equery" the identifier is "title", the text before the last
            // underscore. A key like "a_bequery" yields identifier "a", whose rebuilt key
            // "a_equery" may not exist; the null check below skips it.
            if (key.endsWith("equery")) {
                int postionOfUnderscore = key.lastIndexOf("_");
                String identifier = key.substring(0, postionOfUnderscore);
                allQueryIdentifier.add(identifier);
            }
        }

        for (String identifier : allQueryIdentifier) {
            String queryKey = identifier + "_equery";
            String query = (String) attributes.get(queryKey);
            if (query == null)
                continue;
            // An empty query template is removed, so it reaches neither the session table nor the
            // query builder.
            if (query.length() == 0) {
                attributes.remove(queryKey);
                continue;
            }
            int p1 = -1;
            int from = 0;
            // Example: identifier "doc", query "name=$(n)" and attribute "doc_n" set to "x" give
            // "name=x". A placeholder with no matching attribute is inserted as the text "null",
            // because the null value is concatenated.
            while ((p1 = query.indexOf("$(", from)) != -1) {
                String pre = query.substring(0, p1);
                String post = query.substring(p1);
                int p2 = post.indexOf(")");
                String variable = post.substring(2, p2);
                post = post.substring(p2 + 1);
                // Placeholder names are scoped by the identifier, so $(n) inside "doc_equery"
                // reads "doc_n".
                variable = identifier + "_" + variable;
                String value = "";
                try {
                    value = (String) attributes.get(variable);
                }
                catch (Exception ex) {
                }
                query = pre + value + post;
                // Resumes the scan at the start of the remaining text, so placeholders inside
                // inserted values are not expanded. For "a$(n)b" with n = "x" the query becomes
                // "axb" and from becomes 3 - 1 = 2, pointing at "b".
                from = query.length() - post.length();
            }
            attributes.put(queryKey, query);
        }

        // Umwandeln der Datum-eingabe in Date-Object
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        enu = attributes.keys();
        Hashtable myAttributes = new Hashtable();
        while (enu.hasMoreElements()) {
            String key = enu.nextElement().toString();
            Object value = attributes.get(key);
            // Blank or whitespace-only values are left out of the new table, so they reach neither
            // the session nor makeQuery.
            if (value != null && value.toString().trim().length() > 0) {
                if (dateAttributes.containsKey(key)) {
                	// The trimmed text must match yyyyMMdd. Otherwise parse throws ParseException
                	// and the whole pre-save step ends with that exception.
                	myAttributes.put(key, sdf.parse(value.toString().trim()));
                }
                else {
                	myAttributes.put(key, value);
                }
            }
        }
        // Saved before the query is built, so the load action can refill the form even if
        // makeQuery throws.
        WebHelper.getSession(request).setAttribute("LastExtendedSearch",
                myAttributes);

        ExtendedSearchUtils searchUtils = new ExtendedSearchUtils();
        String query = searchUtils.makeQuery(currentSearchHandlers, myAttributes,
                sessionController);
        // A null result becomes "()", while the marker "(Null)" becomes a real null. Post-save
        // then turns that null into "()" as well.
        if (query == null)
            query = "()";
        else if (query.equals("(Null)"))
            query = null;

        request.setAttribute("SearchQuery", query);

        return actionForward;
    }

    /**
     * Post Save Action by Extended Search Main Tab
     * 
     *
     */
    @Override
    public ActionForward postSaveTabValues(EditMaskContext editMaskContext,
            GenericEditMaskActionForm actionForm, HttpServletRequest request,
            SessionController sessionController, ActionMapping mapping)
            throws Exception {
        // This value was set by the pre-save step, which must have run on this same request.
        String query = (String) request.getAttribute("SearchQuery");
        if (query == null)
            query = "()";
        String folderId = actionForm.getFolderId();
        // Example: query "x" with folder id 42 becomes "(x) AND inpath:42". A blank folder id
        // leaves the query unchanged.
        if (folderId != null && folderId.trim().length() > 0)
            query = "(" + query + ") AND inpath:"
                    + folderId;
        request.setAttribute("SearchQuery", query);
        System.err.println("Query: " + query);

        // alle relevanten Zeichen werden ersetzt.
        StringUtils stringUtils = new StringUtils();
        // Quotes are replaced first, then backslashes, then dollars. None of the marker words
        // contains a replaced character, so later passes leave earlier markers intact. The final
        // value overwrites the unescaped query stored just above.
        query = stringUtils.strReplace(query, "\"", "XXXhokoXXX");
        query = stringUtils.strReplace(query, "\\", "XXXbackslashXXX");
        query = stringUtils.strReplace(query, "$", "XXXdollarXXX");
        request.setAttribute("SearchQuery", query);

        // Asks for this tab to be closed with refresh. The tab is identified by its own tab number
        // and the portal tab number from the form.
        CloseTabInfoBean closeTabInfo = new CloseTabInfoBean();
        closeTabInfo.setActualTabNumber(actionForm.getMyTabNumber());
        closeTabInfo.setPortalTabNumber(actionForm.getPortalTabNumber());
        closeTabInfo.setRefresh(true);
        request.setAttribute("CloseTabInfoBean", closeTabInfo);
        return null;
    }

}
