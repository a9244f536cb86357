/*
 * Keeps JavaScript system actions whose script, display name and read-only flag are stored as
 * property bundles under baseKey, one bundle per action. getInstance and initJSActions create
 * actions and register them in a static map keyed by baseName plus the config name. getConfig
 * builds the form attributes, which all share the configValues map, so edited values reach save
 * and runActionImpl through that map. runActionSync handles the save and delete buttons; save
 * writes the bundle inside a transaction, invalidates the cache after commit and re-keys the
 * registry when the name changes. runActionImpl runs the stored script for the execute button.
 */
package valdator.roi.statistic;

import valdator.commons.statistic.SystemAction;
import valdator.commons.statistic.SystemActionException;
import valdator.commons.statistic.SystemConfigAttribute;
import valdator.commons.statistic.SystemConfigAttribute.ConfigDataType;
import valdator.commons.statistic.SystemStatistic;
import valdator.commons.string.StringModifierUtils;
import valdator.roi.ejb.client.beans.MetaDbPropertyBundleObjectClientBean;
import valdator.roi.ejb.common.MetaDbSuperCache;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.ejb.common.SystemStatisticHelper;
import valdator.roi.ejb.common.Transaction;
import valdator.roi.metadb.beans.MetaDbPropertyBean;
import valdator.roi.metadb.common.MetaDbUtils;
import valdator.roi.scripting.EngineContext;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JavaScriptAction extends SystemAction
{
	/**
	 * Set by the constructor and by load; getConfig uses it to offer either "Save as new action"
	 * or Save plus Delete.
	 */
	protected boolean custom = false; // variable is false if script is internal, true if it is saved in the db and can be deleted

	/**
	 * Loaded from the stored readOnly property; when true, getConfig locks the name and js fields
	 * and offers neither save nor delete.
	 */
	protected boolean readOnly = false;

	/**
	 * Path segment under baseKey and registry suffix; null for the built-in default action, which
	 * has no stored bundle.
	 */
	protected String configName;

	private final static String baseKey = "MAIN_MODULE_MANAGEMENT/roi/control/statistic/js";

	/**
	 * For config "report" the key is "CoreStatistic.JavaScriptAction_report".
	 */
	private static Map<String,JavaScriptAction> instances = new ConcurrentHashMap<String,JavaScriptAction>(); // can be used to have links to scripts with a specific name

	private final static String baseName = "CoreStatistic.JavaScriptAction_";

	/**
	 * Set by save to the filtered name and cleared to null when an existing action keeps its name,
	 * so runActionSync redirects only for new or renamed actions.
	 */
	private String newName;

	/**
	 * 
	 * @param configName
	 *          If configName is null, the initial default js is used, otherwise the action is loaded from the db for this name
	 * @param name
	 *          The default name of the JavaScriptAction, only this is used without loading config from db (for default js actions)
	 */
	protected JavaScriptAction(String name, Class<?> logClazz, SystemStatistic parent,
			String configName) throws Exception
	{
		// The action is named before loading, so a missing bundle makes load throw and the
		// constructor fail.
		super(name, parent);
		this.configName = configName;
		custom = configName != null;
		if (configName != null)
		{
			load(configName);
		}
	}

	public static JavaScriptAction getInstance(String configName) throws Exception
	{
		// Missing entries are built and stored, so each later call for the same config returns the
		// cached object.
		JavaScriptAction instance = instances.get(baseName + configName);
		if (instance == null)
		{
			String name = "CoreStatistic.JavaScriptAction";
			if (configName != null)
			{
				// For configName "report" this gives "CoreStatistic.JavaScriptAction_report", the
				// same string as baseName plus configName.
				name += ("_" + configName);
			}
			instance = new JavaScriptAction(name, CoreStatistic.class, CoreStatistic.getInstance(), configName);
			instances.put(name,instance);
		}
		return instance;
	}

	public void removeInstance()
	{
		// Paired with addInstance; save calls both so the registry and the parent statistic follow
		// a rename.
		instances.remove(baseName + configName);
		parent.unregisterAction(this);
	}

	public void addInstance()
	{
		instances.put(baseName + configName, this);
		parent.registerAction(this);
	}

	public String getDescription()
	{
		if (configName == null)
		{
			return "JavaScript action";
		}
		else
		{
			return "JavaScript action: " + configName;
		}
	}

	public String getShortDescription()
	{
		if (configName == null)
		{
			return "JS action";
		}
		else
		{
			return "JS: " + configName;
		}
	}

	/**
	 * Starting template shown as the js default until load replaces it with the stored script.
	 */
	private String defaultJs =
			"/* global Packages, sessionController */\n\n"
					+ "var objects = require('common/objects'),\n"
					+ "    beans = require('common/beans');\n\n";
	private String defaultName = "";

	/**
	 * Reads js, readOnly (default "false") and name from the bundle at baseKey/name; a missing js
	 * or name raises an exception.
	 */
	public void load(String name) throws Exception
	{
		configName = name;
		custom = true;

		SessionController sc = SystemStatisticHelper.getSessionController();

		String js = MetaDbSuperCache.getSimplePropertyValue(sc,baseKey + "/" + name + "/js",null);
		readOnly = Boolean.parseBoolean(MetaDbSuperCache.getSimplePropertyValue(sc,baseKey + "/" + name + "/readOnly","false"));

		String realName = MetaDbSuperCache.getSimplePropertyValue(sc,baseKey + "/" + name + "/name",null);
		if (js == null || realName == null)
		{
			throw new Exception("No configuration found at: " + baseKey + "/" + name);
		}

		defaultJs = js;
		defaultName = realName;
		// A fresh map, so form values start as the stored values rather than earlier edits.
		configValues = new HashMap<>();
		configValues.put("js",js);
		configValues.put("name",realName);
	}

	private String getCorrectName()
	{
		// Replaces characters not allowed in file names with "_"; the result becomes both the path
		// segment and the new config name.
		String newName = StringModifierUtils.filterFileNameChars((String) configValues.get("name"),"_");
		return newName;
	}

	/**
	 * The write steps run inside one transaction that the try block closes; an exception before
	 * commit leaves the transaction uncommitted.
	 */
	public void save() throws Exception
	{
		SessionController sc = SystemStatisticHelper.getSessionController();
		try (Transaction transaction = new Transaction())
		{
			newName = getCorrectName();
			// A name made only of blanks would give an empty path segment, so it is rejected.
			if (newName.trim().length() == 0)
			{
				throw new Exception("Invalid name");
			}

			MetaDbUtils mdbU = new MetaDbUtils(sc);

			boolean isNew = (configName == null);

			// if name changed, delete existing old action:
			if (configName == null || !newName.equals(configName))
			{
				// check if there is already a config with the new name:
				String js = MetaDbSuperCache.getSimplePropertyValue(sc,baseKey + "/" + newName + "/js",null);
				// A stored script under the new name means the name is taken, so saving stops
				// before anything is deleted.
				if (js != null)
				{
					throw new Exception("Another configuration already exists with the name: " + newName);
				}

				// remove old config:
				MetaDbPropertyBean pathPropertyBean = mdbU.findByPath(baseKey + "/" + configName);
				// The old bundle is deleted only when the path exists.
				if (pathPropertyBean != null)
				{
					MetaDbPropertyBundleObjectClientBean bundle = (MetaDbPropertyBundleObjectClientBean) sc.getGlobalObjectById(pathPropertyBean
							.getId());
					bundle.delete();
				}
				// Drops cached entries for the old path and each of its three properties so later
				// reads do not see the removed values.
				MetaDbSuperCache.invalidate(baseKey + "/" + configName);
				MetaDbSuperCache.invalidate(baseKey + "/" + configName + "/js");
				MetaDbSuperCache.invalidate(baseKey + "/" + configName + "/name");
				MetaDbSuperCache.invalidate(baseKey + "/" + configName + "/readOnly");

				// The default action is never registered under a config key, so only a stored
				// action is removed here.
				if (configName != null)
				{
					removeInstance(); // remove instance, so that this is not accidentally retrieved
				}
			}

			// create folder:
			mdbU.createMetaDbPath(
					new String[] {
							"MAIN_MODULE_MANAGEMENT",
							"roi",
							"control",
							"statistic",
							"js",
							newName },
					new String[] {
							MetaDbPropertyBundleObjectClientBean.CLASS_NAME,
							MetaDbPropertyBundleObjectClientBean.CLASS_NAME,
							MetaDbPropertyBundleObjectClientBean.CLASS_NAME,
							MetaDbPropertyBundleObjectClientBean.CLASS_NAME,
							MetaDbPropertyBundleObjectClientBean.CLASS_NAME,
							MetaDbPropertyBundleObjectClientBean.CLASS_NAME,
					});
			// Writes all three properties; readOnly is always stored as "false", so a saved copy
			// can be edited again.
			SystemStatisticHelper.setConfigValueString(baseKey + "/" + newName,"js",(String) configValues.get("js"));
			SystemStatisticHelper.setConfigValueString(baseKey + "/" + newName,"name",(String) configValues.get("name"));
			SystemStatisticHelper.setConfigValueString(baseKey + "/" + newName,"readOnly","false");

			transaction.commit();
			// Invalidation runs after commit so the next read loads the committed values.
			MetaDbSuperCache.invalidate(baseKey + "/" + newName);
			MetaDbSuperCache.invalidate(baseKey + "/" + newName + "/js");
			MetaDbSuperCache.invalidate(baseKey + "/" + newName + "/name");
			MetaDbSuperCache.invalidate(baseKey + "/" + newName + "/readOnly");

			if (isNew)
			{
				// The new action is built by getInstance, which loads it from the store; this
				// object stays the unsaved default.
				getInstance(newName); // create and instantiate config
				addToLog("Action save","new action created",null,false);
			}
			else
			{
				custom = true;
				readOnly = false;
				removeInstance(); // remove existing instance
				configName = newName;
				// Equal only when the action kept its name, so no redirect is needed.
				if (name.equals(baseName + newName))
				{
					newName = null;
					addToLog("Action save","existing action saved",null,false);
				}
				else
				{
					addToLog("Action save","existing action saved and renamed",null,false);
				}
				// The registry key and the action name stay equal to baseName plus configName.
				name = baseName + configName;
				addInstance(); // add new instance
			}
		}
	}

	public void delete() throws Exception
	{
		SessionController sc = SystemStatisticHelper.getSessionController();

		try (Transaction transaction = new Transaction())
		{

			MetaDbUtils mdbU = new MetaDbUtils(sc);

			// Deletes the whole bundle, with its js, name and readOnly properties, when it exists.
			MetaDbPropertyBean pathPropertyBean = mdbU.findByPath(baseKey + "/" + configName);
			if (pathPropertyBean != null)
			{
				MetaDbPropertyBundleObjectClientBean bundle = (MetaDbPropertyBundleObjectClientBean) sc.getGlobalObjectById(pathPropertyBean
						.getId());
				bundle.delete();
			}

			transaction.commit();
			MetaDbSuperCache.invalidate(baseKey + "/" + configName);
			MetaDbSuperCache.invalidate(baseKey + "/" + configName + "/js");
			MetaDbSuperCache.invalidate(baseKey + "/" + configName + "/name");
			MetaDbSuperCache.invalidate(baseKey + "/" + configName + "/readOnly");

			// Also unregisters the action from the parent statistic, so it disappears from the
			// list.
			removeInstance();
			addToLog("Action deleted","",null,false);
		}
	}

	/**
	 * Creates and registers one action per bundle listed under baseKey; a bundle missing js or
	 * name makes getInstance throw and stops the loop.
	 */
	public static void initJSActions() throws Exception
	{
		SessionController sc = SystemStatisticHelper.getSessionController();

		// list available JavaScript actions in datatree: folder "MAIN_MODULE_MANAGEMENT/roi/control/statistic/js":

		String[] jsList = MetaDbSuperCache.listSimplePropertyBundles(sc,baseKey);
		if (jsList != null)
		{
			for (String jsName : jsList)
			{
				getInstance(jsName); // call method to initialize
			}
		}
	}

	public Map<String,SystemConfigAttribute> getConfig()
	{
		Map<String,SystemConfigAttribute> configTypes = new LinkedHashMap<String,SystemConfigAttribute>();

		// Each attribute reads its value from configValues and falls back to the given default.
		SystemConfigAttribute nameAttr =
				new SystemConfigAttribute("name",defaultName,ConfigDataType.STRING,configValues);
		nameAttr.setDescription("Name");
		nameAttr.setAllowBlank(false);
		nameAttr.setReadOnly(readOnly);
		configTypes.put(nameAttr.getName(),nameAttr);

		SystemConfigAttribute jsAttr = new SystemConfigAttribute("js",defaultJs,ConfigDataType.JS,configValues);
		jsAttr.setDescription("JavaScript");
		jsAttr.setAllowBlank(false);
		jsAttr.setReadOnly(readOnly);
		configTypes.put(jsAttr.getName(),jsAttr);

		// create action button:
		SystemConfigAttribute executeButton =
				new SystemConfigAttribute("execute","",ConfigDataType.BUTTON,configValues);
		executeButton.setDescription("Execute");
		configTypes.put(executeButton.getName(),executeButton);

		// create save button:
		if (!custom)
		{
			// The default action cannot be overwritten, so save creates a new stored action
			// instead.
			SystemConfigAttribute saveButton =
					new SystemConfigAttribute("save","",ConfigDataType.BUTTON,configValues);
			saveButton.setDescription("Save as new action");
			configTypes.put(saveButton.getName(),saveButton);
		}
		else
		{
			// Read-only stored actions get only the execute button.
			if (!readOnly)
			{
				SystemConfigAttribute saveButton =
						new SystemConfigAttribute("save","",ConfigDataType.BUTTON,configValues);
				saveButton.setDescription("Save");
				configTypes.put(saveButton.getName(),saveButton);

				SystemConfigAttribute deleteButton =
						new SystemConfigAttribute("delete","",ConfigDataType.BUTTON,configValues);
				deleteButton.setDescription("Delete");
				deleteButton.setPrompt("Do you really want to delete the configuration");
				configTypes.put(deleteButton.getName(),deleteButton);
			}
		}

		return configTypes;
	}

	/**
	 * Only the execute button is handled here; save and delete go through runActionSync.
	 */
	public void runActionImpl(String button) throws SystemActionException
	{
		try
		{
			if (button != null && button.equals("execute"))
			{
				lastMessage = "Executing JavaScript";
				addToLog("Executing JavaScript",null,null,false);

				// The controller name contains the action name, e.g. "SystemStatistic.JS.report".
				SessionController sessionController =
						SessionControllerAdmin.getSessionControllerAdmin("SystemStatistic.JS." + configValues.get("name"));

				// The same controller is exposed under four names so scripts can use any of them.
				EngineContext context = new EngineContext(false,sessionController);
				context.put("sessionController",sessionController);
				context.put("sc",sessionController);
				context.put("sessionControllerAdmin",sessionController);
				context.put("sca",sessionController);
				long time = System.currentTimeMillis();

				// Appending "" turns the stored value into a String before evaluation.
				Object result = context.eval(configValues.get("js") + "");

				time = System.currentTimeMillis() - time;
				lastMessage = "Execution finished in " + time + " ms";
				// A script with no return value is logged as an empty result.
				if (result == null)
				{
					result = "";
				}
				addToLog("Result",result.toString(),null,false);
				addToLog("Finished",lastMessage,null,false);
			}
		} catch (Exception e)
		{
			// The error is logged before it is rethrown.
			addToLog(e,null);
			throw new SystemActionException("",e);
		}
	}

	public void runActionSync(String button)
	{
		try
		{
			// Clears log, error and redirect target left by the previous button.
			clearLog();
			error = null;
			relativeOpenId = null;
			if (button != null && button.equals("save"))
			{
				save();

				if (newName != null)
				{
					relativeOpenId = baseName + newName;
				}
			}
			else if (button != null && button.equals("delete"))
			{
				delete();
				// After deletion the form points at the default action.
				relativeOpenId = "CoreStatistic.JavaScriptAction";
			}
		} catch (Exception e)
		{
			addToLog(e,null);
			// The exception is not rethrown; callers see it through error and the log.
			error = "Error running action, see log for details";
		}
	}
}
