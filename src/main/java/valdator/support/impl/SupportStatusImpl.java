/*
 * Serves the admin-only support status API. Every service method except init first passes
 * checkAdmin, then either reports JVM, thread and cache figures or reads and drives the
 * statistics, checks, actions and configs reached through SystemStatistic's static lookups. Tree
 * reads go through statistic, which builds nodes with convertStatisticToPMap and the config,
 * action and check converters. Node ids such as disk_configs or disk/subStatistics/io are the same
 * strings that statistic, treeUpdate and the reset methods later parse back by suffix or slash.
 * Write paths turn a data string parsed by PropertyMap.fromString into typed values before handing
 * them on, and downloadZip streams files only from the temp folder.
 */
package valdator.support.impl;

import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.beans.request.BaseRequest;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.authentication.ApiAccessDeniedException;
import valdator.api.common.exceptions.usage.ApiNotFoundException;
import valdator.api.common.impl.BaseService;
import valdator.api.common.utils.DataTypes;
import valdator.commons.cache.GenericCache;
import valdator.commons.statistic.ActionCounter;
import valdator.commons.statistic.Statistic;
import valdator.commons.statistic.SystemAction;
import valdator.commons.statistic.SystemCheck;
import valdator.commons.statistic.SystemCheckDetail;
import valdator.commons.statistic.SystemConfig;
import valdator.commons.statistic.SystemConfigAttribute;
import valdator.commons.statistic.SystemStatistic;
import valdator.commons.statistic.SystemStatistic.Status;
import valdator.commons.statistic.SystemStatisticLog;
import valdator.commons.statistic.SystemSubStatistic;
import valdator.commons.utils.TempFile;
import valdator.roi.ejb.client.beans.SuperObjectClientCachedBean;
import valdator.roi.ejb.common.SessionController;
import valdator.support.beans.request.AbortCheckRequest;
import valdator.support.beans.request.ConfigButtonRequest;
import valdator.support.beans.request.DefaultRequest;
import valdator.support.beans.request.DownloadRequest;
import valdator.support.beans.request.PerformActionRequest;
import valdator.support.beans.request.PerformCheckRequest;
import valdator.support.beans.request.ResetActionsRequest;
import valdator.support.beans.request.ResetChecksRequest;
import valdator.support.beans.request.ResetErrorsRequest;
import valdator.support.beans.request.ResetStatisticRequest;
import valdator.support.beans.request.SetConfigRequest;
import valdator.support.beans.request.StatisticRequest;
import valdator.support.beans.request.ToggleLogSnapshotRequest;
import valdator.support.beans.request.TreeUpdateRequest;
import valdator.support.common.OSInfo;
import valdator.support.service.SupportStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Queue;
import java.util.Set;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;

/**
 * Holds no fields; all state it reads or changes lives in the statistic registry, the client bean
 * caches and the JVM. Call order still matters in one place: a temporary config set by setConfig
 * without save is dropped again by the next tree read of that config through statistic.
 */
public class SupportStatusImpl extends BaseService implements SupportStatus
{

   public void init(SessionController sessionController, String metaDbPath)
   {

   }

   /**
    * Gate run first by each public method: asks the request's session controller whether admin
    * rights are on and throws ApiAccessDeniedException otherwise, before any state is read or
    * changed.
    */
   private void checkAdmin(BaseRequest request) throws ApiException
   {
      if (!request.getSessionController().isAdminEnabled())
      {
         throw new ApiAccessDeniedException("This method is only allowed with an admin user");
      }
   }

   @Override
   public PropertyMap systemStatus(DefaultRequest request) throws ApiException
   {
      // The admin check sits outside the try, so a denied request propagates its exception instead
      // of being turned into the error string below.
      this.checkAdmin(request);
      PropertyMap systeminfo = new PropertyMap();
      PropertyMap status = new PropertyMap();
      try
      {
         // OSInfo is built fresh on each call, so the CPU and memory figures are those it reports
         // at that moment.
         OSInfo osInfo = new OSInfo();
         systeminfo.put("cpu", osInfo.getCPUInfo());
         systeminfo.put("memory", osInfo.getMemoryInfo());

         status.put("system", systeminfo);
      } catch (Exception e)
      {
         e.printStackTrace();
         // On any failure the system key holds a text message instead of a map, so callers must
         // accept either shape; the stack trace only goes to standard error.
         status.put("system", "Error getting system info: " + e.getMessage());
      }
      return status;
   }

   @Override
   public PropertyMap agorumcoreStatus(DefaultRequest request) throws ApiException
   {
      this.checkAdmin(request);
      PropertyMap jvm = new PropertyMap();
      PropertyMap memory = new PropertyMap();
      // Runtime reports bytes: total is the heap the JVM currently holds and free the unused part
      // of it, so used heap is total minus free.
      Runtime rt = Runtime.getRuntime();
      memory.put("total", rt.totalMemory());
      memory.put("free", rt.freeMemory());
      jvm.put("memory", memory);

      PropertyMap superObjectCache = new PropertyMap();
      GenericCache gc = SuperObjectClientCachedBean.getClientBeanCache();
      // A null cache means client bean caching is off; then only active=false is reported and all
      // count keys are left out.
      superObjectCache.put("active", gc != null);
      if (gc != null)
      {
         superObjectCache.put("objectCount", gc.size());
         // total is the static cacheSize of the bean class, reported next to objectCount, the
         // number of entries the cache holds now.
         superObjectCache.put("total", SuperObjectClientCachedBean.cacheSize);
         Map<String, Map<String, SuperObjectClientCachedBean>> transCache = SuperObjectClientCachedBean.getWholeTransactionCache();
         int countTrans = 0;
         int countTransObjects = 0;
         // The transaction cache is iterated while holding the map's own monitor, so code that
         // changes it under the same monitor cannot alter it mid-count; two transactions holding 3
         // and 4 beans give transactionCount 2 and objectTransactionCount 7.
         synchronized (transCache)
         {
            for (Map<String, SuperObjectClientCachedBean> tCache : transCache.values())
            {
               countTrans++;
               countTransObjects += tCache.size();
            }
         }
         superObjectCache.put("transactionCount", countTrans);
         superObjectCache.put("objectTransactionCount", countTransObjects);
      }

      // getAllStackTraces maps every live thread to its stack; only the key set is used here, to
      // tally the threads by state.
      Set<Thread> threadSet = Thread.getAllStackTraces().keySet();

      PropertyMap threads = new PropertyMap();
      if (threadSet != null)
      {
         int total = 0;
         int blocked = 0;
         int newT = 0;
         int running = 0;
         int waiting = 0;
         int timedWaiting = 0;
         int terminated = 0;
         for (Thread thread : threadSet)
         {
            total++;
            // Thread.State has exactly six values and each has its own counter, so the six state
            // counts always add up to total.
            switch (thread.getState())
            {
            case BLOCKED:
            {
               blocked++;
               break;
            }
            case NEW:
            {
               newT++;
               break;
            }
            case RUNNABLE:
            {
               running++;
               break;
            }
            case TERMINATED:
            {
               terminated++;
               break;
            }
            case TIMED_WAITING:
            {
               timedWaiting++;
               break;
            }
            case WAITING:
            {
               waiting++;
               break;
            }
            }
         }
         threads.put("total", total);
         threads.put("blocked", blocked);
         threads.put("new", newT);
         threads.put("running", running);
         threads.put("waiting", waiting);
         threads.put("timedWaiting", timedWaiting);
         threads.put("terminated", terminated);
         jvm.put("threads", threads);
      }

      // Result shape: jvm holds memory and threads, superobjectcache the cache figures gathered
      // above.
      PropertyMap agorumcore = new PropertyMap();
      agorumcore.put("jvm", jvm);

      agorumcore.put("superobjectcache", superObjectCache);
      return agorumcore;
   }

