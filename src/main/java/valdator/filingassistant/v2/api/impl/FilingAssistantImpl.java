/*
 * Serves the filing assistant REST operations by reading configuration bundles from the MetaDb
 * tree under one fixed base path and running handler classes named in that configuration.
 * Configuration is layered: getConfigurations returns the add-on configurations sorted by name,
 * followed by the single active configuration. Read operations merge or concatenate bundles across
 * that list in that order, while handler and config lookups take the first configuration that
 * matches. Per-object choice of lists, filing, structures and actions goes through a per-session
 * SelectorCache, which getCache rebuilds when a configuration's version entry reports a change.
 * Mutating operations do their object lookups and work inside a Transaction that is committed only
 * after everything before it returns normally.
 */
package valdator.filingassistant.v2.api.impl;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.beans.request.BaseRequest;
import valdator.api.common.beans.response.BaseResponse;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.api.common.exceptions.usage.ApiInvalidParameterException;
import valdator.api.common.exceptions.usage.ApiMissingParameterException;
import valdator.api.common.impl.BaseService;
import valdator.api.common.utils.MetaDbToProperty;
import valdator.api.common.utils.Objects;
import valdator.api.common.utils.Uploader;
import valdator.commons.logging.Log;
import valdator.commons.tuple.Pair;
import valdator.filingassistant.api.beans.response.ActionsResponse;
import valdator.filingassistant.api.beans.response.RootFoldersResponse;
import valdator.filingassistant.v2.api.beans.request.ActionRequest;
import valdator.filingassistant.v2.api.beans.request.ChdirRequest;
import valdator.filingassistant.v2.api.beans.request.ConfigRequest;
import valdator.filingassistant.v2.api.beans.request.CreateRequest;
import valdator.filingassistant.v2.api.beans.request.FileRequest;
import valdator.filingassistant.v2.api.beans.request.FilingAssistantRequest;
import valdator.filingassistant.v2.api.beans.request.InfoRequest;
import valdator.filingassistant.v2.api.beans.request.InfosRequest;
import valdator.filingassistant.v2.api.beans.request.InitRequest;
import valdator.filingassistant.v2.api.beans.request.PrepareRequest;
import valdator.filingassistant.v2.api.beans.request.UploadRequest;
import valdator.filingassistant.v2.api.beans.response.ActionResponse;
import valdator.filingassistant.v2.api.beans.response.ClipboardResponse;
import valdator.filingassistant.v2.api.beans.response.ConfigResponse;
import valdator.filingassistant.v2.api.beans.response.CreateResponse;
import valdator.filingassistant.v2.api.beans.response.EnvResponse;
import valdator.filingassistant.v2.api.beans.response.FileResponse;
import valdator.filingassistant.v2.api.beans.response.FilingResponse;
import valdator.filingassistant.v2.api.beans.response.InfoResponse;
import valdator.filingassistant.v2.api.beans.response.InfosResponse;
import valdator.filingassistant.v2.api.beans.response.InitResponse;
import valdator.filingassistant.v2.api.beans.response.ListsResponse;
import valdator.filingassistant.v2.api.beans.response.PrepareResponse;
import valdator.filingassistant.v2.api.beans.response.SearchResponse;
import valdator.filingassistant.v2.api.beans.response.StructureResponse;
import valdator.filingassistant.v2.api.beans.response.TempResponse;
import valdator.filingassistant.v2.api.handlers.AsaNamespaceHandler;
import valdator.filingassistant.v2.api.handlers.Paths;
import valdator.filingassistant.v2.api.handlers.ValueSelector;
import valdator.filingassistant.v2.api.service.FilingAssistant;
import valdator.filingassistant.v2.common.ScriptCache;
import valdator.filingassistant.v2.common.SelectorCache;
import valdator.filingassistant.v2.handlers.ActionHandler;
import valdator.filingassistant.v2.handlers.FilingHandler;
import valdator.filingassistant.v2.handlers.FolderHandler;
import valdator.filingassistant.v2.handlers.Handler;
import valdator.filingassistant.v2.upgrader.Upgrader;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.BaseObject;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.DbRandomAccessFile;
import valdator.roi.ejb.common.FolderObject;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.Transaction;
import valdator.roi.searchengine.IndexHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.ws.rs.core.Response;

import org.apache.cxf.jaxrs.ext.multipart.MultipartBody;

public class FilingAssistantImpl extends BaseService implements FilingAssistant {

