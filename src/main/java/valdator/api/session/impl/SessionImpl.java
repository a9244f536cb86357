/*
 * Serves the API session endpoint: login, logout, transactions, session info, legacy session ids,
 * module-access checks, remote login and creation of temporary login tokens. Login tries several
 * credential forms in a fixed order. It first checks metadb-configured tokens, then temporary
 * tokens stored as objects in a token folder, then a metadb credential path, then username and
 * password, and finally an existing live session. Each successful path ends with the request's
 * ApiSession holding a connected controller. For non-admin controllers, login then enforces the
 * AllowedIdentity rule through checkIdentity. createToken writes the token-folder objects that
 * checkTempToken later consumes. The rest* methods delegate to their counterparts with the same
 * logic.
 */
package valdator.api.session.impl;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.agceptit.metadb.client.common.MetaDbException;
import valdator.api.client.common.ApiClient;
import valdator.api.client.common.ApiClientSession;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.authentication.ApiAccessDeniedException;
import valdator.api.common.exceptions.authentication.ApiAuthenticationNeededException;
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.api.common.exceptions.usage.ApiMissingParameterException;
import valdator.api.common.exceptions.usage.ApiNotFoundException;
import valdator.api.common.impl.BaseService;
import valdator.api.common.session.ApiSession;
import valdator.api.common.session.ApiSessionFactory;
import valdator.api.session.beans.request.AuditRequest;
import valdator.api.session.beans.request.CreateTokenRequest;
import valdator.api.session.beans.request.EndTransactionRequest;
import valdator.api.session.beans.request.HasModuleAccessRequest;
import valdator.api.session.beans.request.InfoRequest;
import valdator.api.session.beans.request.IsConnectedRequest;
import valdator.api.session.beans.request.LegacyRequest;
import valdator.api.session.beans.request.LoginRemoteRequest;
import valdator.api.session.beans.request.LoginRequest;
import valdator.api.session.beans.request.LogoutRequest;
import valdator.api.session.beans.request.StartTransactionRequest;
import valdator.api.session.beans.response.AuditResponse;
import valdator.api.session.beans.response.CreateTokenResponse;
import valdator.api.session.beans.response.EndTransactionResponse;
import valdator.api.session.beans.response.HasModuleAccessResponse;
import valdator.api.session.beans.response.InfoResponse;
import valdator.api.session.beans.response.IsConnectedResponse;
import valdator.api.session.beans.response.LegacyResponse;
import valdator.api.session.beans.response.LoginResponse;
import valdator.api.session.beans.response.LogoutResponse;
import valdator.api.session.beans.response.StartTransactionResponse;
import valdator.api.session.service.Session;
import valdator.commons.utils.RandomIdGenerator;
import valdator.roi.common.VersionInfo;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.InfoUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.SessionInfoObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.CryptKeyAuthInterface;
import valdator.roi.ejb.common.CryptKeyController;
import valdator.roi.ejb.common.ServiceAuthInterface;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.Transaction;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;
import valdator.roiwebui.common.ParameterAccessIdentifierHelper;
import valdator.roiwebui.common.RegisterPortHelper;

import java.util.Calendar;
import java.util.Date;

import javax.jws.WebService;

/**
 * Also implements CryptKeyAuthInterface, whose one shown method reports a fixed crypting
 * privilege.
 */
@WebService(endpointInterface = "valdator.api.session.service.Session")
public class SessionImpl extends BaseService implements Session, CryptKeyAuthInterface {

  /**
   * Required by CryptKeyAuthInterface; the answer does not depend on the caller or the session.
   */
  public boolean isPrivilegedForCrypting() {
    return true;
  }

  @Override
  public void init(SessionController sessionController, String metaDbPath) throws Exception {

    // These three request bean types are accepted without an authenticated session; login,
    // isConnected and info each check for a controller themselves.
    ApiSessionFactory.registerUnauthenticatedRequestBean(LoginRequest.class);
    ApiSessionFactory.registerUnauthenticatedRequestBean(IsConnectedRequest.class);
    ApiSessionFactory.registerUnauthenticatedRequestBean(InfoRequest.class);

  }