   @Override
   public PropertyMap coreStatus(DefaultRequest request) throws ApiException
   {
      this.checkAdmin(request);
      PropertyMap core = new PropertyMap();
      // Both called methods repeat the admin check; their result maps are nested under two keys of
      // one combined map.
      core.put("system", this.systemStatus(request));
      core.put("agorumcore", this.agorumcoreStatus(request));
      return core;
   }

   @Override
   public PropertyMap supportStatus(DefaultRequest request) throws ApiException
   {
      this.checkAdmin(request);

      return null;
   }

   @Override
   public PropertyMap performCheck(PerformCheckRequest request, String name) throws ApiException
   {
      this.checkAdmin(request);
      PropertyMap retMap = new PropertyMap();
      // A name ending in _checks addresses the whole check folder of a statistic: the part before
      // the first underscore picks it, e.g. disk_checks gives disk, and startChecks starts all of
      // its checks.
      if (name.endsWith("_checks"))
      {
         String configName = name.substring(0, name.indexOf("_"));
         // getStatistics returns a list and only its first element is used; an empty list makes
         // get(0) throw IndexOutOfBoundsException.
         SystemStatistic stat = SystemStatistic.getStatistics(configName).get(0);
         boolean started = stat.startChecks();
         retMap.put("started", started);
      }
      else
      {
         // Any other name is taken as the full registry name of one single check, and started
         // reports what startCheck returned.
         String checkName = name;
         SystemCheck check = SystemStatistic.getStatistic(checkName);
         boolean started = check.startCheck();
         retMap.put("started", started);
      }

      return retMap;
   }

   @Override
   public PropertyMap configButton(ConfigButtonRequest request, String name, String data) throws ApiException
   {
      this.checkAdmin(request);
      PropertyMap retMap = new PropertyMap();

      // The name is looked up as a config; data goes through convertConfig, so values that fail
      // conversion are dropped before the button handler sees them.
      SystemConfig conf = SystemStatistic.getStatistic(name);

      PropertyMap dataMap = PropertyMap.fromString(data);
      Map<String, Object> configMap = this.convertConfig(dataMap);

      // button returns whether the client should reload; relativeOpenId is added only when the
      // config supplies one.
      boolean reload = conf.button(request.getButton(), configMap);

      String relativeOpenId = conf.getRelativeOpenId();
      if (relativeOpenId != null)
         retMap.put("relativeOpenId", relativeOpenId);
      retMap.put("reload", reload);
      return retMap;
   }

   @Override
   public PropertyMap performAction(PerformActionRequest request, String name) throws ApiException
   {
      this.checkAdmin(request);
      PropertyMap retMap = new PropertyMap();
      // Only the last path segment names the action, e.g. disk/actions/cleanup gives cleanup; a
      // name without a slash is used whole, because lastIndexOf returns -1 and substring then
      // starts at 0.
      String actionName = name.substring(name.lastIndexOf("/") + 1);

      SystemAction action = SystemStatistic.getStatistic(actionName);

      // The synchronous run comes before startAction, both with the same button; error and
      // downloadFile are read after both calls, so they reflect the action's state once
      // startAction has returned.
      action.runActionSync(request.getButton());
      boolean started = action.startAction(request.getButton());
      retMap.put("started", started);
      String relativeOpenId = action.getRelativeOpenId();
      if (relativeOpenId != null)
         retMap.put("relativeOpenId", relativeOpenId);
      if (action.getError() != null)
         retMap.put("error", action.getError());
      // A downloadFile path returned here is served later by downloadZip only if its canonical
      // path lies under the temp folder.
      if (action.getDownloadFile() != null)
         retMap.put("downloadFile", action.getDownloadFile());
      retMap.put("name", action.getName());
      return retMap;
   }

   @Override
   public PropertyMap toggleLogSnapshot(ToggleLogSnapshotRequest request, String name) throws ApiException
   {
      this.checkAdmin(request);
      PropertyMap retMap = new PropertyMap();
      // The name is the statistic name itself, with no suffix stripping; enabled is the state
      // returned by the toggle.
      SystemStatistic stat = SystemStatistic.getStatistics(name).get(0);
      boolean enabled = stat.toggleLogSnapshot();
      retMap.put("enabled", enabled);
      return retMap;
   }

   @Override
   public PropertyMap abortCheck(AbortCheckRequest request, String name) throws ApiException
   {
      this.checkAdmin(request);
      // The name must contain a slash, since indexOf returns -1 otherwise and substring(0, -1)
      // throws; disk/checks gives disk and aborts its checks, while any other text after the slash
      // does nothing and returns an empty map.
      String configName = name.substring(0, name.indexOf("/"));
      PropertyMap retMap = new PropertyMap();
      if (name.endsWith("/checks"))
      {
         SystemStatistic stat = SystemStatistic.getStatistics(configName).get(0);
         stat.abortChecks();
      }
      return retMap;
   }

   @Override
   public PropertyMap resetStatistic(ResetStatisticRequest request, String name) throws ApiException
   {
      this.checkAdmin(request);
      String configName = name;
      SystemStatistic stat = null;
      PropertyMap retMap = new PropertyMap();
      // A bare name like disk is used as is; with a slash only the first segment picks the top
      // statistic.
      if (name.indexOf("/") != -1)
         configName = name.substring(0, name.indexOf("/"));
      stat = SystemStatistic.getStatistics(configName).get(0);

      // For disk/subStatistics/io the sub-statistic io is taken from the top statistic's map by
      // the last segment; a key missing from that map yields null and the reset calls below then
      // fail.
      if (name.indexOf("/subStatistics/") != -1)
      {
         stat = stat.getSubStatistics().get(name.substring(name.lastIndexOf("/") + 1));
      }
      // Counters are reset first and the status after them.
      stat.resetStatistic();
      stat.resetStatus();
      return retMap;
   }

