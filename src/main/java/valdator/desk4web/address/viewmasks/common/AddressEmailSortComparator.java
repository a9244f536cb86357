/*
 * Orders e-mail beans so that a bean flagged as default sorts ahead of one that is not, and two
 * non-default beans compare equal.
 */
package valdator.desk4web.address.viewmasks.common;

import valdator.desk4web.address.viewmasks.beans.AddressEmailBean;

import java.util.Comparator;

public class AddressEmailSortComparator implements Comparator
{
	  /**
	   * 
	   * @param o1 AddressEmailBean
	   * @param o2 AddressEmailBean
	   * @return int
	   */
	  public int compare(Object o1, Object o2)
	  {
	    AddressEmailBean emailBean1 = (AddressEmailBean)o1;
	    AddressEmailBean emailBean2 = (AddressEmailBean)o2;

	    int iRet = 0;
	    
	    try
	    {
	    	// The first bean's flag is tested first, so a default first bean gives -1 whatever the
	    	// second holds; an exception from a getter is printed and 0 is returned.
	    	if (emailBean1.getDefaultEmail())
	    		iRet = -1;
	    	else if (emailBean2.getDefaultEmail())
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
