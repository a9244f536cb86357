/*
 * Serves the home page API: it loads category and app definitions from the MetaDb tree under
 * METADB_BASE into two ordered in-memory maps and returns them, with apps filtered by parameter
 * access identifiers. It also returns configuration bundles, folder type info and the detail views
 * whose selectors match a given object. External links are ticket folders under fixed upload and
 * download paths, found through an admin session controller and guarded by an optional password.
 * The two maps are shared by all requests, so the reload in init and every read hold the lock on
 * categories. apps and app only read what init loaded, and categories reloads on each call.
 */
package valdator.home.api.impl;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.agceptit.metadb.client.common.MetaDbException;
import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.beans.request.BaseRequest;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.authentication.ApiAccessDeniedException;
import valdator.api.common.exceptions.authentication.ApiAuthenticationNeededException;
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.api.common.exceptions.usage.ApiMissingParameterException;
import valdator.api.common.exceptions.usage.ApiNotFoundException;
import valdator.api.common.impl.BaseService;
import valdator.api.common.session.ApiSession;
import valdator.api.common.session.ApiSessionFactory;
import valdator.api.common.utils.DataTypes;
import valdator.api.common.utils.MetaDbToProperty;
import valdator.api.common.utils.Objects;
import valdator.api.common.utils.Uploader;
import valdator.api.object.impl.ObjectImpl;
import valdator.commons.string.StringModifierUtils;
import valdator.home.api.beans.request.DetailsRequest;
import valdator.home.api.beans.request.GetLinkRequest;
import valdator.home.api.beans.request.GetLinksRequest;
import valdator.home.api.beans.request.LinkInfoRequest;
import valdator.home.api.beans.request.PostLinkRequest;
import valdator.home.api.beans.request.PutLinkRequest;
import valdator.home.api.beans.request.PutLinksRequest;
import valdator.home.api.beans.response.AppResponse;
import valdator.home.api.beans.response.AppsResponse;
import valdator.home.api.beans.response.CategoriesResponse;
import valdator.home.api.beans.response.ConfigResponse;
import valdator.home.api.beans.response.DetailsResponse;
import valdator.home.api.beans.response.FolderInfoResponse;
import valdator.home.api.beans.response.GetLinksResponse;
import valdator.home.api.beans.response.LinkConfigResponse;
import valdator.home.api.beans.response.LinkInfoResponse;
import valdator.home.api.beans.response.PutLinkResponse;
import valdator.home.api.beans.response.PutLinksResponse;
import valdator.home.api.common.ActiveFolder;
import valdator.home.api.common.App;
import valdator.home.api.common.Category;
import valdator.home.api.common.ExternalLink;
import valdator.home.api.service.Home;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.BaseObject;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.FolderObject;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.ejb.common.Transaction;
import valdator.roi.selector.Selector;
import valdator.roi.selector.SelectorSet;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;
import valdator.roiwebui.common.ParameterAccessIdentifierHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.core.Response;

import org.apache.cxf.jaxrs.ext.multipart.MultipartBody;

/**
 * One instance serves many requests, so the loaded configuration lives in fields rather than being
 * read again for every call.
 */
@SuppressWarnings("unchecked")
public class HomeImpl extends BaseService implements Home {

  /**
   * Every MetaDb path in this class is relative to this prefix; for example, categories are listed
   * from METADB_BASE + "Categories".
   */
  private final static String METADB_BASE = "MAIN_MODULE_MANAGEMENT/home/control/";

  /**
   * Keyed by the name with its numeric prefix stripped; LinkedHashMap keeps the sorted load order,
   * so responses list categories in that order.
   */
  private final Map<String, Category> categories = new LinkedHashMap<String, Category>();
  /**
   * Guarded by the same lock as categories (the categories object itself), and filled in the same
   * sorted order.
   */
  private final Map<String, App> apps = new LinkedHashMap<String, App>();

  /**
   * Optional leading digits and whitespace, then the rest as group 1; "10 Files" gives "Files",
   * but a bare "10" backtracks and gives "0".
   */
  private final Pattern namePattern = Pattern.compile("\\d*\\s*(.+)");

