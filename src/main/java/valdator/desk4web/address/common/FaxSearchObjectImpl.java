/*
 * Searches address objects, not persons, whose container has a fax number, matching each query
 * token against the number or the object's name. Rows have three columns like the person-based fax
 * search: null in the first place, then the name, then the concatenated number.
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

public class FaxSearchObjectImpl implements FaxSearchInterface
{

    @Override
    public ArrayList getFaxNumbers(SessionController sessionController,
                                   String query) throws Exception
    {
        return selectAdressObjectFaxData(sessionController, query);
    }


    private ArrayList selectAdressObjectFaxData(SessionController sessionController,
                                                String query) throws Exception
    {
        System.err.println("selectAdressObjectFaxData");

        Vector bindAttributes = new Vector();

        DatabaseUtils du = new DatabaseUtils();
        DatabaseInterface di = du.getDatabaseInterfaceImpl();

        //NAME
        //NUMBER

        String concatS = di.buildConcat(new String[] { "f.COUNTRYCODE", "f.PREFIX", "f.NUMBER", "f.DIRECTACCESS" });

        // The literal null fills the first column so each row lines up with the three STRING
        // column types passed to specialSearch.
        String selectvalues = "distinct null, b1.name," + concatS;

        //FROM Address
        String fromvalues = "GLOBALOBJECT roi_0, " + "d4waddress b, " + "globalobject b1, " + "d4waddresscontainer c, " + "d4waddressphonerelation d, " + "relationobject e, " + "d4waddressphone f";

        // WHERE Address
        String wherevalue = "roi_0.id = c.id and b1.id = b.id and b.D4WADDRESSCONTAINER = c.id and " + "d.id = e.id and c.id = e.leftobject and f.id = e.rightobject and " + "f.type='fax' and (";

        // Each space-separated token adds two placeholders, fax number and case-insensitive name,
        // plus two matching bind values, and tokens are ORed. The query "fax 030" gives "%fax%",
        // "%fax%", "%030%", "%030%".
        StringTokenizer st = new StringTokenizer(query, " ");
        String or = "";
        while (st.hasMoreElements())
        {
            String q = (String) st.nextElement();
            // The value is lowercased for the case-insensitive name match; the number match uses
            // the same value with plain like.
            bindAttributes.add("%" + q.toLowerCase() + "%");
            bindAttributes.add("%" + q.toLowerCase() + "%");

            concatS = di.buildConcat(new String[] { "f.COUNTRYCODE", "f.PREFIX", "f.NUMBER", "f.DIRECTACCESS" });

            // where in Adresse
            wherevalue += or + " " + concatS + " like ? or " + di.buildCIWhere("b1.NAME", "?") + " ";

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
