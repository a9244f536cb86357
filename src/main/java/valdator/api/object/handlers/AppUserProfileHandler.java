/*
 * Exposes profile entries of the logged-in user, addressed by ids of the form application.keyword.
 * getHandler parses such an id and loads the matching entry. create either updates an existing
 * entry with the same application and keyword or builds a new one through the session facade.
 * getDirect and setDirect map the properties id, app, key and value onto the profile bean and
 * otherwise fall back to GlobalObjectHandler. setObject keeps the typed field in step with the
 * object held by the base class, so both are set together.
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
import valdator.api.common.exceptions.usage.ApiInvalidParameterException;
import valdator.api.common.exceptions.usage.ApiMissingParameterException;
import valdator.api.object.providers.ProviderContext;
import valdator.commons.logging.Log;
import valdator.roi.ejb.client.beans.AppUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.AppUserProfileObjectSessionFacade;

import java.util.Collection;

public class AppUserProfileHandler extends GlobalObjectHandler {

    /**
     * Typed view of the handled object, assigned only through setObject; null until an object is
     * set, which getDirect checks.
     */
    protected AppUserProfileObjectClientBean appUserProfileObject;

    /**
     * Registers this handler class with BeanHandler for the profile bean class; each call of this
     * constructor performs the registration again.
     */
    public AppUserProfileHandler(){
    	BeanHandler.registerHandler(AppUserProfileObjectClientBean.class, AppUserProfileHandler.class);
    }
    
	public AppUserProfileHandler(SessionController sessionController, Object object, ProviderContext providerContext) {
		super(sessionController, object, providerContext);
	}

	@Override
    public ObjectHandler getHandler(SessionController sessionController, String id) throws ApiException {
        AppUserProfileObjectClientBean appUserProfileObject = null;
        // A null or empty id gives a handler without an object, for example as the target of
        // create.
        if(id == null || id.isEmpty()) {
        	return new AppUserProfileHandler(sessionController, null, null);
        } else {
        	// ids have the form "<application>.<keyword>"
        	int i = id.indexOf(".");
        	// Splits at the first dot, so "webui.valdator.roiwebui.ShowHighlighting" gives app
        	// "webui" and key "valdator.roiwebui.ShowHighlighting". Keys may contain dots, app names
        	// may not.
        	if (i < 0) {
        		// An id without any dot, such as "webui", is rejected.
        		throw new ApiInvalidParameterException("id " + id + " does not have the required format");
        	}
        	String app = id.substring(0, i);
        	// An id ending in a dot, such as "webui.", gives app "webui" and an empty key, which
        	// is passed on to the lookup.
        	String key = id.substring(i+1);
        	try {
				// The entry is always looked up for the logged-in user, never for another user.
				DirectoryUserObjectClientBean user = sessionController.getLoginUser();
				appUserProfileObject = user.getApplicationUserProfile(app, key);
				AppUserProfileHandler handler = new AppUserProfileHandler(sessionController, appUserProfileObject, null);
				return handler;
			} catch (Exception e) {
				// Exceptions from the lookup are passed to ApiException.handle.
				ApiException.handle(e);
			}
        }
        return null;
    }

	@Override
	public void setObject(Object object) {
		super.setObject(object);
		// The cast runs after super.setObject, so object must be a profile bean or null.
		this.appUserProfileObject = (AppUserProfileObjectClientBean)object;
	}

	
    @Override
    @ApiDoc(group = Groups.OBJECT_CREATE, nickname = "appuserprofile", version = "1.0.0", summary = "create an app user profile", notes = "Create an app user profile for the user of the session. "
            + "If an app with the same name already exists, this app will be updated. Returns the id of the successfully created app by default."
            + "<br /><br />Example:<br />"
            + "{<br />"
            + "&emsp;\"app\": \"webui\"<br />"
            + "&emsp;\"value\": \"false\"<br />"
            + "&emsp;\"key\": \"valdator.roiwebui.ShowHighlighting\"<br />"
            + "}<br />"
            + "(The application and parameter already exists, so it will be updated.)", category = Category.CORE_ADMINISTRATION)
    @ApiDocParams(values = {
            @ApiDocParam(name = "handler", desc = "the app user profile handler", arrayTypes = "appuserprofile"),
            @ApiDocParam(name = "data", desc = "list of additional data to set", modelName = "AppUserProfileDatas", params = {
            @ApiDocModelParam(name = "app", desc = "name of the application", type = ApiDocModelParam.ReturnType.STRING),
            @ApiDocModelParam(name = "key", desc = "key of the application", type = ApiDocModelParam.ReturnType.STRING),
            @ApiDocModelParam(name = "value", desc = "value of the application", type = ApiDocModelParam.ReturnType.STRING) }) })
    @ApiDocExclude(types = {"source"})
    public PropertyMap create(final PropertyMap data, final Collection<String> properties) throws ApiException {
    	
        String app = data.getString("app");
        String key = data.getString("key");
        
        // Both app and key are required and must be non-empty; value is optional.
        if (isEmpty(app)) {
            throw new ApiMissingParameterException("Missing value for \"app\"");
        }
        if (isEmpty(key)) {
            throw new ApiMissingParameterException("Missing value for \"key\"");
        }
        AppUserProfileObjectClientBean appUserProfileObject = null;
        // A lookup failure is only logged and treated as no existing entry, so creation goes
        // ahead.
        try {
        	DirectoryUserObjectClientBean user = sessionController.getLoginUser();
        	appUserProfileObject = user.getApplicationUserProfile(app, key);
		} catch (Exception e) {
			Log.info(e);
		}
        if (appUserProfileObject != null) {
        	// An existing entry with the same app and key is made the handled object and updated
        	// with the same data and properties instead of being created again.
        	setObject(appUserProfileObject);
        	return update(data, properties);
        }
       
        try {
            AppUserProfileObjectSessionFacade appUserProfileFacade = new AppUserProfileObjectSessionFacade(sessionController);
            // The new entry is created in a transaction, owned by the logged-in user, with a value
            // that may be null if the data has none.
            appUserProfileFacade.setWithTransaction(true);
            appUserProfileFacade.setApplication(app);
            appUserProfileFacade.setKeyword(key);
            appUserProfileFacade.setValue(data.getString("value"));         
            appUserProfileFacade.setDirectoryUserObject(sessionController.getLoginUser());
            appUserProfileFacade.setKeywordWithId(true);
            // The created bean becomes the handled object so that getWithId reads from it.
            setObject(appUserProfileFacade.create());
        } catch (Exception e) {
            ApiException.handle(e);
        }
        
        return getWithId(properties);
    }



	@Override
	@ApiDoc(nickname = "getApp", version = "1.0.0", category = Category.CORE_ADMINISTRATION, group = Groups.OBJECT_GET, summary = "get an appuserprofile", notes = "Get an appuserprofile.")
	@ApiDocParams(values = {
			@ApiDocParam(name = "id", desc = "id of the app<br />type of IDs:<br /><ul class=\"valdator-list\"><li>123456 <i>(object id)</i></li><li>9999|654321|123456 <i>(object node id (used for trees)</i></li><li>uuid://1111-2222-3333-4444 <i>(uuid of an object)</i></li><li>remoteid://remoteIdent;remoteId <i>(object with remoteId and remoteIdent)</i></li></ul>"),
			@ApiDocParam(name = "handler", desc = "the handler", arrayTypes = "apuserprofile"),
			@ApiDocParam(name = "properties", desc = "property to request. Properties to request: id (id of the app), app (name of the app), key (key name of an app entry), value (value of an app entry)."
					+ "<br />A list of additional requestable properties can be found <a href=\"/api-docs/objdoc/index.html\" target=\"_blank\">here</a>. "
					+ "In swagger only one property can be set. Requesting an additional property an additional parameter \"properties\" must be added.", required = false)
			})
	public Object getDirect(String property) throws ApiException {
		if (appUserProfileObject != null) {
			try {
				if("id".equals(property)) {
					// Rebuilds the id that getHandler parses: app "webui" and key "a.b" give
					// "webui.a.b", and splitting at the first dot gives back the same pair.
					return appUserProfileObject.getApplication() + "." + appUserProfileObject.getAppKeyWord();
				} else if("app".equals(property)) {
					return appUserProfileObject.getApplication();
				} else if("key".equals(property)) {
					return appUserProfileObject.getAppKeyWord();
				} else if("value".equals(property)) {
					return appUserProfileObject.getAppValue();
				}
			} catch (Exception e) {
				// An exception while reading is only printed, and the property is then looked up
				// through the base class.
				e.printStackTrace();
			}
		}
		// Other property names, or a handler without a profile object, fall back to
		// GlobalObjectHandler.
		return super.getDirect(property);
	}


	@Override
	public void setDirect(String property, Object value) throws ApiException {
		try {
			// Only key and value are written to the profile bean; app cannot be changed here.
			if("key".equals(property)) {
				appUserProfileObject.setAppKeyWord((String)value);
			} else if("value".equals(property)) {
				appUserProfileObject.setAppValue((String)value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Every property, including key and value, is also passed to the base class after the bean
		// is written.
		super.setDirect(property, value);
	}




	/**
	 * True for null or an empty string.
	 */
	private boolean isEmpty(String string) {
        return string == null || string.isEmpty();
	}
}
