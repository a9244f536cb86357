/*
 * Builds an attribute search over objects of the audit class and asks the session controller for
 * matches sorted on the action date. Each condition is one slot in five parallel lists holding
 * attribute, value, qualifier, ignore-case flag and clause. The two helper methods turn these
 * lists into arrays that are passed positionally, so every condition must append to all five. The
 * requested slice of the sorted array is wrapped in handlers, and failures are printed and yield
 * 0.
 */
package valdator.agorumcoreaudit.api.object.providers;

import valdator.agorumcoreaudit.api.object.handlers.ValdatorCoreAuditSearchHandler;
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
import java.util.Date;
import java.util.List;

/**
 * search over audit objects of the audit class with one optional equality-style condition per
 * parameter, returned as ValdatorCoreAuditSearchHandler entries
 */
public class AuditSearchProvider extends SortingProvider {

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected long gatherObjects(SessionController sessionController, String source, String query,
			SortingProviderContext providerContext, PropertyMap parameters, List<SortableHandler> result, int start,
			int limit) throws ApiException {
		// -1 for numbers, an empty string for text and false for flags each mean the condition is
		// left out, so a search can never match those exact values, and a flag can only require
		// true.
		long action = parameters.getLong("action", -1);
		String actionDate = parameters.getString("actiondate", "");
		long commitId = parameters.getLong("commitid", -1);
		String info = parameters.getString("info", "");
		boolean isCommitHead = parameters.getBoolean("iscommithead", false);
		// this key is read as isHead while the other keys here are all lowercase, so clients must
		// send it with exactly that spelling.
		boolean isHead = parameters.getBoolean("isHead", false);
		String leftObjectUuid = parameters.getString("leftobjectuuid", "");
		String objectClassName = parameters.getString("objectclassname", "");
		String objectName = parameters.getString("objectname", "");
		String objectUuid = parameters.getString("objectuuid", "");
		long referenceObject = parameters.getLong("referenceobject", -1);
		String rightObjectUuid = parameters.getString("rightobjectuuid", "");
		String userUuid = parameters.getString("useruuid", "");

		// missing bounds default to the epoch start and to the moment of the call, so with no time
		// parameters the window covers everything up to now.
		long fromTimestamp = parameters.getDateTime("fromTime", new Date(0)).getTime();
		long toTimestamp = parameters.getDateTime("toTime", new Date()).getTime();
		try {
			ClassObjectClientBean co = sessionController.getClassObject(ValdatorCoreAuditClientBean.CLASS_NAME);
			List<String> attributes = new ArrayList<>();
			List<Object> values = new ArrayList<>();
			List<Integer> quals = new ArrayList<>();
			List<Boolean> ignoreCases = new ArrayList<>();
			List<Integer> clauses = new ArrayList<>();
			// each block below appends one slot to all five lists so the indexes stay aligned;
			// objectName is the only optional condition passed with a different qualifier.
			if (action != -1) {
				attributes.add(ValdatorCoreAuditClientBean.ACTION_ATTRIBUTE);
				values.add(action);
				quals.add(0);
				ignoreCases.add(false);
				clauses.add(1);
			}
			if (!actionDate.isEmpty()) {
				attributes.add(ValdatorCoreAuditClientBean.ACTIONDATE_ATTRIBUTE);
				values.add(actionDate);
				quals.add(0);
				ignoreCases.add(false);
				clauses.add(1);
			}
			if (commitId != -1) {
				attributes.add(ValdatorCoreAuditClientBean.COMMITID_ATTRIBUTE);
				values.add(commitId);
				quals.add(0);
				ignoreCases.add(false);
				clauses.add(1);
			}
			if (!info.isEmpty()) {
				attributes.add(ValdatorCoreAuditClientBean.INFO_ATTRIBUTE);
				values.add(info);
				quals.add(0);
				ignoreCases.add(false);
				clauses.add(1);
			}
			if (isCommitHead) {
				attributes.add(ValdatorCoreAuditClientBean.ISCOMMITHEAD_ATTRIBUTE);
				values.add(true);
				quals.add(0);
				ignoreCases.add(false);
				clauses.add(1);
			}
			if (isHead) {
				attributes.add(ValdatorCoreAuditClientBean.ISHEAD_ATTRIBUTE);
				values.add(true);
				quals.add(0);
				ignoreCases.add(false);
				clauses.add(1);
			}
			if (!leftObjectUuid.isEmpty()) {
				attributes.add(ValdatorCoreAuditClientBean.LEFTOBJECTUUID_ATTRIBUTE);
				values.add(leftObjectUuid);
				quals.add(0);
				ignoreCases.add(false);
				clauses.add(1);
			}
			if (!objectClassName.isEmpty()) {
				attributes.add(ValdatorCoreAuditClientBean.OBJECTCLASSNAME_ATTRIBUTE);
				values.add(objectClassName);
				quals.add(0);
				ignoreCases.add(false);
				clauses.add(1);
			}
			if (!objectName.isEmpty()) {
				attributes.add(ValdatorCoreAuditClientBean.OBJECTNAME_ATTRIBUTE);
				values.add(objectName);
				quals.add(8);
				ignoreCases.add(false);
				clauses.add(1);
			}
			if (!objectUuid.isEmpty()) {
				attributes.add(ValdatorCoreAuditClientBean.OBJECTUUID_ATTRIBUTE);
				values.add(objectUuid);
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
			if (!rightObjectUuid.isEmpty()) {
				attributes.add(ValdatorCoreAuditClientBean.RIGHTOBJECTUUID_ATTRIBUTE);
				values.add(rightObjectUuid);
				quals.add(0);
				ignoreCases.add(false);
				clauses.add(1);
			}
			if (!userUuid.isEmpty()) {
				attributes.add(ValdatorCoreAuditClientBean.USERUUID_ATTRIBUTE);
				values.add(userUuid);
				quals.add(0);
				ignoreCases.add(false);
				clauses.add(1);
			}

			// these two action date conditions are always added, the first carrying fromTimestamp
			// and the second toTimestamp, each with the qualifier given here; an actiondate
			// parameter adds a third condition on the same attribute.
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
			// this check runs only after the search itself has already been made.
			if (result == null) {
				return 0;
			}
			// entries are taken from index start up to but excluding index start + limit, and never
			// past the array end; start=10, limit=20 reads indices 10 to 29
			for (int i = start; i < (long) start + limit && i < auditObjects.length; i++) {
				// every element must be a ValdatorCoreAuditClientBean; any other type throws here
				// and ends in the catch below, after the earlier handlers have already been added.
				ValdatorCoreAuditClientBean ao = (ValdatorCoreAuditClientBean) auditObjects[i];
				ValdatorCoreAuditSearchHandler handler = new ValdatorCoreAuditSearchHandler(sessionController, ao,
						providerContext);
				((List) result).add(handler);
			}
			// the count is the list size, so it includes anything the list held before this call.
			return result.size();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * unboxes in list order; a null element would throw, and the lists built above never contain
	 * one.
	 */
	int[] toIntArray(List<Integer> list) {
		int[] ret = new int[list.size()];
		int i = 0;
		for (Integer e : list)
			ret[i++] = e.intValue();
		return ret;
	}

	/**
	 * does the same as toIntArray, here for the ignore-case flags.
	 */
	boolean[] toBooleanArray(List<Boolean> list) {
		boolean[] ret = new boolean[list.size()];
		int i = 0;
		for (Boolean e : list)
			ret[i++] = e.booleanValue();
		return ret;
	}

}
