package valdator.roiwebui.taglibs.common;

import valdator.roi.ejb.client.beans.PropertyObjectClientBean;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.webcomponents.common.WebContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Unterstuetzungsklasse, um eine Spezialsortierung von java.util.ArrayList Objekten zu erreichen.
 */
public class PropertySortHelper
{
    /* Aktueller WebContext */
    private WebContext webContext;

    /**
     * Konstruktor.
     * @param wc
     */
    public PropertySortHelper(WebContext wc)
    {
	webContext = wc;
    }

    /**
     * Sortiere Liste nach Sortiermethode und Sortierrichtung.
     * 
     * @param sortList
     * @param sortMethod
     * @param sortDirection
     *            0 = aufsteigend , 1 = absteigend
     * @throws Exception
     */
    public void performSort(ArrayList sortList, String sortMethod, int sortDirection) throws Exception
    {
	// Sortiere Vergleicher Objekt
	PropertySortComparator comp = new PropertySortComparator(sortMethod);
	// Unlike OptionListSortHelper, "intern" is sorted here too, by the property sort sequence.
	Collections.sort(sortList, comp);
	// Only 1 reverses the sorted list. Any other value keeps ascending order.
	if (sortDirection == 1)
	{
	    // Drehe Liste um
	    Collections.reverse(sortList);
	}
    }

    /**
     * Vergleicher Klasse.
     */
    private class PropertySortComparator implements Comparator
    {
	private String sortMethod = null;

	/**
	 * Konstruktor.
	 * @param method
	 */
	public PropertySortComparator(String method)
	{
	    sortMethod = method;
	}

	/**
	 * Vergleicher Methode der Spezialsortierung.
	 * @param o1
	 * @param o2
	 * @return status
	 *            Status des Vergleiches
	 */
	public int compare(Object o1, Object o2)
	{
	    int iRet = 0;
	    try
	    {
		// Sort sequences are compared as integers, so 2 sorts before 10. Methods other than
		// "intern" and "alpha" leave every pair equal.
		if (sortMethod.equalsIgnoreCase("intern"))
		{
		    // Vergleiche in interner Reihenfolge
		    Integer i1 = new Integer(((PropertyObjectClientBean) o1).getPropertySortsequence());
		    Integer i2 = new Integer(((PropertyObjectClientBean) o2).getPropertySortsequence());
		    iRet = i1.compareTo(i2);
		}
		else
		if (sortMethod.equalsIgnoreCase("alpha"))
		{
		    // Alphabetischer Vergleich
		    WebResourcesProperties wrp = WebResourcesProperties.getInstance();
		    String s1 = wrp.getText(webContext.getLocale(), ((PropertyObjectClientBean) o1).getPropertyTextkey());
		    String s2 = wrp.getText(webContext.getLocale(), ((PropertyObjectClientBean) o2).getPropertyTextkey());
		    // Text keys are resolved for the current locale and compared after upper-casing, so
		    // case does not affect order.
		    iRet = s1.toUpperCase().compareTo(s2.toUpperCase());
		}
	    }
	    catch (Exception e)
	    {
		// A failed lookup or cast is logged and the pair counts as equal, so the sort still
		// completes.
		e.printStackTrace(System.err);
	    }
	    return iRet;
	}
    }
}
