/*
 * Implements the object service for both the SOAP endpoint and the JAX-RS interface. It creates,
 * reads, updates, deletes, relates, moves, checks in and out, streams, downloads and uploads
 * repository objects. Generic operations are sent by name to ObjectHandler factories and
 * ObjectProvider instances, which init loads from MetaDb into static maps shared by every
 * instance; init must run before any lookup succeeds. Downloads resolve objects, may convert them
 * through the document service with a cache, zip folders or several objects, and honour HTTP Range
 * headers. Chunked uploads are tracked in the ApiSession under the uploaded name, and the object
 * carries a ".part" name until its last chunk arrives.
 */
package valdator.api.object.impl;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.api.common.Flags;
import valdator.api.common.RangeInputStream;
import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.beans.common.PropertyString;
import valdator.api.common.beans.request.BaseRequest;
import valdator.api.common.beans.response.BaseResponse;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.authentication.ApiAccessDeniedException;
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.api.common.exceptions.server.ApiNotImplementedException;
import valdator.api.common.exceptions.usage.ApiInvalidParameterException;
import valdator.api.common.exceptions.usage.ApiMissingParameterException;
import valdator.api.common.exceptions.usage.ApiNotFoundException;
import valdator.api.common.impl.BaseService;
import valdator.api.common.session.ApiSession;
import valdator.api.common.session.ApiSessionFactory;
import valdator.api.common.utils.Objects;
import valdator.api.common.utils.ResponseCodes;
import valdator.api.common.utils.Uploader;
import valdator.api.object.beans.request.AttachRequest;
import valdator.api.object.beans.request.CancelCheckoutRequest;
import valdator.api.object.beans.request.CheckinRequest;
import valdator.api.object.beans.request.CheckoutRequest;
import valdator.api.object.beans.request.CopyContentRequest;
import valdator.api.object.beans.request.CopyRequest;
import valdator.api.object.beans.request.CreateDownloadTicketRequest;
import valdator.api.object.beans.request.CreateDownloadTicketResponse;
import valdator.api.object.beans.request.CreateRequest;
import valdator.api.object.beans.request.DeleteRequest;
import valdator.api.object.beans.request.DownloadRequest;
import valdator.api.object.beans.request.DownloadTicketRequest;
import valdator.api.object.beans.request.EmbedRequest;
import valdator.api.object.beans.request.GetRequest;
import valdator.api.object.beans.request.LinkRequest;
import valdator.api.object.beans.request.MoveRequest;
import valdator.api.object.beans.request.PreviewRequest;
import valdator.api.object.beans.request.ReadRequest;
import valdator.api.object.beans.request.RelateRequest;
import valdator.api.object.beans.request.Restore2Request;
import valdator.api.object.beans.request.RestoreRequest;
import valdator.api.object.beans.request.StreamRequest;
import valdator.api.object.beans.request.TreeRequest;
import valdator.api.object.beans.request.UnRelateRequest;
import valdator.api.object.beans.request.UpdateRequest;
import valdator.api.object.beans.request.UploadRequest;
import valdator.api.object.beans.request.UploadTicketRequest;
import valdator.api.object.beans.request.WriteRequest;
import valdator.api.object.beans.response.AttachResponse;
import valdator.api.object.beans.response.CancelCheckoutResponse;
import valdator.api.object.beans.response.CheckinResponse;
import valdator.api.object.beans.response.CheckoutResponse;
import valdator.api.object.beans.response.CopyResponse;
import valdator.api.object.beans.response.CreateResponse;
import valdator.api.object.beans.response.DeleteResponse;
import valdator.api.object.beans.response.GetResponse;
import valdator.api.object.beans.response.LinkResponse;
import valdator.api.object.beans.response.MoveResponse;
import valdator.api.object.beans.response.ReadResponse;
import valdator.api.object.beans.response.RelateResponse;
import valdator.api.object.beans.response.Restore2Response;
import valdator.api.object.beans.response.RestoreResponse;
import valdator.api.object.beans.response.TreeResponse;
import valdator.api.object.beans.response.UnRelateResponse;
import valdator.api.object.beans.response.UpdateResponse;
import valdator.api.object.beans.response.WriteResponse;
import valdator.api.object.handlers.ObjectHandler;
import valdator.api.object.providers.ObjectProvider;
import valdator.api.object.providers.ProviderResult;
import valdator.api.object.providers.ProviderTreeResult;
import valdator.api.object.service.ObjectRest;
import valdator.api.object.wrappers.MetaDbFolder;
import valdator.commons.cache.GenericCache;
import valdator.commons.logging.Log;
import valdator.commons.utils.TempFile;
import valdator.documentservice.client.common.DefaultDocumentServiceStatisticHolder;
import valdator.documentservice.client.common.DocumentServiceWSUtils;
import valdator.roi.common.utils.Beans;
import valdator.roi.common.utils.ZipUtils;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FormatObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.ContentUtils;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.DbRandomAccessFile;
import valdator.roi.ejb.common.OpenFileHelper;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.ejb.common.Transaction;
import valdator.roi.preview.PreviewHelperGateway;
import valdator.roi.preview.PreviewInterface;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;
import valdator.roiwebui.common.DownloadLinkHelper;
import valdator.roiwebui.common.UploadFolderHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jws.WebService;
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.EntityTag;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;

import org.apache.cxf.jaxrs.ext.multipart.MultipartBody;

/**
 * Serves as the SOAP endpoint named here and as the ObjectRest resource. The REST methods further
 * down mostly copy path parameters into the request bean and then delegate to the SOAP-style
 * methods.
 */
@WebService(endpointInterface = "valdator.api.object.service.Object")
public class ObjectImpl extends BaseService implements valdator.api.object.service.Object, ObjectRest {

	/**
	 * Sub-path appended to the metaDbPath given to init. Each simple-property entry under it maps
	 * a lookup name to a fully qualified class name.
	 */
	private static final String METADB_HANDLERS = "Handlers";
	private static final String METADB_PROVIDERS = "Providers";

	/**
	 * Session used when a download request arrives without a session of its own. It is created by
	 * connectGuest and checked or replaced by isConnected; unlike the maps below it belongs to the
	 * instance.
	 */
	private SessionController sessionControllerGuest;

	/**
	 * Static, so it is filled once by init and shared across instances; a later init overwrites
	 * entries that have the same name. getHandlerFactory lowercases the requested name, but keys
	 * are stored exactly as listed in MetaDb, so only lower-case entry names can be reached
	 * through it.
	 */
	private static final Map<String, ObjectHandler> handlerFactories = new HashMap<String, ObjectHandler>();
	/**
	 * Keyed the same way as the handler map. read and tree lowercase the requested name before
	 * lookup, while getProvider uses the key exactly as given.
	 */
	private static final Map<String, ObjectProvider> providers = new HashMap<String, ObjectProvider>();
	/**
	 * Maps the output extension taken from the end of a preview ticket to the response
	 * Content-Type. The lookup is case-sensitive, so "JPG" is not found and ends in
	 * ApiNotImplementedException.
	 */
	private static final Map<String, String> previewMimeTypes = new HashMap<String, String>();

	static {
		previewMimeTypes.put("jpg", "image/jpeg");
		previewMimeTypes.put("jpeg", "image/jpeg");
		previewMimeTypes.put("png", "image/png");
	}