  /**
   * Branches are tried in order: a non-empty token, a username with an empty password (a metadb
   * path, admin only), a username with a password, and otherwise the already connected session.
   * Every successful branch sets the session id.
   */
  @Override
  public LoginResponse login(LoginRequest request) throws ApiException {

    ApiSession session = request.getSession();
    LoginResponse response = new LoginResponse();

    String username = request.getUsername();
    String password = request.getPassword();
    String token = request.getToken();
    if (token != null && !token.isEmpty()) {
      // token given, login with token

      SessionController sessionControllerAdmin = session.getSessionControllerAdmin();

      // Stored API tokens are tried first; only if none matches is the temporary token folder
      // consulted, and checkTempToken throws access denied when the token is unknown there too.
      boolean valid = checkApiSessionToken(request, sessionControllerAdmin);
      if (!valid)
        checkTempToken(request, sessionControllerAdmin);

      // checkTempToken can return without connecting when the token object has no user attribute,
      // so the controller is checked again here.
      if (session.getSessionController() == null)
        throw new ApiAccessDeniedException("Authentication failed");

      response.setSessionId(session.getSessionId());

    }
    else if (username != null && !username.isEmpty() && (password == null || password.isEmpty())) {
      // given username is actually a metadb path, only allowed for admins
      SessionController currentSessionController = session.getSessionController();
      // Only a caller already logged in with an admin-enabled controller may log in by metadb
      // path; the stored credentials are then read with the admin controller.
      if (currentSessionController == null || !currentSessionController.isAdminEnabled())
        throw new ApiAccessDeniedException("Authentication failed");
      SessionController sessionControllerAdmin = session.getSessionControllerAdmin();

      // The username is treated as a property path; for example "A/B" reads "A/B/UserName" and
      // "A/B/PassWord".
      String metaDbPath = username;
      // Reset so that a failed metadb read, whose exception is swallowed, leaves them null and
      // leads to the denial below.
      username = null;
      password = null;
      try {
        MetaDb metaDb = sessionControllerAdmin.getMetaDbInstance();
        username = metaDb.getSimplePropertyValue(metaDbPath + "/UserName")[0];
        password = metaDb.getSimplePropertyValue(metaDbPath + "/PassWord")[0];
      }
      catch (Exception e) {
      }
      if (username == null || password == null)
        throw new ApiAccessDeniedException("Authentication failed");

      try {
        // The stored password must decrypt under the "metadb" key; a value that fails to decrypt
        // is reported as a missing-parameter error, not as access denied.
        password = new CryptKeyController().decrypt(password, "metadb", sessionControllerAdmin);
      }
      catch (Exception e) {
        throw new ApiMissingParameterException("Error decrypting password, is it encrypted?");
      }

      ApiSessionFactory.connectApiSession(request.getSession(), username, password);

      if (session.getSessionController() == null)
        throw new ApiAccessDeniedException("Authentication failed");

      response.setSessionId(session.getSessionId());
    }
    else if (username != null && !username.isEmpty()) {
      // given username and password
      session.setSessionController(null);
      // The controller was cleared just before, so a failed connect leaves it null and is rejected
      // below instead of keeping an earlier login.
      ApiSessionFactory.connectApiSession(request.getSession(), request.getUsername(), request.getPassword());

      if (session.getSessionController() == null)
        throw new ApiAccessDeniedException("Authentication failed");

      response.setSessionId(session.getSessionId());
    }
    else {
      // valid session given, thats OK
      if (session.getSessionController() == null) {
        // No credentials were given and no live controller exists, so the caller must authenticate
        // first.
        throw new ApiAuthenticationNeededException();
      }
      // Echoes the request's session id rather than reading it from the session object.
      response.setSessionId(request.getSessionId());
    }

    // The AllowedIdentity restriction only applies to non-admin controllers. If the property is
    // missing or unreadable, userOrGroup stays null and every user is let through.
    if (session.getSessionController() != null && !session.getSessionController().isAdminEnabled()) {

      MetaDb metaDb = null;
      try {
        metaDb = session.getSessionController().getMetaDbInstance();
      }
      catch (Exception e) {
        throw new ApiInternalServerErrorException("Error getting metadb");
      }

      String userOrGroup = null;
      try {
        userOrGroup = metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/api/control/Services/Session/AllowedIdentity")[0];
      }
      catch (Exception e) {
      }

      SessionController sessionControllerAdmin = session.getSessionControllerAdmin();

      if (userOrGroup != null) {

        String loginUserName = null;
        try {
          loginUserName = session.getSessionController().getLoginUser().getName();
        }
        catch (Exception e) {
          throw new ApiInternalServerErrorException("Error getting name of login user", e);
        }
        // The identity is resolved with the admin controller, using the name of the user who just
        // connected.
        boolean valid = checkIdentity(sessionControllerAdmin, loginUserName, userOrGroup);
        if (!valid) {
          try {
            // Disconnects the fresh login before denying it. Disconnect errors are ignored so that
            // the denial is still thrown.
            session.getSessionController().disconnect();
          }
          catch (Exception e) {
          }
          throw new ApiAccessDeniedException("This user is not allowed to use this login service");
        }

      }

    }

    return response;

  }

