package valdator.desk4web.address.editmasks.d4waddressmailaddressbook.common;

import valdator.desk4web.address.common.MailSearchImpl;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.mailaddressbook.common.MailAddressBookSearchHelper;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * The address book search of the mail mask with the address module: the users of the server (as
 * MailAddressBookSearchHelper finds them) and the persons of the address books with their mail
 * addresses (as the address module's mail search finds them), each mail address once.
 */
public class D4wAddressMailAddressBookSearchHelper extends MailAddressBookSearchHelper {

    public D4wAddressMailAddressBookSearchHelper(ArrayList addressList, SessionController sessionController, HttpServletRequest request) {
        super(addressList, sessionController);
    }

    public ArrayList performSearch(String query) throws Exception {
        super.performSearch(query);

        // the words of the query (without the wildcards of the index search)
        String words = query.replace('*', ' ').trim();
        if (words.length() > 0) {
            ArrayList rows = new MailSearchImpl().getMailAddresses(sessionController, words);
            if (rows != null) {
                for (int i = 0; i < rows.size(); i++) {
                    List row = (List) rows.get(i);
                    String givenName = getValue(row, 0);
                    String familyName = getValue(row, 1);
                    String mailAddress = getValue(row, 2);
                    if (mailAddress != null && !showHash.containsKey(mailAddress)) {
                        showHash.put(mailAddress, mailAddress);
                        addAddressToList(0, familyName, givenName, mailAddress);
                    }
                }
            }
        }
        return addressList;
    }

    private String getValue(List row, int index) throws Exception {
        if (row.size() <= index || row.get(index) == null) {
            return null;
        }
        Object value = row.get(index);
        String s = (value instanceof AttributeValue) ? ((AttributeValue) value).getString() : value.toString();
        return (s == null || s.length() == 0 || s.equals("null")) ? null : s.trim();
    }
}