    /**
     * Root of every MetaDb path built here; a configuration name and one of the suffixes below are
     * appended, e.g. METADB_BASE + "cfg" + METADB_FILING gives ".../control/cfg/Filing".
     */
    private static final String METADB_BASE = "MAIN_MODULE_MANAGEMENT/filingassistant/2.0/control/";
    /**
     * Add-on configurations sit under this sub-bundle; their names become "AddOns/<addOn>", so
     * they are joined to METADB_BASE exactly like the active configuration.
     */
    private static final String METADB_ADDONS = "AddOns";
    /**
     * Per-configuration entry that SelectorCache.changed checks in getCache; a reported change
     * triggers a rebuild of all four selector sections.
     */
    private static final String METADB_VERSION_TAG = "/version";
    private static final String METADB_ACTIONS = "/Actions";
    private static final String METADB_FILING = "/Filing";
    private static final String METADB_LISTS = "/Lists";
    private static final String METADB_SEARCH = "/Search";
    private static final String METADB_STRUCTURE = "/Structure";
    private static final String METADB_ROOT = "/Root";
    private static final String METADB_STYLES = "/Styles";
    private static final String METADB_CLIPBOARD = "/Clipboard";

    /**
     * Section keys under which SelectorCache keeps selectors; the reset and init calls in getCache
     * and the find calls in info and getHandler must use the same keys.
     */
    private static final String SECTION_ACTIONS = "Actions";
    private static final String SECTION_STRUCTURE = "Structure";
    private static final String SECTION_FILING = "Filing";
    private static final String SECTION_LISTS = "Lists";

    /**
     * Sets up process-wide helpers: ValueSelector and Paths are initialised, and the "asa"
     * namespace is registered with an AsaNamespaceHandler so that later Objects lookups can
     * resolve ids in that namespace.
     */
    public void init(SessionController sessionController, String metaDbPath) throws Exception {
        // init valueSelector
        ValueSelector.init();

        // init paths
        Paths.init();

        // init namespaces
        Objects.registerNamespace("asa", new AsaNamespaceHandler());
    }

    /**
     * Reports a single flag, legacySearch, which is true when the default index handler does not
     * support advanced search.
     */
    @Override
    public EnvResponse env(BaseRequest request) {
        PropertyMap env = new PropertyMap();
        // legacy search is used, if there is no advanced search available
        env.put("legacySearch", !IndexHelper.getIndexHandlerDefault().supportsAdvancedSearch());

        EnvResponse response = new EnvResponse();
        response.setEnv(env);
        return response;
    }

    /**
     * Builds the client configuration for one root folder. findRootPropertyMap picks the root from
     * the active configuration by name, or the main root when the name is empty, and attaches its
     * basePath; that path is then resolved to a folder whose id and display name go into the
     * response.
     */
    @Override
    public ConfigResponse config(ConfigRequest request) {
        SessionController sessionController = request.getSessionController();

        ConfigResponse response = new ConfigResponse();
        try {
            PropertyMap root = findRootPropertyMap(sessionController, getConfiguration(sessionController), request.getName());

            FolderObject baseFolder = (FolderObject) Objects.findObject(sessionController, root.getString("basePath"));
            response.setBaseFolder(baseFolder.id());
            response.setBaseFolderDescription(baseFolder.getDisplayName());

            // Only name, main, staging, flat and list are copied from the root entry; missing
            // booleans default to false.
            PropertyMap config = new PropertyMap();
            config.put("name", root.getString("name"));
            config.put("main", root.getBoolean("main", false));
            config.put("staging", root.getBoolean("staging", false));
            config.put("flat", root.getBoolean("flat", false));
            config.put("list", root.getString("list"));

            // Styles are merged in getConfigurations order, so putAll lets a later configuration
            // replace a key from an earlier one, and the active configuration, coming last, wins.
            PropertyMap styles = new PropertyMap();
            for (String configuration : getConfigurations(sessionController)) {
                styles.putAll(new MetaDbToProperty(sessionController)
                    .getBundle(METADB_BASE + configuration + METADB_STYLES)
                    .getMap());
            }
            config.put("styles", styles);
            response.setConfig(config);
            return response;

        } catch (Exception e) {
            // Every failure, including a missing root or folder, is logged and then rethrown as
            // converted by ApiException.get.
            Log.warning(e);
            throw ApiException.get(e);
        }
    }

