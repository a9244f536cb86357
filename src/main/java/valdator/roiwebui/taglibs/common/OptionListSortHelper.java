package valdator.roiwebui.taglibs.common;

import valdator.roiwebui.common.ListInfoBean;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.webcomponents.common.WebContext;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Unterstuetzungsklasse, um eine Spezialsortierung von java.util.List Objekten zu erreichen. 
 */
public class OptionListSortHelper
{
    /* Aktueller WebContext */
    private WebContext webContext;

    /**
     * Konstruktor.
     * @param wc
     */
    public OptionListSortHelper(WebContext wc)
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
    public void performSort(List sortList, String sortMethod, int sortDirection) throws Exception
    {
	// With "intern" the list keeps the order it arrived in. Every other method sorts it.
	if (!sortMethod.equalsIgnoreCase("intern"))
	{
	    // Sortiere Vergleicher Objekt
	    OptionListSortComparator comp = new OptionListSortComparator(sortMethod);
	    Collections.sort(sortList, comp);

	    // Only 1 reverses the sorted list. Any other value, including 0, keeps ascending order.
	    if (sortDirection == 1)
	    {
		// Drehe Liste um
		Collections.reverse(sortList);
	    }
	}
    }

    /**
     * Vergleicher Klasse.
     */
    private class OptionListSortComparator implements Comparator
    {
	private String sortMethod = null;

	/**
	 * Konstruktor.
	 * @param method
	 */
	public OptionListSortComparator(String method)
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
		// Only "alpha" orders anything. For other methods every pair compares equal, and since
		// Collections.sort is stable the list keeps its order.
		if (sortMethod.equalsIgnoreCase("alpha"))
		{
		    // Alphabetischer Vergleich
		    WebResourcesProperties wrp = WebResourcesProperties.getInstance();
		    String s1 = wrp.getText(webContext.getLocale(), ((ListInfoBean) o1).getText());
		    String s2 = wrp.getText(webContext.getLocale(), ((ListInfoBean) o2).getText());
		    // Texts are resolved for the current locale and compared after upper-casing, so
		    // "apple" and "Apple" rank equal.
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
