/*
 * Searches stored mail addresses for a space-separated query and returns a list of rows, each an
 * ArrayList of three attribute values. getMailAddresses hands the work to
 * selectAddressObjectMailData, which writes a SQL select over the address, container, relation and
 * email tables. It binds one pattern per token and column, then runs the query through
 * SearchClass.specialSearch. Before the rows are returned, the first column of each row is
 * replaced by a value built from the string "null". selectAddressObjectMailData_OLD builds a
 * comparable search through SearchClass's join, LIKE and distinct calls.
 */
package valdator.desk4web.address.common;

import valdator.desk4web.address.ejb.client.beans.D4wAddressClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressContainerClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressEmailClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressEmailRelationClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.AttributeValueString;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.database.common.DatabaseInterface;
import valdator.roi.ejb.database.common.DatabaseUtils;
import valdator.roi.interfaces.mailsearch.MailSearchInterface;
import valdator.roi.search.SearchClass;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

public class MailSearchObjectImpl	implements MailSearchInterface {
	
    /**
     * Returns exactly what selectAddressObjectMailData yields, including null when the search
     * itself returns null.
     */
    public ArrayList getMailAddresses(SessionController sessionController,
            String query)
        throws  Exception {
		return selectAddressObjectMailData(sessionController,query);
	}
    
    
    
    /**
     * Declares six classes and joins them: the address to its container, and the container and
     * email through a relation object's left and right ends. For each token it adds a LIKE test on
     * the global object's name and on the email's MAILADDRESS.
     */
    private ArrayList selectAddressObjectMailData_OLD(SessionController sessionController,
            String query)
        	throws  Exception
    {
        System.err.println("selectAddressObjectMailData");
        
        SearchClass sc = new SearchClass(sessionController);
        sc.setBindOn();
        
        String[] className = new String[] {
                GlobalObjectClientBean.CLASS_NAME,
                D4wAddressClientBean.CLASS_NAME,
                D4wAddressContainerClientBean.CLASS_NAME,
                D4wAddressEmailRelationClientBean.CLASS_NAME,
                RelationObjectClientBean.CLASS_NAME,
                D4wAddressEmailClientBean.CLASS_NAME
        };
        
        sc.setClassname(className);
        
        sc.setJoin(GlobalObjectClientBean.CLASS_NAME,
            null,
            D4wAddressContainerClientBean.CLASS_NAME,
            null
        );
        
        sc.setJoin(D4wAddressClientBean.CLASS_NAME,
                "D4WADDRESSCONTAINER",
                D4wAddressContainerClientBean.CLASS_NAME,
                null
            );
        sc.setSearchClauseAND();
        
        sc.setJoin(D4wAddressEmailRelationClientBean.CLASS_NAME,
            null,
            RelationObjectClientBean.CLASS_NAME,
            null
        );
        sc.setSearchClauseAND();
        
        sc.setJoin(D4wAddressContainerClientBean.CLASS_NAME,
            null,
            RelationObjectClientBean.CLASS_NAME,
            RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE
        );
        sc.setSearchClauseAND();
        
        sc.setJoin(D4wAddressContainerClientBean.CLASS_NAME,
            null,
            RelationObjectClientBean.CLASS_NAME,
            RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE
        );

        sc.setSearchClauseAND();
        
        sc.setJoin(D4wAddressEmailClientBean.CLASS_NAME,
            null,
            RelationObjectClientBean.CLASS_NAME,
            RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE
        );
       
        sc.setSearchClauseAND();
       
        // Three distinct columns are requested: the name twice, then the mail address; the first
        // name column is overwritten below.
        sc.setDistinctSpezification(
                new String[] {
                        GlobalObjectClientBean.CLASS_NAME,
                        GlobalObjectClientBean.CLASS_NAME,
                        D4wAddressEmailClientBean.CLASS_NAME                        
                },
                new String[] {
                    	GlobalObjectClientBean.NAME_ATTRIBUTE,
                    	GlobalObjectClientBean.NAME_ATTRIBUTE,
                        "MAILADDRESS"
                
                }
        );
        
        
        StringTokenizer st = new StringTokenizer(query," ");
        
        // Each token adds two LIKE conditions with the pattern %token%, followed by
        // setSearchClauseOR and then setSearchClauseAND.
        while (st.hasMoreElements()) {
            String q = (String)st.nextElement();
            System.err.println("token: " + q);
            sc.setAttributeLIKE(GlobalObjectClientBean.CLASS_NAME,
                    GlobalObjectClientBean.NAME_ATTRIBUTE,
                    "%" + q + "%",true
                    
            );
            sc.setAttributeLIKE(D4wAddressEmailClientBean.CLASS_NAME,
                    "MAILADDRESS",
                    "%" + q + "%",true
            );
            sc.setSearchClauseOR();
            sc.setSearchClauseAND();
        }
        
        
        
        // GlobalObject is the class the search is opened on; the distinct list read next holds one
        // ArrayList per row.
        sc.openSearch(GlobalObjectClientBean.CLASS_NAME);
        ArrayList al = sc.getDistinctList();
        if (al != null) {
            int len = al.size();
            for (int i=0;i < len;i++) {
                ArrayList alx = (ArrayList)al.get(i);
                AttributeValueString av = (AttributeValueString)alx.get(0);
                // The value cast from the first column is discarded; the casts throw
                // ClassCastException if that column is not an AttributeValueString.
                av = (AttributeValueString)AttributeValue.newAttributeValueObject("null");
                alx.remove(0);
                alx.add(0,av);
            }
        }
        return al;
    }
	
