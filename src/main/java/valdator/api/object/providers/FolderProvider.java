/*
 * Lists folder contents for the sorting provider framework, both as a paged flat list and as an
 * expandable tree. gatherObjects picks a mode from the "mode" parameter. Autocomplete splits the
 * query into a folder path and a name prefix. Flat replaces each ordinary subfolder by its
 * contents, recursively. With no mode it lists the source folder's direct items. Every mode then
 * pages one array into handlers. For the tree, getRoot resolves the root and seeds an "expand" id
 * set in the provider context from the "expose" parameter, while gatherChildren adds meta folder
 * ids to that set. hasChildren uses lookaheadOptimization to answer with a count call instead of a
 * full listing when the request allows it.
 */
package valdator.api.object.providers;

import valdator.api.common.apidoc.ApiDoc;
import valdator.api.common.apidoc.ApiDocModelParam;
import valdator.api.common.apidoc.ApiDocModelParam.ReturnType;
import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.apidoc.ApiDocParams;
import valdator.api.common.apidoc.Category;
import valdator.api.common.apidoc.Groups;
import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.api.common.exceptions.usage.ApiInvalidParameterException;
import valdator.api.common.exceptions.usage.ApiMissingParameterException;
import valdator.api.common.utils.Objects;
import valdator.api.object.handlers.BeanHandler;
import valdator.api.object.handlers.SortableHandler;
import valdator.api.object.wrappers.MetaDbFolder;
import valdator.commons.logging.Log;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.BaseObject;
import valdator.roi.ejb.common.FolderObject;
import valdator.roi.ejb.common.FolderPathUtil;
import valdator.roi.ejb.common.SessionController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>The items and folders of the folder defined in \"source\" can be limitedby the \"parameters\" and returned.</p>
 * 
 */
