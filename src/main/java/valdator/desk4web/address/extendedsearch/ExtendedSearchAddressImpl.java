package valdator.desk4web.address.extendedsearch;

import valdator.roi.ejb.common.SessionController;
import valdator.roi.extendedsearch.ExtendedSearchInterface;
import valdator.roi.extendedsearch.ExtendedSearchUtils;

import java.util.Hashtable;

/**
 * Builds the raw query of the address search masks (the address export search): persons are
 * found as their address containers (d4waddresscontainer: person, address data, e-mail), the
 * organisations and departments as addresses (d4waddress with their container's values), notes
 * as the notes of the addresses. The values are joined as in the other search handlers of
 * ExtendedSearchUtils.
 */
public class ExtendedSearchAddressImpl implements ExtendedSearchInterface
{
	public String getQuery(Hashtable attributes, SessionController sessionController) throws Exception
	{
		String[][] addressAttribute = {
						{"address_query",null,null,"(d4waddresscontainer OR d4waddress)",null,"STRING"},
						{"address_description",null,"description","(d4waddresscontainer OR d4waddress)",null,"STRING"},
						{"address_givenName",null,"givenname","(d4waddresscontainer)",null,"STRING"},
						{"address_surName",null,"familyname","(d4waddresscontainer)",null,"STRING"},
						{"address_street",null,"street1","(d4waddresscontainer OR d4waddress)",null,"STRING"},
						{"address_zip",null,"zip","(d4waddresscontainer OR d4waddress)",null,"STRING"},
						{"address_city",null,"city","(d4waddresscontainer OR d4waddress)",null,"STRING"},
						{"address_companyName",null,"name","(d4waddressorganisation)",null,"STRING"},
						{"address_email",null,"mailaddress","(d4waddresscontainer OR d4waddress)",null,"STRING"},
		};
		// the notes of the addresses
		String[][] addressAttribute2 = {
						{"address_note",null,"contentonly","(d4waddressnote)",null,"STRING"},
		};
		String[][] addressAttribute3 = {
						{"address_fromDate","address_toDate","lastmodifydatedatedate","(d4waddresscontainer OR d4waddress)",null,"DATEDATE"}
		};

		ExtendedSearchUtils qu = new ExtendedSearchUtils();
		String query1 = qu.getAllANDQuerys(addressAttribute, attributes);
		String query2 = qu.getAllANDQuerys(addressAttribute2, attributes);
		String query3 = qu.getAllANDQuerys(addressAttribute3, attributes);

		// (address fields OR notes) AND date range
		return qu.buildANDQuery(qu.buildORQuery(query1, query2), query3);
	}
}