  /**
   * Scans every ident under the Tokens bundle, each holding a Token and an optional
   * AllowedIdentity. It returns true on the first entry whose token matches and whose identity
   * rule passes, and connects the session by username alone. Example: entries A (token t1,
   * identity 42) and B (token t1, no identity); a request with t1 from a user who fails 42 is
   * rejected by A and accepted by B.
   */
  private boolean checkApiSessionToken(LoginRequest request, SessionController sessionControllerAdmin) throws ApiException {
    MetaDb metaDb = null;
    boolean valid = false;
    String[] idents = null;
    String baseKey;
    try {
      metaDb = sessionControllerAdmin.getMetaDbInstance();
      baseKey = "MAIN_MODULE_MANAGEMENT/api/control/Services/Session/Tokens";
      try {
        idents = metaDb.listSimplePropertyBundle(baseKey);
      }
      catch (Exception e) {
      }
    }
    catch (Exception e1) {
      // Only a failure to get the metadb propagates; a missing bundle leaves idents null and the
      // method returns false.
      throw ApiException.get(e1);
    }

    if (idents != null) {
      for (String ident : idents) {
        String token = null;
        String allowedIdentity = null;
        try {
          token = metaDb.getSimplePropertyValue(baseKey + "/" + ident + "/Token")[0];
        }
        catch (Exception e) {
        }
        try {
          allowedIdentity = metaDb.getSimplePropertyValue(baseKey + "/" + ident + "/AllowedIdentity")[0];
        }
        catch (Exception e) {
        }

        if (token != null) {
          // the token may be stored encrypted in the metadb; if decrypting
          // fails, the stored value is used as is

          String decryptedToken = null;
          try {
            decryptedToken = new CryptKeyController().decrypt(token, "metadb", sessionControllerAdmin);
          }
          catch (Exception e) {
            decryptedToken = token;
          }

          if (decryptedToken != null && decryptedToken.equals(request.getToken())) {

            // the token matches

            if (allowedIdentity == null) {
              // allowedIdentity is not required, so token is OK
              valid = true;
              break;
            }
            // With an AllowedIdentity set, the request's username must be that user or a member of
            // that group; otherwise the loop continues, so another entry with the same token can
            // still match.
            valid = checkIdentity(sessionControllerAdmin, request.getUsername(), allowedIdentity);
            if (valid) {
              // allowed identity found
              break;
            }

          }

        }

      }

    }

    if (valid) {
      ApiSessionFactory.connectApiSession(request.getSession(), request.getUsername());
    }
    return valid;
  }