  /**
   * Registers the three external-link request beans as unauthenticated, so the GET and POST link
   * and linkInfo endpoints work without a login. It then rebuilds both maps under the lock.
   * Clearing first means entries removed from MetaDb also disappear from memory.
   */
  @SuppressWarnings("unused")
  public void init(SessionController sessionController, String metaDbPath) throws Exception {
    MetaDb metaDb = sessionController.getMetaDbInstance();

    ApiSessionFactory.registerUnauthenticatedRequestBean(GetLinkRequest.class);
    ApiSessionFactory.registerUnauthenticatedRequestBean(PostLinkRequest.class);
    ApiSessionFactory.registerUnauthenticatedRequestBean(LinkInfoRequest.class);

    // Clearing and refilling happen in one synchronized block, so readers never see a half-loaded
    // or empty map in the middle of a reload.
    synchronized (this.categories) {
      this.categories.clear();
      this.apps.clear();

      // The raw bundle names carry the ordering prefix. The sort is lexical, so "10 B" comes
      // before "2 A".
      String[] names = metaDb.listSimplePropertyBundle(METADB_BASE + "Categories");
      String defaultCategory = null;

      if (names != null) {
        Arrays.sort(names);
        for (String name : names) {
          // Names starting with '#' are disabled entries and are skipped entirely.
          if (!this.isActive(name)) {
            continue;
          }
          // The path must be built from the raw name before it is stripped on the next line,
          // because MetaDb stores the bundle under its prefixed name.
          String basePath = METADB_BASE + "Categories/" + name + "/";

          name = this.getName(name);
          String title = null;
          boolean def = false;

          // Any failure, such as a missing property or an empty value array, leaves the title
          // null.
          try {
            title = metaDb.getSimplePropertyValue(basePath + "Title")[0];
          } catch (Exception e) {
            // nothing to do
          }

          try {
            // parseBoolean yields true only for "true", ignoring case; any other value, or a
            // lookup failure, leaves the category non-default.
            def = Boolean.parseBoolean(metaDb.getSimplePropertyValue(basePath + "Default")[0]);
          } catch (Exception e) {
            // nothing to do
          }

          // Two raw names that strip to the same name, such as "1 Files" and "2 Files", collapse
          // into one entry. The later value wins, but it keeps the first entry's position.
          this.categories.put(name, new Category(name, title));
          if (def) {
            // Checked only when assertions are enabled; otherwise, if several categories are
            // marked default, the last one in sorted order wins.
            assert defaultCategory == null;
            defaultCategory = name;
          }
        }
      }
      // With assertions disabled, defaultCategory may stay null, and apps without a Category then
      // get a null category.
      assert defaultCategory != null;

      // Apps follow the same scheme as categories: sorted, '#' entries skipped, prefix stripped,
      // and each property optional.
      names = metaDb.listSimplePropertyBundle(METADB_BASE + "Apps");
      if (names != null) {
        Arrays.sort(names);
        for (String name : names) {
          if (!this.isActive(name)) {
            continue;
          }
          String basePath = METADB_BASE + "Apps/" + name + "/";

          name = this.getName(name);
          String category = null;
          String url = null;
          String title = null;
          String icon = null;
          boolean external = false;
          String pai = null;

          try {
            category = metaDb.getSimplePropertyValue(basePath + "Category")[0];
          } catch (Exception e) {
            // nothing to do
          }

          try {
            url = metaDb.getSimplePropertyValue(basePath + "URL")[0];
          } catch (Exception e) {
            // nothing to do
          }

          try {
            title = metaDb.getSimplePropertyValue(basePath + "Title")[0];
          } catch (Exception e) {
            // nothing to do
          }

          try {
            icon = metaDb.getSimplePropertyValue(basePath + "Icon")[0];
          } catch (Exception e) {
            // nothing to do
          }

          try {
            // As with categories, only a value of "true" (any case) makes the app external.
            external = Boolean.parseBoolean(metaDb.getSimplePropertyValue(basePath + "External")[0]);
          } catch (Exception e) {
            // nothing to do
          }

          try {
            // A null PAI means the app is shown to every user; otherwise apps and app check it
            // through hasAccess.
            pai = metaDb.getSimplePropertyValue(basePath + "PAI")[0];
          } catch (Exception e) {
            // nothing to do
          }

          // An app without its own Category falls back to the category marked Default.
          if (category == null) {
            category = defaultCategory;
          }

          this.apps.put(name, new App(category, name, url, title, icon, external, pai));
        }
      }
    }
  }

