/*
 * Lists the objects tied to the object named by source through four fixed relation classes, in
 * both directions. merge pairs each relation with the object at its far end. The pairs are ordered
 * by relation creation date, optionally reversed, and then one page is returned. Each item is a
 * ProxyHandler that joins a handler built from a map holding the relation with a handler over the
 * related object.
 */
package valdator.api.object.providers;

import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.utils.Objects;
import valdator.api.object.handlers.BeanHandler;
import valdator.api.object.handlers.ProxyHandler;
import valdator.api.object.handlers.SortableHandler;
import valdator.commons.logging.Log;
import valdator.commons.tuple.Pair;
import valdator.roi.ejb.client.beans.AttachmentsRelationObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailAttachmentsRelationObjectClientBean;
import valdator.roi.ejb.client.beans.NoteRelationObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.common.SessionController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RelatedProvider extends SortingProvider {

	/**
	 * Both lists hold the same four class names, one used for leftward lookups and the other for
	 * rightward lookups.
	 */
	private static final String RELATION_CLASSES_LEFT[] = { MailAttachmentsRelationObjectClientBean.CLASS_NAME, NoteRelationObjectClientBean.CLASS_NAME, "WORKFLOWRELATION", AttachmentsRelationObjectClientBean.CLASS_NAME };
	private static final String RELATION_CLASSES_RIGHT[] = { MailAttachmentsRelationObjectClientBean.CLASS_NAME, NoteRelationObjectClientBean.CLASS_NAME, "WORKFLOWRELATION", AttachmentsRelationObjectClientBean.CLASS_NAME };

	@Override
	protected long gatherObjects(SessionController sessionController, String source, String query, SortingProviderContext providerContext, PropertyMap parameters, List<SortableHandler> result, int start, int limit) {
		GlobalObjectClientBean object = (GlobalObjectClientBean) Objects.findObject(sessionController, source);
		List<Pair<RelationObjectClientBean, GlobalObjectClientBean>> relations = new ArrayList<>(); 
		
		try {
			// Leftward relations are paired with their left object and rightward relations with
			// their right object, as chosen by the flag passed to merge.
			for (String className : RELATION_CLASSES_LEFT) {
				merge(relations, object.getLeftwardRelations(className), false);
			}
			
			for (String className : RELATION_CLASSES_RIGHT) {
				merge(relations, object.getRightwardRelations(className), true);
			}
		} catch (Exception e) {
			// A failing relation lookup aborts the whole request.
			throw ApiException.get(e);
		}
		
		// Sorts oldest first. If reading a creation date throws, the warning is logged and the two
		// pairs compare as equal.
		Collections.sort(relations, new Comparator<Pair<RelationObjectClientBean, GlobalObjectClientBean>>() {
			@Override
			public int compare(Pair<RelationObjectClientBean, GlobalObjectClientBean> o1, Pair<RelationObjectClientBean, GlobalObjectClientBean> o2) {
				try {
					return (o1.getFirst()).getCreateDate().compareTo(o2.getFirst().getCreateDate());
					
				} catch (Exception e) {
					Log.warning(e);
				}
				return 0;
			}
		});
		
		// Setting the reverse parameter to true turns the order to newest first.
		if (parameters.getBoolean("reverse", false)) {
			Collections.reverse(relations);
		}

		// For example, 12 pairs with start 10 and limit 5 give len 12, so pairs 10 and 11 are
		// added while the return value stays 12.
		int len = Math.min(relations.size(), start + limit);

		for (int i = start; i < len; i++) {
			Pair<RelationObjectClientBean, GlobalObjectClientBean> pair = relations.get(i);

			// The relation is stored under the key relation, and this one-entry map gets its own
			// handler that the proxy combines with the related object's handler.
			Map<String, Object> data = new HashMap<>();
			data.put("relation", pair.getFirst());
			try {
				result.add(new ProxyHandler(BeanHandler.getHandler(sessionController, data, providerContext), BeanHandler.getHandler(sessionController, pair.getSecond(), providerContext), providerContext));
			} catch (Exception e) {
				throw ApiException.get(e);
			}
		}

		return relations.size();
	}
	
	/**
	 * A null array adds nothing.
	 */
	private void merge(List<Pair<RelationObjectClientBean, GlobalObjectClientBean>> merged, RelationObjectClientBean[] relations, boolean right) {
		if (relations == null)
			return;
		
		for (RelationObjectClientBean relation : relations) {
			try {
				// A relation whose end object cannot be read is logged at debug level and left
				// out, so the total counts only the pairs that resolved.
				merged.add(new Pair<>(relation, right ? relation.getRightObject() : relation.getLeftObject()));
			} catch (Exception e) {
				Log.debug(e);
			}
		}
	}
}
