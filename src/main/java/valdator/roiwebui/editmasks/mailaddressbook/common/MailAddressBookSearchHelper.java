/*
 * Builds address book entries from an index search over info and email user profiles.
 * performSearch wraps the query into an index expression, loads each hit by id and hands every
 * matching profile to handleSystemUser. That method pairs an info profile with an email profile of
 * the same directory user. Each email address is added at most once per search, tracked in
 * showHash. addAddressToList formats the display strings and appends them to the caller's list,
 * which performSearch returns.
 */
package valdator.roiwebui.editmasks.mailaddressbook.common;

import valdator.roi.ejb.client.beans.EmailUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.InfoUserProfileObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.mailaddressbook.beans.MailAddressBookSearchItem;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class MailAddressBookSearchHelper {

    /**
     * Shared with the caller and never cleared here, so running a second search on the same helper
     * adds to the earlier results.
     */
    protected ArrayList addressList = null;
    protected Hashtable showHash = null;
    protected SessionController sessionController = null;

    public MailAddressBookSearchHelper(ArrayList addressList, SessionController sessionController) {
        this.addressList = addressList;
        this.sessionController = sessionController;
    }

    public ArrayList performSearch(String query) throws Exception {

        // A non-empty query without a trailing asterisk is widened to an exact or prefix match,
        // e.g. "lee" becomes "((lee) OR (lee*))". A null query throws at this line.
        if (!query.endsWith("*") && !query.equals("")) {
            query = "((" + query + ") OR (" + query + "*))";
        }
        if (!query.equals("")) {

            query = "((ancestors:INFOUSERPROFILEOBJECT AND (givenname:" + query + " OR familyname:" + query + ")) "
                    + "OR (ancestors:EMAILUSERPROFILEOBJECT " + "AND emailaddress:" + query + "))";
        } else {
            // An empty query selects every info and email user profile.
            query = "((ancestors:INFOUSERPROFILEOBJECT) OR (ancestors:EMAILUSERPROFILEOBJECT))";
        }

        // Reset for each search, so duplicate addresses are suppressed only within one call.
        showHash = new Hashtable();
        Vector vRes = sessionController.indexSearch(query, Integer.MAX_VALUE);
        int len = vRes.size();
        for (int i = 0; i < len; i++) {
            GlobalObjectClientBean go = null;
            try {
                // The text of each hit is parsed as a numeric id. A hit that fails to parse or
                // load leaves go null and is skipped silently.
                Long id = new Long(vRes.elementAt(i).toString());
                go = sessionController.getGlobalObjectById(id);
            } catch (Exception e) {

            }
            if ((go != null) && ((go instanceof InfoUserProfileObjectClientBean) || (go instanceof EmailUserProfileObjectClientBean))) handleSystemUser(go);
        }

        return addressList;
    }

    protected void handleSystemUser(GlobalObjectClientBean go) throws Exception {
        String familyName = null;
        String givenName = null;
        String mailAddress = null;
        String mailAddressType = null;
        boolean show = false;
        InfoUserProfileObjectClientBean iupocb = null;
        EmailUserProfileObjectClientBean eupocb = null;
        if (go instanceof InfoUserProfileObjectClientBean) {
            iupocb = (InfoUserProfileObjectClientBean) go;
            // Only the first email profile of the directory user is used. A user without one has
            // no eupocb and is skipped.
            EmailUserProfileObjectClientBean[] emailProfiles = iupocb.getDirectoryUserObject(sessionController).getEmailUserProfiles();
            if (emailProfiles.length > 0) {
                eupocb = emailProfiles[0];
            }
        } else if (go instanceof EmailUserProfileObjectClientBean) {
            eupocb = (EmailUserProfileObjectClientBean) go;
            iupocb = eupocb.getDirectoryUserObject(sessionController).getInfoUserProfile();
        }
        if ((eupocb != null) && (iupocb != null)) {

            mailAddress = eupocb.getEmailAddress();
            mailAddressType = "S";
            // The first profile seen for a given address wins, whether it was found through the
            // info side or the email side.
            if (!showHash.containsKey(mailAddress)) {
                familyName = iupocb.getFamilyName();
                givenName = iupocb.getGivenName();
                show = true;
                showHash.put(mailAddress, mailAddress);
            }
        }
        if (show) {
            // The id is always passed as 0.
            this.addAddressToList(0, familyName, givenName, mailAddress);
        }
    }

    protected void addAddressToList(long id, String familyName, String givenName, String mailAddress) {
        // Entries without a family name are dropped. A null given name or null address is treated
        // as empty.
        if ((familyName != null) && !familyName.equals("")) {
            if (givenName == null) {
                givenName = "";
            }
            if (mailAddress == null) {
                mailAddress = "";
            }

            String emailAddressStr = "";
            String listAddressStr = "";

            if (!givenName.equals("")) {
                emailAddressStr = givenName + " ";
                listAddressStr = ", " + givenName;
            }
            emailAddressStr += familyName;
            listAddressStr = familyName + listAddressStr;

            if (!mailAddress.equals("")) {
                emailAddressStr += " <" + mailAddress + ">";
                listAddressStr += " (" + mailAddress + ")";
            }

            // Puts a backslash before each single quote, e.g. O'Neil becomes O\'Neil in both
            // strings.
            emailAddressStr = emailAddressStr.replaceAll("\\'", "\\\\'");
            listAddressStr = listAddressStr.replaceAll("\\'", "\\\\'");

            MailAddressBookSearchItem searchItem = new MailAddressBookSearchItem();
            searchItem.setId(id);
            searchItem.setEmailAddressStr(emailAddressStr);
            searchItem.setListAddressStr(listAddressStr);
            this.addressList.add(searchItem);
        }
    }

}