   @Override
   public PropertyMap resetErrors(ResetErrorsRequest request, String name) throws ApiException
   {
      this.checkAdmin(request);
      String configName = name;
      SystemStatistic stat = null;
      PropertyMap retMap = new PropertyMap();
      if (name.indexOf("/") != -1)
         configName = name.substring(0, name.indexOf("/"));
      stat = SystemStatistic.getStatistics(configName).get(0);

      // Same name parsing as resetStatistic, but only the error counts are cleared; status and the
      // other counters stay as they are.
      if (name.indexOf("/subStatistics/") != -1)
      {
         stat = stat.getSubStatistics().get(name.substring(name.lastIndexOf("/") + 1));
      }
      stat.resetErrors();
      return retMap;
   }

   @Override
   public PropertyMap resetChecks(ResetChecksRequest request, String name) throws ApiException
   {
      this.checkAdmin(request);
      PropertyMap retMap = new PropertyMap();
      // The reset depends on the runtime type of the looked-up object: a whole statistic resets
      // all its checks and a single check resets itself, while null or any other type is ignored
      // and an empty map returned.
      Statistic stat = SystemStatistic.getStatistic(name);
      if (stat instanceof SystemStatistic)
         ((SystemStatistic) stat).resetChecks();
      else if (stat instanceof SystemCheck)
         ((SystemCheck) stat).reset();

      return retMap;
   }

   @Override
   public PropertyMap resetActions(ResetActionsRequest request, String name) throws ApiException
   {
      this.checkAdmin(request);
      PropertyMap retMap = new PropertyMap();
      // Same dispatch as resetChecks for actions: a statistic resets all its actions, a single
      // action resets itself, anything else is ignored.
      Statistic stat = SystemStatistic.getStatistic(name);
      if (stat instanceof SystemStatistic)
         ((SystemStatistic) stat).resetActions();
      else if (stat instanceof SystemAction)
         ((SystemAction) stat).reset();

      return retMap;
   }

   /**
    * Turns raw form data into typed config values. Each key is name:type, e.g. timeout:long is
    * converted by DataTypes.convert with type long and stored as timeout; a key without a colon
    * defaults to type string, and a key like a:b:c uses b as the type and ignores the rest.
    */
   private Map<String, Object> convertConfig(PropertyMap dataMap)
   {
      Map<String, Object> configMap = new HashMap<String, Object>();
      for (String key : dataMap.keySet())
      {
         String[] keyAndType = key.split(":");
         String keyName = keyAndType[0];

         String dataType = "string";
         if (keyAndType.length > 1)
            dataType = keyAndType[1];
         Property prop = dataMap.get(key);
         // Null properties and values that fail conversion are skipped silently, so the result can
         // hold fewer entries than the input; keys x:int and x:long both store under x, and the
         // one iterated last wins.
         if (prop == null)
            continue;
         Object value = prop.getObject();
         try
         {
            value = DataTypes.convert(dataType, value);
         } catch (Exception e)
         {
            continue;
         }
         configMap.put(keyName, value);
      }
      return configMap;
   }

   @Override
   public PropertyMap setConfig(SetConfigRequest request, String name, String data) throws ApiException
   {
      this.checkAdmin(request);
      PropertyMap retMap = new PropertyMap();

      SystemConfig conf = SystemStatistic.getStatistic(name);

      PropertyMap dataMap = PropertyMap.fromString(data);
      Map<String, Object> configMap = this.convertConfig(dataMap);
      try
      {
         // isSave chooses between storing the values with setConfig and only setting them as the
         // config's temporary values with setTmpConfig.
         if (request.isSave())
            conf.setConfig(configMap);
         else
            conf.setTmpConfig(configMap);
         // clearTmp is false here, so the returned map is built from the temporary values just
         // set; tree reads through statistic pass true and drop them again.
         retMap = this.convertStatisticConfigToPMap(conf, 0, name, false, true);
         return retMap;
      } catch (Exception e)
      {
         // Only failures from storing and converting are wrapped by ApiException.get; errors from
         // parsing and lookup above this try propagate as thrown.
         throw ApiException.get(e);
      }
   }

   @Override
   public PropertyMap setActionConfig(SetConfigRequest request, String name, String data) throws ApiException
   {
      this.checkAdmin(request);
      PropertyMap retMap = new PropertyMap();

      SystemAction action = SystemStatistic.getStatistic(name);

      PropertyMap dataMap = PropertyMap.fromString(data);
      Map<String, Object> configMap = new HashMap<String, Object>();
      // Parses the data the same way convertConfig does: name:type keys, string as the default
      // type, null or unconvertible values skipped.
      for (String key : dataMap.keySet())
      {
         String[] keyAndType = key.split(":");
         String keyName = keyAndType[0];

         String dataType = "string";
         if (keyAndType.length > 1)
            dataType = keyAndType[1];
         Property prop = dataMap.get(key);
         if (prop == null)
            continue;
         Object value = prop.getObject();
         try
         {
            value = DataTypes.convert(dataType, value);
         } catch (Exception e)
         {
            continue;
         }
         configMap.put(keyName, value);
      }
      try
      {
         action.setConfig(configMap);
         // The action is rendered with its own name as id, since the converter replaces the id
         // argument.
         retMap = this.convertStatisticActionToPMap(action, 0, name, true);
         return retMap;
      } catch (Exception e)
      {
         throw ApiException.get(e);
      }
   }

