/*
 * Manages directory user objects through the handler API: creating, reading and updating users.
 * getHandler turns an id or uri into an object and lets GlobalObjectHandler pick the handler for
 * it. create reads the property map, builds a DirectoryUserObjectSessionFacade inside a
 * transaction, and stores the new user through setObject. Reads go through getDirect, which
 * handles a few profile properties itself and hands every other name to the superclass. update
 * first runs updateUser, which removes the user-specific keys from the data map, and then lets the
 * superclass handle what remains. The user field is the state these methods share; it must hold a
 * DirectoryUserObjectClientBean before getDirect or updateUser runs, because both dereference it
 * without a null check.
 */
package valdator.api.object.handlers;

import valdator.api.common.apidoc.ApiDoc;
import valdator.api.common.apidoc.ApiDocExclude;
import valdator.api.common.apidoc.ApiDocModelParam;
import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.apidoc.ApiDocParams;
import valdator.api.common.apidoc.Category;
import valdator.api.common.apidoc.Groups;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.api.common.exceptions.usage.ApiMissingParameterException;
import valdator.api.common.utils.Objects;
import valdator.api.object.providers.ProviderContext;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.EmailUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.InfoUserProfileObjectClientBean;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.UserManager;
import valdator.roi.ejb.common.UserManagerBean;
import valdator.roi.sessionfacade.beans.DirectoryUserObjectSessionFacade;

import java.util.Collection;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Handler for users.
 * <p>
 * Handler operations:
 * <ul>
 * <li>create user
 * <li>get user
 * <li>update user
 * </ul>
 */
public class UserHandler extends GlobalObjectHandler {
    
    /**
     * Object.
     */
    private DirectoryUserObjectClientBean user;

    /**
     * Default constructor.
     * <p>
     * Default constructor for automatism support.
     */
    public UserHandler() {
        // Each instance made through this constructor registers the pairing of
        // DirectoryUserObjectClientBean with UserHandler, so the pairing is registered again every
        // time this constructor runs.
        BeanHandler.registerHandler(DirectoryUserObjectClientBean.class, UserHandler.class);
    }

    /**
     * Constructor.
     * 
     * @param sessionController
     *            session
     * @param object
     *            user
     * @param providerContext
     *            additional data from provider
     */
    public UserHandler(SessionController sessionController, Object object, ProviderContext providerContext) {
        // The superclass receives the object whatever its type; only the typed user field below is
        // limited to users.
        super(sessionController, object, providerContext);

        // For any other type, or for null as passed by getHandler for an empty id, user stays
        // null, so such a handler can create a user but not read or update one.
        if (object instanceof DirectoryUserObjectClientBean) {
            user = (DirectoryUserObjectClientBean) object;
        }
    }

    /**
     * Gets handler from an id/uri.
     * 
     * @param sessionController
     *            session
     * @param id
     *            id or uri of user
     * @return handler
     * @throws ApiException
     *             api exception
     * @see #getDirect(String)
     * @see GlobalObjectHandler#getHandler(SessionController, GlobalObjectClientBean, ProviderContext)
     */
    @Override
    public ObjectHandler getHandler(SessionController sessionController, String id) throws ApiException {
        // Null and empty ids both lead here; the returned handler has no object and no provider
        // context, which is the state create starts from.
        if (id == null || id.isEmpty())
            return new UserHandler(sessionController, null, null);

        // Objects.findObject resolves the id forms listed for getDirect; a result that is not a
        // GlobalObjectClientBean fails this cast with a ClassCastException.
        GlobalObjectClientBean obj = (GlobalObjectClientBean) Objects.findObject(sessionController, id);

        // The handler is chosen from the resolved object, so it need not be a UserHandler, and the
        // provider context is always passed as null.
        return GlobalObjectHandler.getHandler(sessionController, obj, null);
    }

