/*
 * Lists audit objects through an attribute search on the audit class with three optional filters:
 * head flag, action and reference object. The action date conditions are always added after them.
 * The five parallel lists hold one aligned slot per condition and are turned into arrays by the
 * helper methods for the positional search call. Results come back sorted on the action date, and
 * the chosen slice is wrapped in ValdatorCoreAuditHandler objects.
 */
package valdator.agorumcoreaudit.api.object.providers;

import valdator.agorumcoreaudit.api.object.handlers.ValdatorCoreAuditHandler;
import valdator.agorumcoreaudit.ejb.client.beans.ValdatorCoreAuditClientBean;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.object.handlers.SortableHandler;
import valdator.api.object.providers.SortingProvider;
import valdator.api.object.providers.SortingProviderContext;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.SessionController;

import java.util.ArrayList;
import java.util.List;

/**
 * lists audit objects of the audit class as ValdatorCoreAuditHandler entries, filtered by optional
 * parameters and always limited to an action date window
 */
public class ValdatorCoreAuditProvider extends SortingProvider {

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected long gatherObjects(SessionController sessionController, String source, String query,
			SortingProviderContext providerContext, PropertyMap parameters, List<SortableHandler> result, int start,
			int limit) throws ApiException {
		boolean isHead = parameters.getBoolean("isHead", false);
		long action = parameters.getLong("action", -1);
		// the key here is camelCase referenceObject, and a value of -1, which is also the default,
		// leaves the filter out.
		long referenceObject = parameters.getLong("referenceObject", -1);

		// both times are read as plain long numbers, not parsed date strings; the defaults are 0
		// and the moment of the call.
		long fromTimestamp = parameters.getLong("fromTime", 0);
		long toTimestamp = parameters.getLong("toTime", System.currentTimeMillis());
		try {
			ClassObjectClientBean co = sessionController.getClassObject(ValdatorCoreAuditClientBean.CLASS_NAME);
			List<String> attributes = new ArrayList<>();
			List<Object> values = new ArrayList<>();
			List<Integer> quals = new ArrayList<>();
			List<Boolean> ignoreCases = new ArrayList<>();
			List<Integer> clauses = new ArrayList<>();
			if (isHead) {
				attributes.add(ValdatorCoreAuditClientBean.ISHEAD_ATTRIBUTE);
				values.add(true);
				quals.add(0);
				ignoreCases.add(false);
				clauses.add(1);
			}
			if (action != -1) {
				attributes.add(ValdatorCoreAuditClientBean.ACTION_ATTRIBUTE);
				values.add(action);
				quals.add(0);
				ignoreCases.add(false);
				clauses.add(1);
			}

			if (referenceObject != -1) {
				attributes.add(ValdatorCoreAuditClientBean.REFERENCEOBJECT_ATTRIBUTE);
				values.add(referenceObject);
				quals.add(0);
				ignoreCases.add(false);
				clauses.add(1);
			}

			// the two action date conditions come last and are present on every call, lower value
			// first, then upper value.
			attributes.add(ValdatorCoreAuditClientBean.ACTIONDATE_ATTRIBUTE);
			values.add(fromTimestamp);
			quals.add(4);
			ignoreCases.add(false);
			clauses.add(1);

			attributes.add(ValdatorCoreAuditClientBean.ACTIONDATE_ATTRIBUTE);
			values.add(toTimestamp);
			quals.add(2);
			ignoreCases.add(false);
			clauses.add(1);

			SuperObjectClientBean[] auditObjects = sessionController.getSuperObjectByAttributes(sessionController, co,
					attributes.toArray(new String[attributes.size()]), values.toArray(new Object[values.size()]),
					toIntArray(quals), toBooleanArray(ignoreCases), toIntArray(clauses),
					new String[] { ValdatorCoreAuditClientBean.ACTIONDATE_ATTRIBUTE }, new int[] { 2 });
			if (result == null) {
				return 0;
			}
			// limit acts as an end index here, so start=10 with limit=20 reads indices 10 to 19,
			// and any start at or above limit reads nothing.
			for (int i = start; i < limit && i < auditObjects.length; i++) {
				ValdatorCoreAuditClientBean ao = (ValdatorCoreAuditClientBean) auditObjects[i];
				ValdatorCoreAuditHandler handler = new ValdatorCoreAuditHandler(sessionController, ao, providerContext);
				((List) result).add(handler);
			}
			return result.size();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * unboxes the qualifier and clause lists in order, giving the positional arrays the search
	 * call expects.
	 */
	int[] toIntArray(List<Integer> list) {
		int[] ret = new int[list.size()];
		int i = 0;
		for (Integer e : list)
			ret[i++] = e.intValue();
		return ret;
	}

	boolean[] toBooleanArray(List<Boolean> list) {
		boolean[] ret = new boolean[list.size()];
		int i = 0;
		for (Boolean e : list)
			ret[i++] = e.booleanValue();
		return ret;
	}

}
