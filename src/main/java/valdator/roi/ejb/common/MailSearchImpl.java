/*
 * Answers an address lookup by searching directory users' info and e-mail profiles for every word
 * of the query. It returns distinct name and address rows from the search engine. The search joins
 * a global object to an info profile, then ties the info profile and the e-mail profile to user
 * profiles that share the same directory user.
 */
package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.EmailUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.InfoUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.UserProfileObjectClientBean;
import valdator.roi.interfaces.mailsearch.MailSearchInterface;
import valdator.roi.search.SearchClass;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class MailSearchImpl implements MailSearchInterface {

    @Override
    public ArrayList getMailAddresses(SessionController sessionController, String query) throws Exception {
        return this.selectDirectoryUserMailData(sessionController, query);
    }

    private ArrayList selectDirectoryUserMailData(SessionController sessionController, String query) throws Exception {
        System.err.println("selectDirectoryUserMailData");
        SearchClass sc = new SearchClass(sessionController);
        sc.setBindOn();
        String[] className = {
            GlobalObjectClientBean.CLASS_NAME,
            InfoUserProfileObjectClientBean.CLASS_NAME,
            EmailUserProfileObjectClientBean.CLASS_NAME,
            UserProfileObjectClientBean.CLASS_NAME,
            UserProfileObjectClientBean.CLASS_NAME
        };
        sc.setClassname(className);
        sc.setJoin(GlobalObjectClientBean.CLASS_NAME, null, InfoUserProfileObjectClientBean.CLASS_NAME, null);

        // These joins use numeric indexes in place of class names, alongside the two user-profile
        // entries in className. Because of that, the order of the className array matters for
        // which entries get connected.
        sc.setJoin(1, null, 3, null);
        sc.setSearchClauseAND();
        sc.setJoin(2, null, 4, null);
        sc.setSearchClauseAND();
        sc.setJoin(3, UserProfileObjectClientBean.DIRECTORYUSEROBJECT_ATTRIBUTE, 4, UserProfileObjectClientBean.DIRECTORYUSEROBJECT_ATTRIBUTE);
        sc.setSearchClauseAND();

        // Rows are made distinct on given name, family name and address. Users who share all three
        // therefore appear once.
        sc.setDistinctSpezification(new String[]{
                InfoUserProfileObjectClientBean.CLASS_NAME,
                InfoUserProfileObjectClientBean.CLASS_NAME,
                EmailUserProfileObjectClientBean.CLASS_NAME },
            new String[]{
                "GIVENNAME",
                "FAMILYNAME",
                EmailUserProfileObjectClientBean.EMAILADDRESS_ATTRIBUTE
            }
        );
        // Each space-separated word becomes a substring match on given name, family name or
        // address. The clause calls add the word's conditions to the search, with an AND after
        // them. Example: the query "an lee" adds the patterns "%an%" and then "%lee%". An empty
        // query adds no word conditions.
        StringTokenizer st = new StringTokenizer(query, " ");
        while (st.hasMoreElements())
        {
            String q = (String) st.nextElement();
            sc.setAttributeLIKE(InfoUserProfileObjectClientBean.CLASS_NAME, "GIVENNAME", "%"+q+"%", true);
            sc.setAttributeLIKE(InfoUserProfileObjectClientBean.CLASS_NAME, "FAMILYNAME", "%" + q + "%", true);
            sc.setSearchClauseOR();
            sc.setAttributeLIKE(EmailUserProfileObjectClientBean.CLASS_NAME, EmailUserProfileObjectClientBean.EMAILADDRESS_ATTRIBUTE, "%" + q + "%", true);
            sc.setSearchClauseOR();
            sc.setSearchClauseAND();
        }
        sc.openSearch(GlobalObjectClientBean.CLASS_NAME);
        ArrayList al = sc.getDistinctList();
        return al;
    }

}