   @Override
   public PropertyMap statistic(StatisticRequest request, String name) throws ApiException
   {
      this.checkAdmin(request);
      PropertyMap statRetMap = new PropertyMap();
      // id keeps the name as requested, because name is cut down below; folder nodes send this
      // original id back so the client's node id is echoed.
      String id = name;
      if (name != null)
      {
         // The lookup uses the full name, but the suffix branches below are tested before the type
         // branches, so a name ending in _configs, _actions, _subStatistics or _checks is always
         // treated as a folder.
         Statistic statistic = SystemStatistic.getStatistic(name);
         // A name ending in CoreStatus, with or without a path in front, returns the core status
         // as a leaf with an empty children array.
         if (name.endsWith("CoreStatus"))
         {
            PropertyMap core = this.coreStatus(request);
            core.put("type", "coreStatus");
            core.put("name", "CoreStatus");
            core.put("id", "CoreStatus");
            core.put("leaf", true);
            core.put("children", new PropertyArray());
            return core;
         }
         else if (name.endsWith("_configs"))
         {
            // Folder ids come from convertStatisticToPMap as statistic id plus suffix;
            // statistics/disk_configs is cut to statistics/disk and then to disk.
            name = name.substring(0, name.lastIndexOf("_configs"));
            name = name.substring(name.lastIndexOf("/") + 1);
            SystemStatistic stat = SystemStatistic.getStatistics(name).get(0);
            PropertyArray statArr = new PropertyArray();
            // Without withConfigs the folder is returned empty; with it each config is rendered
            // with clearTmp true, which discards any unsaved temporary values set through
            // setConfig.
            if (request.getWithConfigs())
            {
               Map<String, SystemConfig> configs = stat.getConfigs();
               Iterator<Entry<String, SystemConfig>> it = configs.entrySet().iterator();
               while (it.hasNext())
               {
                  Map.Entry<String, SystemConfig> entry = it.next();
                  PropertyMap dataMap = this.convertStatisticConfigToPMap(entry.getValue(), 0, id, true,
                        request.getWithConfigs());
                  dataMap.put("leaf", false);
                  statArr.add(dataMap);
               }
            }
            statRetMap.put("name", "configs");
            statRetMap.put("type", "folder");
            statRetMap.put("id", id);
            statRetMap.put("children", statArr);
            statRetMap.put("leaf", false);
            return statRetMap;
         }
         else if (name.endsWith("_actions"))
         {
            name = name.substring(0, name.lastIndexOf("_actions"));
            name = name.substring(name.lastIndexOf("/") + 1);
            SystemStatistic stat = SystemStatistic.getStatistics(name).get(0);
            PropertyArray statArr = new PropertyArray();
            if (request.getWithActions())
            {
               Map<String, SystemAction> actions = stat.getActions();
               Iterator<Entry<String, SystemAction>> it = actions.entrySet().iterator();
               while (it.hasNext())
               {
                  Map.Entry<String, SystemAction> entry = it.next();
                  PropertyMap dataMap = this.convertStatisticActionToPMap(entry.getValue(), 0, id,
                        request.getWithActions());
                  dataMap.put("leaf", false);
                  statArr.add(dataMap);
               }
            }
            statRetMap.put("name", "actions");
            statRetMap.put("type", "folder");
            statRetMap.put("id", id);
            statRetMap.put("children", statArr);
            statRetMap.put("leaf", false);
            return statRetMap;
         }
         else if (name.endsWith("_subStatistics"))
         {
            name = name.substring(0, name.lastIndexOf("_subStatistics"));
            name = name.substring(name.lastIndexOf("/") + 1);
            SystemStatistic stat = SystemStatistic.getStatistics(name).get(0);
            // Sub-statistics are always expanded here, whatever the request flags; the folder also
            // carries totals: errorCount and count summed, hasActivity ORed, and both statuses
            // raised to the worst, e.g. OK, WARN and ERROR give ERROR.
            Map<String, SystemSubStatistic> data = stat.getSubStatistics();
            PropertyArray statArr = new PropertyArray();
            Status cumStatus = Status.OK;
            Status cumCheckStatus = Status.OK;
            long cumErrorCount = 0;
            long cumCount = 0;
            boolean cumHasActivity = false;
            Iterator<Entry<String, SystemSubStatistic>> it = data.entrySet().iterator();
            while (it.hasNext())
            {
               Map.Entry<String, SystemSubStatistic> entry = it.next();
               // Each child starts at depth 0, so its nested folders are expanded as far as the
               // request depth allows, counted from this level.
               PropertyMap dataMap = this.convertStatisticToPMap(entry.getValue(), request, 0, true);
               dataMap.put("leaf", false);
               statArr.add(dataMap);
               cumErrorCount += entry.getValue().getErrorCount();
               cumCount += entry.getValue().getCount();
               cumHasActivity |= entry.getValue().hasActivity();
               cumStatus = getHigherStatus(entry.getValue().getStatus(), cumStatus);
               cumCheckStatus = getHigherStatus(entry.getValue().getCheckStatus(), cumCheckStatus);
            }
            statRetMap.put("status", cumStatus);
            statRetMap.put("checkStatus", cumCheckStatus);
            statRetMap.put("errorCount", cumErrorCount);
            statRetMap.put("count", cumCount);
            statRetMap.put("hasActivity", cumHasActivity);

            statRetMap.put("name", "subStatistics");
            statRetMap.put("type", "folder");
            statRetMap.put("id", id);
            statRetMap.put("children", statArr);
            statRetMap.put("leaf", false);
            return statRetMap;
         }
         else if (name.endsWith("_checks"))
         {
            name = name.substring(0, name.lastIndexOf("_checks"));
            name = name.substring(name.lastIndexOf("/") + 1);
            SystemStatistic stat = SystemStatistic.getStatistics(name).get(0);
            // Only checkStatus is aggregated from the checks; status stays OK and the counts stay
            // 0 in this folder's summary.
            Status cumStatus = Status.OK;
            Status cumCheckStatus = Status.OK;
            long cumErrorCount = 0;
            long cumCount = 0;
            long cumLastMinCount = 0;
            PropertyArray statArr = new PropertyArray();
            if (request.getWithChecks())
            {
               Map<String, SystemCheck> data = stat.getChecks();

               Iterator<Entry<String, SystemCheck>> it = data.entrySet().iterator();
               while (it.hasNext())
               {
                  Map.Entry<String, SystemCheck> entry = it.next();
                  PropertyMap dataMap = this.convertStatisticCheckToPMap(entry.getValue(), 0, id,
                        request.getWithChecks());
                  dataMap.put("leaf", false);
                  statArr.add(dataMap);
                  cumCheckStatus = getHigherStatus(entry.getValue().getCheckStatus(), cumCheckStatus);
               }
            }
            statRetMap.put("status", cumStatus);
            statRetMap.put("checkStatus", cumCheckStatus);
            statRetMap.put("errorCount", cumErrorCount);
            statRetMap.put("count", cumCount);
            statRetMap.put("lastMinCount", cumLastMinCount);
            statRetMap.put("name", "checks");
            statRetMap.put("type", "folder");
            statRetMap.put("id", id);
            statRetMap.put("children", statArr);
            statRetMap.put("leaf", false);
            return statRetMap;
         }

         else if (statistic != null && statistic instanceof SystemCheck)
         {
            PropertyMap dataMap = this.convertStatisticCheckToPMap((SystemCheck) statistic, 0, name,
                  request.getWithChecks());
            return dataMap;
         }
         else if (statistic != null && statistic instanceof SystemConfig)
         {
            PropertyMap dataMap = this.convertStatisticConfigToPMap((SystemConfig) statistic, 0, name, true,
                  request.getWithConfigs());
            return dataMap;
         }
         else if (statistic != null && statistic instanceof SystemAction)
         {
            PropertyMap dataMap = this.convertStatisticActionToPMap((SystemAction) statistic, 0, name,
                  request.getWithActions());
            return dataMap;
         }
         else
         {
            // Any other name keeps only its last path segment, which then selects the statistics
            // to list.
            if (name.indexOf("/") != -1)
               name = name.substring(name.lastIndexOf("/") + 1);
         }
      }

      List<SystemStatistic> stats = SystemStatistic.getStatistics(name);
      PropertyArray statArr = new PropertyArray();
      // With a null name this is the root node: the core status leaf comes first among the
      // children, and name and id both become statistics.
      if (name == null)
      {
         PropertyMap core = this.coreStatus(request);
         core.put("type", "coreStatus");
         core.put("name", "CoreStatus");
         core.put("id", "CoreStatus");
         core.put("leaf", true);
         core.put("children", new PropertyArray());
         statArr.add(core);
      }
      for (SystemStatistic stat : stats)
      {
         // Each listed statistic starts at depth 0, so request.getDepth() limits nesting from
         // here.
         PropertyMap statMap = this.convertStatisticToPMap(stat, request, 0, false);
         statArr.add(statMap);
      }

      statRetMap.put("name", name == null ? "statistics" : name);
      statRetMap.put("type", "folder");
      statRetMap.put("id", id == null ? "statistics" : id);
      statRetMap.put("children", statArr);
      statRetMap.put("leaf", false);
      return statRetMap;
   }

