/*
 * Treats one property of the object named by source as a list and returns a page of its items as
 * handlers. The property name comes from query. gatherObjects turns an array, list, other iterable
 * or single value into an Iterable, and collect skips to start and stops at start + limit.
 */
package valdator.api.object.providers;

import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.utils.Objects;
import valdator.api.object.handlers.BeanHandler;
import valdator.api.object.handlers.SortableHandler;
import valdator.roi.ejb.common.BaseObject;
import valdator.roi.ejb.common.SessionController;

import java.util.Arrays;
import java.util.List;

public class PropertyProvider extends SortingProvider {

    @SuppressWarnings("rawtypes")
    @Override
    protected long gatherObjects(SessionController sessionController, String source, String query,
            SortingProviderContext providerContext, PropertyMap parameters, List<SortableHandler> result, int start,
            int limit) throws ApiException {
        BaseObject object = (BaseObject) Objects.findObject(sessionController, source);
        // query names the property, which is read through the object's own handler.
        Object value = BeanHandler.getHandler(sessionController, object, providerContext).get(query);

        long total;

        if (value instanceof Object[]) {
            total = ((Object[]) value).length;
            collect(sessionController, providerContext, result, start, limit, Arrays.asList((Object[]) value));
        } else if (value instanceof List) {
            total = ((List) value).size();
            collect(sessionController, providerContext, result, start, limit, (List) value);
        } else if (value instanceof Iterable) {
            // A plain Iterable has no size at hand, so the total is reported as -1 and only the
            // page is walked.
            total = -1;
            collect(sessionController, providerContext, result, start, limit, (Iterable) value);
        } else if (value != null) {
            // A single non-null value counts as a one-item list. A null value gives total 0 and no
            // items.
            total = 1;
            collect(sessionController, providerContext, result, start, limit, Arrays.asList(value));
        } else {
            total = 0;
        }

        return total;
    }

    @SuppressWarnings("rawtypes")
    private void collect(SessionController sessionController, SortingProviderContext providerContext,
            List<SortableHandler> result, int start, int limit, Iterable<?> items) {
        // i counts every item walked, including the skipped ones, so start and end are positions
        // in the full sequence.
        int i = 0;
        int end = (start + limit);
        for (Object item : items) {
            // Walks from the first item even when start is large. For example, start 2 and limit 3
            // add the items at positions 2, 3 and 4, and the loop stops on reaching position 5.
            if (i >= end)
                break;
            if (i >= start)
                result.add(BeanHandler.getHandler(sessionController, item, providerContext));
            i++;
        }
    }

}
