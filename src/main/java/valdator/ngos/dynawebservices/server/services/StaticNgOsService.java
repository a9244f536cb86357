/*
 * Exposes web service operations in two layers. Each public operation passes its request and a
 * new, empty response bean of the matching type to the inherited invoke, then casts the result
 * back. The ...Impl methods build the real responses from the request, the web service session
 * bean and a SessionController. Login creates that controller from the request's credentials and
 * stores it in the web session helper and as a session attribute, so logout, property reads and
 * connection checks can work with it. Property data comes from the meta database through
 * MetaDbUtils, and server-side beans are copied into client beans. The locale that login prepares
 * is later used to resolve texts.
 */
package valdator.ngos.dynawebservices.server.services;

import valdator.agceptit.dynawebservices.client.beans.DeploymentDescriptorRequestBean;
import valdator.agceptit.dynawebservices.client.beans.DeploymentDescriptorResponseBean;
import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.agceptit.dynawebservices.client.beans.ExtendedLoginRequestBean;
import valdator.agceptit.dynawebservices.client.beans.ExtendedLoginResponseBean;
import valdator.agceptit.dynawebservices.client.beans.GetTextRequestBean;
import valdator.agceptit.dynawebservices.client.beans.GetTextResponseBean;
import valdator.agceptit.dynawebservices.client.beans.GetVersionResponseBean;
import valdator.agceptit.dynawebservices.client.beans.LoginRequestBean;
import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.beans.LogoutRequestBean;
import valdator.agceptit.dynawebservices.client.beans.LogoutResponseBean;
import valdator.agceptit.dynawebservices.client.beans.TypeMappingResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.agceptit.dynawebservices.client.metadb.beans.GetPropertyResponseBean;
import valdator.agceptit.dynawebservices.client.metadb.beans.IsConnectedRequestBean;
import valdator.agceptit.dynawebservices.client.metadb.beans.IsConnectedResponseBean;
import valdator.agceptit.dynawebservices.client.metadb.beans.ListPropertyResponseBean;
import valdator.agceptit.dynawebservices.client.metadb.beans.MetaDbPropertyElementBean;
import valdator.agceptit.dynawebservices.client.metadb.beans.MetaDbPropertyEntryBean;
import valdator.agceptit.dynawebservices.client.metadb.beans.PropertyChangesRequestBean;
import valdator.agceptit.dynawebservices.client.metadb.beans.PropertyChangesResponseBean;
import valdator.agceptit.dynawebservices.client.metadb.beans.PropertyRequestBean;
import valdator.agceptit.metadb.client.beans.PropertyIdentifierBean;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.common.VersionInfo;
import valdator.roi.common.utils.CommonUtils;
import valdator.roi.ejb.common.AssociatedGroupOfDirectoryObject;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.metadb.beans.MetaDbPropertyBean;
import valdator.roi.metadb.beans.MetaDbPropertyBundleBean;
import valdator.roi.metadb.common.MetaDbUtils;
import valdator.webcomponents.common.WebResourcesHelper;
import valdator.webcomponents.common.WebSessionHelper;
import valdator.webcomponents.webservices.beans.WebServiceSessionBean;

import java.util.Locale;
import java.util.Vector;

/**
 * Each public entry point returns whatever invoke yields, cast to the expected response type, so
 * invoke must return a bean of that type or the cast throws ClassCastException.
 */
public class StaticNgOsService extends DynaWebservicesNgOsHandlerImpl {

	public DeploymentDescriptorResponseBean getDeploymentDescriptor(DeploymentDescriptorRequestBean requestBean)
			throws DynaWebservicesException {
		return (DeploymentDescriptorResponseBean) super.invoke(requestBean, new DeploymentDescriptorResponseBean());
	}

	public LoginResponseBean login(final LoginRequestBean requestBean) throws DynaWebservicesException {
		return (LoginResponseBean) super.invoke(requestBean, new LoginResponseBean());
	}

	public GetVersionResponseBean getVersion(DynaGenericRequestBean requestBean) throws DynaWebservicesException {
		return (GetVersionResponseBean) super.invoke(requestBean, new GetVersionResponseBean());
	}