    @Override
    public RootFoldersResponse roots(BaseRequest request) {
        SessionController sessionController = request.getSessionController();
        getCache(sessionController); // force cache to be initialized to discover changes

        List<String> names = new ArrayList<>();

        // Only the active configuration's Root bundle is read here, not the add-ons; the cast
        // requires that bundle to be an array, and the names keep its order.
        PropertyArray array = (PropertyArray) new MetaDbToProperty(sessionController).getBundle(METADB_BASE + getConfiguration(sessionController) + METADB_ROOT);
        for (Property prop : array) {
            names.add(prop.getMap().getString("name"));
        }

        RootFoldersResponse response = new RootFoldersResponse();
        response.setRoots(names);
        return response;
    }

    /**
     * Returns action entries from all configurations; loadAll marks each entry with type "action"
     * and keeps only entries with the requested name when one is given.
     */
    @Override
    public ActionsResponse actions(FilingAssistantRequest request) {
        SessionController sessionController = request.getSessionController();
        String name = request.getName();
        ActionsResponse response = new ActionsResponse();
        response.setActions(loadAll(sessionController, METADB_ACTIONS, "action", name));
        return response;
    }

    @Override
    public ListsResponse lists(FilingAssistantRequest request) {
        SessionController sessionController = request.getSessionController();
        String name = request.getName();
        ListsResponse response = new ListsResponse();
        // A null type leaves the entries' "type" key as stored, because list entries are not tied
        // to an init operation.
        response.setLists(loadAll(sessionController, METADB_LISTS, null, name));
        return response;
    }

    /**
     * Clipboard maps from all configurations are merged in layering order, so later configurations
     * override earlier keys; a configuration without a Clipboard bundle is skipped instead of
     * failing.
     */
    @Override
    public ClipboardResponse clipboard(FilingAssistantRequest request) {
        SessionController sessionController = request.getSessionController();
        PropertyMap clipboard = new PropertyMap();
        for (String configuration : getConfigurations(sessionController)) {
            Property prop = new MetaDbToProperty(sessionController)
                    .getBundle(METADB_BASE + configuration + METADB_CLIPBOARD);
            if (prop != null) {
                clipboard.putAll(prop.getMap());
            }
        }
        ClipboardResponse response = new ClipboardResponse();
        response.setClipboard(clipboard);
        return response;
    }

    @Override
    public FilingResponse filing(FilingAssistantRequest request) {
        SessionController sessionController = request.getSessionController();
        String name = request.getName();
        FilingResponse response = new FilingResponse();
        // Filing entries are tagged "file", the same type string that getPath maps back to the
        // Filing section in init.
        response.setFiling(loadAll(sessionController, METADB_FILING, "file", name));
        return response;
    }

    @Override
    public SearchResponse search(FilingAssistantRequest request) {
        SearchResponse response = new SearchResponse();
        SessionController sessionController = request.getSessionController();
        String name = request.getName();
        // Search entries are loaded untagged, like lists.
        response.setSearch(loadAll(sessionController, METADB_SEARCH, null, name));
        return response;
    }

    @Override
    public StructureResponse structure(FilingAssistantRequest request) {
        StructureResponse response = new StructureResponse();
        SessionController sessionController = request.getSessionController();
        String name = request.getName();
        // Structure entries are tagged "create", which getPath maps back to the Structure section.
        response.setStructure(loadAll(sessionController, METADB_STRUCTURE, "create", name));
        return response;
    }

    /**
     * Resolves the id and describes that object against the session's selector cache, which
     * getCache refreshes first when the configuration has changed.
     */
    @Override
    public InfoResponse info(InfoRequest request) {
        SessionController sessionController = request.getSessionController();
        BaseObject object = (BaseObject) Objects.findObject(sessionController, request.getId());
        SelectorCache cache = getCache(sessionController);
        return info(cache, object);
    }

    /**
     * Fetches the cache once for the whole batch, so every id is evaluated against the same
     * selector state; results follow the order of the request ids, and an empty list yields an
     * empty result.
     */
    @Override
    public InfosResponse infos(InfosRequest request) {
        SessionController sessionController = request.getSessionController();
        List<String> ids = request.getIds();
        SelectorCache cache = getCache(sessionController);
        List<InfoResponse> infos = new ArrayList<>(ids.size());
        for (String id : ids) {
            BaseObject object = (BaseObject) Objects.findObject(sessionController, id);
            infos.add(info(cache, object));
        }
        InfosResponse response = new InfosResponse();
        response.setInfos(infos);
        return response;
    }