   /**
    * Ranks WARN 1, ERROR 2, and OK or any other value 0, then returns the higher; on a tie the
    * second argument wins, which callers use as the running total, e.g. (WARN, ERROR) gives ERROR
    * and (OK, OK) keeps the accumulator.
    */
   private Status getHigherStatus(Status status1, Status status2)
   {
      int level1 = 0;
      int level2 = 0;
      if (status1 == Status.WARN)
         level1 = 1;
      else if (status1 == Status.ERROR)
         level1 = 2;
      if (status2 == Status.WARN)
         level2 = 1;
      else if (status2 == Status.ERROR)
         level2 = 2;
      if (level1 > level2)
         return status1;
      return status2;
   }

   /**
    * Action statuses rank differently: OK is 1, ERROR 2 and every other value 0, so an accumulator
    * seeded with OK only moves when an action reports ERROR.
    */
   private SystemAction.Status getHigherStatus(SystemAction.Status status1, SystemAction.Status status2)
   {
      int level1 = 0;
      int level2 = 0;
      if (status1 == SystemAction.Status.OK)
         level1 = 1;
      else if (status1 == SystemAction.Status.ERROR)
         level1 = 2;
      if (status2 == SystemAction.Status.OK)
         level2 = 1;
      else if (status2 == SystemAction.Status.ERROR)
         level2 = 2;
      if (level1 > level2)
         return status1;
      return status2;
   }

   /**
    * Builds one statistic node with its counters, logs and up to four folder children; the request
    * flags choose which folders get their children filled, and depth, compared with
    * request.getDepth(), limits how far nested sub-statistics recurse.
    */
   private PropertyMap convertStatisticToPMap(SystemStatistic stat, StatisticRequest request, int depth, boolean sub)
   {
      PropertyMap statMap = new PropertyMap();
      String id = stat.getName();

      // remove first slash
      if (id.startsWith("/"))
         id = id.substring(1);

      // /disk becomes id disk, and the folder ids below are built from it as disk_configs,
      // disk_actions, disk_checks and disk_subStatistics, which statistic and treeUpdate later
      // parse back; name keeps the slash.
      statMap.put("id", id);
      statMap.put("name", stat.getName());
      statMap.put("type", "statistic");
      statMap.put("status", stat.getStatus());
      statMap.put("checkStatus", stat.getCheckStatus());
      statMap.put("description", stat.getDescription());
      if (stat.getShortDescription() != null)
         statMap.put("shortDescription", stat.getShortDescription());
      statMap.put("workStatus", stat.getWorkStatus());
      statMap.put("logSnapshot", stat.getLogSnapshot());
      statMap.put("serviceStatus", stat.getServiceStatus());
      // withDetails adds the full bucket arrays to both counters; without it only the rolling
      // ranges and the peak are sent.
      statMap.put("actionCount", actionCounterToPMap((stat.getACount()), request.getWithDetails()));
      statMap.put("actionErrorCount", actionCounterToPMap((stat.getAErrorCount()), request.getWithDetails()));
      statMap.put("checkIsRunning", stat.checkIsRunning());

      // currentCheck is a static shared by all statistics, so every node built while it is set
      // carries the same link to that check.
      SystemCheck currentCheck = SystemStatistic.currentCheck;
      if (currentCheck != null)
      {
         PropertyMap link = new PropertyMap();
         link.put("description", currentCheck.getName());
         link.put("link", SystemStatistic.getLink(currentCheck));
         statMap.put("currentCheckLink", link);
      }

      statMap.put("hasStatistics", stat.getHasStatistics());
      statMap.put("count", stat.getCount());
      statMap.put("queueCount", stat.getQueueCount());
      statMap.put("errorCount", stat.getErrorCount());
      statMap.put("hasActivity", stat.hasActivity());

      List<SystemStatisticLog> lastLogs = stat.getLastLogs();

      PropertyArray lastLogsArr = new PropertyArray();
      int c = 0;
      // lastLogs is capped: c counts entries after each add and the loop breaks once it passes
      // 500, so at most 501 entries are sent, e.g. 800 logs give 501.
      for (SystemStatisticLog lastLog : lastLogs)
      {
         PropertyMap logMap = new PropertyMap();
         logMap.put("date", lastLog.getDate());
         logMap.put("exception", lastLog.isException());
         logMap.put("message", lastLog.getMessage());
         if (lastLog.getDetail() != null)
            logMap.put("detail", lastLog.getDetail());
         logMap.put("objectId", lastLog.getObjectId());
         logMap.put("severity", lastLog.getSeverity());
         lastLogsArr.add(logMap);
         if (++c > 500)
            break;
      }
      statMap.put("lastLogs", lastLogsArr);

      statMap.put("leaf", false);

      PropertyMap configsChildren = new PropertyMap();
      PropertyMap actionsChildren = new PropertyMap();
      PropertyMap checksChildren = new PropertyMap();
      PropertyMap subStatisticsChildren = new PropertyMap();

      PropertyArray configsChildrenArr = new PropertyArray();
      PropertyArray actionsChildrenArr = new PropertyArray();
      PropertyArray checksChildrenArr = new PropertyArray();
      PropertyArray subStatisticsChildrenArr = new PropertyArray();

      configsChildren.put("leaf", false);
      configsChildren.put("id", id + "_configs");
      configsChildren.put("name", "configs");
      configsChildren.put("type", "folder");

      actionsChildren.put("leaf", false);
      actionsChildren.put("id", id + "_actions");
      actionsChildren.put("name", "actions");
      actionsChildren.put("type", "folder");

      checksChildren.put("leaf", false);
      checksChildren.put("id", id + "_checks");
      checksChildren.put("name", "checks");
      checksChildren.put("type", "folder");

      subStatisticsChildren.put("leaf", false);
      subStatisticsChildren.put("id", id + "_subStatistics");
      subStatisticsChildren.put("name", "subStatistics");
      subStatisticsChildren.put("type", "folder");
      // The sub-statistics folder summary copies this statistic's own error count, count, status
      // and activity, not a sum over its children.
      subStatisticsChildren.put("errorCount", stat.getErrorCount());
      subStatisticsChildren.put("count", stat.getCount());
      subStatisticsChildren.put("status", stat.getStatus());
      subStatisticsChildren.put("hasActivity", stat.hasActivity());

      Map<String, SystemConfig> configs = stat.getConfigs();
      statMap.put("configCount", configs.size());
      if (configs.size() > 0)
      {
         // children is filled only when the flag is set and depth + 1 is below the requested
         // depth, e.g. at depth 0 a request depth of 2 fills it but 1 does not; with the flag off
         // an empty array is put, and with the flag on but the limit reached the key is left out.
         if (request.getWithConfigs() && depth + 1 < request.getDepth())
         {
            for (Entry<String, SystemConfig> entry : configs.entrySet())
            {

               // Configs and actions pass the current depth while checks and sub-statistics pass
               // depth + 1; the config converter clears temporary values here as well.
               PropertyMap configMap = this.convertStatisticConfigToPMap(entry.getValue(), depth, id + "_configs", true,
                     request.getWithConfigs());
               configMap.put("leaf", false);

               configsChildrenArr.add(configMap);
            }
            configsChildren.put("children", configsChildrenArr);
         }
         else if (!request.getWithConfigs())
            configsChildren.put("children", configsChildrenArr);
      }

      Map<String, SystemAction> actions = stat.getActions();
      if (actions.size() > 0)
      {
         if (request.getWithActions() && depth + 1 < request.getDepth())
         {
            for (Entry<String, SystemAction> entry : actions.entrySet())
            {
               PropertyMap actionMap = this.convertStatisticActionToPMap(entry.getValue(), depth, id + "_actions",
                     request.getWithActions());
               actionMap.put("leaf", false);

               actionsChildrenArr.add(actionMap);
            }
            actionsChildren.put("children", actionsChildrenArr);
         }
         else if (!request.getWithActions())
            actionsChildren.put("children", actionsChildrenArr);
      }

      Map<String, SystemCheck> checks = stat.getChecks();
      statMap.put("checkCount", checks.size());
      if (checks.size() > 0)
      {
         if (request.getWithChecks() && depth + 1 < request.getDepth())
         {
            for (Entry<String, SystemCheck> entry : checks.entrySet())
            {
               PropertyMap checkMap = this.convertStatisticCheckToPMap(entry.getValue(), depth + 1, id + "_checks",
                     request.getWithChecks());
               checkMap.put("leaf", false);

               checksChildrenArr.add(checkMap);
            }
            checksChildren.put("children", checksChildrenArr);
         }
         else if (!request.getWithChecks())
            checksChildren.put("children", checksChildrenArr);
      }

      Map<String, SystemSubStatistic> stats = stat.getSubStatistics();
      statMap.put("subStatisticCount", stats.size());
      if (stats.size() > 0)
      {
         if (request.getWithSubStatistics() && depth + 1 < request.getDepth())
         {
            for (Entry<String, SystemSubStatistic> entry : stats.entrySet())
            {
               // Each sub-statistic is converted one level deeper: with a request depth of 3 the
               // top node expands sub-statistics at depth 1, those expand theirs at depth 2, and
               // nodes at depth 2 stop because 3 is not below 3.
               PropertyMap subStatisticMap = this.convertStatisticToPMap(entry.getValue(), request, depth + 1, true);
               subStatisticMap.put("leaf", false);

               subStatisticsChildrenArr.add(subStatisticMap);
            }
            subStatisticsChildren.put("children", subStatisticsChildrenArr);
         }
         else if (!request.getWithSubStatistics())
            subStatisticsChildren.put("children", subStatisticsChildrenArr);
      }

      PropertyArray childrens = new PropertyArray();

      // A folder is attached only when its collection is non-empty, in the fixed order configs,
      // actions, checks, subStatistics.
      if (configs.size() > 0)
         childrens.add(configsChildren);
      if (actions.size() > 0)
         childrens.add(actionsChildren);
      if (checks.size() > 0)
         childrens.add(checksChildren);
      if (stats.size() > 0)
         childrens.add(subStatisticsChildren);

      statMap.put("children", childrens);

      return statMap;
   }