    /**
     * Creates a new user.
     * 
     * @param data
     *            properties of the user
     * @param properties
     *            requested properties
     * @return properties
     * @throws ApiException
     *             api exception
     */
    @Override
    @ApiDoc(nickname = "user",
            group = Groups.OBJECT_CREATE,
            version = "1.0.0",
            category = Category.CORE_ADMINISTRATION,
            summary = "create a user",
            notes   = "Create a new user account. The username and one email address are required. "
                    + "When no \"targetfolder\" is defined, the user will be saved in \"/valdator/roi/Administration/User\". The id of the created user will be returned by default.")
    @ApiDocParams(values = { @ApiDocParam(name        = "handler",
                                          desc        = "the user handler",
                                          arrayTypes  = "user"),
                             @ApiDocParam(name        = "data",
                                          desc        = "list of data to set",
                                          modelName   = "UserCreateData",
                                          params      = { @ApiDocModelParam(name     = "targetfolder",
                                                                            desc     = "storage place of the user account",
                                                                            type     = ApiDocModelParam.ReturnType.STRING),
                                                          @ApiDocModelParam(name     = "username",
                                                                            desc     = "name of the user",
                                                                            type     = ApiDocModelParam.ReturnType.STRING,
                                                                            required = true),
                                                          @ApiDocModelParam(name     = "password",
                                                                            desc     = "password of the user",
                                                                            type     = ApiDocModelParam.ReturnType.STRING),
                                                          @ApiDocModelParam(name     = "emailaddresses",
                                                                            desc     = "email addresses of the user, separated by \";\"or \",\"",
                                                                            type     = ApiDocModelParam.ReturnType.STRING,
                                                                            required = true),
                                                          @ApiDocModelParam(name     = "admin",
                                                                            desc     = "true:<br />set user as admin<br />false (default)",
                                                                            type     = ApiDocModelParam.ReturnType.BOOLEAN),
                                                          @ApiDocModelParam(name     = "familyname",
                                                                            desc     = "family name of the user",
                                                                            type     = ApiDocModelParam.ReturnType.STRING),
                                                          @ApiDocModelParam(name     = "givenname",
                                                                            desc     = "given name of the user",
                                                                            type     = ApiDocModelParam.ReturnType.STRING),
                                                          @ApiDocModelParam(name     = "language",
                                                                            desc     = "language of the UI, de or en (default)",
                                                                            type     = ApiDocModelParam.ReturnType.STRING),
                                                          @ApiDocModelParam(name     = "quotaallocatedstorage",
                                                                            desc     = "maximum allowed storage (quota) for the user",
                                                                            type     = ApiDocModelParam.ReturnType.INTEGER)}) })
    @ApiDocExclude(types = { "source" })
    public PropertyMap create(PropertyMap data, Collection<String> properties) throws ApiException {
        // The transaction handler is closed by try-with-resources; rth.end() is only reached when
        // every step succeeds, so any exception leaves the close to the handler without an end
        // call.
        try (RoiTransactionHandler rth = new RoiTransactionHandler();) {
            rth.begin();
            // The default is "" and the null check also covers a stored null; either way a missing
            // folder becomes "/valdator/roi/Administration/User".
            String targetFolder = data.getString("targetfolder", "");
            if (targetFolder == null || targetFolder.isEmpty()) {
                targetFolder = "/valdator/roi/Administration/User";
            }
            // The lookup accepts a path or an id; an object that is not a folder fails the cast,
            // and that ClassCastException is converted by the catch at the end.
            FolderObjectClientBean destinationFolder = (FolderObjectClientBean) sessionController.findGlobalObjectByPathOrId(targetFolder);
            if (destinationFolder == null) {
                // A missing folder is reported to ExceptionUtils with the message, a resource key
                // and the code 103.
                ExceptionUtils
                        .handleException("Given destination folder was not found: " + targetFolder,
                                         "valdator.roi.remote.exception.DestinationFolderNotFound",
                                         103);
            }

            String userName = data.getString("username", null);
            String emailAddressesString = data.getString("emailaddresses", null);
            // An empty username passes this check, while the email string must be present and
            // non-empty; the thrown ApiMissingParameterException also passes through
            // ApiException.get in the catch.
            if (userName == null || emailAddressesString == null || emailAddressesString.isEmpty()) {
                throw new ApiMissingParameterException("Username or Mailaddress is missing");
            }
            StringTokenizer st = new StringTokenizer(emailAddressesString, ";,");
            int len = st.countTokens();
            String[] emailAddresses = new String[len];
            for (int i = 0; i < len; i++)
                emailAddresses[i] = st.nextToken().toString().trim();

            DirectoryUserObjectSessionFacade userSessionFacade = new DirectoryUserObjectSessionFacade(sessionController);
            userSessionFacade.setWithTransaction(true);
            userSessionFacade.setDestinationFolder(destinationFolder);
            userSessionFacade.setUserName(userName);
            // A missing password is passed on as null.
            userSessionFacade.setPassWord(data.getString("password", null));
            userSessionFacade.setEmailAddresses(emailAddresses);
            // A missing quota is passed as -1.
            userSessionFacade.setQuotaAllocatedStorage(data.getLong("quotaallocatedstorage", -1L));

            // A missing admin flag means the new user is not an admin.
            boolean admin = data.getBoolean("admin", false);
            userSessionFacade.setAdminEnabled(admin);

            String familyName = data.getString("familyname", "");
            String givenName = data.getString("givenname", "");
            // Language defaults to "en" and is always set, while the family and given names below
            // are set only when they are non-empty.
            String language = data.getString("language", "en");
            if (!familyName.isEmpty())
                userSessionFacade.setFamilyName(familyName);
            if (!givenName.isEmpty())
                userSessionFacade.setGivenName(givenName);
            userSessionFacade.setLanguage(language);

            // The created object is stored through setObject, which fills both the superclass
            // object and the user field that getWithId reads below.
            DirectoryUserObjectClientBean user = (DirectoryUserObjectClientBean) userSessionFacade.create();
            setObject(user);

            // The transaction is ended before the requested properties are read back, so getWithId
            // runs outside it.
            rth.end();

            return getWithId(properties);
        } catch (Exception e) {
            // Every failure in the block, including the missing-parameter case, is converted by
            // ApiException.get and thrown.
            throw ApiException.get(e);
        }
    }

