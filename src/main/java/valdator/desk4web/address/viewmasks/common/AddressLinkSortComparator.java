/*
 * Orders link beans so that a default link sorts before non-default ones; an exception is printed
 * to standard error and yields 0.
 */
package valdator.desk4web.address.viewmasks.common;

import valdator.desk4web.address.viewmasks.beans.AddressLinkBean;

import java.util.Comparator;

public class AddressLinkSortComparator implements Comparator
{
	  public int compare(Object o1, Object o2)
	  {
	    AddressLinkBean linkBean1 = (AddressLinkBean)o1;
	    AddressLinkBean linkBean2 = (AddressLinkBean)o2;

	    int iRet = 0;
	    
	    try
	    {
	    	if (linkBean1.getDefaultLink())
	    		iRet = -1;
	    	else if (linkBean2.getDefaultLink())
	    		iRet = 1;
	    	else
	    		iRet = 0;
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace(System.err);
	    }
	    return iRet;
	  }
	
}
