/*
 * Builds a map link for an address by reading a URL template from the MetaDb property WebMapUrl
 * and substituting the placeholders for name, street, number, zip and city.
 */
package valdator.desk4web.address.viewmasks.common;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.string.StringUtils;
import valdator.roi.ejb.common.SessionController;

public class AddressHelper 
{
	public String buildWebMapUrl(SessionController sessionController, String name, String street, String number, String zip, String city) throws Exception
	{
		String url = null;
		String baseUrl = null;
		
	    // Any failure reading the property, including an empty result array, is swallowed; baseUrl
	    // then stays null, the method returns null and callers skip the link.
	    try
	    {
		    MetaDb metaDb = sessionController.getMetaDbInstance();
		    baseUrl = metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/desk4web/address/control/settings/WebMapUrl")[0];	    	
	    }
	    catch (Throwable t) {}
	    
	    if (baseUrl != null)
	    {
	    	url = repl(baseUrl, "${NAME}", name);
	    	url = repl(url, "${STREET}", street);
	    	url = repl(url, "${ZIP}", zip);
	    	url = repl(url, "${NUMBER}", number);
	    	url = repl(url, "${CITY}", city);
	    }    
		    
		return url;
	}
	
	private String repl(String s, String r, String v)
	{
		StringUtils su = new StringUtils();
		// A null value is substituted as an empty string, so with number null the template part
		// ${STREET}+${NUMBER} and street Main become Main+.
		if (v==null)
			v = "";
		return su.strReplace(s, r, v);
	}
	
}