    /**
     * Sets user.
     * 
     * @param object
     *            user
     */
    @Override
    public void setObject(Object object) {
        // The superclass is updated first; the cast then throws ClassCastException for any
        // non-user object, unlike the constructor, which ignores other types. A null object passes
        // the cast and clears user.
        super.setObject(object);
        user = (DirectoryUserObjectClientBean) object;
    }

    /**
     * Five property names are matched case-insensitively and read from the user; each failure,
     * including a NullPointerException from a null user or profile, is wrapped in
     * ApiInternalServerErrorException. Any other name falls through to the superclass.
     */
    @Override
    @ApiDoc(nickname          = "getUser",
            version           = "1.0.0",
            category          = Category.CORE_ADMINISTRATION,
            group             = Groups.OBJECT_GET,
            summary           = "get a user",
            notes             = "Get informations about a user.")
    @ApiDocParams(values      = { @ApiDocParam(name     = "id",
                                               desc     = "name (user://roi) or id of the user<br />"
                                                        + "type of IDs:<br />"
                                                        + "<ul class=\"valdator-list\">"
                                                        + "<li>123456 <i>(object id)</i></li>"
                                                        + "<li>9999|654321|123456 <i>(object node id (used for trees)</i></li>"
                                                        + "<li>uuid://1111-2222-3333-4444 <i>(uuid of an object)</i></li>"
                                                        + "<li>remoteid://remoteIdent;remoteId <i>(object with remoteId and remoteIdent)</i></li>"
                                                        + "</ul>"),
                                  @ApiDocParam(name        = "handler",
                                               desc        = "the handler",
                                               arrayTypes  = "user"),
                                  @ApiDocParam(name        = "properties",
                                               desc        = "property to request. Properties to request: familyname, givenname, admin, emailaddresses and language."
                                                           + "<br />A list of additional requestable properties can be found <a href=\"/api-docs/objdoc/index.html\" target=\"_blank\">here</a>."
                                                           + " In swagger only one property can be set. Requesting an additional property an additional parameter \"properties\" must be added.",
                                               required    = false) })
    public Object getDirect(String property) throws ApiException {
        if ("familyname".equalsIgnoreCase(property)) {
            try {
                // A user without an info profile throws here, and the catch reports it as a read
                // error.
                return user.getInfoUserProfile().getFamilyName();
            } catch (Exception e) {
                throw new ApiInternalServerErrorException("Error try to read family name", e);
            }
        }
        if ("givenname".equalsIgnoreCase(property)) {
            try {
                return user.getInfoUserProfile().getGivenName();
            } catch (Exception e) {
                throw new ApiInternalServerErrorException("Error try to read given name", e);
            }
        }
        if ("admin".equalsIgnoreCase(property)) {
            try {
                // The flag is returned as the bean provides it.
                return user.getAdminenabled();
            } catch (Exception e) {
                throw new ApiInternalServerErrorException("Error try to read admin enabled", e);
            }
        }

        if ("emailaddresses".equalsIgnoreCase(property)) {
            try {
                    EmailUserProfileObjectClientBean[] emailUserProfiles = user.getEmailUserProfiles();
                    // A null or empty profile array returns nothing here and instead falls through
                    // to super.getDirect at the end.
                    if (emailUserProfiles != null && emailUserProfiles.length > 0) {
                        String emailaddresses = emailUserProfiles[0].getEmailAddress();
                        for (int i = 1;  i < emailUserProfiles.length; i++) {
                            emailaddresses += ";" + emailUserProfiles[i].getEmailAddress();
                        }
                        
                        return emailaddresses;
                    }
                } catch (Exception e) {
                    throw new ApiInternalServerErrorException("Error try to read email", e);
                }
        } else if ("language".equalsIgnoreCase(property)) {
            try {
                // Language comes from the same info profile as the names, so a missing profile
                // fails in the same way.
                InfoUserProfileObjectClientBean infoUserProfile = user.getInfoUserProfile();
                return infoUserProfile.getLanguage();
            } catch (Exception e) {
                throw new ApiInternalServerErrorException("Error try to read language", e);
            }
        }
        
        // Every name not matched above, and emailaddresses for a user without profiles, is
        // resolved by the superclass.
        return super.getDirect(property);

    }