   // depth is not used yet
   private PropertyMap convertStatisticConfigToPMap(SystemConfig config, int depth, String id, boolean clearTmp,
         boolean detail)
   {
      // With clearTmp the temporary values are dropped before reading, so getConfig receives null
      // and the node shows the stored values; otherwise values set by setTmpConfig are shown.
      if (clearTmp)
         config.setTmpConfig(null);
      PropertyMap configMap = new PropertyMap();
      // The id argument is replaced by the config name, and each element id is name/key, e.g.
      // config mail with key host gives mail/host.
      id = config.getName();
      configMap.put("description", config.getDescription());
      configMap.put("shortDescription", config.getShortDescription());
      configMap.put("name", config.getName());
      configMap.put("reload", config.getReload());
      configMap.put("type", "config");
      configMap.put("id", id);
      configMap.put("children", new PropertyArray());

      Map<String, SystemConfigAttribute> configElements = config.getConfig(config.getTmpConfig());
      if (configElements != null)
      {
         PropertyArray configElementArray = new PropertyArray();
         for (Entry<String, SystemConfigAttribute> configElement : configElements.entrySet())
         {
            PropertyMap configElementDetails = new PropertyMap();
            configElementDetails.put("id", id + "/" + configElement.getKey());
            configElementDetails.put("name", configElement.getKey());
            configElementDetails.put("description", configElement.getValue().getDescription());
            if (configElement.getValue().getGroup() != null)
               configElementDetails.put("group", configElement.getValue().getGroup());
            if (configElement.getValue().getPrompt() != null)
               configElementDetails.put("prompt", configElement.getValue().getPrompt());
            configElementDetails.put("readOnly", configElement.getValue().getReadOnly());
            if (configElement.getValue().getValidationJs() != null)
               configElementDetails.put("validationJs", configElement.getValue().getValidationJs());
            configElementDetails.put("allowBlank", configElement.getValue().isAllowBlank());
            configElementDetails.put("type", "configElement");
            configElementDetails.put("dataType", configElement.getValue().getDataType());
            configElementDetails.put("value", configElement.getValue().getValue());

            if (configElement.getValue().getLink() != null)
            {
               PropertyMap link = new PropertyMap();
               link.put("description", configElement.getValue().getLink().getDescription());
               link.put("link", configElement.getValue().getLink().getLink());
               configElementDetails.put("link", link);
            }

            // A value list becomes an array of text/value pairs in the map's iteration order, with
            // the text taken from the key.
            Map<String, Object> valueList = configElement.getValue().getValueList();
            if (valueList != null)
            {
               PropertyArray valueListArr = new PropertyArray();
               for (Entry<String, Object> valueListEntry : valueList.entrySet())
               {
                  PropertyMap valueListMap = new PropertyMap();
                  valueListMap.put("text", valueListEntry.getKey());
                  valueListMap.put("value", valueListEntry.getValue());
                  valueListArr.add(valueListMap);
               }
               configElementDetails.put("valueList", valueListArr);
            }

            configElementDetails.put("children", new PropertyArray());

            configElementArray.add(configElementDetails);

         }

         configMap.put("config", configElementArray);
      }
      return configMap;
   }