  /**
   * checks if the given user is the given userOrGroupId or a member of it. If
   * not it just returns false.
   * 
   * @param sc
   * @param givenUserName
   * @param userOrGroupId
   * @return true if the user matches the allowed identity
   * @throws ApiException
   */
  private boolean checkIdentity(SessionController sc, String givenUserName, String userOrGroupId) throws ApiException {

    boolean valid = false;

    DirectoryObjectClientBean dObj = null;
    try {
      // The id must parse as a long object id. A non-numeric value, an unknown id, or an object
      // that is not a DirectoryObjectClientBean is swallowed here, logged as not found, and yields
      // false.
      dObj = (DirectoryObjectClientBean) sc.getGlobalObjectById(new Long(userOrGroupId));
    }
    catch (Exception e) {
    }
    if (dObj == null) {
      System.err.println("AllowedIdentity not found: " + userOrGroupId);
    }
    else {
      if (dObj instanceof DirectoryUserObjectClientBean) {
        String userName = null;
        try {
          userName = dObj.getName();
        }
        catch (Exception e) {
          throw new ApiInternalServerErrorException("Error getting username of allowedIdentity", e);
        }
        // Users match by case-insensitive name; for example, allowed "Alice" accepts "alice".
        if (userName.equalsIgnoreCase(givenUserName)) {
          valid = true;
        }
      }
      else if ((Object) dObj instanceof DirectoryGroupObjectClientBean) {
        DirectoryUserObjectClientBean loginUser = null;
        try {
          // For a group, the given name must resolve to a directory user; a failed lookup throws
          // access denied instead of returning false.
          loginUser = sc.getUserByName(givenUserName);
        }
        catch (Exception e) {
          throw new ApiAccessDeniedException("User not found: " + givenUserName);
        }
        DirectoryGroupObjectClientBean group = (DirectoryGroupObjectClientBean) (Object) dObj;
        try {
          // Membership is decided by the group's effective-access check for that user; any
          // exception there leaves the result false.
          valid = group.checkEffectiveAccess(loginUser, 1L);
        }
        catch (Exception e) {
        }

      }

    }

    return valid;
  }

  /**
   * The token is the item name in the token folder. The stored user is logged in and the "counter"
   * attribute, defaulting to -1, limits reuse. At 1 the token object is deleted; above 1 it is
   * decremented; at 0 or below it is left unchanged. Example: counter 3 stores 2, then 1, and the
   * third login deletes it, giving three logins.
   */
  private void checkTempToken(LoginRequest request, SessionController sessionControllerAdmin) throws ApiException {
    FolderObjectClientBean tokenObject = null;
    try {
      // Any failure here, such as a missing folder, an unknown item or another object type, leaves
      // tokenObject null and ends in access denied.
      tokenObject = (FolderObjectClientBean) getTokenFolder(sessionControllerAdmin).getItem(request.getToken());
    }
    catch (Exception e) {
    }

    if (tokenObject != null) {

      String userName = null;
      int counter = -1;
      try {
        AttributeValue avUser = tokenObject.getExtendedAttribute("user");
        AttributeValue avCounter = tokenObject.getExtendedAttribute("counter");
        if (avUser != null) {
          userName = avUser.getString();
        }
        if (avCounter != null) {
          counter = avCounter.getInteger();
        }
      }
      catch (Exception e) {
      }
      // Without a user attribute the method returns without connecting and without throwing.
      if (userName != null) {

        ApiSessionFactory.connectApiSession(request.getSession(), userName);

        if (counter == 1) {
          // delete token if counter is at 1
          try {
            // The deletion is built on a definition from the admin controller, with a system
            // option set on it before deleting.
            SuperObjectClientBeanDefinition def = tokenObject.getNewDefinition(sessionControllerAdmin);
            def.setSystemOption("SetExpirationDateInsteadOfDelete", "");
            tokenObject.delete(def);
          }
          catch (Exception e) {
            ApiException.handle(e);
          }
        }
        else if (counter > 1) {
          counter--;
          try {
            tokenObject.setExtendedAttribute("counter", AttributeValue.newAttributeValueObject(counter), false);
          }
          catch (Exception e) {
            ApiException.handle(e);
          }
        }
      }
      return;
    }

    // Reached only when no token object was found.
    throw new ApiAccessDeniedException("Authentication failed");

  }

