package valdator.desk4web.address.editmasks.d4waddressmailaddressbook.common;

import valdator.roi.ejb.common.MailSearchBean;
import valdator.roi.ejb.common.MailSearchUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.mailaddressbook.common.MailAddressBookSearchHelper;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

/**
 * The address book search of the mail mask with the address module: the users of the server (as
 * MailAddressBookSearchHelper finds them) and the mail addresses of the address books' persons,
 * address objects (organisations, departments) and mailing lists (as the mail searches of
 * MailSearchUtils find them), each mail address once.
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
            for (MailSearchBean msb : new MailSearchUtils(sessionController).getMailAddresse(words)) {
                if (!showHash.containsKey(msb.getMailAddress())) {
                    showHash.put(msb.getMailAddress(), msb.getMailAddress());
                    addAddressToList(0, msb.getName(), msb.getFirstName(), msb.getMailAddress());
                }
            }
        }
        return addressList;
    }
}
