/*
 * Lists every ExeMan profile with a single search that joins the generic global object class to
 * the profile class. The search is opened on the global class, its items are read and the search
 * is closed. Those items are then converted into an array of profile beans.
 */
package valdator.desk4web.exeman.ejb.common;

import valdator.desk4web.exeman.ejb.client.beans.D4wExeManProfileClientBean;
import valdator.roi.common.utils.JavaUtil;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.search.SearchClass;

/**
 * 
 * Diverse Utils fuer ExeMan
 * 
 */
public class ExeManUtils {


	/**
	 * Returns null instead of an array if the search or the array conversion fails.
	 */
	public D4wExeManProfileClientBean[] getAllProfiles(SessionController sessionController) throws Exception {
		D4wExeManProfileClientBean[] allProfiles = null;
	    GlobalObjectClientBean[] goRet = null;
		try {
			SearchClass sc = new SearchClass(sessionController);
			
	        sc.setBindOn();
			
	        // Both class names are set and joined so that only global objects that are also
	        // profiles come back.
	        sc.setClassname(new String[] { GlobalObjectClientBean.CLASS_NAME, D4wExeManProfileClientBean.CLASS_NAME });
	        sc.setJoin(GlobalObjectClientBean.CLASS_NAME,
	                        null, D4wExeManProfileClientBean.CLASS_NAME, null);
	        sc.openSearch(GlobalObjectClientBean.CLASS_NAME);
	        goRet = sc.getItems();
	        sc.closeSearch();
	        
            JavaUtil ju = new JavaUtil();
            try {
            	// The conversion goes by the profile class name, and any exception it throws is
            	// dropped, leaving allProfiles null.
            	allProfiles = (D4wExeManProfileClientBean[]) ju.convertArray(goRet, D4wExeManProfileClientBean.class.getName());
            }
            catch(Exception e) {
            	
            }
	        
			
		}
		catch (Exception e) {
            // Search errors go to ExceptionUtils.handleException, and the method still returns
            // null unless that call rethrows.
            ExceptionUtils.handleException(e);
        }
		
		return allProfiles;
	}
	
	
	
}
