/*
 * Turns a semicolon-separated recipient string into single addresses and replaces each entry that
 * points to a mailing list with that list's member addresses. generateToAddresses does the
 * splitting and expansion, and generateToAddressesString runs it and joins the result back into
 * one string.
 */
package valdator.roiwebui.editmasks.mailobject.common;

import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.AddressMailingListHelperInterface;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MailObjectHelper {

  public MailObjectHelper() {
  }

  public String generateToAddressesString(String addressString, SessionController sessionController) throws Exception {

    String[] addressArr = generateToAddresses(addressString, sessionController);

    String seperator = "";
    StringBuffer addressStr = new StringBuffer();
    if (addressArr != null) {
      int len = addressArr.length;
      for (int i = 0; i < len; i++) {
        addressStr.append(seperator + addressArr[i]);
        if (seperator.length() == 0) {
          seperator = "; ";
        }
      }
    }

    return addressStr.toString();
  }

  public String[] generateToAddresses(String addressString, SessionController sessionController) throws Exception {

    // get emailadresses, mailinglist addresses are expanded to their members
    StringTokenizer st = new StringTokenizer(addressString, ";");
    ArrayList addressList = new ArrayList();

    while (st.hasMoreTokens()) {
      String singelAddress = st.nextToken().trim();
      // Empty tokens, such as the gap in "a;;b" or a trailing ";", are skipped.
      if (singelAddress.length() > 0) {
        Pattern pattern = Pattern.compile(".*<.*@(\\d+)\\.list>");
        Matcher matcher = pattern.matcher(singelAddress);
        if (matcher.matches()) {
          try {
            Long id = new Long(matcher.group(1));

            // The helper class is loaded by name at run time, and its constructor is looked up by
            // the exact runtime class of the session controller. If the class is absent, the entry
            // is dropped without notice, while any other reflection failure propagates to the
            // caller.
            Class c = Class.forName("valdator.desk4web.address.common.AddressMailingListHelper");
            Constructor constr = c.getConstructor(sessionController.getClass());
            AddressMailingListHelperInterface mlHelper = (AddressMailingListHelperInterface) constr
                .newInstance(sessionController);

            addressList.addAll(mlHelper.getAllMailAddressesWithNameFromMailingList(id));
          } catch (ClassNotFoundException e) {
            // ignore...
          }
        } else {
          addressList.add(singelAddress);
        }
      }
    }

    int len = addressList.size();
    String[] addresses = new String[len];
    for (int i = 0; i < len; i++) {
      addresses[i] = (String) addressList.get(i);
    }

    return addresses;
  }

}