  /**
   * Reloads the configuration and returns all categories.<br>
   * see: {@link Home#categories(BaseRequest)} for details
   * 
   * @param request
   * 
   * @return
   * @throws ApiException
   */
  public CategoriesResponse categories(BaseRequest request) throws ApiException {
    // Reloads on every call, so MetaDb edits show up without a restart. init takes the lock
    // itself, so this call sits outside the synchronized block.
    try {
      init(request.getSessionController(), null);
    } catch (Exception e) {
      // Any failure during loading, including a MetaDb error, is reported as an internal server
      // error.
      throw new ApiInternalServerErrorException("Unkown error in init", e);
    }

    // Held while iterating so that a concurrent reload cannot modify the map during the loop.
    synchronized (this.categories) {
      ApiSession session = request.getSession();

      CategoriesResponse response = new CategoriesResponse();

      PropertyArray categories = new PropertyArray();
      // Unlike apps, categories are returned without any access filtering.
      for (Category category : this.categories.values()) {
        categories.add(category.toPropertyMap(session));
      }
      response.setCategories(categories);

      return response;
    }
  }

  /**
   * Returns all apps the user has access to.<br>
   * see: {@link Home#apps(BaseRequest)} for details
   * 
   * @param request
   * 
   * @return
   * @throws ApiException
   */
  public AppsResponse apps(BaseRequest request) throws ApiException {
    // This only reads what the last init loaded; before any init both maps are empty and the list
    // is empty.
    synchronized (this.categories) {
      ApiSession session = request.getSession();

      AppsResponse response = new AppsResponse();

      PropertyArray apps = new PropertyArray();
      for (App app : this.apps.values()) {
        String pai = app.getPai();
        // hasAccess throws rather than returning false on a lookup failure, so a single failing
        // check aborts the whole list.
        if (pai != null && !this.hasAccess(request, pai)) {
          continue;
        }
        PropertyMap pMap = app.toPropertyMap(session);
        // Apps whose toPropertyMap returns null are left out of the list.
        if (pMap != null) {
          apps.add(pMap);
        }
      }
      response.setApps(apps);

      return response;
    }
  }

  /**
   * Returns a single app.<br>
   * see: {@link Home#app(BaseRequest, String)} for details
   * 
   * @param request
   * @param appName
   * 
   * @return
   * @throws ApiException
   */
  public AppResponse app(BaseRequest request, String appName) throws ApiException {
    synchronized (this.categories) {
      ApiSession session = request.getSession();

      AppResponse response = new AppResponse();

      // Looked up by the stripped name, for example "Files" rather than "10 Files".
      App app = this.apps.get(appName);
      if (app == null) {
        throw new ApiNotFoundException("App not found: " + appName);
      }

      String pai = app.getPai();
      // An app that exists but whose PAI the user lacks gives access denied, not not found.
      if (pai != null && !this.hasAccess(request, pai)) {
        throw new ApiAccessDeniedException("No access to app: " + appName);
      }

      PropertyMap pMap = app.toPropertyMap(session);
      // If toPropertyMap returns null, the response is returned without an app.
      if (pMap != null) {
        response.setApp(pMap);
      }

      return response;
    }
  }

  /**
   * Returns the libraries, modules, styles and scripts configuration.<br>
   * see: {@link Home#config(BaseRequest)} for details
   * 
   * @param request
   * 
   * @return
   * @throws ApiException
   */
  public ConfigResponse config(BaseRequest request) throws ApiException {
    // Each of the four bundles is read with its own MetaDbToProperty and returned as a map, with
    // no locking and no use of the cached categories or apps.
    ConfigResponse response = new ConfigResponse();

    // libraries
    response.setLibraries(new MetaDbToProperty(request.getSessionController()).getBundle(METADB_BASE + "Libraries").getMap());

    // modules
    response.setModules(new MetaDbToProperty(request.getSessionController()).getBundle(METADB_BASE + "Modules").getMap());

    // styles
    response.setStyles(new MetaDbToProperty(request.getSessionController()).getBundle(METADB_BASE + "Styles").getMap());

    // scripts
    response.setScripts(new MetaDbToProperty(request.getSessionController()).getBundle(METADB_BASE + "Scripts").getMap());

    return response;
  }