	@Override
	public void init(SessionController sessionController, String metaDbPath) throws Exception {
		// Connects the guest session eagerly, but a failure is only printed so the service still
		// starts; download retries the connection through isConnected when it needs the session.
		try {
			isConnected();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// These request types are accepted without authentication. Download then falls back to the
		// guest session, and the ticket endpoints check a ticket and password instead.
		ApiSessionFactory.registerUnauthenticatedRequestBean(DownloadRequest.class);
		ApiSessionFactory.registerUnauthenticatedRequestBean(DownloadTicketRequest.class);
		ApiSessionFactory.registerUnauthenticatedRequestBean(UploadTicketRequest.class);
		MetaDb metaDb = sessionController.getMetaDbInstance();

		// Returns the entry names under the Handlers path. A null result means nothing is
		// configured there, and no handlers are loaded.
		String[] handlerNames = metaDb.listSimplePropertyEntry(metaDbPath + METADB_HANDLERS);
		if (handlerNames != null) {
			for (String handlerName : handlerNames) {
				try {
					// Only the first value of the entry is used as the class name. The class needs
					// an accessible no-argument constructor for newInstance. Each instance acts as
					// a factory whose getHandler builds a handler for one object.
					String handlerClassName = metaDb.getSimplePropertyValue(metaDbPath + METADB_HANDLERS + "/" + handlerName)[0];
					@SuppressWarnings("unchecked")
					Class<ObjectHandler> handlerClass = (Class<ObjectHandler>) Class.forName(handlerClassName);
					handlerFactories.put(handlerName, handlerClass.newInstance());
				} catch (NoClassDefFoundError err) {
					System.err.println("Object Service: could not load handler " + handlerName);
					err.printStackTrace();
				} catch (Exception e) {
					System.err.println("Object Service: could not load handler " + handlerName);
					e.printStackTrace();
				}
			}
		}

		// Loads providers exactly as handlers are loaded above, but from the Providers sub-path.
		String[] providerNames = metaDb.listSimplePropertyEntry(metaDbPath + METADB_PROVIDERS);
		if (providerNames != null) {
			for (String providerName : providerNames) {
				try {
					String providerClassName = metaDb.getSimplePropertyValue(metaDbPath + METADB_PROVIDERS + "/" + providerName)[0];
					Class<ObjectProvider> providerClass = (Class<ObjectProvider>) Class.forName(providerClassName);
					providers.put(providerName, providerClass.newInstance());
				} catch (NoClassDefFoundError err) {
					System.err.println("Object Service: could not load provider " + providerName);
					err.printStackTrace();
				} catch (Exception e) {
					System.err.println("Object Service: could not load provider " + providerName);
					e.printStackTrace();
				}
			}
		}
		MetaDbFolder.register();
	}

	private void connectGuest() throws Exception {
		// Reads the guest credentials from RoiProperties on every call and replaces
		// sessionControllerGuest with the new connection. Any exception thrown by connect reaches
		// the caller.
		RoiProperties rp = new RoiProperties();

		CredentialObject credential = new CredentialObject();
		credential.setUserName(rp.getRoiGuestUser());
		credential.setPassWord(rp.getRoiGuestPassword());
		credential.setModulInfo("ApiGuestSession");

		sessionControllerGuest = SessionController.connect(credential);
	}

	protected void isConnected() throws Exception {
		// On the first call it connects. On later calls it asks the existing session to reconnect
		// if needed, and if that throws it builds a completely new guest session.
		if (sessionControllerGuest == null) {
			connectGuest();
		} else {
			try {
				sessionControllerGuest.reconnectIfNeeded();
			} catch (Exception e) {
				connectGuest();
			}
		}
	}

	public static ObjectProvider getProvider(String key) {
		// Static access to providers by exact key, with no lowercasing.
		return providers.get(key);
	}

	public CreateResponse create(CreateRequest request) {
		SessionController sessionController = request.getSessionController();
		CreateResponse response = new CreateResponse();

		// The handler name picks a factory; a missing name raises ApiNotFoundException from
		// getHandlerFactory.
		ObjectHandler handlerFactory = getHandlerFactory(request.getHandler());

		// The factory gets the request's source rather than an object id, because the object does
		// not exist yet. The handler returns the created data as a PropertyMap.
		ObjectHandler handler = handlerFactory.getHandler(sessionController, request.getSource());

		PropertyMap data = handler.create(request.getData(), request.getProperties());

		response.setData(data);

		return response;
	}

	public GetResponse get(GetRequest request) {
		SessionController sessionController = request.getSessionController();
		GetResponse response = new GetResponse();

		ObjectHandler handlerFactory = getHandlerFactory(request.getHandler());
		// Builds a handler for the single requested id; get renders only the listed properties.
		ObjectHandler handler = handlerFactory.getHandler(sessionController, request.getId());

		response.setData(handler.get(request.getProperties()));
		return response;
	}

	public ReadResponse read(ReadRequest request) {

		// The provider name is lowercased before lookup, so "Search" and "search" reach the same
		// entry.
		ObjectProvider provider = providers.get(request.getProvider().toLowerCase());

		if (provider == null) {
			throw new ApiNotFoundException("Provider " + request.getProvider() + " not found");
		}

		// A negative limit means unlimited; for example -1 becomes Integer.MAX_VALUE. A limit of 0
		// is passed to the provider unchanged.
		int limit = request.getLimit();
		if (limit < 0)
			limit = Integer.MAX_VALUE;

		SessionController sessionController = request.getSessionController();
		// The provider returns the total count, meta information and one handler per object. The
		// query itself runs here, before the timing starts.
		ProviderResult providerResult = provider.getObjects(sessionController, request.getSource(), request.getQuery(), request.getProperties(),
				request.getParameters(), parseSort(request.getSort(), request.getDir()), request.getFilter(), request.getStart(), limit);

		ReadResponse response = new ReadResponse();
		response.setTotal(providerResult.total);
		response.setMeta(providerResult.meta);
		
		// Timing covers only rendering each returned handler into a property map, not the provider
		// query. It is printed only when invocation logging is enabled.
		long time = 0;
		if (Flags.isLogInvocations()) {
			time = System.currentTimeMillis();
		}

		for (ObjectHandler handler : providerResult.objects) {
			response.addItem(handler.get(request.getProperties()));
		}
		
		if (Flags.isLogInvocations()) {
			System.out.println("-----> search collection time: " + (System.currentTimeMillis() - time));
		}
		
		return response;
	}

	public TreeResponse tree(TreeRequest request) {
		// Same provider lookup as read, but the provider gets a depth instead of start and limit
		// and returns a single root node.
		ObjectProvider provider = providers.get(request.getProvider().toLowerCase());

		if (provider == null) {
			throw new ApiNotFoundException("Provider " + request.getProvider() + " not found");
		}

		SessionController sessionController = request.getSessionController();
		ProviderTreeResult providerResult = provider.getObjects(sessionController, request.getSource(), request.getQuery(), request.getProperties(),
				request.getParameters(), parseSort(request.getSort(), request.getDir()), request.getFilter(), request.getDepth());

		TreeResponse response = new TreeResponse();
		response.setData(handleRoot(providerResult.root, request.getProperties()));
		return response;
	}

	private static PropertyMap handleRoot(ProviderTreeResult.ProviderTreeResultNode root, List<String> properties) {

		// Renders each node with the same property list, then adds its node id and leaf flag. The
		// recursion goes as deep as the tree the provider returned.
		PropertyMap result = root.object.get(properties);

		result.put("node", root.nodeId);
		result.put("leaf", root.leaf);

		// The "children" key is added only when the node has a children list; an empty list still
		// gives an empty array.
		if (root.children != null) {
			PropertyArray children = new PropertyArray();
			for (ProviderTreeResult.ProviderTreeResultNode node : root.children) {
				children.add(handleRoot(node, properties));
			}
			result.put("children", children);
		}

		return result;
	}

	private static PropertyArray parseSort(PropertyArray sort, String dir) {
		// Accepts either a list of sort maps or a plain property name. For example, sort ["name"]
		// with dir "DESC" becomes [{property:"name", direction:"DESC"}], and any elements after
		// the first are dropped. An empty list or one that starts with a map is returned
		// unchanged. sort must be non-null.
		if (sort.getProperties().size() > 0) {
			Property prop = sort.getProperties().get(0);
			if (prop instanceof PropertyString) {
				PropertyArray srt = new PropertyArray();
				PropertyMap pMap = new PropertyMap();
				pMap.put("property", prop.getString());
				pMap.put("direction", dir);
				srt.add(pMap);
				return srt;
			}
		}
		return sort;
	}

	public UpdateResponse update(UpdateRequest request) {
		SessionController sessionController = request.getSessionController();
		UpdateResponse response = new UpdateResponse();
		// The factory is chosen by handler name, the handler is built for the id, and update
		// returns the rendered data.
		response.setData(getHandlerFactory(request.getHandler()).getHandler(sessionController, request.getId()).update(request.getData(),
				request.getProperties()));
		return response;
	}

	public WriteResponse write(WriteRequest request) {
		SessionController sessionController = request.getSessionController();

		ObjectHandler handlerFactory = getHandlerFactory(request.getHandler());

		PropertyArray data = new PropertyArray();

		// Applies the same data and property list to each id in order, and collects the results in
		// that order. This method opens no transaction; an exception stops the loop, and the ids
		// already processed stay as their handlers left them.
		for (String id : request.getId()) {
			data.add(handlerFactory.getHandler(sessionController, id).update(request.getData(), request.getProperties()));
		}

		WriteResponse response = new WriteResponse();
		response.setData(data);
		return response;
	}

	public DeleteResponse delete(DeleteRequest request) {
		SessionController sessionController = request.getSessionController();
		DeleteResponse response = new DeleteResponse();

		ObjectHandler handlerFactory = getHandlerFactory(request.getHandler());
		ObjectHandler handler = handlerFactory.getHandler(sessionController, request.getId());

		// The response carries no data; failures surface only as exceptions from the handler.
		handler.delete(request.getParameters());

		return response;
	}

	public Response stream(StreamRequest requestBean, Request request) {
		// The SOAP form takes id, property and time property from the bean, while the REST form
		// gets them from the path.
		return streamRest(requestBean, requestBean.getId(), requestBean.getProperty(), requestBean.getTimeProperty(), request);
	}

	public Response streamRest(StreamRequest requestBean, String id, String property, String timeProperty, Request request) {
		SessionController sessionController = requestBean.getSessionController();
		// Streams the value of one bean property of the object as application/octet-stream, with
		// conditional-GET support when a time property is named.
		GlobalObjectClientBean obj = (GlobalObjectClientBean) Objects.findObject(sessionController, id);
		Date lastModified = null;
		EntityTag eTag = null;
		Response.ResponseBuilder builder;
		if (timeProperty == null) {
			// With no time property, the preconditions are evaluated without an ETag or a
			// modification date.
			builder = request.evaluatePreconditions();
		} else {
			String uuid;
			try {
				uuid = obj.getUUID();
				lastModified = (Date) Beans.get(sessionController, obj, timeProperty);
			} catch (Exception e) {
				throw ApiException.get(e);
			}
			// The ETag joins the object UUID with the modification time in milliseconds; for
			// example, UUID "abc" modified at 1000 ms gives "abc-1000". The time property must
			// hold a non-null Date.
			eTag = new EntityTag(uuid + "-" + lastModified.getTime());
			builder = request.evaluatePreconditions(eTag);
		}
		// A null builder means the preconditions passed, so the property is read and sent. A
		// non-null builder already holds a status such as not-modified, and the property is never
		// read.
		if (builder == null) {
			builder = Response.ok(Beans.get(sessionController, obj, property)).header("Content-Type", "application/octet-stream");
		}
		// Last-Modified and ETag are attached to both the full response and the precondition
		// response.
		if (timeProperty != null) {
			builder = builder.lastModified(lastModified).tag(eTag);
		}

		CacheControl cc = new CacheControl();
		// Clients may cache the result for 600 seconds.
		cc.setMaxAge(60 * 10);
		return builder.cacheControl(cc).build();
	}

	public RelateResponse relate(RelateRequest request) {
		SessionController sessionController = request.getSessionController();
		RelateResponse response = new RelateResponse();
		ObjectHandler handlerFactory = getHandlerFactory(request.getHandler());
		ObjectHandler handler = handlerFactory.getHandler(sessionController, request.getId());
		// The handler returns the ids and UUIDs of the relations it created, and both are copied
		// into the response.
		RelationInformation ids = handler.relate(request.getData(), request.getTargets());
		response.setCreatedRelationIds(ids.ids);
		response.setCreatedRelationUuids(ids.uuids);
		return response;
	}

	public UnRelateResponse unrelate(UnRelateRequest request) {
		SessionController sessionController = request.getSessionController();
		UnRelateResponse response = new UnRelateResponse();
		ObjectHandler handlerFactory = getHandlerFactory(request.getHandler());
		ObjectHandler handler = handlerFactory.getHandler(sessionController, request.getId());
		// Removes relations between this object and the targets; the response is empty.
		handler.unrelate(request.getData(), request.getTargets());
		return response;
	}

	@Override
	public CheckinResponse checkin(CheckinRequest request, String id) {
		SessionController sessionController = request.getSessionController();
		CheckinResponse response = new CheckinResponse();
		try {
			// An id from the path takes precedence over the id in the bean.
			GlobalObjectClientBean object = (GlobalObjectClientBean) Objects.findObject(sessionController, id != null ? id : request.getId());
			// Reads checkinComment and versionNumber as strings, and majorVersion as a boolean
			// that defaults to false when absent. Errors go through ApiException.handle.
			object.checkIn(
					request.getParameters().getString("checkinComment"),
					request.getParameters().getString("versionNumber"),
					request.getParameters().getBoolean("majorVersion", false)
			);
		} catch (Exception e) {
			ApiException.handle(e);
		}
		return response;
	}

	@Override
	public CheckoutResponse checkout(CheckoutRequest request, String id) {
		SessionController sessionController = request.getSessionController();
		CheckoutResponse response = new CheckoutResponse();
		try {
			GlobalObjectClientBean object = (GlobalObjectClientBean) Objects.findObject(sessionController, id != null ? id : request.getId());
			// The checkout produces a private working copy. Its id and UUID are returned so the
			// client can edit the copy and later check it in or cancel.
			GlobalObjectClientBean pwc = object.checkOut(null);
			response.setPrivateWorkingCopyId(pwc.getId());
			response.setPrivateWorkingCopyUuid(pwc.getUUID());
		} catch (Exception e) {
			ApiException.handle(e);
		}
		return response;
	}

	@Override
	public CancelCheckoutResponse cancelCheckout(CancelCheckoutRequest request, String id) {
		SessionController sessionController = request.getSessionController();
		CancelCheckoutResponse response = new CancelCheckoutResponse();
		try {
			GlobalObjectClientBean object = (GlobalObjectClientBean) Objects.findObject(sessionController, id != null ? id : request.getId());
			// Discards the checkout of the object found by path id or bean id.
			object.cancelCheckOut();
		} catch (Exception e) {
			ApiException.handle(e);
		}
		return response;
	}

	@Override
	public BaseResponse copyContent(CopyContentRequest request, String id) {
		SessionController sessionController = request.getSessionController();
		GlobalObjectClientBean object = (GlobalObjectClientBean) Objects.findObject(sessionController, id);
		GlobalObjectClientBean destObj = (GlobalObjectClientBean) Objects.findObject(sessionController, request.getTarget());
		// Both the source object and the target object must be content objects.
		if (!(object instanceof ContentInterface) || !(destObj instanceof ContentInterface)) {
			throw new ApiInvalidParameterException("Given object is not a content object");
		}
		// A three-state history option: forceHistory wins over preventHistory, and null leaves the
		// decision to copyContent.
		Boolean history = null;
		if (request.isForceHistory()) {
			history = Boolean.TRUE;
		} else if (request.isPreventHistory()) {
			history = Boolean.FALSE;
		}
		ContentInterface ci = (ContentInterface) object;
		ContentInterface destCi = (ContentInterface) destObj;
		try {
			ContentUtils cu = new ContentUtils(sessionController, ci);
			// Each side's format supplies its own table name, so content can move between formats
			// stored in different tables.
			String sourceTable = ci.getFormat().getTableName();
			String destTable = destCi.getFormat().getTableName();
			cu.copyContent(ci, destCi, sourceTable, destTable, null, history);
			// The size is copied explicitly, and the content task then runs on the destination
			// object.
			destCi.setContentSize(ci.getContentSize());
			new ContentUtils(sessionController, destCi).performContentTask(false);
		} catch (Exception e) {
			ApiException.handle(e);
		}
		return new BaseResponse();
	}

	@Override
	public Response download(DownloadRequest request, String id, String extension) {
		SessionController sessionController = request.getSessionController();
		// A request without a session uses the guest session. If the guest connection fails, the
		// cause is logged and the caller only sees access denied.
		if (sessionController == null) {
			try {
				isConnected();
			} catch (Exception e) {
				Log.warning("Guest access to download service denied", e);
				throw new ApiAccessDeniedException();
			}
			sessionController = sessionControllerGuest;
		}
		try {
			List<String> ids = request.getIds();
			Response.ResponseBuilder response;
			// When an explicit id list is given, those objects are zipped and the path id is used
			// as the download file name. For example, ids [1,2] with id "files.zip" give an
			// attachment named files.zip.
			if (ids != null && !ids.isEmpty()) {
				response = buildZipDownloadResponse(request, sessionController, ids, id, "attachment");
			} else {
				GlobalObjectClientBean object = (GlobalObjectClientBean) Objects.findObject(sessionController, id);
				// A content object is sent as a single file. Any other object, such as a folder,
				// is zipped under its own name plus ".zip".
				if (object instanceof ContentInterface) {
					response = buildDownloadResponse(request, sessionController, id, extension, "attachment", request.getRawmime());
					// header adds values rather than replacing them, so the response carries these
					// Content-Type values alongside the one set by buildDownloadResponse.
					response.header("Content-Type", "application/download");
					response.header("Content-Type", "application/force-download");
					response.header("Content-Description", "File Transfer");
				} else {
					ids = new ArrayList<String>();
					ids.add(object.getId().toString());
					String fileName = object.getName() + ".zip";
					response = buildZipDownloadResponse(request, sessionController, ids, fileName, "attachment");
				}
			}
			return response.build();
		} catch (Exception e) {
			throw ApiException.get(e);
		}
	}

	@Override
	public Response downloadQuery(DownloadRequest request, String extension) {
		// The query form reads the object id from the request bean instead of the path.
		return download(request, request.getId(), extension);
	}
	
	@Override
	public CreateDownloadTicketResponse createDownloadTicket(CreateDownloadTicketRequest request) {
		String[] ids = request.getIds();
		// A null or empty id list is rejected with "Missing IDs" before any lookup is made.
		if (ids != null && ids.length > 0) {
			SessionController sessionController = request.getSessionController();
			List<GlobalObjectClientBean> objects = new ArrayList<GlobalObjectClientBean>(ids.length);
			for (String id : ids) {
				// All objects are resolved with the caller's session before the link is created.
				objects.add((GlobalObjectClientBean) Objects.findObject(sessionController, id));
			}
			try {
				CreateDownloadTicketResponse response = new CreateDownloadTicketResponse();
				Date expires = new Date();
				// The ttl is added in milliseconds to the current time; for example, a ttl of
				// 3600000 expires one hour from now.
				expires.setTime(expires.getTime() + request.getTtl());
				DownloadLinkHelper dlh = new DownloadLinkHelper();
				// The helper creates a ticket folder for the objects. The ticket and URL returned
				// to the caller are both read back from that folder.
				FolderObjectClientBean folder = dlh.createGOCBDownloadLink(objects, expires, request.getTicket(), request.getPassword());
				response.setTicket(dlh.getTicketFromFolder(folder));
				response.setUrl(dlh.getDownloadLinkFromFolder(folder));
				return response;
			} catch (Exception e) {
				throw ApiException.get(e);
			}
		} else {
			throw new ApiInvalidParameterException("Missing IDs");
		}
	}

	@Override
	public Response downloadTicket(DownloadTicketRequest request, String ticketId, String format) {
		// The caller is unauthenticated, so the admin session is used. Access is limited by the
		// ticket and password lookup and by the checks that follow.
		SessionController sessionController = SessionControllerAdmin.getSessionControllerAdmin("DownloadTicket");
		Response.ResponseBuilder response = null;
		try {
			DownloadLinkHelper dlh = new DownloadLinkHelper();
			FolderObjectClientBean ticketFolder = (FolderObjectClientBean) dlh.getDownloadTicket(ticketId, request.getPassword());
			if (ticketFolder == null) {
				throw new ApiNotFoundException("No ticket found with: " + ticketId);
			} 
			try {
				// The folder must carry a true "downloadticket" extended attribute. A false value,
				// a missing attribute or a read error all give the same not-available message.
				if (!ticketFolder.getExtendedAttribute("downloadticket").getBoolean()) {
					throw new ApiNotFoundException("Download ticket is not available");
				}
			} catch (Exception e1) {
				throw new ApiNotFoundException("Download ticket is not available");
			}
			try {
				FolderObjectClientBean downloadsFolder = dlh.getDownloadFolder();
				// The ticket folder must still be an item of the downloads folder and have no more
				// than one parent; otherwise, or if the check throws, the ticket is not available.
				if (downloadsFolder.getItem(ticketFolder.getName()) == null || ticketFolder.getParents().length>1) {
					throw new ApiNotFoundException("Download ticket is not available");
				}
			} catch (Exception e1) {
				throw new ApiNotFoundException("Download ticket is not available");
			}
			String id = request.getId();
			// Without an id, the ticket contents decide the result. Several items are zipped under
			// the request file name or "download_<ticket>.zip". A single folder is zipped under
			// its own name. A single file sets id and is served by the branch below.
			if (id == null || id.isEmpty()) {
				try {
					GlobalObjectClientBean[] objects = ticketFolder.getItems();
					ArrayList<String> ids = new ArrayList<String>();
					if (objects.length > 1) {
						for (GlobalObjectClientBean object: objects) {
							ids.add(object.getId().toString());
						}
						String fileName = request.getFilename();
						if (fileName == null || fileName.isEmpty()) {
							fileName = "download_" + ticketId + ".zip";
						}
						response = buildZipDownloadResponse(request, sessionController, ids, fileName, "attachment");
					} else {
						GlobalObjectClientBean singleObject = objects[0];
						if (singleObject instanceof FolderObjectClientBean) {
							ids.add(singleObject.getId().toString());
							String fileName = singleObject.getName() + ".zip";
							response = buildZipDownloadResponse(request, sessionController, ids, fileName, "attachment");
						} else {
							id = objects[0].getId().toString();
						}						
					} 
				} catch (Exception e) {
					// An empty ticket folder fails at objects[0]. The exception is only printed,
					// response stays null, and the method ends in the internal server error below.
					e.printStackTrace();
				}
			}
			if (id != null) {
				// An explicit or derived id must resolve and lie inside the ticket folder,
				// searched recursively; otherwise the request fails with not found. This restricts
				// ticket downloads to the ticket's contents.
				GlobalObjectClientBean object = (GlobalObjectClientBean) Objects.tryFind(sessionController, id);
				if (object == null || !object.insideFolder(ticketFolder.getId(), true)) {
					throw new ApiNotFoundException("Object not in ticket: " + id);
				}
				// A folder inside the ticket is zipped, and a file is sent directly with the
				// requested format and raw-MIME choice.
				if (object instanceof FolderObjectClientBean) {
					String fileName = object.getName() + ".zip";
					List<String> ids = new ArrayList<String>();
					ids.add(id);
					response = buildZipDownloadResponse(request, sessionController, ids, fileName, "attachment");
				} else {
					response = buildDownloadResponse(request, sessionController, id, format, "attachment", request.getRawmime());
					response.header("Content-Type", "application/download");
					response.header("Content-Type", "application/force-download");
					response.header("Content-Description", "File Transfer");
				}
			}			
		} catch (Exception e) {
			ApiException.handle(e);
		}
		// Reached when no branch built a response.
		if (response == null) {
			throw new ApiInternalServerErrorException("Could not download " + ticketId);
		}
		return response.build();
	}
	
	public Response embed(EmbedRequest request, String id, String format) {
		SessionController sessionController = request.getSessionController();
		try {
			// Uses the inline disposition and the object's own MIME type. Errors are returned as a
			// server-error response with a JSON body rather than thrown.
			return buildDownloadResponse(request, sessionController, id, format, "inline", false).build();
		} catch (Exception e) {
			return Response.serverError().entity(ApiException.get(e).toJson()).build();
		}
	}

	@Override
	public Response preview(PreviewRequest request, String ticket) {
		SessionController sessionController = request.getSessionController();
		try {
			// The text after the last dot picks the output MIME type and the rest is the ticket;
			// for example, "abc.def.jpg" gives ticket "abc.def" and extension "jpg".
			int i = ticket.lastIndexOf(".");
			if (i < 0) {
				throw new ApiInvalidParameterException("No output format specified");
			}
			String extension = ticket.substring(i + 1);
			ticket = ticket.substring(0, i);
			String mimeType = previewMimeTypes.get(extension);
			if (mimeType == null) {
				throw new ApiNotImplementedException("Output format " + extension + " is not implemented");
			}
			try {
				// If the ticket resolves to an object, it is replaced by that object's id.
				// Otherwise it is passed on unchanged, and the lookup failure is only logged at
				// debug level.
				ticket = ((GlobalObjectClientBean) Objects.findObject(sessionController, ticket)).id();
			} catch (Exception e) {
				Log.debug(e);
			}
			InputStream is = null;
			PreviewInterface pi = new PreviewHelperGateway().getPreviewInterface();
			// streamPreview receives neither the ticket nor the page, so it depends on the
			// preparation just done on the same PreviewInterface instance, and this order must be
			// kept.
			pi.preparePreviewImages(sessionController, ticket, request.getPage(), request.getWidth(), request.getHeight(), request.getSize(), request.isCached(),
					request.getOnlyCreated());
			is = pi.streamPreview(sessionController, mimeType);
			if (is == null) {
				throw new ApiNotFoundException("Preview " + ticket + " not found");
			}
			String name = "preview_" + ticket + "." + extension;
			// Clients may cache the image for a day. Content-Length comes from the stream's
			// available() count.
			return Response.ok(is).header("Cache-Control", "max-age=86400").header("Content-Disposition", "inline" + getFileNameEncoded(name))
					.header("Content-Length", is.available()).header("Content-Type", mimeType).build();
		} catch (Exception e) {
			throw ApiException.get(e);
		}
	}

	public static ResponseBuilder buildZipDownloadResponse(BaseRequest request, SessionController sessionController, List<String> ids, String fileName, String disposition) throws UnsupportedEncodingException {
		// Resolves every id, compresses the objects into a temporary file, and serves that file
		// with Range support under the given disposition and file name.
		List<GlobalObjectClientBean> objects = new ArrayList<GlobalObjectClientBean>();
		for (String id : ids) {
			objects.add((GlobalObjectClientBean) Objects.findObject(sessionController, id));
		}
		File tempFile = null;
		try {
			tempFile = ZipUtils.compress(objects);
		} catch (Exception e) {
			throw new ApiInternalServerErrorException("Could not create zip file", e);
		}
		// Both a missing zip file and a file that cannot be opened are reported as failing to
		// create the zip.
		if (!tempFile.exists()) {
			throw new ApiInternalServerErrorException("Could not create zip");
		}
		InputStream is = null;
		try {
			is = new FileInputStream(tempFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (is == null) {
			throw new ApiInternalServerErrorException("Could not create zip");
		}

		// The file length drives the Range arithmetic and the Content-Length header.
		long size = tempFile.length();
		String mimeType = "application/zip";
		ResponseBuilder response = buildDownloadResponse(request, is, size);
		response.header("Content-Disposition", disposition + getFileNameEncoded(fileName));
		response.header("Content-Type", mimeType);
		return response;		
	}

	private Response.ResponseBuilder buildDownloadResponse(BaseRequest request, SessionController sessionController, String id, String format, String disposition, boolean rawmime)
			throws FileNotFoundException, UnsupportedEncodingException {
		GlobalObjectClientBean object = (GlobalObjectClientBean) Objects.findObject(sessionController, id);
		// The object must be a content object; other types fail at this cast.
		ContentInterface ci = (ContentInterface) object;
		String name;
		String mimeType;
		String extension;
		InputStream is;
		long size;
		try {
			FormatObjectClientBean formatObj = ci.getFormat();
			name = ci.getName();
			mimeType = formatObj.getMimeType();
			extension = formatObj.getExtension();
			is = ci.getContentStream();
			size = ci.getContentSize();
		} catch (Exception e) {
			throw new ApiInternalServerErrorException("Could not access object " + id, e);
		}
		// Conversion happens only when a format is requested that differs from the stored
		// extension, ignoring case, and the name contains a dot. For example, "report.docx" with
		// format "pdf" becomes "report.pdf" served as "application/pdf". A name without a dot is
		// served unconverted.
		if (format != null && !extension.equalsIgnoreCase(format)) {
			int i = name.lastIndexOf(".");
			if (i >= 0) {
				name = name.substring(0, i + 1) + format;
				mimeType = "application/" + format.toLowerCase();
				// The original content stream is handed to convert, which reads it only when the
				// cache has no usable file.
				File tempFile = convert(sessionController, ci, id, extension, format, is, size);
				if (!tempFile.exists()) {
					throw new ApiInternalServerErrorException("Could not convert object to format: " + format);
				}
				is = new FileInputStream(tempFile);
				size = tempFile.length();
			}
		}
		// The raw-MIME option overrides the type even after a conversion.
		if (rawmime) {
			mimeType = "application/octet-stream";
		}
		ResponseBuilder response = buildDownloadResponse(request, is, size);
		response.header("Content-Disposition", disposition + getFileNameEncoded(name));
		response.header("Content-Type", mimeType);
		return response;
	}

	private static File convert(SessionController sessionController, ContentInterface ci, String id, String extension, String format, InputStream is, long size) {
		// The cache instance is shared through its name, so every call uses the same
		// converted-file cache.
		GenericCache cache = GenericCache.getInstance(ObjectImpl.class.getName() + "_ConvertCache", Integer.MAX_VALUE, 60000, 3600000);
		String key;
		try {
			// The key includes the last content change time, so new content produces a new key;
			// for example, id 42 from docx to pdf gives "42_docx_pdf_" followed by the
			// modification time in milliseconds.
			key = id + "_" + extension + "_" + format + "_" + ci.getLastContentModifyDate().getTime();
		} catch (Exception e) {
			throw ApiException.get(e);
		}
		File tempFile = (File) cache.get(key);
		// A cached entry is reused only while its file still exists; otherwise the file is
		// converted again and replaces the entry.
		if (tempFile == null || !tempFile.isFile()) {
			tempFile = TempFile.createTempFile(3600000);
			DocumentServiceWSUtils documentService = new DocumentServiceWSUtils(new DefaultDocumentServiceStatisticHolder());
			try {
				// The converter name is built from both extensions in upper case; for example,
				// docx to pdf uses "convertDOCX2PDF".
				documentService.convertFile(sessionController.getMetaDbInstance(), documentService.getDefaultServer(),
						"convert" + extension.toUpperCase() + "2" + format.toUpperCase(), is, size, tempFile);
			} catch (Throwable t) {
				Log.error(t);
				throw new ApiInternalServerErrorException("Could not convert " + id + " to " + format, t);
			}
			cache.put(key, tempFile);
		}
		return tempFile;
	}

	public static ResponseBuilder buildDownloadResponse(BaseRequest request, InputStream is, long size) {
		// Parses "bytes=start-end"; for example, "bytes=100-199" gives 100 and 199, "bytes=500-"
		// gives 500 and -1, and "bytes=-500" gives -1 and 500. RangeInputStream.get decides what
		// -1 means on each side.
		String range = request.getHttpServletRequest().getHeader("Range");
		Response.ResponseBuilder response;
		if (range != null && range.startsWith("bytes=")) {
			long startAt = -1;
			long endAt = -1;
			range = range.substring(6);
			int pos = range.indexOf("-");
			String startS = range.substring(0, pos);
			String endS = range.substring(pos + 1);
			try {
				startAt = Long.parseLong(startS);
			} catch (NumberFormatException e) {
				// left at -1
			}
			try {
				endAt = Long.parseLong(endS);
			} catch (NumberFormatException e) {
				// left at -1
			}
			try {
				RangeInputStream ris = RangeInputStream.get(is, size, startAt, endAt);
				response = Response.ok(ris);
				ris.buildHeaders(response);
			} catch (ApiException e) {
				// An invalid range becomes an error status with a JSON body instead of an
				// exception.
				response = Response.status(ResponseCodes.get(e)).entity(ApiException.get(e).toJson());
			}
		} else {
			// Without a usable Range header, the whole content is sent with status 200. The
			// Content-Range then spans the full size; for example, a size of 1000 gives "bytes
			// 0-999/1000".
			response = Response.ok(is);
			response.header("Content-Length", size);
			response.header("Content-Range", "bytes 0-" + (size - 1) + "/" + size);
		}
		// Range support is advertised on every path.
		response.header("Accept-Ranges", "bytes");
		return response;
	}

	private static void handleUploadRequest(BaseRequest request, SessionController sessionController, InputStream is, ContentInterface ci, boolean forceHistory,
			boolean preventHistory) throws Exception {
		// No Content-Range means the upload starts at offset 0. "bytes 1000-1999/5000" gives
		// offset 1000. A header without the "bytes " prefix, without a dash, or with a non-numeric
		// start is rejected as invalid.
		String contentRange = request.getHttpServletRequest().getHeader("Content-Range");
		long startAt;
		if (contentRange == null) {
			startAt = 0;
		} else {
			startAt = -1;
			if (contentRange.startsWith("bytes ")) {
				contentRange = contentRange.substring(6);
				int i = contentRange.indexOf("-");
				if (i >= 0) {
					contentRange = contentRange.substring(0, i);
					try {
						startAt = Long.parseLong(contentRange);
					} catch (NumberFormatException e) {
						// rejected below as invalid
					}
				}
			}
			if (startAt < 0) {
				throw new ApiInvalidParameterException("Invalid content range: " + request.getHttpServletRequest().getHeader("Content-Range"));
			}
		}
		// Offset 0 replaces the whole content through a new definition that carries the history
		// options. Any other offset writes in place at that position.
		if (startAt == 0) {
			GlobalObjectClientBeanDefinition def = (GlobalObjectClientBeanDefinition) ((GlobalObjectClientBean) ci).getNewDefinition(sessionController);
			if (forceHistory) {
				def.setSystemOption("forceMakeHistory", "true");
			} else if (preventHistory) {
				def.setSystemOption("makeNoHistory", "true");
			}
			ci.setContent(is, def);
		} else {
			insertContent(sessionController, is, ci, startAt);
		}
	}

	private static String getFileNameEncoded(String name) throws UnsupportedEncodingException {
		// Builds an extended filename parameter. URLEncoder turns spaces into "+", which is then
		// changed to "%20"; a literal plus is already encoded as "%2B" and is not affected. For
		// example, "my file.pdf" gives "; filename*=utf-8''my%20file.pdf".
		String s = URLEncoder.encode(name, "UTF-8");
		s = s.replaceAll("\\+", "%20");
		return "; filename*=utf-8''" + s;
	}

	@Override
	public Response upload(UploadRequest request, MultipartBody body, String id) {
		// Uploads with the caller's own session.
		return upload(request, body, id,null);
    }
	
	public Response upload(UploadRequest request, MultipartBody body, String id, SessionController doAs) {
		SessionController sessionController = request.getSessionController();
		// A non-null doAs session replaces the caller's session; uploadTicket uses this to write
		// as the folder owner.
		if (doAs != null) {
			sessionController = doAs;
		}
		Response.ResponseBuilder response;
		try {
			// Commit is the last step of the block, so any exception before it skips the commit
			// and leads to the error response below.
			try (Transaction t = new Transaction()) {
				// The multipart body provides the stream, media type, file name, and the chunk
				// index with the total chunk count.
				Uploader uploader = new Uploader(body);
				InputStream is = uploader.getInputStream();
				MediaType mediaType = uploader.getMediaType();
				String uploadedName = uploader.getName();
				int chunk = uploader.getChunk();
				int chunks = uploader.getChunks();
				ContentInterface ci = null;

				ApiSession session = request.getSession();
				if (id != null && !id.isEmpty()) {
					ci = (ContentInterface) Objects.findObject(sessionController, id);
					// For an existing object, a later chunk or an append request adds data at the
					// current end of the content. Otherwise the upload honours Content-Range and
					// the history flags.
					if (chunk > 0 || request.getAppend()) {
						insertContent(sessionController, is, ci, -1);
					} else {
						handleUploadRequest(request, sessionController, is, ci, request.isForceHistory(), request.isPreventHistory());
					}
				} else {
					String target = request.getTarget();
					if (target != null && !target.isEmpty()) {
						FolderObjectClientBean folder = (FolderObjectClientBean) Objects.findObject(sessionController, target);
						// Later chunks locate the object through the id that chunk 0 stored in the
						// session under the uploaded name.
						if (chunk > 0) {
							ci = (ContentInterface) Objects.findObject(sessionController, String.valueOf(session.get(uploadedName)));
							insertContent(sessionController, is, ci, -1);
						} else {
							FileObjectSessionFacade fosf = new FileObjectSessionFacade(sessionController);
							fosf.setDestinationFolder(folder);
							if (uploadedName == null)
								throw new ApiMissingParameterException("Uploaded name is null");
							// Avoids name clashes by numbering; for example, when "a.txt" exists
							// the name becomes "a (1).txt", then "a (2).txt", until a free name is
							// found. A name without a dot becomes "a (1)".
							if (request.getRenameIfRequired()) {
								int indexOfExtentsion = uploadedName.lastIndexOf(".");
								String objectNameWithoutExt = uploadedName;
								String extension = null;
								if (indexOfExtentsion >= 0) {
									objectNameWithoutExt = uploadedName.substring(0, indexOfExtentsion);
									extension = uploadedName.substring(indexOfExtentsion + 1);
								}
								int copyCount = 1;
								while (folder.hasItem(uploadedName)) {
									if (extension != null) {
										uploadedName = objectNameWithoutExt + " (" + (copyCount++) + ")." + extension;
									} else {
										uploadedName = objectNameWithoutExt + " (" + (copyCount++) + ")";
									}
								}
							}
							fosf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, uploadedName);
							fosf.setContentStream(is);
							ci = (ContentInterface) fosf.create();
						}
					} else {
						FileObjectSessionFacade fosf = new FileObjectSessionFacade(sessionController);
						// With neither an id nor a target, the upload becomes a temporary
						// document.
						ci = (ContentInterface) fosf.createTemporaryDocument(uploadedName, is);
					}
				}
				// The format is adjusted only on the first chunk of an upload that has a name.
				if (uploadedName != null && uploadedName.length() > 0 && chunk < 1) {
					FormatObjectClientBean newFormat = null;
					if (mediaType != null) {
						String mimeType = mediaType.toString();
						// A specific media type selects the format by MIME type. Octet-stream is
						// ignored so that the file extension can decide instead.
						if (!mediaType.equals(MediaType.APPLICATION_OCTET_STREAM_TYPE)) {
							newFormat = sessionController.getFormatByMimeType(mimeType);
						}
					}

					String newExtension = getExtension(uploadedName);
					// Without a format from the media type, a differing extension renames the
					// object and takes its format from the new name. For example, object "doc.txt"
					// with upload "x.pdf" becomes "doc.pdf".
					if (newFormat == null && newExtension.length() > 0) {
						GlobalObjectClientBean gocb = (GlobalObjectClientBean) ci;
						String oldName = gocb.getName();
						String oldExtension = getExtension(oldName);

						if (request.getRename()) {
							// With rename set, the base name comes from the uploaded name instead.
							// Its bytes in the platform default charset are decoded again as
							// UTF-8.
							oldName = new String(uploadedName.getBytes(), "UTF-8");
						}

						if (!newExtension.equals(oldExtension)) {
							String newName = replaceExtension(oldName, newExtension);
							gocb.setName(newName);
							newFormat = sessionController.getFormatByFileName(newName);
						}
					}
					if (newFormat != null) {
						ci.setFormatObject(newFormat);
					}
				}
				
				// On chunk 0 the object id is stored in the session. Any existing "<name>.part"
				// sibling is moved aside under a timestamp suffix, and this object is renamed to
				// "<name>.part" without history and registered in randomFileHash until the last
				// chunk.
				if (chunk == 0) {
					session.put(uploadedName, ci.getId().toString());
					GlobalObjectClientBean object = (GlobalObjectClientBean) ci;
					String fileName = object.getName();
					FolderObjectClientBean parent = object.getFirstParent();
					if (parent != null) {
						GlobalObjectClientBean oldPartFile = parent.getItem(fileName + ".part");
						if (oldPartFile != null) {
							Date currDate = new Date();
							SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd_hh-mm-ss");
							String oldPartFileName = oldPartFile.getName() + "." + ft.format(currDate);
							renameNoHistory(sessionController, oldPartFile, oldPartFileName);
						}
					}
					
					GlobalObjectClientBeanDefinition def = (GlobalObjectClientBeanDefinition) object.getNewDefinition(sessionController);
					def.setName(fileName + ".part");
					def.setSystemOption("makeNoHistory", "");
					object.update(def);
					OpenFileHelper.randomFileHash.put(object.getId().toString(), object);
				}
				
				// The last chunk clears the session entry and strips everything after the last
				// dot; for example, "a.txt.part" becomes "a.txt". When chunk 0 is also the last
				// chunk (chunks 1), both blocks run and the name ends as it started.
				if (chunk == (chunks - 1)) {
					session.remove(uploadedName);
					GlobalObjectClientBean object = (GlobalObjectClientBean) ci;
					String fileName = object.getName().substring(0, object.getName().lastIndexOf("."));
					renameNoHistory(sessionController, object, fileName);
					OpenFileHelper.randomFileHash.remove(object.getId().toString());
				}

				try {
					// Closing the stream may fail; the failure is only logged at debug level.
					is.close();
				} catch (Exception e) {
					Log.debug(e);
				}

				GlobalObjectClientBean result = (GlobalObjectClientBean) ci;
				// Returns the id and UUID of the main object rather than of the uploaded object
				// itself.
				result = result.getMainObject();
				// success JSON is written by hand
				response = Response.ok("{\"success\":true,\"errorClass\":0,\"errorCode\":0,\"errorKey\":0,\"message\":\"\",\"id\":\"" + Objects.getId(result)
						+ "\",\"uuid\":\"" + Objects.getUuid(result) + "\"}");
				t.commit();
			}
		} catch (Exception e) {
			// Errors are not thrown; they are returned as a server-error response with a JSON
			// body.
			response = Response.serverError().entity(ApiException.get(e).toJson());
		}
		return response.build();
	}
	
	
	private boolean renameNoHistory(SessionController sessionController, GlobalObjectClientBean object, String newName) {
		// Renames through a new definition with the makeNoHistory option, so no history version is
		// created. Errors go through ApiException.handle, and false is returned on every path,
		// which callers ignore.
		try {
			GlobalObjectClientBeanDefinition def = (GlobalObjectClientBeanDefinition) object.getNewDefinition(sessionController);
			def.setName(newName);
			def.setSystemOption("makeNoHistory", "");
			object.update(def);
		} catch (Exception e) {
			ApiException.handle(e);
		}
		return false;
	}

	private static void insertContent(SessionController sessionController, InputStream is, ContentInterface ci, long startAt) {
		// The try-with-resources block closes the random-access file on every path. Only an
		// IOException is wrapped as an internal server error.
		try (DbRandomAccessFile draf = new DbRandomAccessFile(sessionController, ci)) {
			// A negative start offset means appending at the current file size.
			if (startAt < 0) {
				startAt = draf.getFileSize();
			}
			// partial writes must not create history versions
			draf.setDoNotMakeHistory(true);
			// Copies the stream in 512 KiB blocks, starting at the chosen offset, until read
			// returns no more bytes.
			byte[] buffer = new byte[512 * 1024];
			int length;
			draf.seek(startAt);
			while ((length = is.read(buffer)) > 0) {
				draf.write(buffer, 0, length);
			}
			draf.flush();
		} catch (IOException e) {
			throw new ApiInternalServerErrorException("Could not insert content", e);
		}
	}

	private String getExtension(String name) {
		// Returns the text after the last dot; for example, "a.tar.gz" gives "gz", "README" gives
		// "", and "file." gives "".
		int i = name.lastIndexOf(".");
		if (i >= 0) {
			return name.substring(i + 1);
		} else {
			return "";
		}
	}

	private String replaceExtension(String name, String extension) {
		// Keeps everything up to and including the last dot; for example, "a.txt" with "pdf" gives
		// "a.pdf". A name without a dot gets the extension appended directly, so "a" with "pdf"
		// gives "apdf".
		int i = name.lastIndexOf(".");
		if (i >= 0) {
			return name.substring(0, i + 1) + extension;
		} else {
			return name + extension;
		}
	}

////////////////////////////////////////////////////////////////////////////////
// REST INTERFACE //////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////

	@Override
	public CreateResponse restCreate(CreateRequest request, String createHandler) {
		// A non-empty handler from the path overrides the one in the request bean.
		if (createHandler != null && createHandler.length() > 0) {
			request.setHandler(createHandler);
		}
		return create(request);
	}

	@Override
	public ReadResponse restRead(ReadRequest request, String provider) {
		// A non-empty provider from the path overrides the one in the bean, and read then
		// lowercases it.
		if (provider != null && provider.length() > 0) {
			request.setProvider(provider);
		}
		return read(request);
	}

	@Override
	public TreeResponse restTree(TreeRequest request, String source) {
		// The source is always taken from the path, even when that value is null.
		request.setSource(source);
		return tree(request);
	}

	@Override
	public GetResponse restGet(GetRequest request, String getHandler, String id) {
		if (getHandler != null && getHandler.length() > 0) {
			request.setHandler(getHandler);
		}
		// The id always comes from the path, while the handler is overridden only when the path
		// gives a non-empty one.
		request.setId(id);
		return get(request);
	}

	@Override
	public UpdateResponse restUpdate(UpdateRequest request, String updateHandler, String id) {
		if (updateHandler != null && updateHandler.length() > 0) {
			request.setHandler(updateHandler);
		}
		// Same override rule as restGet: the path id always wins over the bean id.
		request.setId(id);
		return update(request);
	}

	@Override
	public DeleteResponse restDelete(DeleteRequest request, String deleteHandler, String id) {
		if (deleteHandler != null && deleteHandler.length() > 0) {
			request.setHandler(deleteHandler);
		}
		// Same override rule as restGet: the path id always wins over the bean id.
		request.setId(id);
		return delete(request);
	}

	@Override
	public RelateResponse restRelate(RelateRequest request, String id) {
		// The path id replaces the bean id before relating.
		request.setId(id);
		return relate(request);
	}

	@Override
	public UnRelateResponse restUnRelate(UnRelateRequest request, String id) {
		// The path id replaces the bean id before unrelating.
		request.setId(id);
		return unrelate(request);
	}

	@Override
	public Response uploadQuery(UploadRequest request, MultipartBody body) {
		// The object id comes from the query bean.
		return upload(request, body, request.getId());
	}

	@Override
	public Response uploadTicket(UploadTicketRequest request, MultipartBody body) {
		UploadFolderHelper ufh = new UploadFolderHelper();
		FolderObjectClientBean uploadFolder = null;
		try {
			// The ticket and password resolve the upload folder. A lookup failure and an invalid
			// ticket are both reported as access denied.
			uploadFolder = ufh.getUploadFolder(request.getTicket(), request.getPassword());
		} catch (Exception e) {
			throw new ApiAccessDeniedException("could not get upload folder");
		}
		if (uploadFolder == null) {
			throw new ApiAccessDeniedException("Upload ticket is invalid");
		}
		String folderId;
		try {
			folderId = String.valueOf(uploadFolder.getId());
			// All uploads through a ticket go into the ticket's folder.
			request.setTarget(folderId);
		} catch (Exception e) {
			throw new ApiAccessDeniedException("could not get upload folder");
		}
		String ownerId;
		try {
			ownerId = uploadFolder.getOwner().getId().toString();
		} catch (Exception e) {
			throw new ApiAccessDeniedException("Upload ticket is invalid");
		}
		SessionController sessionControllerAdmin = request.getSessionControllerAdmin();
		// The upload runs as the folder owner, derived from the admin session, and forced renaming
		// keeps existing items from being overwritten.
		SessionController sessionControllerOwner = request.getSession().doAs(ownerId, sessionControllerAdmin);
		request.setRenameIfRequired(true);
		return upload(request, body, null, sessionControllerOwner);
	}

	@Override
	public CopyResponse copy(CopyRequest request, String id) {
		SessionController sessionController = request.getSessionController();
		CopyResponse response = new CopyResponse();
		ObjectHandler handlerFactory = getHandlerFactory(request.getHandler());
		List<String> ids = request.getId();
		// The path id is appended to the bean's id list, which must be non-null. Each object is
		// then copied to the target in list order.
		if (id != null) {
			ids.add(id);
		}
		for (String objectId: ids) {
			ObjectHandler handler = handlerFactory.getHandler(sessionController, objectId);
			handler.copy(request.getTarget(), request.getParameters());
		}
		return response;
	}

	@Override
	public MoveResponse move(MoveRequest request, String id) {
		SessionController sessionController = request.getSessionController();
		MoveResponse response = new MoveResponse();
		ObjectHandler handlerFactory = getHandlerFactory(request.getHandler());
		List<String> ids = request.getId();
		// Same id merging as copy; each listed object is moved to the target one by one.
		if (id != null) {
			ids.add(id);
		}
		for (String objectId: ids) {
			ObjectHandler handler = handlerFactory.getHandler(sessionController, objectId);
			handler.move(request.getTarget(), request.getParameters());
		}
		return response;
	}

	@Override
	public LinkResponse link(LinkRequest request, String id) {
		SessionController sessionController = request.getSessionController();
		LinkResponse response = new LinkResponse();
		ObjectHandler handlerFactory = getHandlerFactory(request.getHandler());
		List<String> ids = request.getId();
		// Same id merging as copy; each listed object is linked into the target.
		if (id != null) {
			ids.add(id);
		}
		for (String objectId: ids) {
			ObjectHandler handler = handlerFactory.getHandler(sessionController, objectId);
			handler.link(request.getTarget(), request.getParameters());
		}
		return response;
	}

	@Override
	public RestoreResponse restore(RestoreRequest request, String id) {
		SessionController sessionController = request.getSessionController();
		RestoreResponse response = new RestoreResponse();
		ObjectHandler handlerFactory = getHandlerFactory(request.getHandler());
		List<String> ids = request.getId();
		// Same id merging as copy; each object is restored through its handler.
		if (id != null) {
			ids.add(id);
		}
		for (String objectId: ids) {
			ObjectHandler handler = handlerFactory.getHandler(sessionController, objectId);
			handler.restore(request.getTarget(), request.getParameters());
		}
		return response;
	}

	@Override
	public Restore2Response restore2(Restore2Request request, String id) {
		SessionController sessionController = request.getSessionController();
		Restore2Response response = new Restore2Response();
		ObjectHandler handlerFactory = getHandlerFactory(request.getHandler());
		List<String> ids = request.getId();
		// Same id merging as copy, but each handler's restore2 is used instead of restore.
		if (id != null) {
			ids.add(id);
		}
		for (String objectId: ids) {
			ObjectHandler handler = handlerFactory.getHandler(sessionController, objectId);
			handler.restore2(request.getTarget(), request.getParameters());
		}
		return response;
	}

	@Override
	public AttachResponse attach(AttachRequest request, String id) {
		SessionController sessionController = request.getSessionController();
		AttachResponse response = new AttachResponse();
		ObjectHandler handlerFactory = getHandlerFactory(request.getHandler());
		List<String> ids = request.getId();
		// Same id merging as copy; each listed object is attached to the target.
		if (id != null) {
			ids.add(id);
		}
		for (String objectId: ids) {
			ObjectHandler handler = handlerFactory.getHandler(sessionController, objectId);
			handler.attach(request.getTarget(), request.getParameters());
		}
		return response;
	}

////////////////////////////////////////////////////////////////////////////////
// PRIVATE METHODS /////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////

	private ObjectHandler getHandlerFactory(String name) {
		// Lowercases the requested name before lookup; an unknown name raises ApiNotFoundException
		// with the name as given.
		ObjectHandler handlerFactory = handlerFactories.get(name.toLowerCase());
		if (handlerFactory == null) {
			throw new ApiNotFoundException("Handler not found: " + name);
		}
		return handlerFactory;
	}

}