   // depth is not used yet
   private PropertyMap convertStatisticActionToPMap(SystemAction action, int depth, String id, boolean detail)
   {
      PropertyMap actionMap = new PropertyMap();
      // As with configs, the passed id is replaced by the action name, and element ids are built
      // as name/key.
      id = action.getName();
      actionMap.put("description", action.getDescription());
      actionMap.put("shortDescription", action.getShortDescription());
      actionMap.put("status", action.getStatus());
      actionMap.put("date", action.getDateInfo());
      actionMap.put("message", action.getLastMessage());
      actionMap.put("cronTime", action.getCronTime());
      actionMap.put("enableCron", action.getEnableCron());
      actionMap.put("mailErrorsSetting", action.getMailErrorsSetting());
      actionMap.put("name", action.getName());
      actionMap.put("type", "action");
      actionMap.put("id", id);
      actionMap.put("children", new PropertyArray());

      // Every entry in the action's log queue is sent, without the cap that applies to a
      // statistic's lastLogs.
      Queue<SystemStatisticLog> logs = action.getLog();
      PropertyArray logsArr = new PropertyArray();
      for (SystemStatisticLog log : logs)
      {
         PropertyMap logMap = new PropertyMap();
         logMap.put("date", log.getDate());
         logMap.put("exception", log.isException());
         logMap.put("message", log.getMessage());
         if (log.getDetail() != null)
            logMap.put("detail", log.getDetail());
         logMap.put("objectId", log.getObjectId());
         logMap.put("severity", log.getSeverity());
         logsArr.add(logMap);
      }

      actionMap.put("logs", logsArr);

      // Elements carry the same fields as config elements except the link, which is not read for
      // actions.
      Map<String, SystemConfigAttribute> configElements = action.getConfig();
      if (configElements != null)
      {
         PropertyArray configElementArray = new PropertyArray();
         for (Entry<String, SystemConfigAttribute> configElement : configElements.entrySet())
         {
            PropertyMap configElementDetails = new PropertyMap();
            configElementDetails.put("id", id + "/" + configElement.getKey());
            configElementDetails.put("name", configElement.getKey());
            configElementDetails.put("description", configElement.getValue().getDescription());
            if (configElement.getValue().getGroup() != null)
               configElementDetails.put("group", configElement.getValue().getGroup());
            if (configElement.getValue().getValidationJs() != null)
               configElementDetails.put("validationJs", configElement.getValue().getValidationJs());
            configElementDetails.put("allowBlank", configElement.getValue().isAllowBlank());
            configElementDetails.put("readOnly", configElement.getValue().getReadOnly());
            if (configElement.getValue().getPrompt() != null)
               configElementDetails.put("prompt", configElement.getValue().getPrompt());
            configElementDetails.put("type", "configElement");
            configElementDetails.put("dataType", configElement.getValue().getDataType());
            configElementDetails.put("value", configElement.getValue().getValue());
            Map<String, Object> valueList = configElement.getValue().getValueList();
            if (valueList != null)
            {
               PropertyArray valueListArr = new PropertyArray();
               for (Entry<String, Object> valueListEntry : valueList.entrySet())
               {
                  PropertyMap valueListMap = new PropertyMap();
                  valueListMap.put("text", valueListEntry.getKey());
                  valueListMap.put("value", valueListEntry.getValue());
                  valueListArr.add(valueListMap);
               }
               configElementDetails.put("valueList", valueListArr);
            }
            configElementDetails.put("children", new PropertyArray());

            configElementArray.add(configElementDetails);
         }

         actionMap.put("config", configElementArray);
      }

      return actionMap;
   }

   // depth is not used yet
   private PropertyMap convertStatisticCheckToPMap(SystemCheck check, int depth, String id, boolean detail)
   {
      PropertyMap checkMap = new PropertyMap();
      id = check.getName();
      checkMap.put("description", check.getDescription());
      checkMap.put("shortDescription", check.getShortDescription());

      checkMap.put("name", check.getName());
      checkMap.put("id", id);
      checkMap.put("type", "check");
      checkMap.put("children", new PropertyArray());

      PropertyArray detailList = new PropertyArray();
      // The details array is put into the map first and filled afterwards; each detail omits its
      // null fields except performanceStatus, which is always present.
      checkMap.put("systemCheckDetails", detailList);
      for (SystemCheckDetail systemCheckDetail : check.getSystemCheckDetails())
      {
         PropertyMap systemCheckMap = new PropertyMap();
         if (systemCheckDetail.detail != null)
            systemCheckMap.put("detail", systemCheckDetail.detail);
         if (systemCheckDetail.title != null)
            systemCheckMap.put("title", systemCheckDetail.title);
         if (systemCheckDetail.unit != null)
            systemCheckMap.put("unit", systemCheckDetail.unit);
         if (systemCheckDetail.link != null)
         {
            PropertyMap link = new PropertyMap();
            link.put("description", systemCheckDetail.link.getDescription());
            link.put("link", systemCheckDetail.link.getLink());
            systemCheckMap.put("link", link);
         }

         if (systemCheckDetail.performanceReferenceValue != null)
            systemCheckMap.put("performanceReferenceValue", systemCheckDetail.performanceReferenceValue);
         if (systemCheckDetail.performanceValue != null)
            systemCheckMap.put("performanceValue", systemCheckDetail.performanceValue);
         systemCheckMap.put("performanceStatus", systemCheckDetail.performanceStatus);
         detailList.add(systemCheckMap);
      }

      // All queued log entries of the check are sent, in queue iteration order.
      Queue<SystemStatisticLog> logs = check.getLog();
      PropertyArray logsArr = new PropertyArray();
      for (SystemStatisticLog log : logs)
      {
         PropertyMap logMap = new PropertyMap();
         logMap.put("date", log.getDate());
         logMap.put("exception", log.isException());
         logMap.put("message", log.getMessage());
         if (log.getDetail() != null)
            logMap.put("detail", log.getDetail());
         logMap.put("objectId", log.getObjectId());
         logMap.put("severity", log.getSeverity());
         logsArr.add(logMap);
      }

      checkMap.put("logs", logsArr);

      checkMap.put("status", check.getStatus());
      checkMap.put("performanceStatus", check.getPerformanceStatus());

      checkMap.put("checkStatus", check.getCheckStatus());

      return checkMap;
   }

   /**
    * A null counter yields an empty map. Each range key maps to getHourRange with the number shown
    * in the code next to it and peak to getPeak; withDetails adds every bucket array converted by
    * getArray.
    */
   private PropertyMap actionCounterToPMap(ActionCounter actionCounter, boolean withDetails)
   {
      PropertyMap status = new PropertyMap();
      if (actionCounter != null)
      {
         status.put("60min", actionCounter.getHourRange(59));
         status.put("30min", actionCounter.getHourRange(30));
         status.put("15min", actionCounter.getHourRange(15));
         status.put("5min", actionCounter.getHourRange(5));
         status.put("1min", actionCounter.getHourRange(1));
         status.put("peak", actionCounter.getPeak());
         if (withDetails)
         {
            status.put("hour", getArray(actionCounter.getBucketsHour()));
            status.put("day", getArray(actionCounter.getBucketsDay()));
            status.put("week", getArray(actionCounter.getBucketsWeek()));
            status.put("month", getArray(actionCounter.getBucketsMonth()));
            status.put("year", getArray(actionCounter.getBucketsYear()));
            status.put("years", getArray(actionCounter.getBucketsYears()));
         }
      }
      return status;
   }