  @Override
  public LogoutResponse logout(LogoutRequest request) throws ApiException {
    ApiSession session = request.getSession();

    // Logout requires a live controller; a session that was never connected gets an
    // authentication-needed error.
    if (session.getSessionController() == null)
      throw new ApiAuthenticationNeededException("Not logged in");

    ApiSessionFactory.disconnectApiSession(session);

    return new LogoutResponse();
  }

  @Override
  public StartTransactionResponse startTransaction(StartTransactionRequest request) throws ApiException {

    ApiSession session = request.getSession();

    // The returned id is what endTransaction and restEndTransaction expect back from the client.
    String transactionId = session.startTransaction((int) request.getTimeout());

    StartTransactionResponse response = new StartTransactionResponse();
    response.setTransactionId(transactionId);

    return response;
  }

  @Override
  public EndTransactionResponse endTransaction(EndTransactionRequest request) throws ApiException {

    ApiSession session = request.getSession();

    EndTransactionResponse response = new EndTransactionResponse();
    // Passes the transaction id together with the request's rollback flag; the response carries no
    // fields.
    session.endTransaction(request.getTransactionId(), request.getRollback());

    return response;
  }

  @Override
  public IsConnectedResponse isConnected(IsConnectedRequest request) {

    ApiSession session = request.getSession();

    IsConnectedResponse response = new IsConnectedResponse();

    // Connected means only that the session currently holds a controller; no server round trip is
    // made.
    if (session.getSessionController() != null) {
      response.setConnected(true);
    }
    else {
      response.setConnected(false);
    }

    return response;
  }

  @Override
  public InfoResponse info(InfoRequest request) throws ApiException {

    SessionController sessionController = request.getSessionController();

    InfoResponse response = new InfoResponse();

    if (sessionController == null) {
      // With peek set, an unauthenticated caller gets an empty response instead of an error.
      if (request.isPeek()) {
        // if peek is explicitely needed to not return an error if not logged in
        return new InfoResponse();
      }
      throw new ApiAuthenticationNeededException();
    }
    try {
      response.setSessionId(request.getSessionId());
      // A legacy session id is requested from the factory on every info call.
      response.setLegacySessionId(ApiSessionFactory.createLegacySession(request.getSession()));
      DirectoryUserObjectClientBean loginUser = sessionController.getLoginUser();
      response.setUserId(loginUser.getId());
      response.setUserUuid(loginUser.getUUID());
      response.setUserName(loginUser.getName());
      response.setUserFullName(loginUser.getFullName());
      response.setVersion(VersionInfo.getValdatorCoreVersion());

      FileObjectClientBean profilePic = loginUser.getProfilePicture();
      // The picture id stays unset for users without a profile picture.
      if (profilePic != null)
        response.setProfilePictureId(profilePic.getId());

      InfoUserProfileObjectClientBean infoUserProfile = loginUser.getInfoUserProfile();
      response.setLanguage(infoUserProfile.getLanguage());

      SessionInfoObjectClientBean sessionInfo = sessionController.getSessionInfoObject();
      long now = new Date().getTime();
      // Both values are milliseconds computed from the same instant; for example, login at
      // 10:00:00, last access at 10:04:30 and now at 10:05:00 give a duration of 300000 and an
      // idle time of 30000.
      response.setDuration(now - sessionInfo.getSiLoginDate().getTime());
      response.setIdle(now - sessionInfo.getSiLastAccessDate().getTime());
      // The client port is looked up by the login user's name through RegisterPortHelper.
      response.setClientPort(RegisterPortHelper.getPort(loginUser.getName(), "FAKE"));

    }
    catch (Exception e) {
      ApiException.handle(e);
    }

    return response;

  }

  /**
   * Deprecated alias that delegates to legacy.
   */
  @SuppressWarnings("deprecation")
  @Override
  public LegacyResponse generateLegacySession(LegacyRequest request) throws ApiException {
    return legacy(request);
  }

  @Override
  public LegacyResponse legacy(LegacyRequest request) throws ApiException {

    LegacyResponse response = new LegacyResponse();
    response.setLegacySessionId(ApiSessionFactory.createLegacySession(request.getSession()));

    return response;
  }