public class FolderProvider extends SortingProvider {
  @Override
  @ApiDoc(
      version = "1.0.0",
      group = Groups.OBJECT,
      category = Category.CORE_OBJECT_OPERATIONS,
      summary = "list items from a folder",
      notes = "Get items and folders of a defined folder. When the value of the key \"mode\" of "
          + "the parameter \"parameters\" equals \"autocomplete\" the value of the parameter "
          + "\"query\" must be a path to the folder started from the server root folder."
          + "<br />The value after the folder path and the last backslash will be treated as the query. "
          + "If the folder path is set only, all items and folders of the folder will be returned. "
          + "If a value after the path and the last backslash is set, only items and folders starting"
          + " with the same syntax pattern will be returned. <br />"
          + "When the value of the key \"mode\" equals \"flat\", then the folder must be defined in \"source\"."
          + " In \"query\" you can define a syntax pattern of the to be returned items."
          + "No folders will be returned, instead the folders will be replaced by their items and these "
          + "items will be returned.<br />"
          + "When none mode is defined, the items and folders of the in \"source\" defined folder will be returned.",
      nickname = "folder"
      )
  @ApiDocParams (
      values = {
          @ApiDocParam(
              name = "provider",
              desc = "the folder provider",
              arrayTypes = "folder"
              ),
          @ApiDocParam(
              name = "parameters",
              desc = "additional parameters to set",
              required = false, 
              modelName = "FolderSearchParameters",
              params = {
                  @ApiDocModelParam(
                      name = "mode",
                      desc = "<br />autocomplete or flat",
                      type = ReturnType.STRING),
                  @ApiDocModelParam(
                      name = "deleted",
                      desc = "<br />true:<br />return deleted items<br />false(default)",
                      type = ReturnType.BOOLEAN),
                  
          }),
          @ApiDocParam(
              name = "query",
              desc = "specified name pattern of the item, or path + name pattern when"
                  + " \"autocomplete\" is set as \"mode\".",
              required = false)
  }
      )
  protected long gatherObjects(final SessionController sessionController,
      final String source, final String query,
      final SortingProviderContext providerContext,
      final PropertyMap parameters, final List<SortableHandler> result,
      final int start, final int limit) throws ApiException {
     
    // A null mode selects the default listing of the source folder; "deleted" is false unless the
    // caller sets it.
    String mode = parameters.getString("mode");
    boolean deleted = parameters.getBoolean("deleted", false);
    
    // A working copy, because autocomplete mode replaces it with only the part after the last
    // slash.
    String compQuery = query;
    
    Object[]  items  = null;
    if ("autocomplete".equals(mode)) {
      if (compQuery == null) {
        throw new ApiMissingParameterException("The query parameter is needed for autocomplete mode");
      }
      
      // get path from query and separate query
      String path = "/";

      // Example: "/docs/rep" gives path "/docs/" and prefix "rep"; "rep" with no slash keeps path
      // "/" and uses the whole query; "/docs/" leaves an empty prefix, so the pattern below is "%"
      // and every item matches.
      int i = compQuery.lastIndexOf('/');
      if (i >= 0) {
        path = compQuery.substring(0, i + 1);
        compQuery = compQuery.substring(i + 1);
      }
      try {
        // Any failure in lookup, cast or listing is caught below and leaves items null, so the
        // method then reports 0 results.
        FolderObjectClientBean folder = (FolderObjectClientBean) Objects.findObject(sessionController, path);
        // The single trailing "%" makes this a prefix match, unlike getItems, which wraps the
        // query on both sides.
        items = folder.getItems(compQuery + "%");
        
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else if ("flat".equals(mode)) {
      FolderObject folder = (FolderObject) Objects.findObject(sessionController, source);

      // Source, query and the deleted flag are passed down unchanged to every folder level of the
      // recursion.
      List<BaseObject> itemList = getItemsRec(folder, compQuery, deleted);
      // Copies the collected list into an array so that all modes share the paging loop below.
      items = itemList.toArray(new GlobalObjectClientBean[itemList.size()]);

    } else if (mode == null){
      FolderObject folder = (FolderObject) Objects.findObject(sessionController, source);

      // Null here means the listing failed and was logged; it falls through to the zero result.
      items = getItems(folder, compQuery, deleted);
    } else {
      // Any other mode value is rejected rather than treated as the default listing.
      throw new ApiInvalidParameterException("Unknown mode: " + mode);
    }
    
    if (items != null) {
      // Paging window: with 25 items, start 20 and limit 10, len = min(25, 30) = 25, so items 20
      // to 24 are added.
      int len = Math.min(items.length, start + limit);
      for (int i = start; i < len; i++) {
        result.add(BeanHandler.getHandler(sessionController, items[i], providerContext));
      }
      // Returns the total number of matches, not the number added, so the caller can work out
      // further pages.
      return items.length;
    } else {
      return 0;
    }
  }

  /**
   * Depth-first collection. Each ordinary subfolder is replaced by its own recursive contents. Any
   * other item, including a folder that is not ordinary, is added as it is. A failure on one item
   * is logged and only that item is skipped.
   */
  private List<BaseObject> getItemsRec(FolderObject folder, String query, boolean deleted) throws ApiException {
    List<BaseObject> result = new ArrayList<BaseObject>();
    BaseObject[] items = getItems(folder, query, deleted);
    if (items != null) {
      for (BaseObject item : items) {
        try {
          if (item instanceof FolderObject && ((FolderObject) item).isOrdinaryFolder()) {
            // The recursive call needs the subfolder to be a FolderObjectClientBean; if the cast
            // fails, the catch below logs it and the subfolder is left out.
            result.addAll(getItemsRec((FolderObjectClientBean) item, query, deleted));
          } else {
            result.add(item);
          }
        } catch (Exception e) {
          Log.error(e);
        }
      }
    }
    return result;
  }

  /**
   * Returns the folder's items, either live or deleted, optionally filtered by a name pattern.
   * Returns null, after logging, when a call fails. It also returns null when deleted items are
   * requested from a folder that is not a FolderObjectClientBean.
   */
  private BaseObject[] getItems(FolderObject folder, String query, boolean deleted)
      throws ApiException {
    
    try {
      String compQuery = query;
      // A non-empty query becomes a substring pattern, e.g. "rep" becomes "%rep%"; null or empty
      // means no filter.
      if (compQuery != null && !compQuery.isEmpty()) {
        compQuery = "%" + compQuery + "%";
      } else {
        compQuery = null;
      }
      
      if (deleted) {
        if (folder instanceof FolderObjectClientBean) {
          // Deleted items are listed with a null first argument and the pattern, which may itself
          // be null.
          return ((FolderObjectClientBean) folder).getDeletedItems(null, compQuery);
        }
      } else {
        if (folder instanceof FolderObjectClientBean) {
          if (compQuery != null) {
            return ((FolderObjectClientBean) folder).getItems(compQuery);
          }
          return ((FolderObjectClientBean) folder).getItems();
        }
        // A plain FolderObject offers only an unfiltered listing, so the query is ignored here.
        return folder.items();
      }
    } catch (Exception e) {
      Log.error(e);
    }
    return null;
  }
  
  @Override
  protected SortableHandler getRoot(
      SessionController sessionController,
      String source, 
      SortingProviderContext providerContext,
      PropertyMap parameters) throws ApiException {
    
    // the root is built from the last id of the node id in "source"
    String id = Objects.lastIdFromNodeId(source);

    // A client folder seeds the expand set with paths relative to itself. A meta folder uses paths
    // from the top and also puts its own id into the set. Any other object gets a handler with no
    // change to the set.
    Object folder = Objects.findObject(sessionController, id);
    if (folder instanceof FolderObjectClientBean) {
      FolderObjectClientBean folderObj = (FolderObjectClientBean) folder;
      
      buildExpand(sessionController, providerContext, parameters, folderObj);
    } else if (folder instanceof MetaDbFolder) {
      buildExpand(sessionController, providerContext, parameters, null);
      expand(id, providerContext);
    }

    return BeanHandler.getHandler(sessionController, folder, providerContext);
  }

  @Override
  protected boolean isLeaf(
      final SessionController sessionController,
      final SortableHandler node,
      final PropertyMap parameters) throws ApiException {

    Object object = node.getObject();
    // Any object that is not a meta folder is cast to GlobalObjectClientBean and counts as a leaf
    // whenever it does not report itself as a folder; a failing check becomes an internal server
    // error.
    if (object instanceof MetaDbFolder) {
      // meta folders are never leaves
      return false;
    }

    GlobalObjectClientBean globalObject = (GlobalObjectClientBean) object;
    try {
      return !globalObject.getIsFolder();
    } catch (Exception e) {
      throw new ApiInternalServerErrorException("Could not check if " + Objects.getId(globalObject) + " is a folder", e);
    }
  }
  
  @Override
  protected boolean hasChildren (
      final SessionController sessionController,
      final SortableHandler root,
      final String query,
      final SortingProviderContext providerContext, 
      final PropertyMap parameters
      ) throws ApiException {

    // TRUE counts only subfolders, FALSE counts all items, and null falls back to the superclass's
    // general check, which may list children.
    Boolean lookaheadOptimization = lookaheadOptimization(root, query, providerContext, parameters);
    if (lookaheadOptimization != null) {
      FolderObjectClientBean folder = (FolderObjectClientBean) root.getObject();
      try {
        return lookaheadOptimization ? folder.getItemsCountOnlyFolder() > 0 : folder.getItemsCount() > 0;
      } catch (Exception e) {
        throw ApiException.get(e);
      }
    }
    
    return super.hasChildren(sessionController, root, query, providerContext, parameters);
  }

  @Override
  protected long gatherChildren(
      SessionController sessionController, 
      final SortableHandler root, 
      final String query, 
      final SortingProviderContext providerContext, 
      final PropertyMap parameters, 
      final List<SortableHandler> result) throws ApiException {

    // Leaves return -1, which sets them apart from an empty container that returns 0.
    if (isLeaf(sessionController, root, parameters)) {
      return -1;
    }

    Object object =  root.getObject();
    BaseObject[] items = null;
    // Folders are listed with the query and the deleted flag. Directory groups return all their
    // members and ignore the query. Any other object, or a failed call, yields 0.
    if (object instanceof FolderObject) {
      boolean deleted = parameters.getBoolean("deleted", false);

      FolderObject folder = (FolderObject) object;
      items = getItems(folder, query, deleted);
    } else if (object instanceof DirectoryGroupObjectClientBean) {
      DirectoryGroupObjectClientBean group = (DirectoryGroupObjectClientBean) object;
      try {
        items = group.getAllMembers();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    
    if (items == null) {
      return 0;
    }

    for (Object item : items) {
      // A meta folder among the children has its id put into the expand set, but only when a set
      // already exists.
      if (item instanceof MetaDbFolder) {
        expand(((MetaDbFolder) item).getId(), providerContext);
      }
      result.add(BeanHandler.getHandler(sessionController, item, providerContext));
    }

    // Returns the full child count; no paging window is applied to children.
    return items.length;
  }

  /**
   * Adds the ids of every folder on the paths to each object named in "expose" into the context's
   * "expand" set. The paths start from startFolder, or from the top when startFolder is null.
   * Names that cannot be found, or that are not GlobalObjectClientBean, are skipped. If none
   * remain, the context is left untouched; otherwise the set is created on first need.
   */
  private void buildExpand(
      final SessionController sessionController,
      final ProviderContext providerContext,
      final PropertyMap parameters,
      final GlobalObjectClientBean startFolder
      ) throws ApiException {
    
    PropertyArray exposeArray = parameters.getArray("expose");
    if (exposeArray == null) {
      return;
    }

    List<GlobalObjectClientBean> exposeObjs = new ArrayList<GlobalObjectClientBean>(exposeArray.size());
    for (Property exposeStrProp : exposeArray) {
      BaseObject exposeObj = (BaseObject) Objects.tryFind(sessionController, exposeStrProp.getString());
      if (exposeObj instanceof GlobalObjectClientBean) {
        exposeObjs.add((GlobalObjectClientBean) exposeObj);
      }
    }
    if (exposeObjs.size() <= 0) {
      return;
    }
    
    @SuppressWarnings("unchecked")
    Set<String> expand = (Set<String>) providerContext.get("expand");
    if (expand == null) {
      expand = new HashSet<String>();
      providerContext.put("expand", expand);
    }
    
    // A failed path lookup for any exposed object aborts the whole call with an internal server
    // error.
    for (GlobalObjectClientBean exposeObj : exposeObjs) {
      Map<String, List<GlobalObjectClientBean>> folderPathObjects;
      try {
        if (startFolder != null) {
          Long folderId = Objects.getIdOrThrow(startFolder);
          folderPathObjects = FolderPathUtil.get(exposeObj, folderId, folderId);
        } else {
          folderPathObjects = FolderPathUtil.get(exposeObj);
        }
      } catch (Exception e) {
        throw new ApiInternalServerErrorException("Could not look up folder paths for: " + Objects.getId(exposeObj), e);
      }
      
      if (folderPathObjects != null) {
        // Every path found for an object contributes all of its folders, so an object reachable in
        // several ways opens each of those paths; the set drops duplicate ids.
        for (List<GlobalObjectClientBean> folderPath : folderPathObjects.values()) {
          for (GlobalObjectClientBean folderPathElement : folderPath) {
            expand.add(Objects.getIdOrThrow(folderPathElement).toString());
          }
        }
      }
    }
  }
  
  /**
   * Does nothing when no expand set exists yet; only buildExpand creates one.
   */
  private void expand(final String id, final ProviderContext providerContext) {
    @SuppressWarnings("unchecked")
    Set<String> expand = (Set<String>) providerContext.get("expand");
    if (expand == null) {
      return;
    }
    expand.add(id);
  }
  
  /**
   * Try to optimize lookup in certain cases:
   *   Return null (no optimization) when
   *     - query is set
   *     - deleted files are requested
   *     - the object is no FolderObjectClientBean
   *     - more than one filter is set
   *     - a single filter is set that is not "isFolder"/"isfolder" with value "true"
   *   
   * @return null (no optimization), TRUE (count folders only) or FALSE (count all items).
   */
  private Boolean lookaheadOptimization(
      final SortableHandler root,
      final String query,
      final SortingProviderContext providerContext,
      final PropertyMap parameters
      ) throws ApiException {
    
    Object object = root.getObject();
    
    // Any non-empty query, or a request for deleted items, disables the shortcut, because the
    // count calls take no pattern and no deleted flag.
    boolean isRetrieveAll = (query == null || query.isEmpty());
    boolean deleted = parameters.getBoolean("deleted", false);

    if (!isRetrieveAll || deleted) {
      return null;
    }

    if (!(object instanceof FolderObjectClientBean)) {
      return null;
    }

    // With no filter context, or an empty filter map, control reaches the final FALSE, meaning all
    // items are counted.
    Map<String, String> filter = null;
    if (providerContext != null && providerContext.filterContext != null) {
      filter = providerContext.filterContext.filterInfo;
    }

    if (filter != null) {
      if (filter.size() > 1) {
        return null;
      } else if (filter.size() == 1) {
        // Both key spellings are accepted, and the value must be exactly "true"; "TRUE" or "1"
        // disables the shortcut.
        String result = filter.get("isFolder");
        if (result == null) {
          result = filter.get("isfolder");
        }
        if ("true".equals(result)) {
          return true;
        }
        return null;
      }
    }

    return false;
  }
}
