/*
 * Builds the list of quick-search entries a page offers. It reads the configured entries for the
 * request and an optional mandator, keeps copies of the entries whose parameter access identifiers
 * the current user holds, and orders them by sort order. Access is checked through the
 * ParameterAccessIdentifierHelper stored in the HTTP session, so the identifiers cached there
 * decide which entries appear.
 */
package valdator.roiwebui.common;

import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.MetaDbSearchClassFilterUtility;
import valdator.roiwebui.pagecontrol.beans.QuickSearchControlBean;
import valdator.roiwebui.pagecontrol.xmlcontroller.QuickSearchControllerConfigurator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

/**
 * Hilfe-Klasse die bei den Quicksearcheinstellungen verwendet wird
 */
public class QuickSearchHelper {
    /**
     * Public-Konstruktor
     */
    public QuickSearchHelper() {
    }

    /**
     * Hilfsfunktion um die Items zu laden
     *
     * @param request
     * @param sessionController
     * @return Nach Sortierung geordnete Quicksearch-Eintraege, auf die der Benutzer Zugriff hat
     * @throws Exception
     */
    public ArrayList getQuickSearchItems(HttpServletRequest request, SessionController sessionController)
            throws Exception {
        // Passes a null mandator on to the configurator.
        return getQuickSearchItems(request, sessionController, null);
    }

    /**
     * Hilfsfunktion um die Items zu laden
     *
     * @param request
     * @param sessionController
     * @param mandator
     * @return Nach Sortierung geordnete Quicksearch-Eintraege, auf die der Benutzer Zugriff hat
     * @throws Exception
     */
    public ArrayList getQuickSearchItems(HttpServletRequest request, SessionController sessionController,
            String mandator) throws Exception {
        QuickSearchControllerConfigurator config = new QuickSearchControllerConfigurator(request, mandator);

        MetaDbSearchClassFilterUtility metaDbSearchClassFilterUtility = null;
        metaDbSearchClassFilterUtility = new MetaDbSearchClassFilterUtility(sessionController);

        // The configurator's hashtable has no defined order; the sort at the end fixes the order
        // that is shown.
        Hashtable allBeans = config.getQuickSearchControlBeans();
        ArrayList resultQuickSearch = new ArrayList();
        ParameterAccessIdentifierHelper accessIdentHelper = ParameterAccessIdentifierHelper.getInstance(request);

        if (allBeans != null) {
            Enumeration enumer = allBeans.elements();
            while (enumer.hasMoreElements()) {
                QuickSearchControlBean controlBean = (QuickSearchControlBean) enumer.nextElement();
                // Callers receive these clones rather than the beans held by the configurator.
                QuickSearchControlBean controlBeanClone = (QuickSearchControlBean) controlBean.clone();
                String searchOption = controlBeanClone.getSearchOption();
                controlBeanClone.setSearchOption(searchOption);

                String paramAccessIdent = controlBean.getParameterAccessIdentifier();
                boolean hasIdent = true;
                // Entries without an identifier list are always kept.
                if (paramAccessIdent != null) {
                    // The list is comma separated and every non-blank token must be held; the
                    // first missing one ends the check. Tokens are looked up untrimmed but
                    // case-insensitively. For example, "A, ,B" skips the blank token and requires
                    // both A and B.
                    StringTokenizer stt = new StringTokenizer(paramAccessIdent, ",");
                    while (stt.hasMoreElements()) {
                        String pai = (String) stt.nextElement();
                        if (pai.trim().length() > 0) {
                            hasIdent = accessIdentHelper.getHasIdentifier(pai);
                            if (!hasIdent) {
                                break;
                            }
                        }
                    }
                }
                if (hasIdent) {
                    resultQuickSearch.add(controlBeanClone);
                }
            }
        }

        CustomSortComparator comp = new CustomSortComparator();
        // Collections.sort is stable, so entries with equal sort order keep their enumeration
        // order.
        Collections.sort(resultQuickSearch, comp);

        return resultQuickSearch;
    }

    // Innere Klasse um die Sortierung vorzunehmen
    private class CustomSortComparator implements Comparator {
        /**
         * Public-Konstruktor
         */
        public CustomSortComparator() {
        }

        /**
         * Vergleicht zwei Quicksearch-Eintraege nach ihrer Sortierreihenfolge
         *
         * @param o1
         * @param o2
         * @return int
         */
        @Override
        public int compare(Object o1, Object o2) {
            // Orders by sort order ascending, so 2 against 5 gives a negative result. If either
            // value is null, the NullPointerException is caught and logged and the pair counts as
            // equal, so null against 5 gives 0.
            int iRet = 0;
            Integer sortOrder1 = ((QuickSearchControlBean) o1).getSortOrder();
            Integer sortOrder2 = ((QuickSearchControlBean) o2).getSortOrder();
            try {
                iRet = sortOrder1.compareTo(sortOrder2);
            } catch (Exception e) {
                e.printStackTrace(System.err);
            }

            return iRet;
        }

    }
}