   /**
    * Copies each long in order into a PropertyArray; a null array would make the for-each throw
    * NullPointerException.
    */
   private PropertyArray getArray(long[] arr)
   {
      PropertyArray pArr = new PropertyArray();
      for (long l : arr)
         pArr.add(l);
      return pArr;
   }

   @Override
   public PropertyMap treeUpdate(TreeUpdateRequest request, String data) throws ApiException
   {
      // Refreshes the status fields of tree nodes: data must hold an ids array, and one entry is
      // returned per id, in the same order, with the id echoed back.
      this.checkAdmin(request);

      PropertyMap result = new PropertyMap();
      PropertyMap dataMap = PropertyMap.fromString(data);

      PropertyArray entries = new PropertyArray();

      result.put("entries", entries);
      // ids is cast directly to PropertyArray, so a missing key or a value of another kind fails
      // here or in the loop.
      PropertyArray ids = (PropertyArray) dataMap.get("ids");

      for (Property id : ids)
      {
         String statId = id.getString();

         String status = null;
         String checkStatus = null;
         Long errorCount = null;
         boolean hasActivity = false;

         Statistic stat = null;
         // For folder ids everything before the last underscore names the statistic, e.g.
         // disk_actions gives disk, and the lookup result is cast to SystemStatistic.
         if (statId.endsWith("_actions"))
         {
            String confIdent = statId.substring(0, statId.lastIndexOf("_"));
            stat = SystemStatistic.getStatistic(confIdent);
            // An actions folder reports the worst action status under the action ranking, with
            // checkStatus OK, errorCount 0 and no activity.
            SystemAction.Status cumStatus = SystemAction.Status.OK;
            for (Entry<String, SystemAction> entry : ((SystemStatistic) stat).getActions().entrySet())
            {
               cumStatus = getHigherStatus(entry.getValue().getStatus(), cumStatus);
            }
            status = cumStatus.toString();
            checkStatus = SystemStatistic.Status.OK.toString();
            errorCount = 0L;
            hasActivity = false;
         }
         else if (statId.endsWith("_checks"))
         {
            String confIdent = statId.substring(0, statId.lastIndexOf("_"));
            stat = SystemStatistic.getStatistic(confIdent);
            // A checks folder reports the worst check status as checkStatus while status stays OK.
            Status cumCheckStatus = Status.OK;
            for (Entry<String, SystemCheck> entry : ((SystemStatistic) stat).getChecks().entrySet())
            {
               cumCheckStatus = getHigherStatus(entry.getValue().getCheckStatus(), cumCheckStatus);
            }
            status = SystemStatistic.Status.OK.toString();
            checkStatus = cumCheckStatus.toString();
            errorCount = 0L;
            hasActivity = false;
         }
         else if (statId.endsWith("_subStatistics"))
         {
            String confIdent = statId.substring(0, statId.lastIndexOf("_"));
            stat = SystemStatistic.getStatistic(confIdent);
            // Summed and worst-of values over the sub-statistics, as statistic builds for the same
            // folder, except that count is not sent here.
            Status cumStatus = Status.OK;
            Status cumCheckStatus = Status.OK;
            long cumErrorCount = 0;
            boolean cumHasActivity = false;
            for (Entry<String, SystemSubStatistic> entry : ((SystemStatistic) stat).getSubStatistics().entrySet())
            {
               cumErrorCount += entry.getValue().getErrorCount();
               cumHasActivity |= entry.getValue().hasActivity();
               cumStatus = getHigherStatus(entry.getValue().getStatus(), cumStatus);
               cumCheckStatus = getHigherStatus(entry.getValue().getCheckStatus(), cumCheckStatus);
            }
            status = cumStatus.toString();
            checkStatus = cumCheckStatus.toString();
            errorCount = cumErrorCount;
            hasActivity = cumHasActivity;
         }
         else
         {
            // A plain id resolves to one object: a statistic fills all four fields, a check only
            // the two statuses, an action only status, and anything else leaves them null.
            stat = SystemStatistic.getStatistic(statId);
            if (stat instanceof SystemStatistic)
            {
               SystemStatistic sysStat = (SystemStatistic) stat;
               status = sysStat.getStatus().toString();
               checkStatus = sysStat.getCheckStatus().toString();
               errorCount = sysStat.getErrorCount();
               hasActivity = sysStat.hasActivity();
            }
            else if (stat instanceof SystemCheck)
            {
               SystemCheck sysCheck = (SystemCheck) stat;
               status = sysCheck.getStatus().toString();
               checkStatus = sysCheck.getCheckStatus().toString();
            }
            else if (stat instanceof SystemAction)
            {
               SystemAction sysAction = (SystemAction) stat;
               status = sysAction.getStatus().toString();
            }
         }

         PropertyMap entry = new PropertyMap();
         // Null fields are left out of the entry while hasActivity and id are always present, e.g.
         // a check id gives status, checkStatus, hasActivity=false and id.
         if (status != null)
            entry.put("status", status);
         if (checkStatus != null)
            entry.put("checkStatus", checkStatus);
         if (errorCount != null)
            entry.put("errorCount", errorCount);
         entry.put("hasActivity", hasActivity);
         entry.put("id", statId);
         entries.add(entry);
      }

      return result;
   }

   @Override
   public Response downloadZip(DownloadRequest request) throws ApiException
   {
      checkAdmin(request);
      try
      {
         String mimeType = "application/zip";

         // only files of the temp folder, where the actions make their zips, are served
         File f = new File(request.getFileName()).getCanonicalFile();
         // Both paths are canonical, so .. segments and links in the requested name are resolved
         // before the prefix test; Path.startsWith compares whole name elements, so a sibling
         // folder whose name only starts with the temp folder's name does not match. A missing
         // file and a path outside get the same not-found answer.
         if (!f.exists() || !f.toPath().startsWith(TempFile.getTempFolder().getCanonicalFile().toPath()))
         {
            throw new ApiNotFoundException("File not found: " + request.getFileName());
         }
         // The open stream becomes the response entity; the headers mark it as an attachment with
         // an encoded filename and a zip content type.
         ResponseBuilder response = Response.ok(new FileInputStream(f));
         response.header("Content-Disposition", "attachment" + getFileNameEncoded(f.getName()));
         response.header("Content-Type", mimeType);
         return response.build();
      } catch (Exception e)
      {
         // Every failure, the not-found case included, goes through ApiException.get.
         throw ApiException.get(e);
      }
   }

   /**
    * Builds the extended filename parameter: the name is URL-encoded as UTF-8, and the plus signs
    * URLEncoder uses for spaces become %20, while a literal plus was already encoded as %2B; my
    * report.zip gives ; filename*=utf-8''my%20report.zip.
    */
   private static String getFileNameEncoded(String name) throws UnsupportedEncodingException
   {

      String s = URLEncoder.encode(name, "UTF-8");
      s = s.replaceAll("\\+", "%20");
      return "; filename*=utf-8''" + s;
   }

}