  /**
   * Returns the folder type information.<br>
   * see: {@link Home#info(BaseRequest)} for details
   * 
   * @param request
   * 
   * @return
   * @throws ApiException
   */
  public FolderInfoResponse info(BaseRequest request) throws ApiException {
    FolderInfoResponse response = new FolderInfoResponse();
    // Builds the folder type map through getInfo; load failures become API errors there.
    response.setInfo(this.getInfo(request.getSessionController()));
    return response;
  }

  /**
   * Returns the external links of the given objects.<br>
   * see: {@link Home#links(GetLinksRequest)} for details
   * 
   * @param request
   * 
   * @return
   * @throws ApiException
   */
  public GetLinksResponse links(GetLinksRequest request) throws ApiException {
    String[] ids = request.getIds();

    // Only a missing array is rejected; an empty array gives an empty links result.
    if (ids == null) {
      throw new ApiMissingParameterException("Missing parameter ids");
    }

    SessionController sessionController = request.getSessionController();
    BaseObject[] objects = new BaseObject[ids.length];
    // The objects array keeps the order of ids, and ExternalLink receives them in that order.
    for (int i = 0; i < ids.length; ++i) {
      objects[i] = (BaseObject) Objects.findObject(sessionController, ids[i]);
    }

    GetLinksResponse response = new GetLinksResponse();
    response.setLinks(new ExternalLink(objects).getLinks());
    return response;
  }

  /**
   * Sets the external links of the given objects.<br>
   * see: {@link Home#links(PutLinksRequest)} for details
   * 
   * @param request
   * 
   * @return
   * @throws ApiException
   */
  public PutLinksResponse links(PutLinksRequest request) throws ApiException {
    String[] ids = request.getIds();

    if (ids == null) {
      throw new ApiMissingParameterException("Missing parameter ids");
    }

    SessionController sessionController = request.getSessionController();
    BaseObject[] objects = new BaseObject[ids.length];

    for (int i = 0; i < ids.length; ++i) {
      objects[i] = (BaseObject) Objects.findObject(sessionController, ids[i]);
    }

    // The same lookup as the GET variant, then the request's links are applied to all of the given
    // objects together.
    new ExternalLink(objects).setLinks(request.getLinks());

    return new PutLinksResponse();
  }

  /**
   * Updates password and expiration date of an external link.<br>
   * see: {@link Home#link(PutLinkRequest)} for details
   * 
   * @param request
   * 
   * @return
   * @throws ApiException
   */
  public PutLinkResponse link(PutLinkRequest request) throws ApiException {
    // All validation and storage are left to ExternalLink.updateLink.
    ExternalLink.updateLink(request.getLinkId(), request.getPassword(), request.getUntil());

    return new PutLinkResponse();
  }

