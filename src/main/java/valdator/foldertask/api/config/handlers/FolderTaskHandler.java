/*
 * Converts folder-task settings between a metadata store subtree and a tree of property maps. load
 * reads the activation flag and one child node per bundle under "definitions", then nests that
 * node under a synthetic root. save reverses this: it unwraps the same shape, deletes every stored
 * definition, rewrites them from the incoming children and commits. A definition's active flag
 * lives in its bundle name, where a leading '#' means inactive; load strips it and save adds it.
 * Only definitions of the folder-name-inheritance type have their fields read or written.
 */
package valdator.foldertask.api.config.handlers;

import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.usage.ApiInvalidParameterException;
import valdator.api.common.session.ApiSession;
import valdator.api.common.utils.MetaDbToProperty;
import valdator.api.common.utils.PropertyToMetaDb;
import valdator.api.config.common.MetaDbUtil;
import valdator.api.config.handlers.BaseConfigHandler;
import valdator.roi.ejb.common.SessionController;

import java.util.List;

public class FolderTaskHandler extends BaseConfigHandler
{
  /**
   * Base path for MetaDbUtil; keys such as "control/FolderTaskActivated" and "definitions/..." are
   * relative to it.
   */
  private static final String METADB_BASE = "MAIN_MODULE_MANAGEMENT/roi/control/foldertask/";

  @Override
  public PropertyMap load(ApiSession session, SessionController sessionController, String node, PropertyMap parameters) throws ApiException
  {
    PropertyMap root = new PropertyMap();
    try (MetaDbUtil metaDbUtil = new MetaDbUtil(sessionController, METADB_BASE, true))
    {
      root.put("type", "folderTask");
      root.put("text", "Folder Task");
      root.put("active", metaDbUtil.getBoolean("control/FolderTaskActivated", false));
      root.put("leaf", false);
      List<String> definitionNames = metaDbUtil.listBundles("definitions");
      PropertyArray definitions = new PropertyArray();
      for (String definitionName : definitionNames)
      {
        PropertyMap definition = new PropertyMap();
        // For example, bundle "#Archive" becomes a node with active false and text "Archive".
        if (definitionName.startsWith("#"))
        {
          definition.put("active", false);
          definition.put("text", definitionName.substring(1));
        }
        else
        {
          definition.put("active", true);
          definition.put("text", definitionName);
        }
        definition.put("leaf", true);
        // The path ends with '/' so loadDefinition can append key names directly, giving e.g.
        // "definitions/#Archive/Class".
        loadDefinition(metaDbUtil, "definitions/" + definitionName + "/", definition);
        definitions.add(definition);
      }
      root.put("children", definitions);
    }

    return wrap(root);
  }

  @Override
  public PropertyArray save(ApiSession session, SessionController sessionController, String node, PropertyMap parameters, PropertyMap data)
      throws ApiException
  {
    PropertyMap root = unwrap(data);

    try (MetaDbUtil metaDbUtil = new MetaDbUtil(sessionController, METADB_BASE))
    {

      // Removing the whole subtree first means a definition dropped or renamed in the incoming
      // data does not remain under its old bundle name.
      metaDbUtil.delete("definitions");
      metaDbUtil.setBoolean("control/FolderTaskActivated", root.getBoolean("active", false));
      PropertyArray definitions = root.getArray("children");
      for (Property definitionProperty : definitions.getProperties())
      {
        // Throwing here leaves the try block before commit is reached.
        if (!(definitionProperty instanceof PropertyMap))
          throw new ApiInvalidParameterException("\"children\" may only contain objects");
        PropertyMap definition = (PropertyMap) definitionProperty;
        // inactive definitions are stored with a leading '#'
        String definitionName = definition.getString("text");
        boolean active = definition.getBoolean("active", false);
        // For example, an inactive "Archive" is written under "definitions/#Archive/".
        if (!active)
          definitionName = "#" + definitionName;
        saveDefinition(metaDbUtil, "definitions/" + definitionName + "/", definition);
      }

      metaDbUtil.commit();
    }

    return new ResponseBuilder().build();
  }

  private void loadDefinition(MetaDbUtil metaDbUtil, String path, PropertyMap definition) throws ApiException
  {
    String className = metaDbUtil.getString(path + "Class");
    // The stored class name decides the node type; any other class leaves the node with only its
    // name, active and leaf entries.
    if ("valdator.roi.ejb.common.FolderTaskFolderNameInheritance".equals(className))
    {
      definition.put("type", "folderNameInheritance");
      definition.put("baseFolder", metaDbUtil.getString(path + "BaseFolderPathOrId"));
      definition.put("extendedAttributes", new PropertyArray(metaDbUtil.getStringArray(path + "ExtendedAttributesList")));
      definition.put("stopAtLastAttribute", metaDbUtil.getBoolean(path + "StopAtLastAttribute", false));
      // MetaDbToProperty reads the transformation subtree back into a property, mirroring
      // PropertyToMetaDb in saveDefinition.
      definition.put("transformation", new MetaDbToProperty(metaDbUtil).get(path + "Transformation"));
    }
  }

  private void saveDefinition(MetaDbUtil metaDbUtil, String path, PropertyMap definition) throws ApiException
  {
    String type = definition.getString("type");
    if ("folderNameInheritance".equals(type))
    {
      // Writes the exact class name that loadDefinition checks, so a saved definition is
      // recognised again on the next load.
      metaDbUtil.setString(path + "Class", "valdator.roi.ejb.common.FolderTaskFolderNameInheritance");
      metaDbUtil.setString(path + "BaseFolderPathOrId", definition.getString("baseFolder"));
      metaDbUtil.setStringArray(path + "ExtendedAttributesList", definition.getArray("extendedAttributes"));
      metaDbUtil.setBoolean(path + "StopAtLastAttribute", definition.getBoolean("stopAtLastAttribute", false));
      new PropertyToMetaDb(metaDbUtil).put(path + "Transformation", definition.get("transformation"));
    }
  }

  /**
   * Places the folder-task node as the only child of a "root" node, the shape that unwrap expects
   * from save's data.
   */
  private PropertyMap wrap(PropertyMap root)
  {
    PropertyMap data = new PropertyMap();
    data.put("type", "root");
    data.put("text", "root");
    data.put("leaf", false);
    PropertyArray dataChildren = new PropertyArray();
    dataChildren.add(root);
    data.put("children", dataChildren);
    return data;
  }

  private PropertyMap unwrap(PropertyMap data)
  {
    // Reads only the first child; any further children of the root are ignored.
    return data.getArray("children").getMap(0);
  }
}