	public ExtendedLoginResponseBean extendedLogin(final ExtendedLoginRequestBean requestBean)
			throws DynaWebservicesException {
		return (ExtendedLoginResponseBean) super.invoke(requestBean, new ExtendedLoginResponseBean());
	}

	public LogoutResponseBean logout(final LogoutRequestBean requestBean) throws DynaWebservicesException {
		return (LogoutResponseBean) super.invoke(requestBean, new LogoutResponseBean());
	}

	public GetPropertyResponseBean getProperty(final PropertyRequestBean requestBean) throws DynaWebservicesException {
		// The identifier must be non-null, because the key is read for logging before invoke runs.
		System.err.println("StaticNgOsService: getProperty: " + requestBean.getIdentifier().getPropertyKey());
		return (GetPropertyResponseBean) super.invoke(requestBean, new GetPropertyResponseBean());
	}

	public ListPropertyResponseBean listProperties(final PropertyRequestBean requestBean)
			throws DynaWebservicesException {

		return (ListPropertyResponseBean) super.invoke(requestBean, new ListPropertyResponseBean());
	}

	public PropertyChangesResponseBean getPropertyChanges(final PropertyChangesRequestBean requestBean)
			throws DynaWebservicesException {
		return (PropertyChangesResponseBean) super.invoke(requestBean, new PropertyChangesResponseBean());
	}

	public IsConnectedResponseBean isConnected(IsConnectedRequestBean requestBean) throws DynaWebservicesException {
		return (IsConnectedResponseBean) super.invoke(requestBean, new IsConnectedResponseBean());
	}

	public GetTextResponseBean getText(GetTextRequestBean requestBean) throws DynaWebservicesException {
		return (GetTextResponseBean) super.invoke(requestBean, new GetTextResponseBean());
	}

	// ------------------
	// implementation part
	// ------------------

	public GetVersionResponseBean getVersionImpl(DynaGenericRequestBean requestBean,
			WebServiceSessionBean wsSessionBean, SessionController sessionController) throws DynaWebservicesException {
		// The result depends only on the core version; the request, session bean and controller
		// are ignored.
		final GetVersionResponseBean resp = new GetVersionResponseBean();
		resp.setVersion(VersionInfo.getValdatorCoreVersion());
		return resp;
	}

	/**
	 * Connects only when no controller is passed in; otherwise it reconnects an existing one if
	 * needed. Any exception, including one from connect, sets connected to false and goes to
	 * handleException, and the response bean is still returned.
	 */
	public LoginResponseBean loginImpl(final LoginRequestBean requestBean, final WebServiceSessionBean wsSessionBean,
			SessionController sessionController) throws DynaWebservicesException {
		final LoginResponseBean responseBean = new LoginResponseBean();
		try {
			// sessioncontroller according to ngos dynawebservices pattern
			// tag::AttributeBenutzen[]
			if (sessionController == null) {
				String user = requestBean.getUserName();
				String serviceName = "StaticNgOsService";
				CredentialObject credential = new CredentialObject();
				credential.setUserName(user);
				credential.setPassWord(requestBean.getPassWord());
				// The module info is the fixed service name, unlike extendedLoginImpl, which takes
				// it from the request.
				credential.setModulInfo(serviceName);
				// Storing the new controller in both the request's web session and the session
				// attribute "SessionController" lets later calls in the same session find it.
				sessionController = SessionController.connect(credential);
				WebSessionHelper.setSessionController(wsSessionBean.getRequest(), sessionController);
				wsSessionBean.setAttribute("SessionController", sessionController);
			} else {
				sessionController.reconnectIfNeeded();
			}
			// end::AttributeBenutzen[]

			if (wsSessionBean != null) {
				// The locale is prepared only when the session has none yet, so a repeated login
				// keeps the locale set by the first one.
				if (wsSessionBean.getLocale() == null) {
					prepareLocale(sessionController, wsSessionBean, null);
				}
			}
			// Reached only when connecting or reconnecting threw no exception.
			responseBean.setConnected(true);
		} catch (Exception e) {
			responseBean.setConnected(false);
			handleException(e, responseBean);
		}
		return responseBean;
	}

