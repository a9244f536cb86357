/*
 * Registers two functions that both rest on getBaseFolderIds, which gathers the ids of filing
 * target folders below a base folder. The bean function paths turns those ids into the folder
 * paths of the caller's object, each a list of id and displayName maps; the search function PATHS
 * joins them into an OR expression. init must run before either name is usable.
 */
package valdator.filingassistant.v2.api.handlers;

import valdator.api.common.exceptions.ApiException;
import valdator.api.common.utils.Objects;
import valdator.api.object.handlers.BeanHandler;
import valdator.filingassistant.v2.api.impl.FilingAssistantImpl;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.BaseObject;
import valdator.roi.ejb.common.FolderObject;
import valdator.roi.ejb.common.FolderPathUtil;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.searchengine.Functions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Paths {
  public static void init() {
    // The literal is passed on as the base folder id, and null means the configured base folder;
    // objects that are not GlobalObjectClientBean yield null.
    BeanHandler.registerFunction("paths", new BeanHandler.LiteralFunction() {
      @Override
      public Object apply(BeanHandler caller, String literal) throws ApiException {
        Object object = caller.getObject();
        if (!(object instanceof GlobalObjectClientBean)) {
          return null;
        }

        GlobalObjectClientBean globalObject = (GlobalObjectClientBean) object;

        List<List<Map<String, Object>>> paths = new ArrayList<List<Map<String, Object>>>();

        try {
          SessionController sessionController = globalObject.getSessionController();

          for (Long baseFolderId : getBaseFolderIds(sessionController, literal)) {
            // Each value of the map FolderPathUtil returns is one path as a list of beans, and
            // each becomes its own entry.
            for (List<GlobalObjectClientBean> folderPath : FolderPathUtil.get(globalObject, baseFolderId, baseFolderId).values()) {
              List<Map<String, Object>> path = new ArrayList<Map<String, Object>>();

              for (GlobalObjectClientBean item : folderPath) {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("id", item.getId());
                data.put("displayName", item.getDisplayName());
                path.add(data);
              }

              paths.add(path);
            }
          }

          return paths;
        } catch (Exception e) {
          throw ApiException.get(e);
        }
      }
    });

    // Uses the configured base folder: ids 12 and 34 give (12 OR 34), a single id 12 gives (12),
    // and no ids give the fixed string 9999 instead of an empty group.
    Functions.register("PATHS", new Functions.Function() {
      @Override
      public String apply(SessionController sessionController, String args) throws Exception {
        StringBuilder sb = null;

        for (Long id : getBaseFolderIds(sessionController, null)) {
          if (sb == null) {
            sb = new StringBuilder("(");
          } else {
            sb.append(" OR ");
          }

          sb.append(id);
        }

        if (sb == null) {
          return "9999";
        }

        sb.append(")");
        return sb.toString();
      }
    });
  }

  /**
   * A null id takes the base folder from getConfiguration; any other id is looked up and must name
   * a FolderObject or the cast fails. Ids come back in the order found, duplicates dropped.
   */
  private static Set<Long> getBaseFolderIds(SessionController sessionController, String id) throws Exception {
    Set<Long> baseFolderIds = new LinkedHashSet<Long>(); // LinkedHashSet for predictable iteration order

    FolderObject baseFolder;
    if (id == null) {
      baseFolder = FilingAssistantImpl.getBaseFolder(sessionController, FilingAssistantImpl.getConfiguration(sessionController), null);
    } else {
      baseFolder = (FolderObject) Objects.findObject(sessionController, id);
    }

    if (baseFolder instanceof FolderObjectClientBean) {
      // only the direct subfolders are used as filing targets
      for (BaseObject item : baseFolder.items()) {
        if (item instanceof FolderObjectClientBean) {
          baseFolderIds.add(((FolderObjectClientBean) item).getId());
        }
      }
    } else {
      // walk down through ordinary folders and collect every FolderObjectClientBean found

      List<BaseObject> workingSet = new ArrayList<BaseObject>();
      workingSet.addAll(Arrays.asList(baseFolder.items()));

      // Breadth-first, one level per round: a FolderObjectClientBean is collected but not entered,
      // an ordinary folder's items feed the next round, and anything else is dropped. E.g. base
      // holding ordinary folder A, which holds targets B and C, yields B and C in round two.
      while (!workingSet.isEmpty()) {
        List<BaseObject> nextWorkingSet = new ArrayList<BaseObject>();

        for (BaseObject item : workingSet) {
          if (item instanceof FolderObjectClientBean) {
            baseFolderIds.add(((FolderObjectClientBean) item).getId());
            continue;
          }

          if (item.isOrdinaryFolder()) {
            nextWorkingSet.addAll(Arrays.asList(((FolderObject) item).items()));
          }
        }

        workingSet = nextWorkingSet;
      }
    }

    return baseFolderIds;
  }
}