    /**
     * Permission flags are filled only for GlobalObjectClientBean instances; other objects keep
     * the response defaults. The four sections are then evaluated: lists and filing give one
     * match, structures several, actions a hybrid result, as the SelectorCache find methods
     * define.
     */
    private InfoResponse info(SelectorCache cache, BaseObject object) {
        InfoResponse response = new InfoResponse();
        if (object instanceof GlobalObjectClientBean) {
            GlobalObjectClientBean go = (GlobalObjectClientBean) object;
            try {
                response.setFolder(go.getIsFolder());
                response.setMayInsert(go.getMayInsert());
                response.setMayRemove(go.getMayRemove());
                response.setMayDelete(go.getMayDelete());
            } catch (Exception e) {
                throw ApiException.get(e);
            }
        }
        response.setList(cache.findSingle(SECTION_LISTS, object));
        response.setFiling(cache.findSingle(SECTION_FILING, object));
        response.setStructures(cache.findMulti(SECTION_STRUCTURE, object));
        response.setActions(cache.findHybrid(SECTION_ACTIONS, object));
        return response;
    }

    /**
     * The request type (file, create or action) selects the configuration section through getPath
     * and the name selects the entry, so a missing or unknown type fails before any transaction
     * opens. The folder is looked up with tryFind, and the handler gets null as data.
     */
    @Override
    public InitResponse init(InitRequest request) {
        SessionController sessionController = request.getSessionController();
        SessionController sessionControllerAdmin = request.getSessionControllerAdmin();
        Pair<Handler, PropertyMap> handler = getHandler(sessionController, getPath(request.getType()), request.getName());

        InitResponse response = new InitResponse();
        // Object lookups happen inside the transaction, so an id that cannot be found aborts the
        // call before commit.
        try (Transaction t = new Transaction()) {
            List<BaseObject> objects = new ArrayList<>(request.getIds().size());
            for (Property idProperty : request.getIds().getProperties()) {
                objects.add((BaseObject) Objects.findObject(sessionController, idProperty.getString()));
            }

            response.setData(handler.getFirst().init(
                    new Handler.Request(
                            sessionController,
                            sessionControllerAdmin,
                            (FolderObject) Objects.tryFind(sessionController, request.getFolder()),
                            null,
                            handler.getSecond()), objects));

            t.commit();
        } catch (Exception e) {
            throw ApiException.get(e);
        }
        return response;
    }

    /**
     * Unlike create and action, the filing handler is not named by the request; the Filing
     * selector evaluated against the target folder picks it, so the handler that runs depends on
     * the folder.
     */
    @Override
    public FileResponse file(FileRequest request) {
        SessionController sessionController = request.getSessionController();
        FolderObjectClientBean folder = (FolderObjectClientBean) Objects.findObject(sessionController, request.getFolder());
        Pair<FilingHandler, PropertyMap> handler = getHandler(sessionController, METADB_FILING, SECTION_FILING, folder);

        FileResponse response = new FileResponse();
        SessionController sessionControllerAdmin = request.getSessionControllerAdmin();
        try (Transaction t = new Transaction()) {
            List<GlobalObjectClientBean> objects = new ArrayList<>(request.getIds().size());
            for (Property idProperty : request.getIds().getProperties()) {
                GlobalObjectClientBean object = (GlobalObjectClientBean) Objects.findObject(sessionController, idProperty.getString());
                objects.add(object);
            }

            // A null or empty source leaves source null, so filing handlers receive requests both
            // with and without a source folder.
            FolderObject source = null;
            if (request.getSource() != null && !request.getSource().isEmpty()) {
                source = (FolderObject) Objects.findObject(sessionController, request.getSource());
            }

            PropertyArray result = handler.getFirst().file(new Handler.Request(
                    sessionController,
                    sessionControllerAdmin,
                    folder,
                    request.getData(),
                    handler.getSecond(),
                    source), objects);
            // A null or empty handler result leaves the response result unset instead of sending
            // an empty array.
            if (result != null && !result.isEmpty()) {
                response.setResult(result);
            }

            t.commit();
        } catch (Exception e) {
            throw ApiException.get(e);
        }
        return response;
    }