    /**
     * Eight property names are also recorded in the update map under the name exactly as the
     * caller wrote it. Every property, recorded or not, is then passed to the superclass.
     */
    @Override
    public void setDirect(String property, Object value) throws ApiException {
        if ("username".equalsIgnoreCase(property)) {
            update.put(property, value);
        } else if ("familyname".equalsIgnoreCase(property)) {
            update.put(property, value);
        } else if ("givenname".equalsIgnoreCase(property)) {
            update.put(property, value);
        } else if ("emailaddresses".equalsIgnoreCase(property)) {
            update.put(property, value);
        } else if ("password".equalsIgnoreCase(property)) {
            update.put(property, value);
        } else if ("language".equalsIgnoreCase(property)) {
            update.put(property, value);
        } else if ("passwordntlm".equalsIgnoreCase(property)) {
            update.put(property, value);
        } else if ("passwordlm".equalsIgnoreCase(property)) {
            update.put(property, value);
        }

        super.setDirect(property, value);
    }

    /**
     * Keyed by property name with the caller's casing, so "FamilyName" and "familyname" become
     * separate entries; a repeated name keeps the last value.
     */
    private final HashMap<String, Object> update = new HashMap<>();

    /**
     * Updates user.
     * 
     * @param data
     *            properties
     * @param properties
     *            requested properties
     * @return properties
     * @throws ApiException
     *             api exception
     */
    @Override
    @ApiDoc(group         = Groups.OBJECT_UPDATE,
            nickname      = "updateUser",
            version       = "1.0.0",
            summary       = "update a user",
            notes         = "Update data of a user.",
            category      = Category.CORE_ADMINISTRATION)
    @ApiDocParams(values  = { @ApiDocParam(name     = "id",
                                           desc     = "id of the user<br />type of ID:<br />"
                                                    + "<ul class=\"valdator-list\"><li>123456 <i>(object id)</i></li><li>user://roi <i>(user name)</i></li></ul>"),
                              @ApiDocParam(name     = "handler",
                                           desc     = "the user handler",
                                           arrayTypes = "user"),
                              @ApiDocParam(name     = "data",
                                           desc     = "list of data to set",
                                           required = false,
                                           modelName   = "UserUpdateData",
                                           params = { @ApiDocModelParam(name = "username",
                                                                        desc = "name of the user     ",
                                                                        type = ApiDocModelParam.ReturnType.STRING),
                                                      @ApiDocModelParam(name = "password",
                                                                        desc = "password of the user",
                                                                        type = ApiDocModelParam.ReturnType.STRING),
                                                      @ApiDocModelParam(name = "emailaddresses",
                                                                        desc = "email address of the user, separated through \";\" or \",\"",
                                                                        type = ApiDocModelParam.ReturnType.STRING),
                                                      @ApiDocModelParam(name = "admin",
                                                                        desc = "true: enable user as admin, false: disable user as admin",
                                                                        type = ApiDocModelParam.ReturnType.BOOLEAN),
                                                      @ApiDocModelParam(name = "familyname",
                                                                        desc = "family name of the user",
                                                                        type = ApiDocModelParam.ReturnType.STRING),
                                                      @ApiDocModelParam(name = "givenname",
                                                                        desc = "given name of the user",
                                                                        type = ApiDocModelParam.ReturnType.STRING),
                                                      @ApiDocModelParam(name = "description",
                                                                        desc = "description of the user",
                                                                        type = ApiDocModelParam.ReturnType.STRING),
                                                      @ApiDocModelParam(name = "passwordnt",
                                                                        desc = "set a hashed password for a network, if the password can not be set over password, e.g. at samba networks.",
                                                                        type = ApiDocModelParam.ReturnType.STRING),
                                                      @ApiDocModelParam(name = "mandatoridentifier",
                                                                        desc = "The system can be programmatically adjusted to mandator. If this is true, enter here the mandator.",
                                                                        type = ApiDocModelParam.ReturnType.STRING),
                                                      @ApiDocModelParam(name = "defaultrolename",
                                                                        desc = "Here, another user can be entered. This means that the current user get the rights of the associated.",
                                                                        type = ApiDocModelParam.ReturnType.STRING),
                                                      @ApiDocModelParam(name = "quotaallocatedstorage",
                                                                        desc = "maximum allowed storage (quota) for the user, admin only can set quota",
                                                                        type = ApiDocModelParam.ReturnType.INTEGER)}),
                              @ApiDocParam(name       = "updatehandler",
                                                 desc = "the update handler",
                                                 arrayTypes = "user") })
    public PropertyMap update(PropertyMap data, Collection<String> properties) throws ApiException {
        // updateUser must run first: it removes the user-specific keys from data, so super.update
        // only sees what is left. With the order swapped, the superclass would also receive keys
        // such as password and username.
        updateUser(data);
        super.update(data, properties);
        // The properties are read after updateUser has replaced user with the updated object.
        return getWithId(properties);
    }

