/*
 * Searches address persons that have a fax number and returns rows of display name, family name
 * and the full number. The SQL pieces come from the database-specific DatabaseInterface. Each
 * space-separated token of the query adds three placeholders to the WHERE clause, and
 * SearchClass.specialSearch runs the statement with the matching bind values.
 */
package valdator.desk4web.address.common;

import valdator.desk4web.address.interfaces.faxsearch.FaxSearchInterface;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.database.common.DatabaseInterface;
import valdator.roi.ejb.database.common.DatabaseUtils;
import valdator.roi.search.SearchClass;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

public class FaxSearchImpl implements FaxSearchInterface
{

    /**
     * Delegates to the private query builder; query must not be null because it goes straight into
     * a StringTokenizer.
     */
    @Override
    public ArrayList getFaxNumbers(SessionController sessionController,
                                   String query) throws Exception
    {
        return selectAdressFaxData(sessionController, query);
    }


    private ArrayList selectAdressFaxData(SessionController sessionController,
                                          String query) throws Exception
    {
        System.err.println("selectAdressFaxData");

        Vector bindAttributes = new Vector();

        DatabaseUtils du = new DatabaseUtils();
        DatabaseInterface di = du.getDatabaseInterfaceImpl();

        //TITEL
        //GIVENNAME
        //FAMILYNAME
        //NUMBER

        // CONCAT mit 3 fixen feldern
        String ifS = di.buildIf(di.buildLength("b.TITLE") + " > 0",
                                "' '",
                                "''");
        // The display name joins title and given name, with the space from ifS only when the title
        // is non-empty: "Dr" and "Anna" give "Dr Anna", and an empty title gives just "Anna".
        String concatS =
di.buildConcatIf(new String[]
                 { "b.TITLE", ifS, "b.GIVENNAME" },
                 new boolean[]
                 { true, false, true });
        // The fax number is country code, prefix, number and direct access concatenated with no
        // separators.
        String concatS2 = di.buildConcat(new String[] { "f.COUNTRYCODE", "f.PREFIX", "f.NUMBER", "f.DIRECTACCESS" });

        String selectvalues = "distinct " + concatS + " as name,b.FAMILYNAME," + concatS2;
        String fromvalues = "GLOBALOBJECT roi_0, " + "d4waddressperson b, " + "d4waddresscontainer c, " + "d4waddressphonerelation d, " + "relationobject e, " + "d4waddressphone f, " + "d4waddresspersonrelation g, " + "relationobject h";

        // Person b and container c are tied through relation h, whose row is also in g. Container
        // and phone f are tied through relation e, whose row is also in d. Only phones of type fax
        // qualify.
        String wherevalue = "roi_0.id = c.id and b.id = h.rightobject and c.id = h.leftobject and g.id = h.id and " + "d.id = e.id and c.id = e.leftobject and f.id = e.rightobject and " + "f.type='fax' and (";

        StringTokenizer st = new StringTokenizer(query, " ");
        String or = "";
        while (st.hasMoreElements())
        {
            String q = (String) st.nextElement();
            // Three bind values per token, in the order of the three placeholders added below:
            // number, title with given name, family name. For "meier 0049" the list is "%meier%"
            // three times, then "%0049%" three times.
            bindAttributes.add("%" + q.toLowerCase() + "%");
            bindAttributes.add("%" + q.toLowerCase() + "%");
            bindAttributes.add("%" + q.toLowerCase() + "%");

            concatS = di.buildConcat(new String[] { "f.COUNTRYCODE", "f.PREFIX", "f.NUMBER", "f.DIRECTACCESS" });
            concatS2 = di.buildConcat(new String[] { "b.TITLE", "' '", "b.GIVENNAME" });
            // Tokens are ORed, so a row matches when any token hits any of the three fields; this
            // name expression always puts the literal space between title and given name, without
            // the length check used for the selected column.
            wherevalue += or + " " + concatS + " like ? or " + di.buildCIWhere(concatS2, "?") + " or " + di.buildCIWhere("b.FAMILYNAME", "?") + " ";

            or = " or ";
        }
        wherevalue += ")";

        SearchClass sc = new SearchClass(sessionController);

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