    /**
     * Resolves the Structure entry named in the request and lets its FolderHandler create content
     * in the given folder from the request data, returning the handler's result unchanged.
     */
    @Override
    public CreateResponse create(CreateRequest request) {
        SessionController sessionController = request.getSessionController();
        Pair<FolderHandler, PropertyMap> handler = getHandler(sessionController, METADB_STRUCTURE, request.getName());
        CreateResponse response = new CreateResponse();
        try (Transaction t = new Transaction()) {
            response.setResult(handler.getFirst().create(
                    new Handler.Request(
                            sessionController,
                            request.getSessionControllerAdmin(),
                            (FolderObject) Objects.findObject(sessionController, request.getFolder()),
                            request.getData(),
                            handler.getSecond())));
            t.commit();
        } catch (Exception e) {
            throw ApiException.get(e);
        }
        return response;
    }

    /**
     * Loads every id as a BaseObject, then runs the named action handler with the optional folder
     * and the request data in one transaction.
     */
    @Override
    public ActionResponse action(ActionRequest request) {
        SessionController sessionController = request.getSessionController();
        SessionController sessionControllerAdmin = request.getSessionControllerAdmin();
        Pair<ActionHandler, PropertyMap> handler = getHandler(sessionController, METADB_ACTIONS, request.getName());

        ActionResponse response = new ActionResponse();
        try (Transaction t = new Transaction()) {
            List<BaseObject> objects = new ArrayList<>(request.getIds().size());
            for (Property idProperty : request.getIds().getProperties()) {
                objects.add((BaseObject) Objects.findObject(sessionController, idProperty.getString()));
            }
            response.setResult(handler.getFirst().action(
                    new Handler.Request(
                            sessionController,
                            sessionControllerAdmin,
                            (FolderObject) Objects.tryFind(sessionController, request.getFolder()),
                            request.getData(),
                            handler.getSecond()), objects));
            t.commit();
        } catch (Exception e) {
            throw ApiException.get(e);
        }
        return response;
    }

    /**
     * Writes uploaded content into an existing file object and answers with a hand-built JSON body
     * instead of a response bean; errors are not thrown but turned into JSON and sent as a server
     * error.
     */
    @Override
    public Response upload(UploadRequest request, MultipartBody body) {
        Response.ResponseBuilder response;
        try (Transaction t = new Transaction()) {
            Uploader uploader = new Uploader(body);

            SessionController sessionController = request.getSessionController();
            String id = request.getId();
            GlobalObjectClientBean object = (GlobalObjectClientBean) Objects.findObject(sessionController, id);
            // Objects that cannot hold content are rejected before the stream is read.
            if (!(object instanceof ContentInterface)) {
                throw new ApiInvalidParameterException(id + " is not a file");
            }
            ContentInterface ci = (ContentInterface) object;
            InputStream is = uploader.getInputStream();
            int chunk = uploader.getChunk();

            // A chunk of zero or less replaces the whole content; any positive chunk is appended
            // at the current end, so chunks 0, 1, 2 give replace, append, append, and they must
            // arrive in that order for the bytes to line up.
            if (chunk <= 0) {
                ci.setContent(is);
            } else {
                try {
                    appendContent(sessionController, is, ci);
                } catch (Exception e) {
                    throw new ApiInternalServerErrorException("Could not write file", e);
                }
            }

            // A failure to close the stream is only logged at debug level, because the content has
            // already been written.
            try {
                is.close();
            } catch (Exception e) {
                Log.debug(e);
            }
            // The id sent back is that of the main object, which can differ from the requested id.
            object = object.getMainObject();
            response = Response.ok("{\"success\":true"
                    + ",\"errorClass\":0,\"errorCode\":0,\"errorKey\":0"
                    + ",\"message\":\"\""
                    + ",\"id\":\"" + Objects.getId(object) + "\"}");
            t.commit();
        } catch (Exception e) {
            Log.warning(e);
            // If any step above throws, the transaction is closed without commit, and the client
            // gets the exception as JSON with a server error status.
            response = Response.serverError().entity(ApiException.get(e).toJson());
        }
        return response.build();
    }

    /**
     * Chooses the filing handler through the folder's Filing selector, as file does, and passes it
     * the requested names; the handler returns the ids, and no request data is passed.
     */
    @Override
    public PrepareResponse prepare(PrepareRequest request) {
        SessionController sessionController = request.getSessionController();
        FolderObjectClientBean folder = (FolderObjectClientBean) Objects.findObject(sessionController, request.getFolder());
        Pair<FilingHandler, PropertyMap> handler = getHandler(sessionController, METADB_FILING, SECTION_FILING, folder);

        PrepareResponse response = new PrepareResponse();
        SessionController sessionControllerAdmin = request.getSessionControllerAdmin();
        try (Transaction t = new Transaction()) {
            response.setIds(handler.getFirst().prepare(
                    new Handler.Request(
                            sessionController,
                            sessionControllerAdmin,
                            folder,
                            null,
                            handler.getSecond()),
                    request.getNames()));

            t.commit();
        } catch (Exception e) {
            throw ApiException.get(e);
        }
        return response;
    }

