/*
 * Serves the filing assistant REST operations: it reads configuration bundles from MetaDb, runs
 * configurable handler classes that file, create or act on repository objects, and manages chunked
 * uploads into a per-user uploads folder. Nearly every public method resolves the configuration
 * name through getConfiguration, which falls back to the MetaDb default and then applies
 * checkConfiguration, gated by the static unlocked flag that init sets. Configuration data lives
 * under METADB_BASE plus the configuration name, and a configuration may list add-on
 * configurations whose bundles are merged in or searched after its own. Uploads expect
 * prepareUpload to create temporary files first, followed by one upload call per chunk.
 */
package valdator.filingassistant.api.impl;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.agceptit.metadb.client.common.MetaDbException;
import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.authentication.ApiAccessDeniedException;
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.api.common.exceptions.usage.ApiInvalidParameterException;
import valdator.api.common.exceptions.usage.ApiMissingParameterException;
import valdator.api.common.exceptions.usage.ApiNotFoundException;
import valdator.api.common.impl.BaseService;
import valdator.api.common.utils.MetaDbToProperty;
import valdator.api.common.utils.Objects;
import valdator.api.common.utils.Uploader;
import valdator.commons.logging.Log;
import valdator.commons.string.StringModifierUtils;
import valdator.filingassistant.api.beans.request.ActionRequest;
import valdator.filingassistant.api.beans.request.ConfigRequest;
import valdator.filingassistant.api.beans.request.CreateRequest;
import valdator.filingassistant.api.beans.request.DeleteUploadsRequest;
import valdator.filingassistant.api.beans.request.FileRequest;
import valdator.filingassistant.api.beans.request.FilingAssistantRequest;
import valdator.filingassistant.api.beans.request.PrepareUploadRequest;
import valdator.filingassistant.api.beans.request.UploadRequest;
import valdator.filingassistant.api.beans.response.ActionResponse;
import valdator.filingassistant.api.beans.response.ActionsResponse;
import valdator.filingassistant.api.beans.response.AreasResponse;
import valdator.filingassistant.api.beans.response.ConfigResponse;
import valdator.filingassistant.api.beans.response.CreateResponse;
import valdator.filingassistant.api.beans.response.DeleteUploadsResponse;
import valdator.filingassistant.api.beans.response.FileResponse;
import valdator.filingassistant.api.beans.response.ModelsResponse;
import valdator.filingassistant.api.beans.response.PlaceholdersResponse;
import valdator.filingassistant.api.beans.response.PrepareUploadResponse;
import valdator.filingassistant.api.service.FilingAssistant;
import valdator.filingassistant.common.FilingAssistantUtils;
import valdator.filingassistant.handlers.FileHandler;
import valdator.filingassistant.v2.api.beans.response.FormsResponse;
import valdator.filingassistant.v2.api.beans.response.ListsResponse;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FolderRelationObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.VersionObjectClientBean;
import valdator.roi.ejb.common.BaseObject;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.DbRandomAccessFile;
import valdator.roi.ejb.common.FolderObject;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.Transaction;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.CharacterCodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;

import javax.ws.rs.core.Response;

import org.apache.cxf.jaxrs.ext.multipart.MultipartBody;

/**
 * Keeps no per-instance state; unlocked is static, so one init call governs every instance.
 */
public class FilingAssistantImpl extends BaseService implements FilingAssistant {
	
	/**
	 * Root MetaDb path with one bundle per configuration directly beneath it, so paths read as
	 * METADB_BASE plus a name plus one of the suffixes below, e.g. ".../control/Standard/Config".
	 */
	private static final String METADB_BASE = "MAIN_MODULE_MANAGEMENT/filingassistant/control/";
	private static final String METADB_DEFAULT = "Default";
	private static final String METADB_BASEFOLDER = "/BaseFolder";
	private static final String METADB_CONFIG = "/Config";
	private static final String METADB_MODELS = "/Models";
	private static final String METADB_LISTS = "/Lists";
	private static final String METADB_FORMS = "/Forms";
	private static final String METADB_AREAS = "/Areas";
	private static final String METADB_ACTIONS = "/Actions";
	private static final String METADB_PLACEHOLDERS = "/Placeholders";
	private static final String METADB_HANDLER_CLASS = "/HandlerClass";
	private static final String METADB_HANDLER = "/Handler";
	private static final String METADB_CLASS = "/Class";
	private static final String METADB_MULTI = "/Multi";
	private static final String STANDARD = "Standard";

	/**
	 * Returned by getAddOns when a configuration lists no add-ons, so callers can loop without a
	 * null check.
	 */
	private static final String[] noAddOns = new String[0];
	
	/**
	 * Set only by init; while false, checkConfiguration admits only the Standard configuration,
	 * and only if its content passes the checksum test.
	 */
	private static boolean unlocked;
	
	/**
	 * Must run before requests are served, because unlocked stays false until then. The metaDbPath
	 * argument is not read.
	 */
	public void init(SessionController sessionController, String metaDbPath) throws Exception {
		// Check if filing assistant is installed
		unlocked = installed(sessionController, "FilingAssistant");
	}
	
	private static boolean installed(SessionController sessionController, String module) throws Exception {
		// Looks for version objects whose MODUL attribute equals the module name; finding at least
		// one counts as installed.
		SuperObjectClientBean[] modules = sessionController.getSuperObjectByAttribute(
				sessionController, "MODUL", module, false,
				sessionController.getClassObject(VersionObjectClientBean.CLASS_NAME));
		return modules != null && modules.length > 0;
	}
	
