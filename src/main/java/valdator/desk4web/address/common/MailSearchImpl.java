/*
 * Looks up e-mail addresses of address persons for a free-text query, returning display name,
 * family name and address per distinct row. selectAdressMailData assembles SQL through the
 * database-specific DatabaseInterface and runs it with SearchClass.specialSearch.
 * selectAdressMailData_OLD expresses a similar join through SearchClass builder calls instead.
 * Container c links to person a through relation e and to email b through relation g.
 */
package valdator.desk4web.address.common;

import valdator.desk4web.address.ejb.client.beans.D4wAddressContainerClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressEmailClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressEmailRelationClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressPersonClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressPersonRelationClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.database.common.DatabaseInterface;
import valdator.roi.ejb.database.common.DatabaseUtils;
import valdator.roi.interfaces.mailsearch.MailSearchInterface;
import valdator.roi.search.SearchClass;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

public class MailSearchImpl implements MailSearchInterface
{
    /**
     * Interface entry point; delegates to the SQL-string search.
     */
    public ArrayList getMailAddresses(SessionController sessionController,
                                      String query) throws Exception
    {
        return selectAdressMailData(sessionController, query);
    }


    private ArrayList selectAdressMailData(SessionController sessionController,
                                           String query) throws Exception
    {
        System.err.println("selectAdressMailData");

        Vector bindAttributes = new Vector();

        DatabaseUtils du = new DatabaseUtils();
        DatabaseInterface di = du.getDatabaseInterfaceImpl();

        //TITEL
        //GIVENNAME
        //FAMILYNAME

        // CONCAT mit 3 fixen feldern
        String ifS = di.buildIf(di.buildLength("a.TITLE") + " > 0",
                                "' '",
                                "''");
        // Title and given name are joined with a space only when the title is non-empty, so "Dr"
        // and "Anna" show as "Dr Anna" and an empty title shows as "Anna".
        String concatS =
di.buildConcatIf(new String[]
                 { "a.TITLE", ifS, "a.GIVENNAME" },
                 new boolean[]
                 { true, false, true });

        String selectvalues = "distinct " + concatS + " as name, a.FAMILYNAME, b.MAILADDRESS";
        String fromvalues = "GLOBALOBJECT roi_0, D4wAddressPerson a, D4wAddressEmail b, D4wAddressContainer c, D4wAddressPersonRelation d, RelationObject e, D4wAddressEmailRelation f, RelationObject g";

        // d and f are the relation rows that share ids with e and g. Both relations start at
        // container c; e ends at the person and g ends at the email.
        String wherevalue = "roi_0.id = c.id and " + "f.id = g.id and " + "d.id = e.id and " + "c.id = e.leftobject and " + "c.id = g.leftobject and " + "a.id = e.rightobject and " + "b.id = g.rightobject and (";

        // Each token adds three placeholders and three bind values in the same order: name, family
        // name, mail address. Tokens are ORed, so the query "anna gmx" yields six bind values and
        // matches rows where either token appears in any of the three fields.
        StringTokenizer st = new StringTokenizer(query, " ");
        String or = "";
        while (st.hasMoreElements())
        {
            String q = (String) st.nextElement();
            bindAttributes.add("%" + q.toLowerCase() + "%");
            bindAttributes.add("%" + q.toLowerCase() + "%");
            bindAttributes.add("%" + q.toLowerCase() + "%");

            // Here the literal space is always placed between title and given name, without the
            // length check used for the selected name column.
            concatS =
di.buildConcatIf(new String[]
                 { "a.TITLE", "' '", " a.GIVENNAME" },
                 new boolean[]
                 { true, false, true });
            String ciS = di.buildCIWhere(concatS, "?");

            wherevalue += or + ciS + " or " + di.buildCIWhere("a.FAMILYNAME", "?") + " or " + di.buildCIWhere("b.MAILADDRESS", "?") + " ";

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



    /**
     * Builds the join with SearchClass calls that refer to classes by position in className: 0
     * global object, 1 person, 2 email, 3 container, 4 person relation, 5 its relation object, 6
     * email relation, 7 its relation object.
     */
    private ArrayList selectAdressMailData_OLD(SessionController sessionController,
                                               String query) throws Exception
    {
        System.err.println("selectAdressMailData");

        SearchClass sc = new SearchClass(sessionController);
        sc.setBindOn();

        String[] className = {
            GlobalObjectClientBean.CLASS_NAME,
            D4wAddressPersonClientBean.CLASS_NAME,
            D4wAddressEmailClientBean.CLASS_NAME,
            D4wAddressContainerClientBean.CLASS_NAME,
            D4wAddressPersonRelationClientBean.CLASS_NAME,
            RelationObjectClientBean.CLASS_NAME,
            D4wAddressEmailRelationClientBean.CLASS_NAME,
            RelationObjectClientBean.CLASS_NAME
        };

        sc.setClassname(className);
        sc.setJoin(GlobalObjectClientBean.CLASS_NAME,
                   null,
                   D4wAddressContainerClientBean.CLASS_NAME,
                   null);
        sc.setJoin(6,
                   null,
                   7,
                   null);

        sc.setSearchClauseAND();
        sc.setJoin(4,
                   null,
                   5,
                   null);
        sc.setSearchClauseAND();
        // Container 3 is joined to the left object of both relation objects 5 and 7. Below, person
        // 1 and email 2 are joined to their right objects, matching the joins of the SQL version.
        sc.setJoin(3,
                   null,
                   5,
                   RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE);
        sc.setSearchClauseAND();
        sc.setJoin(3,
                   null,
                   7,
                   RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE);

        sc.setSearchClauseAND();

        sc.setJoin(1,
                   null,
                   5,
                   RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE);
        sc.setSearchClauseAND();
        sc.setJoin(2,
                   null,
                   7,
                   RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE);

        sc.setSearchClauseAND();

        // Distinct rows are taken over given name, family name and mail address; unlike the SQL
        // version, the title is not part of the name.
        sc.setDistinctSpezification(new String[]
                                    { D4wAddressPersonClientBean.CLASS_NAME,
                                      D4wAddressPersonClientBean.CLASS_NAME,
                                      D4wAddressEmailClientBean.CLASS_NAME
                                    },
                                    new String[]
                                    { "GIVENNAME",
                                      "FAMILYNAME",
                                      "MAILADDRESS"
                                    });

        StringTokenizer st = new StringTokenizer(query, " ");

        // For each token, three LIKE clauses are added on given name, family name and mail
        // address, with OR and AND calls between them; the raw token is used without lowercasing.
        while (st.hasMoreElements())
        {
            String q = (String) st.nextElement();
            System.err.println("token: " + q);

            sc.setAttributeLIKE(D4wAddressPersonClientBean.CLASS_NAME, "GIVENNAME", "%" + q + "%", true);
            sc.setAttributeLIKE(D4wAddressPersonClientBean.CLASS_NAME, "FAMILYNAME", "%" + q + "%", true);
            sc.setSearchClauseOR();
            sc.setAttributeLIKE(D4wAddressEmailClientBean.CLASS_NAME, "MAILADDRESS", "%" + q + "%", true);

            sc.setSearchClauseOR();
            sc.setSearchClauseAND();
        }

        // Runs the search rooted at the global object class and returns the distinct value rows.
        sc.openSearch(GlobalObjectClientBean.CLASS_NAME);

        ArrayList al = sc.getDistinctList();
        return al;

    }
}