    /**
     * Hands the session and requested folder to AsaNamespaceHandler.setCurrent; any failure
     * becomes an API exception.
     */
    @Override
    public BaseResponse chdir(ChdirRequest request) {
        try {
            AsaNamespaceHandler.setCurrent(request.getSessionController(), request.getFolder());
        } catch (Exception e) {
            throw ApiException.get(e);
        }
        return new BaseResponse();
    }

    /**
     * Creates the path under the user's home folder and sets it to expire one day later, e.g. a
     * call at 10:00 on the 31st expires at 10:00 on the 1st of the next month, since Calendar
     * rolls the month over.
     */
    @Override
    public TempResponse temp(BaseRequest request) {
        FolderObjectClientBean folder = (FolderObjectClientBean) Objects.findObject(request.getSessionController(), "home://");
        try {
            folder = folder.createPath("tmp/upload-$$ID$$");
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.DAY_OF_MONTH, 1);
            folder.setExpirationDateSilent(cal.getTime());

            TempResponse response = new TempResponse();
            response.setFolder(folder.getID());
            return response;
        } catch (Exception e) {
            throw ApiException.get(e);
        }
    }

    public static FolderObject getBaseFolder(SessionController sessionController, String configuration, String name) {
        try {
            String base = METADB_BASE + configuration + METADB_ROOT;
            PropertyArray roots = new MetaDbToProperty(sessionController).getBundle(base).getArray();

            int count = 0;
            for (Property root : roots) {
                if (root.getMap().getBoolean("main", false)) {
                    String basePath = "mdbf://" + base + "/" + count;
                    return (FolderObject) Objects.findObject(sessionController, basePath);
                }
                // count tracks the array index and is advanced only after an entry is checked, so
                // it always matches the position of the current entry.
                count += 1;
            }

            return null;

        } catch (ApiException e) {
            throw e;
        } catch (Exception e) {
            throw new ApiInternalServerErrorException("Filing assistant configuration " + configuration + " is invalid", e);
        }

    }

    /**
     * Returns the first configuration under METADB_BASE whose "active" entry parses as true;
     * Boolean.parseBoolean treats null and anything other than a case-insensitive "true" as false.
     * The chosen configuration is upgraded before it is returned, and a server error is thrown
     * when none is active.
     */
    public static String getConfiguration(SessionController sessionController) {
        try {
            MetaDb metaDb = sessionController.getMetaDbInstance();
            String[] configs = metaDb.listSimplePropertyBundle(METADB_BASE);
            // A null listing is treated as empty, which leads to the "No configuration found"
            // error.
            for (String config : configs != null ? configs : new String[0]) {
                if (Boolean.parseBoolean(metaDb.getString(METADB_BASE + config + "/active"))) {
                    Upgrader.upgrade(config);
                    return config;
                }
            }
        } catch (Exception e) {
            throw ApiException.get(e);
        }
        throw new ApiInternalServerErrorException("No configuration found for this user");
    }

    /**
     * Builds the layering order: add-ons sorted by name, each upgraded before it is added, then
     * the active configuration last. E.g. add-ons "b" and "a" with active "cfg" give [AddOns/a,
     * AddOns/b, cfg], so merging callers let cfg override, while first-match callers prefer
     * add-ons.
     */
    public static List<String> getConfigurations(SessionController sessionController) {
        List<String> configurations = new ArrayList<>();
        try {
            String[] addOns = sessionController.getMetaDbInstance().listSimplePropertyBundle(METADB_BASE + METADB_ADDONS);
            if (addOns != null) {
                for (String addOn : addOns) {
                    Upgrader.upgrade(METADB_ADDONS + "/" + addOn);
                    configurations.add(METADB_ADDONS + "/" + addOn);
                }
                Collections.sort(configurations);
            }
        } catch (Exception e) {
            throw ApiException.get(e);
        }

        // Called outside the try, so its own error passes through unchanged; without an active
        // configuration the whole call fails even when add-ons exist.
        configurations.add(getConfiguration(sessionController));
        return configurations;
    }

    /**
     * Concatenates load results in getConfigurations order, so add-on entries come before those of
     * the active configuration, and entries with the same name from different configurations are
     * all kept.
     */
    private static PropertyArray loadAll(SessionController sessionController, String metaDbPath, String type, String name) {
        PropertyArray result = new PropertyArray();
        for (String configuration : getConfigurations(sessionController)) {
            result.addAll(load(sessionController, configuration, metaDbPath, type, name).getProperties());
        }
        return result;
    }

    /**
     * A missing bundle or one that is not an array yields an empty array instead of an error.
     */
    private static PropertyArray load(SessionController sessionController, String configuration, String metadbPath, String type, String name) {
        Property prop = new MetaDbToProperty(sessionController)
                .getBundle(METADB_BASE + configuration + metadbPath);
        if (!(prop instanceof PropertyArray)) {
            return new PropertyArray();
        }
        PropertyArray result = (PropertyArray) prop;
        // Matching on name is exact and case-sensitive; a null or empty name keeps every entry.
        if (name != null && !name.isEmpty()) {
            PropertyArray filtered = new PropertyArray();
            for (Property item : result) {
                if (name.equals(item.getMap().getString("name"))) {
                    filtered.add(item);
                }
            }
            result = filtered;
        }
        // The entry maps are changed in place: a non-null type is written into each, and hasInit
        // is set to true only when ScriptCache.isEmpty reports jsInit as non-empty; otherwise the
        // key is left as it was.
        for (Property item : result) {
            PropertyMap map = item.getMap();
            if (type != null) {
                map.put("type", type);
            }
            if (!ScriptCache.isEmpty(map.getString("jsInit"))) {
                map.put("hasInit", true);
            }
        }
        return result;
    }

    /**
     * Appends the stream after the file's current end without recording history, copying 1024-byte
     * reads until read returns 0 or -1, then flushes before try-with-resources closes the file.
     */
    private void appendContent(SessionController sessionController, InputStream is, ContentInterface ci) throws IOException {
        try (DbRandomAccessFile draf = new DbRandomAccessFile(sessionController, ci)) {
            draf.setDoNotMakeHistory(true);

            byte[] buffer = new byte[1024];
            int length;
            draf.seek(draf.getFileSize());
            while ((length = is.read(buffer)) > 0) {
                draf.write(buffer, 0, length);
            }
            draf.flush();
        }
    }

    /**
     * Maps the request type to the MetaDb section holding its handlers; null gives a
     * missing-parameter error and any other unknown value an invalid-parameter error.
     */
    private static String getPath(String type) {
        if (type == null) {
            throw new ApiMissingParameterException("Missing type");
        }
        switch (type) {
            case "file":
                return METADB_FILING;
            case "create":
                return METADB_STRUCTURE;
            case "action":
                return METADB_ACTIONS;
            default:
                throw new ApiInvalidParameterException("Unknown type: " + type);
        }
    }

    /**
     * Selector-based variant: the section's single match for the object supplies the entry name,
     * and the lookup then continues by name.
     */
    private static <T extends Handler> Pair<T, PropertyMap> getHandler(SessionController sessionController, String path, String section, BaseObject object) {
        SelectorCache cache = getCache(sessionController);
        return getHandler(sessionController, path, cache.findSingle(section, object));
    }

    /**
     * Searches the configurations in layering order and returns the first entry under the path
     * that yields a handler class; configurations without an array bundle there are skipped, and
     * if none matches a server error names the path and entry.
     */
    private static <T extends Handler> Pair<T, PropertyMap> getHandler(SessionController sessionController, String path, String name) {
        for (String configuration : getConfigurations(sessionController)) {
            Property content = new MetaDbToProperty(sessionController)
                .getBundle(METADB_BASE + configuration + path + "/");
            if (!(content instanceof PropertyArray)) {
                continue;
            }
            Pair<T, PropertyMap> result = getHandler((PropertyArray) content, name);
            // An entry found without a class gives a null handler, so the search continues and a
            // later configuration can still supply one.
            if (result.getFirst() != null) {
                return result;
            }
        }
        throw new ApiInternalServerErrorException("Cannot find handler configuration: " + path + " " + name);
    }

    /**
     * The class name comes from the entry's "class" key, or else from "class" inside its "handler"
     * map, and a new instance is made through the no-argument constructor on every call. The pair
     * can hold a null handler with a config, or null for both when no entry has that name.
     */
    public static <T extends Handler> Pair<T, PropertyMap> getHandler(PropertyArray bundle, String name) {
        T handler = null;
        PropertyMap handlerConfig = getConfig(bundle, name);
        if (handlerConfig != null) {
            String handlerClassName = handlerConfig.getString("class");
            if (handlerClassName == null) {
                PropertyMap handlerMap = handlerConfig.getMap("handler");
                if (handlerMap != null) {
                    handlerClassName = handlerMap.getString("class");
                }
            }
            try {
                if (handlerClassName != null) {
                    Class<T> handlerClass = (Class<T>) Class.forName(handlerClassName);
                    handler = handlerClass.newInstance();
                }
            } catch (Exception e) {
                throw ApiException.get(e);
            }
        }
        return new Pair<T, PropertyMap>(handler, handlerConfig);
    }

    /**
     * Looks up an entry by name under a section path given without a leading slash, returning the
     * first match in layering order and throwing when no configuration has one.
     */
    public static PropertyMap getConfig(SessionController sessionController, String path, String name) {
        for (String configuration : getConfigurations(sessionController)) {
            Property content = new MetaDbToProperty(sessionController)
                    .getBundle(METADB_BASE + configuration + "/" + path + "/");
            if (!(content instanceof PropertyArray)) {
                continue;
            }
            PropertyMap result = getConfig((PropertyArray) content, name);
            if (result != null) {
                return result;
            }
        }
        throw new ApiInternalServerErrorException("Cannot find in configuration: " + path + "/" + name);
    }

    /**
     * Linear scan that returns the first entry whose name matches exactly; name must not be null,
     * since equals is called on it.
     */
    private static PropertyMap getConfig(PropertyArray bundle, String name) {
        for (Property p : bundle) {
            PropertyMap config = p.getMap();
            if (name.equals(config.getString("name"))) {
                return config;
            }
        }
        return null;
    }

    /**
     * Selects a root by exact name, or, when the name is null or empty, the first root flagged
     * main; the basePath put into the returned map records its index, e.g. the second entry gives
     * ".../Root/1". Returns null when nothing matches.
     */
    private static PropertyMap findRootPropertyMap(SessionController sessionController, String configuration, String name) {
        String base = METADB_BASE + configuration + METADB_ROOT;
        PropertyArray roots = new MetaDbToProperty(sessionController).getBundle(base).getArray();
        int count = 0;
        for (Property rootProp : roots) {
            PropertyMap root = rootProp.getMap();
            if (name != null && !name.isEmpty()) {
                if (name.equals(root.getString("name"))) {
                    root.put("basePath", "mdbf://" + base + "/" + count);
                    return root;
                }
            } else if (root.getBoolean("main", false)) {
                root.put("basePath", "mdbf://" + base + "/" + count);
                return root;
            }
            count += 1;
        }
        return null;
    }

    /**
     * Gets the session's cache and checks each configuration's version entry in order. On the
     * first change, all four sections are reset and rebuilt from every configuration in layering
     * order, so a change in one configuration rebuilds everything. Failures are logged and wrapped
     * in a server error.
     */
    private static SelectorCache getCache(SessionController sessionController) {
        SelectorCache cache = SelectorCache.get(sessionController);
        try {
            List<String> configurations = getConfigurations(sessionController);
            for (String configuration : configurations) {
                if (cache.changed(METADB_BASE + configuration + METADB_VERSION_TAG)) {
                    cache.reset(SECTION_ACTIONS);
                    cache.reset(SECTION_STRUCTURE);
                    cache.reset(SECTION_FILING);
                    cache.reset(SECTION_LISTS);
                    for (String config : configurations) {
                        cache.initHybrid(SECTION_ACTIONS, (METADB_BASE + config + METADB_ACTIONS));
                        cache.initMulti(SECTION_STRUCTURE, (METADB_BASE + config + METADB_STRUCTURE));
                        cache.initSingle(SECTION_FILING, (METADB_BASE + config + METADB_FILING));
                        cache.initSingle(SECTION_LISTS, (METADB_BASE + config + METADB_LISTS));
                    }
                    // The remaining configurations were already included in the rebuild, so their
                    // version checks are skipped.
                    break;
                }
            }
            return cache;
        } catch (Exception e) {
            Log.warning(e);
            throw new ApiInternalServerErrorException("Error while initializing selectors", e);
        }
    }

}