  @Override
  public HasModuleAccessResponse hasModuleAccess(HasModuleAccessRequest request) throws ApiException {
    try {

      // Access is resolved through the helper built from the session's controller; without a
      // module name, setAccess is never called.
      ParameterAccessIdentifierHelper paiH = ParameterAccessIdentifierHelper.getInstance(request.getSession().getSessionController());

      HasModuleAccessResponse response = new HasModuleAccessResponse();

      if (request.getModuleName() != null)
        response.setAccess(paiH.getHasIdentifier(request.getModuleName()));

      return response;

    }
    catch (Exception e) {
      // Any exception, checked or unchecked, is converted with ApiException.get and thrown.
      throw ApiException.get(e);
    }

  }

  // rest variants
  @Override
  public LoginResponse restLogin(LoginRequest request) throws ApiException {

    // REST variant with the same branches and identity checks as login.
    return login(request);
  }

  @Override
  public LoginResponse remoteLogin(LoginRemoteRequest request) throws ApiException {
    LoginResponse response = new LoginResponse();

    // Only admins may do this. It opens a client to another API at the request's URL, with the
    // given timeouts, and logs in there by username and token ident. The remote session id is
    // returned and the local session is not changed.
    if (request.getSessionController().isAdminEnabled()) {

      ApiClientSession apiSession = new ApiClient(request.getUrl(), request.getConnectionTimeout(), request.getReceiveTimeout()).loginToken(
          request.getUsername(), request.getTokenIdent());

      response.setSessionId(apiSession.getSessionId());
    }
    else {
      throw new ApiAccessDeniedException("remote login is only allowed for admins");
    }
    return response;
  }

  @Override
  public LogoutResponse restLogout(LogoutRequest request) throws ApiException {
    return logout(request);
  }

  @Override
  public StartTransactionResponse restStartTransaction(StartTransactionRequest request) throws ApiException {
    return startTransaction(request);
  }

  @Override
  public EndTransactionResponse restEndTransaction(EndTransactionRequest request, String id) throws ApiException {
    // A transaction id taken from the REST path overrides the one in the body; a null id keeps the
    // body's value.
    if (id != null)
      request.setTransactionId(id);
    return endTransaction(request);
  }

  @Override
  public InfoResponse restInfo(InfoRequest request) throws ApiException {
    return info(request);
  }