	/**
	 * Builds a Locale from the login user's profile language, an empty country and the mandator as
	 * the variant. For example, language "de" and mandator "M1" give Locale("de", "", "M1").
	 */
	private void prepareLocale(SessionController sessionController, WebServiceSessionBean wsSessionBean,
			String globalMandator) throws Exception {
		CommonUtils commonUtils = new CommonUtils();
		String mandatorIdent = commonUtils.getMandator(sessionController);
		String language = sessionController.getLoginUser().getInfoUserProfile().getLanguage();
		// A null mandator becomes an empty string, so the Locale gets no variant instead of
		// receiving null.
		if (mandatorIdent == null) {
			mandatorIdent = "";
		}
		Locale localeNew = new Locale(language, "", mandatorIdent);
		wsSessionBean.setLocale(localeNew);
	}

	/**
	 * Unlike loginImpl, this takes module and client info from the request and neither calls
	 * reconnectIfNeeded nor prepares a locale.
	 */
	public ExtendedLoginResponseBean extendedLoginImpl(final ExtendedLoginRequestBean requestBean,
			final WebServiceSessionBean wsSessionBean, SessionController sessionController)
			throws DynaWebservicesException {

		// test connection and drop the session controller if it is no longer connected
		if (sessionController != null) {
			try {
				// The probe counts only an exception as a lost connection. In that case the
				// controller is dropped, and the block below connects a fresh one.
				sessionController.isConnected();
			} catch (Exception e) {
				sessionController = null;
			}
		}

		final ExtendedLoginResponseBean responseBean = new ExtendedLoginResponseBean();
		try {
			if (sessionController == null) {
				String user = requestBean.getUserName();
				String serviceName = requestBean.getModuleInfo();
				CredentialObject credential = new CredentialObject();
				credential.setUserName(user);
				credential.setPassWord(requestBean.getPassWord());
				credential.setModulInfo(serviceName);
				// Client info is set only on this login path.
				credential.setClientInfo(requestBean.getClientInfo());
				sessionController = SessionController.connect(credential);
				WebSessionHelper.setSessionController(wsSessionBean.getRequest(), sessionController);
				wsSessionBean.setAttribute("SessionController", sessionController);
			}
			responseBean.setConnected(true);
		} catch (Exception e) {
			responseBean.setConnected(false);
			handleException(e, responseBean);
		}
		return responseBean;
	}

	public LogoutResponseBean logoutImpl(final LogoutRequestBean requestBean, final WebServiceSessionBean wsSessionBean,
			SessionController sessionController) throws DynaWebservicesException {

		final LogoutResponseBean responseBean = new LogoutResponseBean();
		try {
			// A null controller throws NullPointerException here, which the catch passes to
			// handleException like any other failure.
			sessionController.disconnect();
		} catch (Exception e) {
			handleException(e, responseBean);
		}
		return responseBean;
	}

	public GetPropertyResponseBean getPropertyImpl(final PropertyRequestBean requestBean,
			final WebServiceSessionBean wsSessionBean, SessionController sessionController)
			throws DynaWebservicesException {
		System.err.println("StaticNgOsService: getPropertyImpl: " + requestBean.getIdentifier().getPropertyKey());

		final GetPropertyResponseBean responseBean = new GetPropertyResponseBean();
		try {
			System.err.println("GetProperty-ServerSide: ");
			// All meta database access for this request goes through this helper. Its last found
			// id is used below when the path does not resolve.
			final MetaDbUtils mdbu = new MetaDbUtils(sessionController);

			System.err.println("Looking for Key: " + requestBean.getIdentifier().getPropertyKey());
			MetaDbPropertyBean item = mdbu.findByPath(requestBean.getIdentifier().getPropertyKey());
			if (item != null) {
				System.err.println("got an item");
				MetaDbPropertyEntryBean propertyEntry = new MetaDbPropertyEntryBean();
				// The found item is cast to the server-side entry type. If the path names
				// something else, the ClassCastException is caught below and handled.
				valdator.roi.metadb.beans.MetaDbPropertyEntryBean mdbObject = (valdator.roi.metadb.beans.MetaDbPropertyEntryBean) item;
				// Stored values are passed through replaceStringValue with the entry's data type,
				// and the resulting string array becomes the client entry's value.
				String[] replacedValues = mdbu.replaceStringValue(mdbObject, mdbObject.getEntryDataType());
				System.err.println("name: " + mdbObject.getName());
				System.err.println("id: " + mdbObject.getId());
				propertyEntry.setValue(replacedValues);
				propertyEntry.setName(mdbObject.getName());
				// Numeric ids are turned into strings by concatenation, because the client beans
				// carry ids as text.
				propertyEntry.setId(mdbObject.getId() + "");
				responseBean.setPropertyEntry(propertyEntry);
				responseBean.setId(mdbObject.getId() + "");
			} else {
				System.err.println("got NO item !");
				// When nothing is found, only the id is set, taken from the helper's last found
				// id, and the property entry stays unset.
				responseBean.setId(mdbu.getLastFoundId());
			}
		} catch (Exception e) {
			handleException(e, responseBean);
		}
		return responseBean;
	}

