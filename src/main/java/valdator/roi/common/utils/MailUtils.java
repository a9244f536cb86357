/*
 * Gathers the sender addresses the logged-in user may send mail from, and reads the footer text
 * for one address from a user's home folder. getAllSenderAddresses merges three sources in this
 * order: the SenderAddresses property of each group in MetaDb, the user's email profile addresses,
 * and the semicolon-separated application profile value. A hashtable of addresses already seen
 * keeps the first occurrence of each address and drops later duplicates. If any group sets
 * OnlySenderAddresses to true, the email profile addresses are left out, but the application
 * profile addresses are still added. getFooterText loads the footer file named after an address
 * and can escape it so it fits inside a quoted string.
 */
package valdator.roi.common.utils;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.agceptit.metadb.client.common.MetaDbException;
import valdator.commons.string.StringUtils;
import valdator.roi.common.beans.SenderAddressBean;
import valdator.roi.ejb.client.beans.AppUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.EmailUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.common.SessionController;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Mail Utilities
 */
public class MailUtils {

    /**
     * Used by both methods to reach the login user, MetaDb and object lookups.
     */
    private final SessionController sessionController;

    /**
     * Constructor
     *
     * @param sessionController SessionController
     */
    public MailUtils(SessionController sessionController) {
        this.sessionController = sessionController;
    }

    /**
     * Get all Sender Email Addresses
     *
     * @return ArrayList(<SenderAddressBean>)
     * @throws Exception Exception
     */
    public ArrayList<SenderAddressBean> getAllSenderAddresses() throws Exception {
        final DirectoryUserObjectClientBean user = sessionController.getLoginUser();
        final ArrayList<SenderAddressBean> senderAddressList = new ArrayList<>();
        final Hashtable<String, String> senderAddressHash = new Hashtable<>();
        // A single group that sets the flag is enough, and nothing resets it once it is true.
        boolean onlySenderAddresses = false;

        try {
            final MetaDb metaDb = sessionController.getMetaDbInstance();
            Vector groups = metaDb.getAllGroupsOfUser();
            if (groups != null) {
                final int len = groups.size();
                for (int i = 0; i < len; i++) {
                    String[] senderAddresses = null;
                    // E.g. group "sales" gives
                    // "MAIN_GROUP_MANAGEMENT/sales/roiwebui/control/mail/".
                    final String metaDbPath = "MAIN_GROUP_MANAGEMENT/" + groups.get(i) + "/roiwebui/control/mail/";
                    try {
                        final String[] osa = metaDb.getSimplePropertyValue(metaDbPath + "OnlySenderAddresses");
                        // Only the first value counts, trimmed and compared without regard to
                        // case; a missing property throws MetaDbException, which is ignored.
                        if (osa != null && osa.length > 0 && osa[0].trim().equalsIgnoreCase("true")) {
                            onlySenderAddresses = true;
                        }
                    } catch (final MetaDbException e1) {
                        // nothing
                    }

                    try {
                        // A missing property leaves senderAddresses null, so that group adds
                        // nothing.
                        senderAddresses = metaDb.getSimplePropertyValue(metaDbPath + "SenderAddresses");
                    } catch (final MetaDbException e1) {
                        // nothing
                    }
                    if (senderAddresses != null) {
                        final int senderAddrLen = senderAddresses.length;
                        for (int j = 0; j < senderAddrLen; j++) {
                            // Groups are read in list order, so the first group that names an
                            // address fixes its place in the result.
                            if (!senderAddressHash.containsKey(senderAddresses[j])) {
                                final SenderAddressBean sab = new SenderAddressBean();
                                sab.setFromAddress(senderAddresses[j]);
                                senderAddressList.add(sab);
                                senderAddressHash.put(senderAddresses[j], "");
                            }
                        }
                    }
                }
            }
        } catch (final MetaDbException e1) {
            // A MetaDbException from getting MetaDb or the group list ends group processing;
            // addresses already collected are kept, and both profile sources are still read.
            e1.printStackTrace();
        }
        // e-mail addresses from user profile
        if (!onlySenderAddresses) {
            final EmailUserProfileObjectClientBean[] emailUser = user.getEmailUserProfiles();
            if (emailUser != null) {
                final int len = emailUser.length;
                for (int i = 0; i < len; i++) {
                    final String mailAddr = emailUser[i].getEmailAddress();
                    if (!senderAddressHash.containsKey(mailAddr)) {
                        final SenderAddressBean sab = new SenderAddressBean();
                        sab.setFromAddress(mailAddr);
                        // Only the profile at index 0 is flagged as the default, and only if a
                        // group has not already supplied that address.
                        if (i == 0) {
                            sab.setDefaultFromAddress(true);
                        }
                        senderAddressList.add(sab);
                        senderAddressHash.put(mailAddr, "");
                    }
                }
            }
        }
        // AppuserProfile
        final AppUserProfileObjectClientBean aupocb = user.getApplicationUserProfile("roi",
                "valdator.roi.SendingEmailAddress");
        if (aupocb != null && aupocb.getAppValue() != null) {
            StringTokenizer st = new StringTokenizer(aupocb.getAppValue(), ";");
            final int len = st.countTokens();
            for (int i = 0; i < len; i++) {
                final String mailAddr = st.nextToken().replaceAll("[\\s]*", "");
                if (!senderAddressHash.containsKey(mailAddr)) {
                    final SenderAddressBean sab = new SenderAddressBean();
                    sab.setFromAddress(mailAddr);
                    senderAddressList.add(sab);
                    senderAddressHash.put(mailAddr, "");
                }
            }
        }
        // Order of the list: group addresses, then email profile addresses, then application
        // profile addresses.
        return senderAddressList;
    }

    /**
     * Get the mail footer text for a sender address
     *
     * @param user user whose home folder holds the footer
     * @param fromAddress String
     * @param withReplace escape line breaks and quotes
     * @return footer text, empty if none is found
     * @throws Exception Exception
     */
    public String getFooterText(DirectoryUserObjectClientBean user, String fromAddress, boolean withReplace)
            throws Exception {
        final String footerName = "MailFooter_" + fromAddress + ".txt";
        String footerText = "";
        FileObjectClientBean footerObject = null;
        try {
            footerObject = (FileObjectClientBean) sessionController.findGlobalObjectByPath(
                    user.getPrimaryUserProfile().getHomeFolder(), "MyAdmin/Mail/" + footerName);
            if (footerObject != null) {
                final StringUtils su = new StringUtils();
                // The added leading and trailing newlines keep the footer apart from the mail
                // body.
                footerText = "\n" + su.streamToString(footerObject.getContentStream()) + "\n";
                if (withReplace) {
                    // Each line feed becomes a backslash followed by n, each carriage return a
                    // backslash followed by r, and each double quote a backslash followed by a
                    // quote. The newlines added above are escaped as well.
                    footerText = footerText.replaceAll("\n", "\\\\n");
                    footerText = footerText.replaceAll("\r", "\\\\r");
                    footerText = footerText.replaceAll("\"", "\\\\\"");
                }
            }
        } catch (final Exception e) {
        }
        // Any failure, such as a missing home folder or a failed cast, yields the empty string
        // instead of an exception.
        return footerText;
    }

}
