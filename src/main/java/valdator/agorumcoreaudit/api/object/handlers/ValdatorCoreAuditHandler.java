/*
 * Exposes audit entries as API objects and adds one derived property: "attributes" is built by
 * decoding the raw "attributesblob" bytes as UTF-8 JSON into a PropertyMap, while every other
 * property comes from the superclass. A null or empty id yields a handler wrapping no object, and
 * create returns null.
 */
package valdator.agorumcoreaudit.api.object.handlers;

import valdator.agorumcoreaudit.ejb.client.beans.ValdatorCoreAuditClientBean;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.object.handlers.BeanHandler;
import valdator.api.object.handlers.InternalObjectHandler;
import valdator.api.object.handlers.ObjectHandler;
import valdator.api.object.providers.ProviderContext;
import valdator.roi.ejb.common.SessionController;

import java.util.Collection;

public class ValdatorCoreAuditHandler extends InternalObjectHandler
{
	public ValdatorCoreAuditHandler()
	{
		// Calling this constructor only maps the audit bean class to this handler class; the
		// instance carries no session or object.
		BeanHandler.registerHandler(ValdatorCoreAuditClientBean.class, ValdatorCoreAuditHandler.class);
	}

	public ValdatorCoreAuditHandler(SessionController sessionController, Object object, ProviderContext providerContext)
	{
		super(sessionController, object, providerContext);
	}

	@Override
	public ObjectHandler getHandler(SessionController sessionController, String id) throws ApiException
	{
		if (id == null || id.isEmpty())
		{
			return new ValdatorCoreAuditHandler(sessionController, null, null);
		}
		return super.getHandler(sessionController, id);
	}

	public PropertyMap create(PropertyMap data, Collection<String> properties) throws ApiException
	{
		return null;
	}

	@Override
	public Object getDirect(String property) throws ApiException
	{
		if ("attributes".equals(property))
		{
			byte[] attributes = (byte[]) super.getDirect("attributesblob");
			if (attributes != null)
			{
				try
				{
					// Any decoding or parsing failure is swallowed, so a malformed blob gives null
					// just as a missing blob does.
					String json = new String(attributes, "UTF-8");
					return PropertyMap.fromString(json);
				}
				catch (Exception e)
				{
				}
			}
			return null;
		}

		return super.getDirect(property);
	}
}