  @Override
  public CreateTokenResponse createToken(CreateTokenRequest request) throws ApiException {

    // doAs requires an admin controller; the token is issued for the doAs user when one is named,
    // otherwise for the caller.
    SessionController doAsSC = doAs(request.getSessionController(), request.getDoAs());

    DirectoryUserObjectClientBean userObject = null;
    try {
      userObject = doAsSC.getLoginUser();
    }
    catch (Exception e) {
      throw ApiException.get(e);
    }

    FolderObjectClientBean tokenFolder = null;

    SessionController sessionControllerAdmin = request.getSessionControllerAdmin();

    try {
      // The token folder is resolved with the admin controller; if it is missing, creation fails
      // with an internal server error.
      tokenFolder = getTokenFolder(sessionControllerAdmin);
    }
    catch (Exception e1) {
      ApiException.handle(e1);
    }

    if (tokenFolder == null) {
      throw new ApiInternalServerErrorException("Could not create token");
    }

    GlobalObjectClientBean token = null;

    try (Transaction t = new Transaction();) {

      // expiration offset (days) and number of reuses come from the metadb
      int expirationOffSet = -1;
      int numberOfReuse = -1;
      try {
        MetaDb metaDb = sessionControllerAdmin.getMetaDbInstance();
        expirationOffSet = Integer.parseInt(metaDb
            .getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/api/control/Services/Session/token/ExpirationOffset")[0]);
        numberOfReuse = Integer.parseInt(metaDb
            .getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/api/control/Services/Session/token/NumberOfReuse")[0]);
      }
      catch (MetaDbException e1) {
      }

      FolderObjectSessionFacade fosf = new FolderObjectSessionFacade(sessionControllerAdmin);
      fosf.setWithTransaction(true);
      // The random, folder-unique name is the token string returned to the client and later looked
      // up by checkTempToken.
      fosf.setAttribute(FolderObjectClientBean.NAME_ATTRIBUTE, createUniqueTokenId(tokenFolder));

      // Offset counts days from now; for example, an offset of 7 on June 28 gives an expiration of
      // July 5 at the same time of day, since Calendar rolls over the month.
      if (expirationOffSet >= 0) {
        Date expirationDate = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(expirationDate);
        cal.add(Calendar.DAY_OF_MONTH, expirationOffSet);
        expirationDate = cal.getTime();
        fosf.setAttribute(GlobalObjectClientBean.EXPIRATIONDATE_ATTRIBUTE, expirationDate);
      }
      fosf.setDestinationFolder(tokenFolder);
      // The object is created inside transaction t. The commit is reached only if creation and
      // both extended attributes succeed.
      token = fosf.create();

      // checkTempToken logs in as this stored name, and the counter gives the number of uses
      // allowed.
      token.setExtendedAttribute("user", AttributeValue.newAttributeValueObject(userObject.getName()), true);
      token.setExtendedAttribute("counter", AttributeValue.newAttributeValueObject(numberOfReuse), true);
      token.saveExtendedAttributes();

      t.commit();

    }
    catch (Exception e) {
      ApiException.handle(e);
    }

    CreateTokenResponse response = new CreateTokenResponse();
    // The token stays unset if creation failed and the handler did not throw.
    if (token != null) {
      try {
        response.setToken(token.getName());
      }
      catch (Exception e) {
        ApiException.handle(e);
      }
    }

    return response;
  }

  @Override
  @Deprecated
  public AuditResponse setAuditFlag(AuditRequest request) throws ApiException {
    AuditResponse response = new AuditResponse();
    response.setEnable(true);
    return response;
  }

  /**
   * Looks the folder up by a fixed path with the given controller; a result of another type fails
   * the cast.
   */
  private FolderObjectClientBean getTokenFolder(SessionController sessionController) throws Exception {
    return (FolderObjectClientBean) sessionController.findGlobalObjectByPathOrId("valdator/roi/token/login");

  }

  /**
   * Draws random ids until one is not already an item name in the folder; each attempt calls
   * hasItem once.
   */
  private String createUniqueTokenId(FolderObjectClientBean tokenFolder) throws Exception {
    String id;
    while (true) {
      id = RandomIdGenerator.createId();
      if (!tokenFolder.hasItem(id))
        break;
    }
    return id;
  }

  /**
   * Requires an admin-enabled controller. An empty or null name returns that controller unchanged.
   * Otherwise the user is looked up by name, then by numeric id, and a new controller is connected
   * for that user through a service credential that has no password.
   */
  private SessionController doAs(SessionController sessionController, String userNameOrId) throws ApiException {

    if (!sessionController.isAdminEnabled()) {
      throw new ApiAccessDeniedException();
    }

    DirectoryUserObjectClientBean user = null;

    if (userNameOrId != null && !userNameOrId.isEmpty()) {
      try {
        user = sessionController.getUserByName(userNameOrId);
      }
      catch (Exception e) {
      }
      if (user == null) {
        try {
          // A non-numeric value or an object that is not a user is swallowed here and ends in not
          // found.
          user = (DirectoryUserObjectClientBean) sessionController.getGlobalObjectById(Long.parseLong(userNameOrId));
        }
        catch (Exception e) {
        }
      }
      if (user == null) {
        throw new ApiNotFoundException("User not found");
      }
    }

    if (user == null) {
      return sessionController;
    }

    String userName = null;
    try {
      userName = user.getName();
    }
    catch (Exception e) {
      throw new ApiInternalServerErrorException("Could not get name of user", e);
    }

    CredentialObject credential = new CredentialObject();
    credential.setUserName(userName);
    credential.setModulInfo("EventAssistanceService");
    credential.setAuthInterface(new ServiceAuthInterface());
    SessionController doAsSessionController = null;
    try {
      doAsSessionController = SessionController.connect(credential);
    }
    catch (Exception e) {
      throw new ApiInternalServerErrorException("Could not connect session controller", e);
    }
    return doAsSessionController;
  }
}
