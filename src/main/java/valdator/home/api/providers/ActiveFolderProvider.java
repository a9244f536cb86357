/*
 * Feeds the sorting framework with active folder configurations: each configuration is read
 * through the session, optionally ordered by a sort property, and turned into a static data
 * handler whose properties are the folder id, name and type.
 */
package valdator.home.api.providers;

import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.api.object.handlers.SortableHandler;
import valdator.api.object.handlers.StaticDataHandler;
import valdator.api.object.providers.SortingProvider;
import valdator.api.object.providers.SortingProviderContext;
import valdator.home.api.common.ActiveFolder;
import valdator.roi.ejb.common.SessionController;

import java.util.List;

public class ActiveFolderProvider extends SortingProvider
{

  protected long gatherObjects(SessionController session, String sortProperty, String type,
      SortingProviderContext providerContext, PropertyMap otherParams,
      List<SortableHandler> resultSet, int fromInclusive, int toExclusive)
          throws ApiException
  {
    List<ActiveFolder> folderConfigs;
    try
    {
      // An empty sort property is treated like a missing one, so getAll receives null rather than
      // an empty string.
      if (sortProperty != null && !sortProperty.isEmpty())
      {
        folderConfigs = ActiveFolder.getAll(session, sortProperty);
      } else
      {
        folderConfigs = ActiveFolder.getAll(session, null);
      }
    }
    catch (Exception ex)
    {
      // Any failure from the lookup, checked or unchecked, is rethrown as an internal server
      // error, so callers only ever see an ApiException.
      throw new ApiInternalServerErrorException("Could not look up folder configurations", ex);
    }

    for (ActiveFolder folderConfig : folderConfigs)
    {
      // skip configurations whose folder cannot be resolved
      if (folderConfig.tryGetFolder(session) == null)
        continue;

      resultSet.add(new StaticDataHandler(getData(folderConfig).getProperties(), providerContext));
    }

    return folderConfigs.size();

  }

  /**
   * Returns the data of the given folder configuration.
   *
   * @param folderConfig
   *          the folder configuration
   * @return the folder id, name and type
   */
  private static PropertyMap getData(ActiveFolder folderConfig)
  {
    PropertyMap result = new PropertyMap();
    result.put("folderId", folderConfig.getId());
    result.put("name", folderConfig.getName());
    // The type is stored by its name field, so the handler receives a plain string rather than the
    // type object.
    result.put("type", folderConfig.getType().name);
    return result;
  }

}