	/**
	 * Every configuration passes when unlocked. Otherwise only "Standard" passes, and only while
	 * its whole MetaDb bundle, read again on each call, hashes to the fixed expected checksum.
	 * Editing any value in that bundle therefore makes every request fail with access denied, and
	 * a null configuration fails as well.
	 */
	private static void checkConfiguration(SessionController sessionController, String configuration) throws ApiException {
		// Check if filing assistant is installed
		if (unlocked) return;
		// Allow use of standard configuration
		if (!STANDARD.equals(configuration)) throw new ApiAccessDeniedException("Invalid configuration");
		// Check standard configuration against known checksum
		if (!"941981695".equals(getChecksum((new MetaDbToProperty(sessionController, true)).getBundle(METADB_BASE + STANDARD))))
			throw new ApiAccessDeniedException("Consistency check failed");
	}
	
	/**
	 * Turns the bundle into a stable string by sorting its maps, encodes it as UTF-8 and returns
	 * the CRC32 as the decimal string of the unsigned 32-bit value. Key order in MetaDb does not
	 * affect the result, but array order does. The encoding exception cannot occur, since every
	 * Java platform must support UTF-8.
	 */
	private static String getChecksum(Property property) throws ApiException {
		CRC32 crc32 = new CRC32();
		try {
			crc32.update(sort(property.getMap()).toString().getBytes("UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			ApiException.handle(e);
		}
		return Long.toString(crc32.getValue());
	}
	
	/**
	 * Recursively copies maps into TreeMaps so keys print in natural string order. Arrays keep
	 * their original order but have their elements sorted, and scalar properties come back as the
	 * same instance. Example: {b:1, a:[{d:2, c:3}]} becomes {a:[{c:3, d:2}], b:1}.
	 */
	private static Property sort(Property property) {
		if (property instanceof PropertyMap) {
			Map<String, Property> sorted = new TreeMap<String, Property>();
			for (Map.Entry<String, Property> entry: property.getMap().entrySet())
				sorted.put(entry.getKey(), sort(entry.getValue()));
			return new PropertyMap(sorted);
		} else if (property instanceof PropertyArray) {
			List<Property> sorted = new ArrayList<Property>();
			for (Property item: property.getArray())
				sorted.add(sort(item));
			return new PropertyArray(sorted);
		} else {
			return property;
		}
	}

	/**
	 * Returns the resolved configuration name, the base folder id and name, the ids gathered by
	 * getBaseFolders and the merged Config bundle. Any failure while reading the base folder's id,
	 * children or name is reported as an invalid base folder instead of the underlying error.
	 */
	@Override
	public ConfigResponse config(ConfigRequest request) throws ApiException {
		SessionController sessionController = request.getSessionController();
		ConfigResponse response = new ConfigResponse();
		String configuration = getConfiguration(request);
		checkConfiguration(sessionController, configuration);
		response.setConfiguration(configuration);
		FolderObject baseFolder = getBaseFolder(sessionController, configuration);
		try {
			response.setBaseFolder(baseFolder.id());
			response.setBaseFolders(getBaseFolders(baseFolder));
			response.setBaseFolderDescription(baseFolder.getName());
		} catch (Exception e) {
			throw new ApiInternalServerErrorException("Filing assistant configuration " + configuration + " is invalid (base folder)");
		}
		response.setConfig(load(sessionController, configuration, METADB_CONFIG).getMap());
		return response;
	}

	/**
	 * The six bundle getters here differ only in the MetaDb suffix they pass to load; each returns
	 * the main configuration's bundle with the add-ons' bundles merged into it.
	 */
	@Override
	public ModelsResponse models(FilingAssistantRequest request) throws ApiException {
		SessionController sessionController = request.getSessionController();
		ModelsResponse response = new ModelsResponse();
		response.setModels(load(sessionController, getConfiguration(request), METADB_MODELS));
		return response;
	}

	@Override
	public ListsResponse lists(FilingAssistantRequest request) throws ApiException {
		SessionController sessionController = request.getSessionController();
		ListsResponse response = new ListsResponse();
		response.setLists(load(sessionController, getConfiguration(request), METADB_LISTS));
		return response;
	}

	@Override
	public FormsResponse forms(FilingAssistantRequest request) throws ApiException {
		SessionController sessionController = request.getSessionController();
		FormsResponse response = new FormsResponse();
		response.setForms(load(sessionController, getConfiguration(request), METADB_FORMS));
		return response;
	}

	@Override
	public AreasResponse areas(FilingAssistantRequest request) throws ApiException {
		SessionController sessionController = request.getSessionController();
		AreasResponse response = new AreasResponse();
		response.setAreas(load(sessionController, getConfiguration(request), METADB_AREAS));
		return response;
	}

	@Override
	public ActionsResponse actions(FilingAssistantRequest request) throws ApiException {
		SessionController sessionController = request.getSessionController();
		ActionsResponse response = new ActionsResponse();
		response.setActions(load(sessionController, getConfiguration(request), METADB_ACTIONS));
		return response;
	}

	@Override
	public PlaceholdersResponse placeholders(FilingAssistantRequest request) throws ApiException {
		SessionController sessionController = request.getSessionController();
		PlaceholdersResponse response = new PlaceholdersResponse();
		response.setPlaceholders(load(sessionController, getConfiguration(request), METADB_PLACEHOLDERS));
		return response;
	}

	/**
	 * Resolves the handler bundle and class once, then calls the handler for each requested id
	 * inside a single transaction. Refresh entries from every call are accumulated. The commit
	 * happens only after all objects are filed, so any failure skips it for the whole batch;
	 * ApiExceptions pass through unchanged and all others are wrapped.
	 */
	@Override
	public FileResponse file(FileRequest request) throws ApiException {
		SessionController sessionController = request.getSessionController();
		SessionController sessionControllerAdmin = request.getSessionControllerAdmin();
		FileResponse response = new FileResponse();
		String configuration = getConfiguration(request);
		String area = request.getArea();
		String bundleBase = "";
		FileHandler handler;
		try {
			MetaDb metaDb = sessionController.getMetaDbInstance();
			
			// Any failure of the normal lookup, including an area that is not found, switches to
			// the configuration designer export. There, Filing is an array of area entries, and
			// the handler sits under the index of the first entry whose name matches the area.
			// Example: if the third entry matches, bundleBase ends with "/Filing/2/handler". If no
			// entry matches, bundleBase stays the empty string.
			try {
			bundleBase = getHandlerBundle(sessionController, configuration, request.getArea(), "file", request.getParameters());
			} catch (Exception e) {
				// Fall back to the configuration designer export
				int count = 0;
				String thisconfiguration = configuration;
				for (Property p : (PropertyArray)new MetaDbToProperty(sessionController).getBundle("MAIN_MODULE_MANAGEMENT/FAconfigDesigner/export/" + thisconfiguration + "/Filing/")) {
					if (p.getMap().getString("name").equals(request.getArea())) {
						bundleBase = "MAIN_MODULE_MANAGEMENT/FAconfigDesigner/export/" + thisconfiguration + "/Filing/" + count + "/handler";
						break;
					}
					count++;
				}
			}
			
			// The handler class comes from the Class entry under the handler bundle. When that
			// entry is absent, the HandlerClass entry of the area bundle is used instead, and its
			// first value must exist.
			String[] handlerClassNameArr = metaDb.getSimplePropertyValue(bundleBase + METADB_CLASS);
			String handlerClassName;
			if (handlerClassNameArr != null && handlerClassNameArr.length > 0) {
				handlerClassName = handlerClassNameArr[0];
			} else {
				String areaBundleBase = getAreaBundle(sessionController, configuration, request.getArea());
				handlerClassName = metaDb.getSimplePropertyValue(areaBundleBase + METADB_HANDLER_CLASS)[0];
			}
			
			// Class.forName plus newInstance needs a FileHandler implementation with a public
			// no-argument constructor; a new handler instance is created for every request.
			@SuppressWarnings("unchecked")
			Class<FileHandler> handlerClass = (Class<FileHandler>)Class.forName(
					handlerClassName);
			handler = handlerClass.newInstance();
		} catch (ApiException e) {
			throw e;
		} catch (Exception e) {
			throw new ApiInternalServerErrorException("Filing assistant configuration " + configuration + " (area " + area + ") is invalid", e);
		}
		try (Transaction t = new Transaction()) {
			for (Property idProperty: request.getIds().getProperties()) {
				GlobalObjectClientBean object = (GlobalObjectClientBean)Objects.findObject(sessionController, idProperty.getString());
				// A new handler Request is built for each object, so getBaseFOCB rereads the base
				// folder from MetaDb on every iteration.
				FileHandler.Response handlerResponse = handler.file(
						new FileHandler.Request(sessionController, sessionControllerAdmin,
								getBaseFOCB(sessionController, configuration), configuration,
								bundleBase, request.getParameters(), request.getData()),
						object, area);
				// Only a non-empty result overwrites the response, so with several objects the
				// last non-empty result wins.
				if (handlerResponse.result != null && !handlerResponse.result.isEmpty())
					response.setResult(handlerResponse.result);
				if (handlerResponse.refresh != null)
					response.getRefresh().addAll(handlerResponse.refresh.getProperties());
			}
			t.commit();
		} catch (ApiException e) {
			throw e;
		} catch (Exception e) {
			throw new ApiInternalServerErrorException("Could not file objects", e);
		}
		return response;
	}

	/**
	 * Resolves the handler the same way as file but with type "create" and without the designer
	 * export fallback, so an unknown area surfaces as a not-found error. The handler is called
	 * once, with no target object.
	 */
	@Override
	public CreateResponse create(CreateRequest request) throws ApiException {
		SessionController sessionController = request.getSessionController();
		SessionController sessionControllerAdmin = request.getSessionControllerAdmin();
		CreateResponse response = new CreateResponse();
		String configuration = getConfiguration(request);
		String area = request.getArea();
		String bundleBase;
		FileHandler handler;
		try {
			MetaDb metaDb = sessionController.getMetaDbInstance();
			bundleBase = getHandlerBundle(sessionController, configuration, request.getArea(), "create", request.getParameters());

			String[] handlerClassNameArr = metaDb.getSimplePropertyValue(bundleBase + METADB_CLASS);
			String handlerClassName;
			if (handlerClassNameArr != null && handlerClassNameArr.length > 0) {
				handlerClassName = handlerClassNameArr[0];
			} else {
				String areaBundleBase = getAreaBundle(sessionController, configuration, request.getArea());
				handlerClassName = metaDb.getSimplePropertyValue(areaBundleBase + METADB_HANDLER_CLASS)[0];
			}
			@SuppressWarnings("unchecked")
			Class<FileHandler> handlerClass = (Class<FileHandler>)Class.forName(
					handlerClassName);
			handler = handlerClass.newInstance();
		} catch (ApiException e) {
			throw e;
		} catch (Exception e) {
			throw new ApiInternalServerErrorException("Filing assistant configuration " + configuration + " (area " + area + ") is invalid", e);
		}
		try (Transaction t = new Transaction()) {
			FileHandler.Response handlerResponse = handler.create(
					new FileHandler.Request(sessionController, sessionControllerAdmin,
							getBaseFOCB(sessionController, configuration), configuration,
							bundleBase, request.getParameters(), request.getData()),
					area);
			if (handlerResponse.result != null && !handlerResponse.result.isEmpty())
				response.setResult(handlerResponse.result);
			if (handlerResponse.refresh != null)
				response.getRefresh().addAll(handlerResponse.refresh.getProperties());
			t.commit();
		} catch (ApiException e) {
			throw e;
		} catch (Exception e) {
			throw new ApiInternalServerErrorException("Could not create structure", e);
		}
		return response;
	}

	/**
	 * Action handlers live under the Handler bundle of the action named name inside Actions/type,
	 * searched in the configuration and then its add-ons. Unlike file and create there is no
	 * HandlerClass fallback: a missing Class entry fails on the array access and is reported as an
	 * invalid action configuration.
	 */
	@Override
	public ActionResponse action(ActionRequest request, String type) throws ApiException {
		SessionController sessionController = request.getSessionController();
		SessionController sessionControllerAdmin = request.getSessionControllerAdmin();
		ActionResponse response = new ActionResponse();
		String configuration = getConfiguration(request);
		String name = request.getName();
		String bundleBase;
		FileHandler handler;
		boolean multi = false;
		try {
			MetaDb metaDb = sessionController.getMetaDbInstance();
			bundleBase = getActionBundle(sessionController, configuration, type, name) + METADB_HANDLER;
			String handlerClassName = metaDb.getSimplePropertyValue(bundleBase + METADB_CLASS)[0];
			@SuppressWarnings("unchecked")
			Class<FileHandler> handlerClass = (Class<FileHandler>)Class.forName(
					handlerClassName);
			handler = handlerClass.newInstance();
			// Multi is optional. Boolean.parseBoolean yields true only for "true" in any letter
			// case, so a missing or different value keeps one handler call per object.
			String[] multiArr = metaDb.getSimplePropertyValue(bundleBase + METADB_MULTI);
			if (multiArr != null && multiArr.length > 0) multi = Boolean.parseBoolean(multiArr[0]);
		} catch (ApiException e) {
			throw e;
		} catch (Exception e) {
			throw new ApiInternalServerErrorException("Filing assistant configuration " + configuration + " (action " + type + "/" + name + ") is invalid", e);
		}
		try (Transaction t = new Transaction()) {
			// In multi mode all ids are resolved first and the handler receives the whole list in
			// one call. Otherwise it is called once per object, keeping the last non-empty result
			// and all refresh entries.
			if (multi) {
				List<GlobalObjectClientBean> objects = new ArrayList<>(request.getIds().size());
				for (Property idProperty: request.getIds())
					objects.add((GlobalObjectClientBean)Objects.findObject(sessionController, idProperty.getString()));
				FileHandler.Response handlerResponse = handler.action(
						new FileHandler.Request(sessionController, sessionControllerAdmin, getBaseFOCB(sessionController, configuration), configuration, bundleBase, request.getParameters(), request.getData()),
						objects, type, name);
				if (handlerResponse.result != null && !handlerResponse.result.isEmpty())
					response.setResult(handlerResponse.result);
				if (handlerResponse.refresh != null)
					response.getRefresh().addAll(handlerResponse.refresh.getProperties());
			} else {
				for (Property idProperty: request.getIds()) {
					GlobalObjectClientBean object = (GlobalObjectClientBean)Objects.findObject(sessionController, idProperty.getString());
					FileHandler.Response handlerResponse = handler.action(
							new FileHandler.Request(sessionController, sessionControllerAdmin, getBaseFOCB(sessionController, configuration), configuration, bundleBase, request.getParameters(), request.getData()),
							object, type, name);
					if (handlerResponse.result != null && !handlerResponse.result.isEmpty())
						response.setResult(handlerResponse.result);
					if (handlerResponse.refresh != null)
						response.getRefresh().addAll(handlerResponse.refresh.getProperties());
				}
			}
			t.commit();
		} catch (ApiException e) {
			throw e;
		} catch (Exception e) {
			throw new ApiInternalServerErrorException("Could not file objects", e);
		}
		return response;
	}

	/**
	 * Reads the optional button name from parameters.button.name, then asks the main configuration
	 * and each add-on, in listed order, and returns the first non-null path. If every one returns
	 * null, the area was found nowhere and a not-found error is raised; MetaDb errors become an
	 * invalid configuration error.
	 */
	private String getHandlerBundle(SessionController sessionController, String configuration, String area,
			String type, PropertyMap parameters) throws ApiException {
		try {
			MetaDb metaDb = sessionController.getMetaDbInstance();
			String buttonName = null;
			PropertyMap buttonParams = parameters.getMap("button");
			if (buttonParams != null) {
				buttonName = buttonParams.getString("name");
			}
			String result = getHandlerBundle(metaDb, configuration, area, type, buttonName);
			if (result != null) return result;
			for (String addOn: getAddOns(sessionController, configuration)) {
				result = getHandlerBundle(metaDb, addOn, area, type, buttonName);
				if (result != null) return result;
			}
		} catch (Exception e) {
			throw new ApiInternalServerErrorException("Filing assistant configuration " + configuration + " is invalid", e);
		}
		throw new ApiNotFoundException("Area " + area + " not found for configuration " + configuration);
	}

	/**
	 * Returns null only when this configuration has no bundle for the area. With a button, the
	 * handler sits under the matching named bundle in the area's buttons; without one, directly
	 * under the area. Either is used if entries exist below "/handler". Otherwise the path falls
	 * back to HandlerConfigurations and is returned unchecked, except that a missing button there
	 * is replaced by Default. Example: configuration Standard, area Invoices, type file and a
	 * button Save found nowhere give
	 * ".../control/Standard/HandlerConfigurations/Areas/Invoices/file/Buttons/Default".
	 */
	private String getHandlerBundle(MetaDb metaDb, String configuration, String area,
			String type, String buttonName) throws MetaDbException {
		
		String areaBundle = getAreaBundle(metaDb, configuration, area);
		if (areaBundle == null) return null;
		String result;
		if (buttonName != null) result = getNamedBundle(metaDb, areaBundle + "/buttons", buttonName);
		else result = areaBundle;
		if (result != null) {
			result = result + "/handler";
			if (metaDb.listSimplePropertyEntry(result) != null)
				return result;
		}
		result = METADB_BASE + configuration + "/HandlerConfigurations" + METADB_AREAS + "/" + area + "/" + type;
		if (buttonName != null) {
			result = result + "/Buttons/";
			if (metaDb.listSimplePropertyEntry(result + buttonName) != null)
				return result + buttonName;
			else
				return result + METADB_DEFAULT;
		}
		return result;
	}

	/**
	 * Searches the main configuration first, then each add-on in listed order; add-ons of add-ons
	 * are not consulted.
	 */
	private String getAreaBundle(SessionController sessionController, String configuration, String area) throws ApiException {
		try {
			MetaDb metaDb = sessionController.getMetaDbInstance();
			String result = getAreaBundle(metaDb, configuration, area);
			if (result != null) return result;
			for (String addOn: getAddOns(sessionController, configuration)) {
				result = getAreaBundle(metaDb, addOn, area);
				if (result != null) return result;
			}
		} catch (Exception e) {
			throw new ApiInternalServerErrorException("Filing assistant configuration " + configuration + " is invalid", e);
		}
		throw new ApiNotFoundException("Area " + area + " not found for configuration " + configuration);
	}
	
	private String getAreaBundle(MetaDb metaDb, String configuration, String area) throws MetaDbException {
		return getNamedBundle(metaDb, METADB_BASE + configuration + METADB_AREAS, area);
	}

	/**
	 * Uses the same search order as getAreaBundle, with actions grouped by type under the Actions
	 * bundle.
	 */
	private String getActionBundle(SessionController sessionController, String configuration, String type, String name) throws ApiException {
		try {
			MetaDb metaDb = sessionController.getMetaDbInstance();
			String result = getActionBundle(metaDb, configuration, type, name);
			if (result != null) return result;
			for (String addOn: getAddOns(sessionController, configuration)) {
				result = getActionBundle(metaDb, addOn, type, name);
				if (result != null) return result;
			}
		} catch (Exception e) {
			throw new ApiInternalServerErrorException("Filing assistant configuration " + configuration + " is invalid", e);
		}
		throw new ApiNotFoundException("Action " + type + "/" + name + " not found for configuration " + configuration);
	}
	
	private String getActionBundle(MetaDb metaDb, String configuration, String type, String name) throws MetaDbException {
		return getNamedBundle(metaDb, METADB_BASE + configuration + METADB_ACTIONS + "/" + type, name);
	}

	/**
	 * Scans the child bundles of basePath and returns the path of the first one whose name entry's
	 * first value equals name; the child bundle's own key is not compared. It costs one MetaDb
	 * read per child and returns null when basePath has no children or nothing matches.
	 */
	private String getNamedBundle(MetaDb metaDb, String basePath, String name) throws MetaDbException {
		String[] bundleNames = metaDb.listSimplePropertyBundle(basePath);
		if (bundleNames != null) {
			for (String bundleName: bundleNames) {
				String[] currentName = metaDb.getSimplePropertyValue(basePath + "/" + bundleName + "/name");
				if (currentName != null && currentName.length > 0 && currentName[0].equals(name))
					return basePath + "/" + bundleName;
			}
		}
		return null;
	}

	/**
	 * Handler requests take a client bean, so a base folder of any other FolderObject type is
	 * passed on as null.
	 */
	private FolderObjectClientBean getBaseFOCB(SessionController sessionController, String configuration) throws ApiException {
		Object baseFolder = getBaseFolder(sessionController, configuration);
		if (baseFolder instanceof FolderObjectClientBean)
			return (FolderObjectClientBean)baseFolder;
		else return null;
	}

	/**
	 * The BaseFolder entry may hold a path or an id, and Objects.findObject resolves either. A
	 * missing entry fails on the array access and becomes an invalid-configuration error.
	 */
	public static FolderObject getBaseFolder(SessionController sessionController, String configuration) throws ApiException {
		try {
			MetaDb metaDb = sessionController.getMetaDbInstance();
			String basePath = METADB_BASE + configuration;
			String baseFolderPathOrId = metaDb.getSimplePropertyValue(basePath + METADB_BASEFOLDER)[0];
			return (FolderObject)Objects.findObject(sessionController, baseFolderPathOrId);
		} catch (ApiException e) {
			throw e;
		} catch (Exception e) {
			throw new ApiInternalServerErrorException("Filing assistant configuration " + configuration + " is invalid", e);
		}
	}

	private static PropertyArray getBaseFolders(FolderObject baseFolder) throws Exception {
		PropertyArray result = new PropertyArray();
		gatherBaseFolders(result, baseFolder);
		return result; 
	}

	/**
	 * A client-bean folder contributes only its own id. Any other folder object is expanded into
	 * its items recursively, and non-folder items contribute nothing, so a base folder that is
	 * itself a client bean yields a one-element array.
	 */
	private static void gatherBaseFolders(PropertyArray result, BaseObject object) throws Exception {
		if (object instanceof FolderObjectClientBean) {
			result.add(object.id());
		}
		else if (object instanceof FolderObject) {
			FolderObject folder = (FolderObject)object;
			for (BaseObject item: folder.items())
				gatherBaseFolders(result, item);
		}
	}

	/**
	 * An absent or empty configuration falls back to the first value of the control Default entry.
	 * A failure while reading it is ignored and leaves the original value, which
	 * checkConfiguration then rejects unless unlocked.
	 */
	private String getConfiguration(FilingAssistantRequest request) throws ApiException {
		SessionController sessionController = request.getSessionController();
		String configuration = request.getConfiguration();
		if (configuration == null || configuration.length() <= 0) {
			try {
				MetaDb metaDb = sessionController.getMetaDbInstance();
				configuration = metaDb.getSimplePropertyValue(METADB_BASE + METADB_DEFAULT)[0];
			} catch (Exception e) {}
		}
		// Checks if filing assistant is installed
		// Checks legitimacy of given configuration
		checkConfiguration(sessionController, configuration);
		return configuration;
	}
	
	/**
	 * Errors never propagate from this method. Any exception, ApiExceptions included, is printed
	 * and turned into a server error response carrying its JSON, and the commit is skipped. The
	 * success body is hand-built JSON holding the id of the main object of the written file.
	 */
	@Override
	public Response upload(UploadRequest request, MultipartBody body) throws ApiException {
		Response.ResponseBuilder response;
		try (Transaction t = new Transaction()) {
			// Extract data from multipart body
			Uploader uploader = new Uploader(body);
			InputStream is = uploader.getInputStream();
			String uploadedName = uploader.getName();
			int chunk = uploader.getChunk();
			int chunks = uploader.getChunks();
			// The name is filtered with the same routine prepareUpload applied when it created the
			// file, so the token lookup below finds the file under the same name.
			if(uploadedName !=null){
				uploadedName = filterFileName(uploadedName);
			}
			// Extract session controller and destination folder token
			SessionController sessionController = request.getSessionController();
			String token = request.getToken();
			String id = request.getId();
			GlobalObjectClientBean object = null;
			// An explicit id targets an existing content object directly. Otherwise the token must
			// name the temporary folder returned by prepareUpload, and the file is looked up there
			// by its uploaded name.
			if (id != null) {
				object = (GlobalObjectClientBean)Objects.findObject(sessionController, id);
				if (!(object instanceof ContentInterface)) throw new ApiInvalidParameterException(id + " is not a file");
			}
			else {
				// Check destination folder
				if (token == null) throw new ApiMissingParameterException("Token is missing");
				FolderObjectClientBean tempFolder = (FolderObjectClientBean)Objects.tryFind(sessionController, token);
				if (tempFolder == null) throw new ApiInvalidParameterException("Token is invalid");
				// Check if referenced object exists and is of content type
				if (!tempFolder.hasItem(uploadedName)) throw new ApiNotFoundException("File " + uploadedName + " does not exist");
				object = tempFolder.getItem(uploadedName);
				if (!(object instanceof ContentInterface)) throw new ApiInvalidParameterException(uploadedName + " is not a file");
			}
			// Handle chunked uploads
			ContentInterface ci = (ContentInterface)object;
			// A chunk of -1 marks a single-part upload. Example with chunks = 3: chunk 0 replaces
			// the content, chunks 1 and 2 are appended, and chunk 2 also triggers completion. With
			// chunk = -1 the content is replaced and completed in one call.
			boolean lastChunk = chunk == -1 || chunk == chunks - 1; 
			// The temporary flag is cleared before the last chunk's content is written.
			if (lastChunk) {
				beforeUploadComplete(object);
			}
			if (chunk <= 0) {
				// Set content of referenced object to input stream
				ci.setContent(is);
			} else if (!appendContent(sessionController, is, ci)) {
				throw new ApiInternalServerErrorException("Could not write file");
			}
			// publishAttachments defaults to true when the Config bundle lacks it. Reading it runs
			// the configuration check, so a rejected configuration fails the last chunk.
			if (lastChunk) {
				boolean publishAttachments = load(sessionController,
						getConfiguration(request), METADB_CONFIG).getMap().getBoolean("publishAttachments", true);
				uploadComplete(sessionController, object, publishAttachments);
			}
			// Close input stream
			try {
				is.close();
			} catch (Exception e) {}
			// Get main object
			GlobalObjectClientBean result = (GlobalObjectClientBean)ci;
			result = result.getMainObject();
			// Build response object
			response = Response.ok(
					"{\"success\":true," + 
					"\"errorClass\":0," +
					"\"errorCode\":0," +
					"\"errorKey\":0," +
					"\"message\":\"\"," +
					"\"id\":\"" + Objects.getId(result) + "\"}");
			t.commit();
		} catch (Exception e) {
			e.printStackTrace();
			response = Response.serverError().entity(ApiException.get(e).toJson());
		}
		return response.build();
	}

	/**
	 * Appends after the current end of the stored content in 1 KB blocks until the stream is
	 * exhausted, with DoNotMakeHistory set on the file. Only IOExceptions become false; other
	 * exceptions propagate to upload.
	 */
	private boolean appendContent(SessionController sessionController, InputStream is,
			ContentInterface ci) {
		try (DbRandomAccessFile draf = new DbRandomAccessFile(sessionController, ci)) {
			draf.setDoNotMakeHistory(true);
			byte[] buffer = new byte[1024];
			draf.seek(draf.getFileSize());
			int length;
			// read returns -1 at end of stream, and a read of 0 bytes would also end the loop.
			while((length = is.read(buffer))>0){
				draf.write(buffer, 0, length);
			}
			draf.flush();
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	/**
	 * Creates one subfolder of the user's uploads folder per call, named FileUploadTemp_ followed
	 * by the current time in milliseconds and set to expire one day later, then one empty
	 * temporary file per requested name. Example: names a.pdf and b.pdf yield two files in that
	 * folder, a token holding the folder's id, and both file ids in request order. All created
	 * files are also attached to the uploads folder.
	 */
	@Override
	public PrepareUploadResponse prepareUpload(PrepareUploadRequest request) throws ApiException {
		PrepareUploadResponse response = new PrepareUploadResponse();
		try (Transaction t = new Transaction()) {
			String[] fileNames = request.getFilenames();
			// At least one name is required; a null or empty list is rejected before any folder is
			// created.
			if (fileNames == null || fileNames.length == 0) throw new ApiMissingParameterException("");
			SessionController sessionController = request.getSessionController();
			// Create temporary subfolder for this upload
			FolderObjectClientBean tempFolder = FilingAssistantUtils.getUserUploadsFolder(sessionController).createPath("FileUploadTemp_" + new Date().getTime());
			// Set expiration date
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date());
			cal.add(Calendar.DATE, 1);
			Date expirationDate = cal.getTime();
			tempFolder.setExpirationDate(expirationDate);
			// Create files based on given names
			GlobalObjectClientBean[] attachments = new GlobalObjectClientBean[fileNames.length];
			String[] ids = new String[fileNames.length];
			for (int i = 0; i < fileNames.length; i++) {
				String fileName = fileNames[i];
				fileName = filterFileName(fileName);
				// Create empty file with given name
				FileObjectSessionFacade fosf = new FileObjectSessionFacade(sessionController);
				fosf.setDestinationFolder(tempFolder);
				fosf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, fileName);
				GlobalObjectClientBean object = fosf.create();
				// The temporary flag stays set until the last chunk of an upload into this file
				// clears it through beforeUploadComplete.
				object.setSystemFlags(GlobalObjectClientBean.SYSTEMFLAG_TEMPORARY);
				// Save object for later use
				attachments[i] = object;
				ids[i] = object.getId().toString();
			}
			// Link created files to the parent folder
			FolderObjectClientBean parentFolder = FilingAssistantUtils.getUserUploadsFolder(sessionController);
			parentFolder.setAttachments(attachments);
			// Set response
			response.setToken(tempFolder.getId().toString());
			response.setIds(ids);
			t.commit();
		} catch (ApiException e) {
			throw e;
		} catch (Exception e) {
			throw new ApiInternalServerErrorException("Upload failed", e);
		}
		return response;
	}
	
	private void beforeUploadComplete(GlobalObjectClientBean object)
			throws Exception {
		object.setSystemFlag(GlobalObjectClientBean.SYSTEMFLAG_TEMPORARY, GlobalObjectClientBean.SYSTEMFLAGSMODE_REMOVE);
	}

	/**
	 * When the uploaded file is its own main object nothing else happens, so it stays attached to
	 * the uploads folder as prepareUpload left it. Otherwise the file is detached, and its main
	 * object is attached instead in a transaction of its own, together with its mail attachments
	 * when publishAttachments is set.
	 */
	private void uploadComplete(SessionController sessionController, GlobalObjectClientBean object,
			boolean publishAttachments) throws Exception {
		GlobalObjectClientBean mainObj = object.getMainObj();
		if (mainObj.equals(object)) return;
		try (Transaction t = new Transaction()) {
			FolderObjectClientBean parentFolder = FilingAssistantUtils.getUserUploadsFolder(sessionController);
			// Remove finished object from temporary uploads folder 
			parentFolder.removeAttachments(new GlobalObjectClientBean[] {object});
			// Do custom handling
			handleUploaded(parentFolder, mainObj, publishAttachments);
			t.commit();
		}
	}

	/**
	 * Mail attachments go through this method recursively with the same flag, so attachments of
	 * attached mails are published too.
	 */
	private void handleUploaded(FolderObjectClientBean parentFolder, GlobalObjectClientBean object,
			boolean publishAttachments) throws Exception {
		// Attach uploaded object to the uploads folder
		parentFolder.setAttachments(new GlobalObjectClientBean[] {object});
		// Check if attachments should be attached too
		if (publishAttachments) {
			if ((Object)object instanceof MailObjectClientBean) {
				MailObjectClientBean mailObject = (MailObjectClientBean)(Object)object;
				GlobalObjectClientBean[] attachments = mailObject.getMailAttachments();
				if (attachments != null) {
					for (GlobalObjectClientBean attachment: attachments)
						handleUploaded(parentFolder, attachment, publishAttachments);
				}
			}
		}
	}

	/**
	 * Loads the bundle for key from the main configuration and merges each listed add-on's bundle
	 * into it, in order. Only the main configuration's AddOns entry is read. Example: key /Models
	 * with AddOns [A, B] merges A's Models and then B's into the main Models.
	 */
	private Property load(SessionController sessionController, String configuration, String key)
			throws ApiException {
		try {
			MetaDbToProperty metaDbToProperty = new MetaDbToProperty(sessionController);
			Property property = metaDbToProperty.getBundle(METADB_BASE + configuration + key);
			for (String addOn: getAddOns(sessionController, configuration)) {
				property = merge(property, metaDbToProperty.getBundle(METADB_BASE + addOn + key));
			}
			return property;
		} catch (Exception e) {
			throw new ApiInternalServerErrorException("Filing assistant configuration " + configuration + "/" + key + " is invalid",
					e);
		}
	}
	/**
	 * The AddOns entry lists configuration names, each resolved under METADB_BASE in the same way
	 * as the main configuration.
	 */
	private String[] getAddOns(SessionController sessionController, String configuration) throws MetaDbException {
		MetaDb metaDb = sessionController.getMetaDbInstance();
		String[] addons = metaDb.getSimplePropertyValue(METADB_BASE + configuration + "/AddOns");
		if (addons != null) return addons;
		else return noAddOns;
	}

	/**
	 * Merges add into base, mutating and returning base when both are collections. A null or
	 * empty-map side yields the other side; two arrays are concatenated and two maps are merged
	 * key by key. Any other pair, such as two scalars or an array and a map, keeps base. Example:
	 * base {a:1, b:[x]} and add {a:2, b:[y], c:3} give {a:1, b:[x, y], c:3}.
	 */
	private Property merge(Property base, Property add) {
		if (add == null) return base;
		if (base == null) return add;
		if (add instanceof PropertyMap && ((PropertyMap)add).size() <= 0) return base;
		if (base instanceof PropertyMap && ((PropertyMap)base).size() <= 0) return add;
		if (base instanceof PropertyArray
				&& add instanceof PropertyArray)
			return mergeArray((PropertyArray)base, (PropertyArray)add);
		if (base instanceof PropertyMap
				&& add instanceof PropertyMap)
			return mergeMap((PropertyMap)base, (PropertyMap)add);
		return base;
	}

	private PropertyArray mergeArray(PropertyArray base, PropertyArray add) {
		// The add-on's elements are appended after base's, so main configuration entries come
		// first.
		base.addAll(add.getProperties());
		return base;
	}

	private PropertyMap mergeMap(PropertyMap base, PropertyMap add) {
		for (Map.Entry<String, Property> entry: add.entrySet()) {
			String key = entry.getKey();
			base.put(entry.getKey(), merge(base.get(key), entry.getValue()));
		}
		return base;
	}

	
	
	/**
	 * Each id runs in its own transaction, so a failure is only counted and logged at info level
	 * and does not stop the rest. Every object is removed from the uploads. It is deleted only
	 * when it is a main object with no leftward folder relations, with the two system options set
	 * on its delete definition; other objects still count as succeeded.
	 */
	@Override
	public DeleteUploadsResponse deleteUploads(DeleteUploadsRequest request) throws ApiException {
		DeleteUploadsResponse response = new DeleteUploadsResponse();
		SessionController sessionController = request.getSessionController();
		SessionController sessionControllerAdmin = request.getSessionControllerAdmin();
		long succeeded = 0;
		long failed = 0;
		for (String id : request.getIds()) {
			try (Transaction t = new Transaction()) {
				GlobalObjectClientBean object = (GlobalObjectClientBean)Objects.findObject(sessionController, id);
				FilingAssistantUtils.removeFromUploads(sessionController,
						sessionControllerAdmin, object);
				if (object.isMainObject()
						&& object.getLeftwardRelationCount(FolderRelationObjectClientBean.CLASS_NAME) <= 0) {
					SuperObjectClientBeanDefinition def = object.getNewDefinition(sessionController);
					def.setSystemOption("deleteAllReferencesFromThisObject", "");
					def.setSystemOption("SetExpirationDateInsteadOfDelete", "");
					object.delete(def);
				}
				t.commit();
				++succeeded;
			} catch (Exception e) {
				++failed;
				Log.info(e);
			}
		}
		response.setSucceeded(succeeded);
		response.setFailed(failed);
		return response;
	}

	/**
	 * upload and prepareUpload both filter names through this method, so stored names and lookup
	 * names match.
	 */
	private String filterFileName(String fileName)
			throws UnsupportedEncodingException, CharacterCodingException {
		return StringModifierUtils.filterFileNameChars(fileName);
	}
}
