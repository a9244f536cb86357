package valdator.desk4web.address.common;

import valdator.desk4web.address.beans.AddressPhoneBean;

import java.util.Comparator;

/**
 * This class is needed to sort the array list with the phone-numbers,
 * default numbers first
 * 
 */
public class AddressPhoneBundleSortComparator implements Comparator {
	@Override
	public int compare(Object o1, Object o2) {

		AddressPhoneBean phoneBean1 = (AddressPhoneBean) o1;
		AddressPhoneBean phoneBean2 = (AddressPhoneBean) o2;

		int iRet = 0;
		try {
			// Default numbers sort first. Two non-default numbers compare equal, so a stable sort
			// keeps their order. On an exception the result is 0.
			if (phoneBean1.getDefaultNumber()) {
				iRet = -1;
			} else if(phoneBean2.getDefaultNumber()) {
				iRet = 1;
			} else {
				iRet = 0; 
			}
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return (iRet);
	}
}