	public ListPropertyResponseBean listPropertiesImpl(final PropertyRequestBean requestBean,
			final WebServiceSessionBean wsSessionBean, SessionController sessionController)
			throws DynaWebservicesException {
		final ListPropertyResponseBean responseBean = new ListPropertyResponseBean();
		try {
			final MetaDbUtils mdbu = new MetaDbUtils(sessionController);
			// Keys starting with "FUNCTION_" do not name a path. They select a computed list, and
			// its response bean is returned directly, so no id is set on it.
			if (requestBean.getIdentifier().getPropertyKey().startsWith("FUNCTION_")) {
				return handleMetaDbFunction(requestBean.getIdentifier(), mdbu, sessionController);
			} else {
				// The path is resolved first so that the response carries an id even when the
				// listing below is empty or null.
				final MetaDbPropertyBean path = mdbu.findByPath(requestBean.getIdentifier().getPropertyKey());
				if (path != null) {
					responseBean.setId(path.getId() + "");
				} else {
					responseBean.setId(mdbu.getLastFoundId());
				}

				final MetaDbPropertyBean[] items = mdbu.getItems(requestBean.getIdentifier().getPropertyKey(),
						(MetaDbPropertyBundleBean) path);
				if (items != null) {
					final int len = items.length;
					// The output array matches the item count by index. Items that are neither
					// entries nor bundles leave a null slot.
					final MetaDbPropertyElementBean[] propElems = new MetaDbPropertyElementBean[len];
					for (int i = 0; i < len; i++) {

						if (items[i] instanceof valdator.roi.metadb.beans.MetaDbPropertyEntryBean) {
							valdator.roi.metadb.beans.MetaDbPropertyEntryBean entry = (valdator.roi.metadb.beans.MetaDbPropertyEntryBean) items[i];
							final MetaDbPropertyEntryBean propertyEntry = new MetaDbPropertyEntryBean();
							final String[] replacedValues = mdbu.replaceStringValue(entry, entry.getEntryDataType());

							propertyEntry.setValue(replacedValues);
							propertyEntry.setName(entry.getName());
							propertyEntry.setId(entry.getId() + "");
							propElems[i] = propertyEntry;
						} else if (items[i] instanceof MetaDbPropertyBundleBean) {

							MetaDbPropertyBundleBean bundle = (MetaDbPropertyBundleBean) items[i];
							// Bundles are copied with name and id only, and their children are not
							// listed.
							final valdator.agceptit.dynawebservices.client.metadb.beans.MetaDbPropertyBundleBean propertyBundle = new valdator.agceptit.dynawebservices.client.metadb.beans.MetaDbPropertyBundleBean();
							propertyBundle.setName(bundle.getName());
							propertyBundle.setId(bundle.getId() + "");
							propElems[i] = propertyBundle;
						}
					}
					// When getItems returns null, no element array is set at all.
					responseBean.setPropertyElements(propElems);
				}
			}
		} catch (Exception e) {
			handleException(e, responseBean);
		}
		return responseBean;
	}

