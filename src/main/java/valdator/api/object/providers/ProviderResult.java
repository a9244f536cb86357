/*
 * Holds one page of provider output. total counts all matches, objects holds only the page, and
 * meta carries extra data.
 */
package valdator.api.object.providers;

import valdator.api.common.beans.common.PropertyMap;
import valdator.api.object.handlers.ObjectHandler;

import java.util.ArrayList;
import java.util.List;

public class ProviderResult {
    public long total;
    public List<ObjectHandler> objects = new ArrayList<ObjectHandler>();
    public PropertyMap meta = new PropertyMap();
}