  /**
   * Uploads a file to an upload ticket.<br>
   * see: {@link Home#link(PostLinkRequest, MultipartBody, String)} for details
   * 
   * @param request
   * @param body
   * @param ticket
   * 
   * @return
   * @throws ApiException
   */
  public Response link(PostLinkRequest request, MultipartBody body, String ticket) throws ApiException {
    Response response = null;

    try {
      String password = request.getPassword();
      // Ticket folders are looked up with the admin controller, because the caller may be
      // unauthenticated.
      SessionController scAdmin = getAdminSessionController();
      // Rejects names that are empty, contain a slash or backslash, or are "." or "..", so the
      // lookup stays one level below the upload folder.
      if (!isTicketName(ticket)) {
        throw new ApiNotFoundException("given upload ticket not found");
      }
      FolderObject ticketFolder = (FolderObject) Objects.findObject(scAdmin, "/valdator/roi/home/externallink/upload/" + ticket);
      if (ticketFolder == null) {
        throw new ApiNotFoundException("given upload ticket not found");
      }
      // A wrong or missing password, when the ticket has one, gives authentication needed; a
      // ticket without a password accepts a blank one.
      if (!this.checkPassword(ticketFolder, password)) {
        throw new ApiAuthenticationNeededException("given password is wrong");
      }
      // The ticket folder must hold exactly one subfolder, which is where the file goes.
      BaseObject[] subFolders = ticketFolder.items();
      if (subFolders.length != 1) {
        throw new ApiInternalServerErrorException("The upload ticket folder contains no or more than one uplaod folder");
      }
      FolderObject folderToUpload = (FolderObject) subFolders[0];
      // The controller for the ticket's owner is used only to set the owner of the new file; the
      // file itself is created through the admin controller.
      Long ownerId = ((GlobalObjectClientBean) ticketFolder).getOwner().getId();
      SessionController sessionControllerOwner = request.getSession().doAs("" + ownerId, scAdmin);
      // Marking the ticket as used and creating the file share one transaction. commit is reached
      // only when the upload succeeded; on failure the error response is returned without calling
      // commit.
      try (Transaction t = new Transaction()) {
        ticketFolder.setExtendedAttribute("externallink_used", true, false);
        ticketFolder.saveExtendedAttributes();
        try {
          ContentInterface ci = this.upload(scAdmin, sessionControllerOwner, body, folderToUpload);
          // The success body is built by hand and carries the new object's id.
          response = Response.ok(
              "{\"success\":true,\"errorClass\":0,\"errorCode\":0,\"message\":\"\",\"id\":\"" + Objects.getId((GlobalObjectClientBean) ci) + "\"}")
              .build();

          t.commit();
        } catch (Exception e) {
          // Upload failures are not thrown: they become a 500 response with a fixed JSON body, so
          // the caller always receives a response object.
          e.printStackTrace();
          response = Response.serverError()
              .entity("{\"success\":false,\"errorClass\":3,\"errorCode\":1,\"message\":\"Could not upload file\"}").build();
        }
      }
    } catch (ApiException e) {
      // API errors, such as not found or authentication needed, pass through unchanged; every
      // other failure is wrapped as an internal server error.
      throw e;
    } catch (Exception e) {
      throw new ApiInternalServerErrorException("Error uploading to dataroom ticket", e);
    }

    return response;
  }

  /**
   * Downloads the content of a download ticket as zip file.<br>
   * see: {@link Home#link(GetLinkRequest, String)} for details
   * 
   * @param request
   * @param ticket
   * 
   * @return
   * @throws ApiException
   */
  public Response link(GetLinkRequest request, String ticket) throws ApiException {
    try {
      String password = request.getPassword();
      SessionController scAdmin = getAdminSessionController();
      FolderObject ticketFolder = null;
      // A bad ticket name or a failing lookup both leave ticketFolder null and end as the same
      // not-found error.
      try {
        // check if download ticket
        if (isTicketName(ticket)) {
          ticketFolder = (FolderObject) Objects.findObject(scAdmin, "/valdator/roi/home/externallink/download/" + ticket);
        }
      } catch (Exception e) {
        // not needed, any exception leads to ticketFolder still being null
      }

      if (ticketFolder == null) {
        throw new ApiNotFoundException("given download ticket not found");
      }

      if (!this.checkPassword(ticketFolder, password)) {
        throw new ApiAuthenticationNeededException("given password is wrong");
      }
      // For example, a ticket folder named "abc" downloads as "dataroom_abc.zip".
      String fileName = "dataroom_" + ticketFolder.getName() + ".zip";
      // The used flag is committed in its own transaction before the zip is built, so it stays set
      // even if the download fails later.
      try (Transaction t = new Transaction()) {
        ticketFolder.setExtendedAttribute("externallink_used", true, false);
        ticketFolder.saveExtendedAttributes();
        t.commit();
      }
      List<String> ids = new ArrayList<String>();
      // Every direct item of the ticket folder goes into the zip.
      for (BaseObject item : ticketFolder.items()) {
        ids.add(item.id());
      }
      // The zip is built as the ticket owner, so the owner's access rights apply to the items.
      SessionController scUser = scAdmin.getSessionControllerForUser("ExternalLink", ((FolderObjectClientBean) ticketFolder).getOwner());
      try {
        // build() runs before the finally block, so the user controller is disconnected only after
        // the response exists.
        return ObjectImpl.buildZipDownloadResponse(request, scUser, ids, fileName, "attachment").build();
      } finally {
        scUser.disconnect();
      }
    } catch (ApiException e) {
      throw e;
    } catch (Exception e) {
      // Non-API failures are returned as a 500 JSON body that includes the exception message,
      // instead of being thrown.
      e.printStackTrace();
      return Response.serverError()
          .entity("{\"success\":false,\"errorClass\":3,\"errorCode\":1,\"message\":\"Could not download file: " + e.getMessage() + "\"}").build();
    }
  }

