/*
 * Feeds every stored metadata field to the sorting provider framework as a static data object, one
 * per field map held in the `Metadata` cache.
 */
package valdator.metadatadesigner.api.providers;

import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.object.handlers.SortableHandler;
import valdator.api.object.handlers.StaticDataHandler;
import valdator.api.object.providers.SortingProvider;
import valdator.api.object.providers.SortingProviderContext;
import valdator.metadatadesigner.common.Metadata;
import valdator.roi.ejb.common.SessionController;

import java.util.Collection;
import java.util.List;

public class MetadataProvider extends SortingProvider {
  @Override
  protected long gatherObjects(SessionController sessionController, String source, String query, Collection<String> properties, SortingProviderContext providerContext,
      PropertyMap parameters, List<SortableHandler> result, int start, int limit) {

    // The query, properties, start and limit arguments are not applied, so all fields are added
    // and the returned count is the size of `result` after adding.
    for (Property field : Metadata.getFieldsProperties(sessionController).values()) {
      result.add(new StaticDataHandler(field.getMap(), providerContext));
    }

    return result.size();
  }
}
