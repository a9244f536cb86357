package valdator.agceptit.dynawebservices.client.metadb.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.agceptit.metadb.client.beans.PropertyIdentifierBean;

/**
 * Request of StaticNgOsService.getProperty and listProperties: the property asked for.
 */
public class PropertyRequestBean extends DynaGenericRequestBean
{
	private PropertyIdentifierBean identifier;

	public PropertyIdentifierBean getIdentifier()
	{
		return this.identifier;
	}

	public void setIdentifier(PropertyIdentifierBean identifier)
	{
		this.identifier = identifier;
	}
}
