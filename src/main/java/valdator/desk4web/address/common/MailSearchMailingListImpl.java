/*
 * Finds mailing lists whose name contains any query token, ignoring case. For each list it returns
 * a fixed text-key prefix, the list name with a trailing quote, and a reference built from the
 * list id. Only GLOBALOBJECT rows that are also mailing-list rows are considered.
 */
package valdator.desk4web.address.common;

import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.database.common.DatabaseInterface;
import valdator.roi.ejb.database.common.DatabaseUtils;
import valdator.roi.interfaces.mailsearch.MailSearchInterface;
import valdator.roi.search.SearchClass;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

public class MailSearchMailingListImpl implements MailSearchInterface
{

    /**
     * Interface entry point; delegates to the mailing-list query.
     */
    public ArrayList getMailAddresses(SessionController sessionController,
                                      String query) throws Exception
    {
        return selectAddressMailingListMailData(sessionController, query);
    }


    private ArrayList selectAddressMailingListMailData(SessionController sessionController,
                                                       String query) throws Exception
    {
        System.err.println("selectAddressMailingListMailData");

        Vector bindAttributes = new Vector();

        DatabaseUtils du = new DatabaseUtils();
        DatabaseInterface di = du.getDatabaseInterfaceImpl();

        // Appends a double-quote character to the list name for the second column.
        String concatS = di.buildConcat(new String[] { "roi_0.name", "'\"'" });
        // Builds a reference that ends in the list id. For example id 42 gives
        // "TextKey:valdator.desk4web.address.mailsearch.Mailinglist:@42.list". The id is cast to
        // text before concatenating.
        String concatS2 =
di.buildConcat(new String[]
               { "'TextKey:valdator.desk4web.address.mailsearch.Mailinglist:@'", di.castLongToString("roi_0.id"), "'.list'" });

        // The columns are an opening-quote prefix, the list name with a closing quote, and the
        // reference. A list named "Team" yields
        // "\"TextKey:valdator.desk4web.address.mailsearch.Mailinglist:" and "Team\"".
        String selectvalues = "distinct " + "'\"TextKey:valdator.desk4web.address.mailsearch.Mailinglist:', " + concatS + ", " + concatS2;
        String fromvalues = "GLOBALOBJECT roi_0, " + "d4waddressmailinglist b ";

        String wherevalue = "roi_0.id = b.id and (";

        // One placeholder and one lowercased bind value per token, ORed: "sales team" gives
        // "%sales%" and "%team%".
        StringTokenizer st = new StringTokenizer(query, " ");
        String or = "";
        while (st.hasMoreElements())
        {
            String q = (String) st.nextElement();
            bindAttributes.add("%" + q.toLowerCase() + "%");

            wherevalue += or + di.buildCIWhere("roi_0.name", "?") + " ";

            or = " or ";
        }
        wherevalue += ")";

        SearchClass sc = new SearchClass(sessionController);

        // All three selected columns are text, matching the three STRING types given to
        // specialSearch.
        ArrayList al = sc.specialSearch(selectvalues,
                                        fromvalues,
                                        wherevalue,
                                        "",
                                        new String[]
                                        { "STRING", "STRING", "STRING" },
                                        bindAttributes,
                                        true);

        return al;
    }
}
