/*
 * Finds the audit entry that recorded the creation of an object, given that object's id rather
 * than an audit entry id. getHandler resolves the id to the object and builds a two-condition
 * filter: action equals create, and reference object equals the resolved id. It runs an attribute
 * search over the audit class, ordered by action date, and passes the first hit's numeric id to
 * the inherited audit handler lookup. Two helpers unbox the filter lists into the primitive arrays
 * the search call takes.
 */
package valdator.agorumcoreaudit.api.object.handlers;

import valdator.agorumcoreaudit.ejb.client.beans.ValdatorCoreAuditClientBean;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.api.common.exceptions.usage.ApiNotFoundException;
import valdator.api.common.utils.Objects;
import valdator.api.object.handlers.BeanHandler;
import valdator.api.object.handlers.ObjectHandler;
import valdator.api.object.providers.ProviderContext;
import valdator.roi.ejb.audit.AuditUtil;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.SessionController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ValdatorCoreAuditFromObjectHandler extends ValdatorCoreAuditHandler
{
	public ValdatorCoreAuditFromObjectHandler()
	{
		// Registers ValdatorCoreAuditHandler, not this class, for the audit bean class.
		BeanHandler.registerHandler(ValdatorCoreAuditClientBean.class, ValdatorCoreAuditHandler.class);
	}

	public ValdatorCoreAuditFromObjectHandler(SessionController sessionController, Object object, ProviderContext providerContext)
	{
		super(sessionController, object, providerContext);
	}

	@Override
	public ObjectHandler getHandler(SessionController sessionController, String id) throws ApiException
	{
		try
		{
			// Objekt id ist hier nicht die id eines AuditObjektes, sondern die ID des Objektes nach dem unter den Auditinformationen zu
			// suchen ist.
			if (id == null || id.isEmpty())
			{
				// Unlike the parent, which answers an empty id with an empty handler, this lookup
				// needs a target object and fails with not-found.
				throw new ApiNotFoundException("id not given");
			}
			// Zuerst wird das CLASSOBJECT in der Datenbank gesucht
			ClassObjectClientBean co = sessionController.getClassObject(ValdatorCoreAuditClientBean.CLASS_NAME);
			// dann wird ein Filter definiert
			List<String> attributes = new ArrayList<String>();
			// These lists run in parallel with attributes: position i in each describes the i-th
			// condition, so every condition must add to all five or the arrays passed to the
			// search go out of step.
			List<Object> values = new ArrayList<Object>();
			List<Integer> quals = new ArrayList<Integer>();
			List<Boolean> ignoreCases = new ArrayList<Boolean>();
			List<Integer> clauses = new ArrayList<Integer>();
			// Filter nach Action = create
			attributes.add(ValdatorCoreAuditClientBean.ACTION_ATTRIBUTE);
			values.add(AuditUtil.ACTION_CREATE);
			quals.add(0);
			ignoreCases.add(false);
			clauses.add(1);

			// Filter nach Referenceobject = id
			GlobalObjectClientBean obj = (GlobalObjectClientBean) Objects.findObject(sessionController, id);
			// The filter holds the id of the object found for the string, not the string itself; a
			// lookup that fails with a non-API exception ends in the generic catch below.
			attributes.add(ValdatorCoreAuditClientBean.REFERENCEOBJECT_ATTRIBUTE);
			values.add(obj.getId());
			quals.add(0);
			ignoreCases.add(false);
			clauses.add(1);

			// Only the first element is used, so the ordering on the action date decides which
			// entry wins when several create entries match.
			SuperObjectClientBean[] auditObjects = sessionController.getSuperObjectByAttributes(sessionController, co, attributes
					.toArray(new String[attributes.size()]), values.toArray(new Object[values.size()]), toIntArray(quals),
					toBooleanArray(ignoreCases), toIntArray(clauses), new String[] { ValdatorCoreAuditClientBean.ACTIONDATE_ATTRIBUTE },
					new int[] { 2 });
			if (auditObjects == null || auditObjects.length <= 0)
			{
				throw new ApiNotFoundException("no audit entry found");
			}

			// The id is non-empty here, so the parent handler passes it on to its own superclass
			// lookup instead of returning an empty handler.
			return super.getHandler(sessionController, Long.toString(auditObjects[0].getId()));
		}
		catch (ApiException e)
		{
			// API exceptions, including both not-found cases above, pass through unchanged;
			// anything else is replaced by an internal server error without the cause.
			throw e;
		}
		catch (Exception e)
		{
			throw new ApiInternalServerErrorException("unable to get audit entry");
		}
	}

	@Override
	public PropertyMap create(PropertyMap data, Collection<String> properties) throws ApiException
	{
		return null;
	}

	/**
	 * Copies in list order; a null element makes unboxing throw NullPointerException.
	 */
	int[] toIntArray(List<Integer> list)
	{
		int[] ret = new int[list.size()];
		int i = 0;
		for (Integer e : list)
			ret[i++] = e.intValue();
		return ret;
	}

	boolean[] toBooleanArray(List<Boolean> list)
	{
		boolean[] ret = new boolean[list.size()];
		int i = 0;
		for (Boolean e : list)
			ret[i++] = e.booleanValue();
		return ret;
	}

}