    /**
     * Every user-specific key is read and then removed from the caller's map, so the caller's
     * PropertyMap is changed. The values are then applied to a session facade inside one
     * transaction, and the updated object replaces user.
     */
    private void updateUser(PropertyMap data) throws ApiException {
        try (RoiTransactionHandler rth = new RoiTransactionHandler();) {
            rth.begin();
            DirectoryUserObjectSessionFacade userSessionFacade = new DirectoryUserObjectSessionFacade(sessionController);
            userSessionFacade.setWithTransaction(true);
            
            // The one-argument getString is treated as null when a key is absent; each value is
            // null-checked before use.
            String email = data.getString("emailaddresses");
            data.remove("emailaddresses");
            String familyName = data.getString("familyname");
            data.remove("familyname");
            String givenName = data.getString("givenname");
            data.remove("givenname");
            String userName = data.getString("username");
            data.remove("username");
            String description = data.getString("description");
            data.remove("description");
            // The current flag is the default, so an absent "admin" key yields the present value,
            // and the comparison below then leaves admin status unchanged.
            boolean adminenabled = data.getBoolean("admin", user.getAdminenabled());
            data.remove("admin");
            String password = data.getString("password");
            data.remove("password");
            String passwordNT = data.getString("passwordnt");
            data.remove("passwordnt");
            String passwordLM = data.getString("passwordlm");
            data.remove("passwordlm");
            String language = data.getString("language");
            data.remove("language");
            String mandatorIdentifier = data.getString("mandatoridentifier");
            data.remove("mandatoridentifier");
            String defaultRoleName = data.getString("defaultrolename");
            data.remove("defaultrolename");
            
            if(email != null && !email.isEmpty()) {
                StringTokenizer st = new StringTokenizer(email, ";,");
                int len = st.countTokens();
                String[] emailAddresses = new String[len];
                for (int i = 0; i < len; i++)
                    emailAddresses[i] = st.nextToken().toString().trim();
                userSessionFacade.setEmailAddresses(emailAddresses);
            }
            if(familyName != null && !familyName.isEmpty())
                userSessionFacade.setFamilyName(familyName);
            if(givenName != null && !givenName.isEmpty())
                userSessionFacade.setGivenName(givenName);
            // The facade always receives a username: either the new one or the user's current
            // name.
            if(userName != null && !userName.isEmpty())
                userSessionFacade.setUserName(userName);
            else
                userSessionFacade.setUserName(user.getName());
            if(description != null && !description.isEmpty())
                userSessionFacade.setDescription(description);
            // Admin status is only sent when it differs from the current value; for example, true
            // on a user who is already an admin sends nothing.
            if(adminenabled != user.getAdminenabled())
                userSessionFacade.setAdminEnabled(adminenabled);
            
            if(password != null && !password.isEmpty())
                userSessionFacade.setPassWord(password);
            if(language != null && !language.isEmpty())
                userSessionFacade.setLanguage(language);
            
            // The NT and LM hashes bypass the facade and each go through its own UserManager
            // update, with the current name. Both run before the facade update, so user.getName()
            // is still the old name even when the username changes.
            if (passwordNT != null && !passwordNT.isEmpty()) {
                UserManagerBean umb = new UserManagerBean();
                umb.setUserName(user.getName());
                umb.setSambaNTPassword(passwordNT);
                UserManager um = new UserManager(sessionController);
                um.update(umb, user);
            }
            if( passwordLM != null && !passwordLM.isEmpty() ){
                UserManagerBean umb = new UserManagerBean();
                umb.setUserName(user.getName());
                umb.setSambaLMPassword(passwordLM);
                UserManager um = new UserManager(sessionController);
                um.update(umb, user);
            }
            
            
            // Quota is applied only when the session user is an admin; otherwise the key stays in
            // data and reaches super.update. Only here is the key removed from data after its
            // value is read.
            if (data.containsKey("quotaallocatedstorage") && sessionController.isAdminEnabled()) {
                long quota = data.get("quotaallocatedstorage").getLong();
                userSessionFacade.setQuotaAllocatedStorage(quota);
                data.remove("quotaallocatedstorage");
            }
            
            if ( mandatorIdentifier != null && !mandatorIdentifier.isEmpty() ) 
                userSessionFacade.setMandatorIdentifier(mandatorIdentifier);
        
            if ( defaultRoleName != null && !defaultRoleName.isEmpty() ) 
                userSessionFacade.setDefaultRoleName(defaultRoleName);
            
            // The facade is pointed at the existing object by id, and the object it returns
            // replaces user.
            userSessionFacade.setGlobalObject(user.getId());
            user = (DirectoryUserObjectClientBean) userSessionFacade.update();
            
            // As in create, end is only reached when every step succeeds.
            rth.end();
        } catch (Exception e) {
            // Failures go to ApiException.handle instead of being thrown here; updateUser has no
            // throw after this call, so whether update goes on depends on that call.
            ApiException.handle(e);
        }
    }

}