  /**
   * Returns direction, validity, expiration date and password validity of a ticket.<br>
   * see: {@link Home#linkInfo(LinkInfoRequest, String)} for details
   * 
   * @param request
   * @param ticket
   * 
   * @return
   * @throws ApiException
   */
  public LinkInfoResponse linkInfo(LinkInfoRequest request, String ticket) throws ApiException {
    LinkInfoResponse response = new LinkInfoResponse();

    String password = request.getPassword();
    SessionController scAdmin = getAdminSessionController();
    FolderObject ticketFolder = null;
    // A name rejected by isTicketName skips both lookups and yields valid=false.
    boolean validTicketName = isTicketName(ticket);
    if (validTicketName) {
      try {
        ticketFolder = (FolderObject) Objects.findObject(scAdmin, "/valdator/roi/home/externallink/download/" + ticket);
        response.setDirection("download");
      } catch (Exception e) {
        // NOP Exception leaves ticketfolder == null, this is intended!
      }
    }
    // The upload folder is tried only when the download lookup found nothing.
    if (ticketFolder == null && validTicketName) {
      try {
        ticketFolder = (FolderObject) Objects.findObject(scAdmin, "/valdator/roi/home/externallink/upload/" + ticket);
        response.setDirection("upload");
      } catch (Exception e) {
        // NOP Exception leaves ticketfolder == null, this is intended!
      }
    }
    if (ticketFolder == null) {
      response.setValid(false);
    } else {
      response.setValid(true);

      try {
        // A failure reading the expiration date is only logged; the response still reports valid
        // and passwordValid.
        Date expirationDate = ((GlobalObjectClientBean) ticketFolder).getExpirationDate();
        if (expirationDate != null) {
          response.setExpirationDate(DataTypes.dateToString(expirationDate));
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      // Uses the same rules as the link endpoints, so a ticket without a password and a blank
      // given password count as valid.
      if (!this.checkPassword(ticketFolder, password)) {
        response.setPasswordValid(false);
      } else {
        response.setPasswordValid(true);
      }
    }
    return response;
  }

  /**
   * Returns the upload and download link configuration for the session locale.<br>
   * see: {@link Home#linkConfig(BaseRequest)} for details
   * 
   * @param request
   * 
   * @return
   * @throws ApiException
   */
  public LinkConfigResponse linkConfig(BaseRequest request) throws ApiException {
    // Builds upload and download text for the session locale; MetaDb failures become internal
    // server errors, and the missing-text ApiException passes through.
    LinkConfigResponse response = new LinkConfigResponse();

    PropertyMap config = new PropertyMap();
    try {
      MetaDb metaDb = request.getSessionController().getMetaDbInstance();
      Locale locale = request.getSession().getLocale();

      config.put("upload", this.linkConfig(metaDb, locale, METADB_BASE + "ExternalLink/upload/"));
      config.put("download", this.linkConfig(metaDb, locale, METADB_BASE + "ExternalLink/download/"));
    } catch (ApiException e) {
      throw e;
    } catch (Exception e) {
      throw new ApiInternalServerErrorException("Could not retrieve external link config", e);
    }

    response.setConfig(config);

    return response;
  }

  /**
   * The check runs against the caller's own session controller; a failure becomes an internal
   * server error rather than a denial.
   */
  private boolean hasAccess(BaseRequest request, String pai) throws ApiException {
    SessionController sessionController = request.getSessionController();
    try {
      ParameterAccessIdentifierHelper paiH = ParameterAccessIdentifierHelper.getInstance(sessionController);
      return paiH.getHasIdentifier(pai);
    } catch (Exception e) {
      throw new ApiInternalServerErrorException("Could not check user access", e);
    }
  }

  /**
   * Every call asks SessionControllerAdmin for the admin controller under the "ExternalLink" name;
   * no controller is cached in this class.
   */
  private static SessionController getAdminSessionController() {
    return SessionControllerAdmin.getSessionControllerAdmin("ExternalLink");
  }

  /**
   * Examples: "abc" is accepted; "", "a/b", "a\b", "." and ".." are rejected; null is rejected.
   */
  private static boolean isTicketName(String ticket) {
    return ticket != null && ticket.length() > 0 && ticket.indexOf('/') < 0 && ticket.indexOf('\\') < 0 && !".".equals(ticket)
        && !"..".equals(ticket);
  }

  /**
   * Stores the uploaded stream as a new file in targetFolder with scUser's login user as owner,
   * picking a free name first. Missing name or content fails with a missing-parameter error.
   */
  private ContentInterface upload(SessionController scAdmin, SessionController scUser, MultipartBody body, FolderObject targetFolder) throws Exception {
    Uploader uploader = new Uploader(body);
    String objectName = uploader.getName();
    InputStream stream = uploader.getInputStream();

    if (objectName == null) {
      throw new ApiMissingParameterException("Missing file name");
    }
    if (stream == null) {
      throw new ApiMissingParameterException("Missing content");
    }

    // Strips any client-side path, for example "C:\docs\a.txt" becomes "a.txt", after backslashes
    // are turned into slashes.
    objectName = objectName.replace('\\', '/');
    if (objectName.indexOf("/") != -1) {
      objectName = objectName.substring(objectName.lastIndexOf("/") + 1);
    }
    objectName = StringModifierUtils.filterFileNameChars(objectName);
    FileObjectSessionFacade fosf = new FileObjectSessionFacade(scAdmin);
    FolderObjectClientBean folder = (FolderObjectClientBean) targetFolder;
    fosf.setDestinationFolder(folder);
    fosf.setAttribute(GlobalObjectClientBean.OWNER_ATTRIBUTE, scUser.getLoginUser());

    // The split is at the last dot, so "a.b.txt" gives base "a.b" and extension "txt"; a name with
    // no dot has no extension.
    int indexOfExtentsion = objectName.lastIndexOf(".");
    String objectNameWithoutExt = objectName;
    String extension = null;

    if (indexOfExtentsion >= 0) {
      objectNameWithoutExt = objectName.substring(0, indexOfExtentsion);
      extension = objectName.substring(indexOfExtentsion + 1);
    }

    int copyCount = 1;

    // Numbers are tried until one is free: if "a.txt" exists, then "a (1).txt", then "a (2).txt";
    // the counter keeps counting up across attempts.
    while (folder.hasItem(objectName)) {
      if (extension != null) {
        objectName = objectNameWithoutExt + " (" + copyCount++ + ")." + extension;
      } else {
        objectName = objectNameWithoutExt + " (" + copyCount++ + ")";
      }
    }

    fosf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, objectName);
    fosf.setContentStream(stream);

    ContentInterface ci = (ContentInterface) fosf.create();

    return ci;
  }

  /**
   * Four cases: stored and given password are compared after encoding; stored with blank given is
   * false; none stored with blank given is true; none stored with a non-blank given is false.
   * Blank means empty after trim, and any exception gives false.
   */
  private boolean checkPassword(FolderObject ticketFolder, String password) {
    try {
      String ticketPw = (String) ticketFolder.getExtendedAttribute("externallink_password", false);
      if (ticketPw != null && password != null && password.trim().length() > 0) {
        password = ExternalLink.encodePassword(password);
        if (ticketPw.equals(password)) {
          return true;
        } else {
          return false;
        }
      } else if (ticketPw != null && (password == null || password.trim().length() == 0)) {
        return false;
      } else if ((password == null || password.trim().length() == 0)) {
        return true;
      } else {
        return false;
      }
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  private boolean isActive(String name) {
    // Disabled entries are marked with a leading '#'.
    return !name.startsWith("#");
  }

  /**
   * Returns the name without its numeric prefix; only the empty string fails to match and is
   * returned as it is.
   */
  private String getName(String name) {
    Matcher m = this.namePattern.matcher(name);
    if (m.matches()) {
      return m.group(1);
    }
    return name;
  }

  private PropertyMap getInfo(SessionController sessionController) throws ApiException {
    PropertyMap info = new PropertyMap();

    PropertyMap typeMap = new PropertyMap();
    Collection<ActiveFolder.Type> types;

    try {
      // ApiExceptions from loading keep their type; any other failure is wrapped.
      types = ActiveFolder.getTypes(sessionController);
    } catch (ApiException e) {
      throw e;
    } catch (Exception e) {
      throw new ApiInternalServerErrorException("Could not load folder types", e);
    }
    // Each type name maps to its configPlugIn; if two types share a name, the later one overwrites
    // the earlier.
    for (ActiveFolder.Type type : types) {
      typeMap.put(type.name, type.configPlugIn);
    }
    info.put("types", typeMap);

    return info;
  }

  /**
   * Link comes from the direction's base path, while Subject and Body come from the locale bundle
   * chosen by localeBundle; MetaDb errors propagate to the public linkConfig.
   */
  private PropertyMap linkConfig(MetaDb metaDb, Locale locale, String basePath) throws MetaDbException, ApiException {
    PropertyMap config = new PropertyMap();

    String localeBundle = basePath + this.localeBundle(metaDb, locale, basePath) + "/";

    config.put("link", metaDb.getSimplePropertyValue(basePath + "Link")[0]);
    config.put("subject", metaDb.getSimplePropertyValue(localeBundle + "Subject")[0]);
    config.put("message", metaDb.getSimplePropertyValue(localeBundle + "Body")[0]);

    return config;
  }

  /**
   * Tries language_variant, then language, then "default". Locale "de_DE" has an empty variant, so
   * it checks "de_", then "de", then "default". If none exists, a configuration error is thrown.
   */
  private String localeBundle(MetaDb metaDb, Locale locale, String basePath) throws MetaDbException, ApiException {
    Set<String> names = new HashSet<String>(Arrays.asList(metaDb.listSimplePropertyBundle(basePath)));

    if (names.contains(locale.getLanguage() + "_" + locale.getVariant())) {
      return locale.getLanguage() + "_" + locale.getVariant();
    } else if (names.contains(locale.getLanguage())) {
      return locale.getLanguage();
    } else if (names.contains("default")) {
      return "default";
    } else {
      throw new ApiInternalServerErrorException("Configuration error: missing text in " + basePath);
    }
  }

  /**
   * Returns the detail views that select the given object.<br>
   * see: {@link Home#details(DetailsRequest, String)} for details
   *
   * @param request
   * @param id
   *
   * @return
   * @throws ApiException
   */
  public DetailsResponse details(DetailsRequest request, String id) throws ApiException {
    // An id from the path takes precedence; the request's id is used only when the path gives
    // none.
    if (id == null) {
      id = request.getId();
    }

    SessionController sessionController = request.getSessionController();

    BaseObject object = (BaseObject) Objects.findObject(sessionController, id);

    PropertyArray views = new PropertyArray();

    // Each entry of Details/Views is a group, either a single view with its own Selector or a list
    // of candidate Views.
    PropertyArray groups = new MetaDbToProperty(sessionController).getBundle(METADB_BASE + "Details/Views").getArray();

    for (Property groupProp : groups) {
      PropertyMap group = groupProp.getMap();

      String selector = group.getString("Selector");
      // Without a group selector, each candidate view is registered with its compiled selector,
      // and selecting returns the view to show, or null to skip the group.
      if (selector == null) {
        SelectorSet<PropertyMap> set = new SelectorSet<PropertyMap>();
        for (Property viewProp : group.getArray("Views")) {
          PropertyMap view = viewProp.getMap();
          set.add(view, Selector.compile(view.getString("Selector")));
        }

        PropertyMap view = set.selecting(sessionController, object);
        if (view != null) {
          views.add(this.buildView(group, view));
        }
      } else {
        // With a group selector, the group itself is the view and is added only when its selector
        // matches.
        if (Selector.compile(selector).selects(sessionController, object)) {
          views.add(this.buildView(group, group));
        }
      }
    }

    DetailsResponse response = new DetailsResponse();
    response.setViews(views);

    return response;
  }

  /**
   * Copies the fields the client needs from content and always sets the group name. The title
   * falls back to the group title when content has none, and Config, Forward and Listen pass
   * through as they are.
   */
  private PropertyMap buildView(PropertyMap group, PropertyMap content) {
    PropertyMap view = new PropertyMap();

    view.put("group", group.getString("Name"));
    if (content != null) {
      view.put("name", content.getString("Name"));

      if (content.getString("Title") != null) {
        view.put("title", content.getString("Title"));
      } else {
        view.put("title", group.getString("Title"));
      }

      view.put("module", content.getString("Module"));
      view.put("brick", content.getString("Brick"));
      view.put("config", content.get("Config"));
      view.put("forward", content.getArray("Forward"));
      view.put("listen", content.getArray("Listen"));
    }
    return view;
  }

}