    /**
     * Writes the select by hand and matches any token: for query "anna bert" the bound values are
     * %anna%, %anna%, %bert%, %bert%. The where clause then ends in two buildCIWhere pairs joined
     * by or. A query without tokens leaves the parentheses empty and binds nothing.
     */
    private ArrayList selectAddressObjectMailData(SessionController sessionController,
    String query)
	throws  Exception
    {
		System.err.println("selectAddressObjectMailData");
		
		Vector bindAttributes = new Vector();
		// The name is selected twice so each row has three columns, and distinct applies to the
		// whole triple; the first name column is replaced after the search.
		String selectvalues = "distinct b1.name, b1.name, f.mailaddress";
		
		DatabaseUtils du = new DatabaseUtils();		
		DatabaseInterface di = du.getDatabaseInterfaceImpl();
				
		// roi_0 is the container's global object row and b1 the address's global object row. e is
		// the relation that links container c (leftobject) to email f (rightobject), and d shares
		// e's id.
		String fromvalues =
			"GLOBALOBJECT roi_0, d4waddress b, globalobject b1, d4waddresscontainer c, d4waddressemailrelation d, relationobject e, d4waddressemail f";
		
		String wherevalue =
			"roi_0.id = c.id and b.id = b1.id and b.D4WADDRESSCONTAINER = c.id and d.id = e.id and c.id = e.leftobject and "
			+ " f.id = e.rightobject and (";
		
        StringTokenizer st = new StringTokenizer(query," ");
		
        String or = "";
        while (st.hasMoreElements()) {
			String q = (String)st.nextElement();
			
			bindAttributes.add("%" + q.toLowerCase() + "%");
			bindAttributes.add("%" + q.toLowerCase() + "%");
			
			// Tokens after the first are prefixed with " or ", so a row is found if any token
			// matches either column.
			wherevalue = wherevalue + or + di.buildCIWhere("f.mailaddress", "?") + " or " + di.buildCIWhere("b1.name","?") + " ";
			or = " or ";			
		}
		
		wherevalue = wherevalue + ")";
				
		SearchClass sc = new SearchClass(sessionController);		
		// The type array names one STRING type for each of the three selected columns, in select
		// order.
		ArrayList al = sc.specialSearch(selectvalues,fromvalues, wherevalue 	, "", new String[]{"STRING", "STRING", "STRING"},bindAttributes,true);
		// A null result is returned unchanged; otherwise every row keeps its size, with only index
		// 0 swapped.
		if (al != null) {
			int len = al.size();
			// replace the first column of each row with a "null" value
			for (int i=0;i < len;i++) {
				ArrayList alx = (ArrayList)al.get(i);
				AttributeValueString av = (AttributeValueString)alx.get(0);
				av = (AttributeValueString)AttributeValue.newAttributeValueObject("null");
				alx.remove(0);
				alx.add(0,av);
			}
		}
		return al;
		
	}
	
}