	/**
	 * Only two function keys are recognised. Any other "FUNCTION_" key results in a null element
	 * array.
	 */
	private ListPropertyResponseBean handleMetaDbFunction(PropertyIdentifierBean identifier, MetaDbUtils mdbu,
			SessionController sessionController) throws Exception {
		ListPropertyResponseBean respBean = new ListPropertyResponseBean();
		MetaDbPropertyElementBean[] propElements = null;
		if (identifier.getPropertyKey().equals("FUNCTION_GETALLGROUPS_OF_ACTUAL_USER")) {
			AssociatedGroupOfDirectoryObject[] asso = mdbu.getAllGroupsOfActualUser();
			if (asso != null) {
				int len = asso.length;
				propElements = new MetaDbPropertyElementBean[len];
				for (int i = 0; i < len; i++) {
					// Each group becomes a client bundle holding only the group's directory object
					// name.
					valdator.agceptit.dynawebservices.client.metadb.beans.MetaDbPropertyBundleBean pBean = new valdator.agceptit.dynawebservices.client.metadb.beans.MetaDbPropertyBundleBean();
					pBean.setName(asso[i].getDirectoryObjectClientBean().getName());
					propElements[i] = pBean;
				}
			}
		} else if (identifier.getPropertyKey().equals("FUNCTION_GETALLDRIVE_LOCATIONS")) {
			// The raw Vector is expected to hold String paths, and each element is cast below.
			Vector resultList = null;
			try {
				resultList = mdbu.getAllDriveLocations(identifier.getMachineUniqueId());
			} catch (Throwable t) {
				// Any Throwable from the drive lookup, errors included, is printed and treated as
				// no result. This path therefore yields an empty array, not null.
				t.printStackTrace(System.err);
			}
			int size = 0;
			if (resultList != null) {
				size = resultList.size();
			}
			propElements = new MetaDbPropertyElementBean[size];
			for (int i = 0; i < size; i++) {
				valdator.agceptit.dynawebservices.client.metadb.beans.MetaDbPropertyBundleBean pBean = new valdator.agceptit.dynawebservices.client.metadb.beans.MetaDbPropertyBundleBean();
				String path = (String) resultList.elementAt(i);
				pBean.setName(path);
				propElements[i] = pBean;
			}
		}
		respBean.setPropertyElements(propElements);
		return respBean;
	}

	/**
	 * The same array instance is handed to every property changes response.
	 */
	private final static String[] changedIds;

	static {
		// The single marker value "all" is the only change id ever reported.
		changedIds = new String[] { "all" };
	}

	@Deprecated
	public PropertyChangesResponseBean getPropertyChangesImpl(final PropertyChangesRequestBean requestBean,
			final WebServiceSessionBean wsSessionBean, SessionController sessionController)
			throws DynaWebservicesException {
		// The request is ignored, and every caller is told that all properties changed.
		final PropertyChangesResponseBean respBean = new PropertyChangesResponseBean();
		respBean.setChangedIds(changedIds);
		return respBean;
	}

	public IsConnectedResponseBean isConnectedImpl(IsConnectedRequestBean requestBean,
			WebServiceSessionBean wsSessionBean, SessionController sessionController)
			throws DynaWebservicesException {
		final IsConnectedResponseBean responseBean = new IsConnectedResponseBean();

		// A missing controller reports false without calling handleException. Only a failing probe
		// reports false and also records the exception.
		if (sessionController != null) {
			try {
				sessionController.isConnected();
				responseBean.setIsConnected(true);
			} catch (Exception e) {
				responseBean.setIsConnected(false);
				handleException(e, responseBean);
			}
		} else {
			responseBean.setIsConnected(false);
		}
		return responseBean;
	}

	/**
	 * Reads the provider's descriptor from keys under
	 * MAIN_MODULE_MANAGEMENT/dynawebservices/providers/<serviceName>. For service "X" it reads
	 * ".../X", ".../X/beans", ".../X/beans/<bean>/class", ".../X/methods" and ".../X/class" in
	 * that order, and the first missing required key aborts the whole descriptor.
	 */
	public DeploymentDescriptorResponseBean getDeploymentDescriptorImpl(DeploymentDescriptorRequestBean requestBean,
			final WebServiceSessionBean wsSessionBean, SessionController sessionController)
			throws DynaWebservicesException {
		final DeploymentDescriptorResponseBean responseBean = new DeploymentDescriptorResponseBean();
		try {
			final MetaDb mdb = sessionController.getMetaDbInstance();

			String serviceName = requestBean.getServiceName();
			// is there such a service?
			String testKey = "MAIN_MODULE_MANAGEMENT/dynawebservices/providers/" + serviceName;
			// The provider's bundle listing only checks that the provider exists. A null listing
			// means the provider is not configured.
			String[] test = mdb.listSimplePropertyBundle(testKey);
			if (test == null) {
				String msg = "Provider not found: " + serviceName + "\n";
				msg += "look for key: " + testKey;
				System.err.println(msg);
				throw new DynaWebservicesException(msg, 1);
			}

			String key = "MAIN_MODULE_MANAGEMENT/dynawebservices/providers/" + serviceName + "/beans";
			String[] beanNames = mdb.listSimplePropertyBundle(key);
			TypeMappingResponseBean[] tms = null;
			// A missing beans bundle is allowed, and the type mappings stay null.
			if (beanNames != null) {
				int len = beanNames.length;
				tms = new TypeMappingResponseBean[len];
				for (int i = 0; i < len; i++) {
					String beanClass = null;
					key = "MAIN_MODULE_MANAGEMENT/dynawebservices/providers/" + serviceName + "/beans/" + beanNames[i]
							+ "/class";
					try {
						// Any failure reading the class, such as an empty value array, leaves
						// beanClass null, and that is then reported as an undefined class.
						beanClass = mdb.getSimplePropertyValue(key)[0];
					} catch (Exception e) {
						// nothing to do
					}
					if (beanClass == null) {
						String msg = "Class for bean " + beanNames[i] + " not defined\n";
						msg += "look for key: \"" + key + "\"";
						System.err.println(msg);
						throw new DynaWebservicesException(msg, 1);
					}
					// A mapping is created only after its class is confirmed, and one undefined
					// bean class fails the whole request.
					tms[i] = new TypeMappingResponseBean();
					tms[i].setBeanName(beanNames[i]);
					tms[i].setBeanClass(beanClass);
				}
			}
			responseBean.setTypeMappings(tms);

			key = "MAIN_MODULE_MANAGEMENT/dynawebservices/providers/" + serviceName + "/methods";
			String[] methods = mdb.listSimplePropertyBundle(key);
			// Unlike beans, methods are required.
			if (methods == null) {
				String msg = "Provider " + serviceName + " has no methods defined\n";
				msg += "look for key: \"" + key + "\"";
				System.err.println(msg);
				throw new DynaWebservicesException(msg, 1);
			}
			responseBean.setMethods(methods);

			String providerClass = null;
			key = "MAIN_MODULE_MANAGEMENT/dynawebservices/providers/" + serviceName + "/class";
			try {
				providerClass = mdb.getSimplePropertyValue(key)[0];
			} catch (Exception e) {
				// nothing to do
			}
			if (providerClass == null) {
				String msg = "Class definition for Provider " + serviceName + " is not defined\n";
				msg += "look for key: \"" + key + "\"";
				System.err.println(msg);
				throw new DynaWebservicesException(msg, 1);
			}
			responseBean.setProviderClass(providerClass);
		} catch (Throwable e) {
			handleException(e, responseBean);
			if (e instanceof DynaWebservicesException) {
				throw (DynaWebservicesException) e;
			}
		}
		return responseBean;
	}

	public GetTextResponseBean getTextImpl(GetTextRequestBean requestBean, WebServiceSessionBean wsSessionBean,
			SessionController sessionController) throws DynaWebservicesException {
		WebResourcesHelper wrh = null;
		try {
			wrh = WebResourcesHelper.getInstance();
		} catch (Exception e) {

		}
		// The locale is the one that loginImpl prepared, and it is passed as it is, even if null.
		Locale locale = wsSessionBean.getLocale();
		String[] textKeys = requestBean.getTextKeys();
		int len = textKeys.length;
		String[] responseText = new String[len];
		// The output keeps the order and length of the requested keys. For example, keys {"a",
		// "b"} give texts[0] for "a" and texts[1] for "b".
		for (int i = 0; i < len; i++) {
			responseText[i] = wrh.getText(locale, textKeys[i]);
		}
		GetTextResponseBean respBean = new GetTextResponseBean();
		respBean.setTexts(responseText);
		return respBean;
	}

}
