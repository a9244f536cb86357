/*
 * Serves the event assistance web operations for the current user: a feed of recently changed
 * objects, a "something new" check, marking entries as read, and a per-user list of watched
 * objects. Each public entry method hands its request and a fresh response bean to the inherited
 * invoke. Each matching method ending in Impl does the work against the given SessionController
 * and catches failures into handleException with the response bean. Two kinds of user profile
 * entry are shared state: application "EventAssistance" entries keyed by object id mark watched
 * objects, and a "webui" entry holds the last access time that the new-item checks compare
 * against.
 */
package valdator.ngos.dynawebservices.server.services.eventassistance;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.agceptit.metadb.client.common.MetaDbException;
import valdator.ngos.dynawebservices.client.beans.common.BaseItemsRequestBean;
import valdator.ngos.dynawebservices.client.beans.common.BaseItemsResponseBean;
import valdator.ngos.dynawebservices.client.beans.common.ItemBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;
import valdator.ngos.dynawebservices.client.beans.eventassistance.EventAssistanceDeleteItemsRequestBean;
import valdator.ngos.dynawebservices.client.beans.eventassistance.EventAssistanceGetItemsResponseBean;
import valdator.ngos.dynawebservices.client.beans.eventassistance.EventAssistanceHasNewItemsExtendedResponseBean;
import valdator.ngos.dynawebservices.client.beans.eventassistance.EventAssistanceHasNewItemsResponseBean;
import valdator.ngos.dynawebservices.client.beans.eventassistance.EventAssistanceIsUserControlObjectRequestBean;
import valdator.ngos.dynawebservices.client.beans.eventassistance.EventAssistanceIsUserControlObjectResponseBean;
import valdator.ngos.dynawebservices.client.beans.eventassistance.EventAssistanceUserControlObjectRequestBean;
import valdator.ngos.dynawebservices.client.beans.items.ItemsResponseBean;
import valdator.ngos.dynawebservices.server.services.items.BaseItemService;
import valdator.roi.ejb.client.beans.AppUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.common.EventAssistanceBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.AppUserProfileObjectSessionFacade;
import valdator.webcomponents.common.WebResourcesHelper;
import valdator.webcomponents.webservices.beans.WebServiceSessionBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

/**
 * Dienst zum Handling der Eventassistance.
 */
public class EventAssistanceService extends BaseItemService {

	/**
	 * Liefert alle Items der Eventassistance.
	 */
	public EventAssistanceGetItemsResponseBean eventAssistanceGetItems(BaseItemsRequestBean requestBean)
			throws DynaWebservicesException {
		// The returned bean is cast to the event assistance type, so invoke must produce that
		// subtype here or the cast throws ClassCastException.
		return (EventAssistanceGetItemsResponseBean) super.invoke(requestBean, new ItemsResponseBean());
	}

	/**
	 * Es wird abgefragt ob neue Items in der Eventassistance existieren.
	 */
	public EventAssistanceHasNewItemsResponseBean eventAssistanceHasNewItems(DynaGenericRequestBean requestBean)
			throws DynaWebservicesException {
		return (EventAssistanceHasNewItemsResponseBean) super.invoke(requestBean, new ItemsResponseBean());
	}

	/**
	 * 
	 * Es wird abgefragt ob neue Items in der Eventassistance existieren.
	 *
	 */
	public EventAssistanceHasNewItemsExtendedResponseBean eventAssistanceHasNewItemsExtended(
			DynaGenericRequestBean requestBean) throws DynaWebservicesException {
		// Unlike the other entry methods, this one passes a bean of its own response type to
		// invoke rather than an ItemsResponseBean.
		return (EventAssistanceHasNewItemsExtendedResponseBean) super.invoke(requestBean, new EventAssistanceHasNewItemsExtendedResponseBean());
	}

	/**
	 * Die Items-Objekte werden Markiert, dass sie in der Eventassistance nicht
	 * mehr vorkommen.
	 */
	public DynaGenericResponseBean eventAssistanceDeleteItems(EventAssistanceDeleteItemsRequestBean requestBean)
			throws DynaWebservicesException {
		return super.invoke(requestBean, new ItemsResponseBean());
	}

	/**
	 * Alle Objekte der Eventassistance werden als gelesen markiert.
	 */
	public DynaGenericResponseBean eventAssistanceDeleteAllItems(DynaGenericRequestBean requestBean)
			throws DynaWebservicesException {
		return super.invoke(requestBean, new ItemsResponseBean());
	}

	/**
	 * Setzt Sonderobjekte, die der Benutzer beobachten möchte.
	 * AppProfiles wird verwendet.
	 */
	public DynaGenericResponseBean eventAssistanceCreateUserControlObjects(
			EventAssistanceUserControlObjectRequestBean requestBean) throws DynaWebservicesException {
		return super.invoke(requestBean, new ItemsResponseBean());
	}

	/**
	 * Liefert alle gespeicherten Sonderobjekte, die der Benutzer beobachten
	 * möchte.
	 * AppProfiles wird verwendet.
	 */
	public BaseItemsResponseBean eventAssistanceGetUserControlObjects(
			EventAssistanceUserControlObjectRequestBean requestBean) throws DynaWebservicesException {
		// Returns the bean built by eventAssistanceGetUserControlObjectsImpl's type, a
		// BaseItemsResponseBean holding the watched objects as ItemBeans.
		return (BaseItemsResponseBean) super.invoke(requestBean, new ItemsResponseBean());
	}

	/**
	 * Löscht Sonderobjekte, die der Benutzer beobachten möchte.
	 * AppProfiles wird verwendet.
	 */
	public DynaGenericResponseBean eventAssistanceRemoveUserControlObjects(
			EventAssistanceUserControlObjectRequestBean requestBean) throws DynaWebservicesException {
		return super.invoke(requestBean, new ItemsResponseBean());
	}

	/**
	 * Liefert, ob ein Item ein UC Objekt ist. AppProfiles wird verwendet.
	 */
	public EventAssistanceIsUserControlObjectResponseBean eventAssistanceIsUserControlObject(
			EventAssistanceIsUserControlObjectRequestBean requestBean) throws DynaWebservicesException {
		return (EventAssistanceIsUserControlObjectResponseBean) super.invoke(requestBean, new ItemsResponseBean());
	}

	/**
	 * Implementierung der Items für die Eventassistance.
	 */
	public EventAssistanceGetItemsResponseBean eventAssistanceGetItemsImpl(BaseItemsRequestBean requestBean,
			WebServiceSessionBean wsSessionBean, SessionController sessionController) throws DynaWebservicesException {
		EventAssistanceGetItemsResponseBean responseBean = new EventAssistanceGetItemsResponseBean();
		try {
			int startIndex = requestBean.getStartItem();
			// endIndex is exclusive. For example, startItem 10 with itemsPerRequest 20 gives
			// positions 10 to 29.
			int endIndex = requestBean.getStartItem() + requestBean.getItemsPerRequest();
			// An itemsPerRequest of zero makes both indexes equal, so the window is widened to
			// 100000000 entries to mean "everything from startIndex on".
			if (endIndex == startIndex) {
				endIndex = startIndex + 100000000;
			}

			// The list is fetched from its head up to endIndex entries, because the page is cut
			// from that list by absolute position rather than fetched on its own.
			int amount = endIndex;
			ArrayList all = sessionController.getEventAssistanceList(amount);
			if (all != null) {
				int len = all.size();
				// A start position at or beyond the list length yields no beans and leaves the
				// response at its defaults.
				if (len >= startIndex + 1) {
					int anz = endIndex - startIndex;
					// Clamps the count to what the list holds. With start 10, end 30 and only 25
					// entries, anz becomes 20 - (30 - 25) = 15, which reads positions 10 to 24.
					if (anz + startIndex > len)
						anz = anz - ((anz + startIndex) - len);
					Vector v = new Vector();
					for (int i = 0; i < anz; i++) {
						int pos = (i + startIndex);
						EventAssistanceBean eaBean = (EventAssistanceBean) all.get(pos);
						// The server-side EventAssistanceBean read from the list is copied into
						// the client bean of the same simple name, which is why both are fully
						// qualified.
						valdator.ngos.dynawebservices.client.beans.eventassistance.EventAssistanceBean myEABean = new valdator.ngos.dynawebservices.client.beans.eventassistance.EventAssistanceBean();
						myEABean.setId(eaBean.getId());
						myEABean.setType(eaBean.getType());
						myEABean.setClassName(eaBean.getClassName());

						// Resolves each entry to its stored object and that object's main object
						// for the ItemBean. Any failure drops just this entry silently, so
						// resultCount can be smaller than the page size.
						try {
							GlobalObjectClientBean clientBean = sessionController.getGlobalObjectById(eaBean.getId());
							clientBean = clientBean.getMainObject();
							ItemBean itemBean = this.fillItemBean(clientBean, requestBean.getRequestAttributes(), null);
							myEABean.setItemBean(itemBean);
							v.addElement(myEABean);
						} catch (Exception e) {
						}
					}

					// The array and count are set only when at least one entry was resolved;
					// otherwise the response carries no beans.
					if (v.size() > 0) {
						int lenV = v.size();
						valdator.ngos.dynawebservices.client.beans.eventassistance.EventAssistanceBean[] eventAssistanceBeans = new valdator.ngos.dynawebservices.client.beans.eventassistance.EventAssistanceBean[lenV];
						for (int i = 0; i < lenV; i++) {
							eventAssistanceBeans[i] = (valdator.ngos.dynawebservices.client.beans.eventassistance.EventAssistanceBean) v
									.elementAt(i);
						}
						responseBean.setEventAssistanceBeans(eventAssistanceBeans);
						responseBean.setResultCount(lenV);
					}
				}
			}

		} catch (Exception e) {
			handleException(e, responseBean);
		}
		return responseBean;
	}

	/**
	 * Implementierung des Flag ob neue Items in der Eventassistance existiert
	 * haben.
	 */
	public EventAssistanceHasNewItemsResponseBean eventAssistanceHasNewItemsImpl(DynaGenericRequestBean requestBean,
			WebServiceSessionBean wsSessionBean, SessionController sessionController) throws DynaWebservicesException {
		EventAssistanceHasNewItemsResponseBean responseBean = new EventAssistanceHasNewItemsResponseBean();
		try {
			// Only the single newest entry is needed, because one newer item is enough to raise
			// the flag.
			ArrayList all = sessionController.getEventAssistanceList(1);
			if (all != null && all.size() > 0) {
				EventAssistanceBean eaBean = (EventAssistanceBean) all.get(0);
				try {
					GlobalObjectClientBean clientBean = sessionController.getGlobalObjectById(eaBean.getId());
					AppUserProfileObjectClientBean aupocb = sessionController.getLoginUser()
							.getApplicationUserProfile("webui", "valdator.roiwebui.EventAssistanceLastAccessTime");
					long lastAccessTime = 0;
					// Without a stored access time the value stays 0, so any existing item counts
					// as new.
					if (aupocb != null) {
						// The stored value is parsed as epoch milliseconds. A non-numeric value
						// throws here, the inner catch swallows it, and hasNewItems stays false.
						lastAccessTime = new Long(aupocb.getAppValue());
					}

					// For example, a stored time of 1000 and an update date of 1500 ms sets the
					// flag. Equal times do not.
					if (lastAccessTime < clientBean.getUpdateDate().getTime()) {
						responseBean.setHasNewItems(true);
					}
				} catch (Exception e) {
				}
			}

		} catch (Exception e) {
			handleException(e, responseBean);
		}
		return responseBean;
	}

	/**
	 * Implementierung des Markierens von Items.
	 */
	public DynaGenericResponseBean eventAssistanceDeleteItemsImpl(EventAssistanceDeleteItemsRequestBean requestBean,
			WebServiceSessionBean wsSessionBean, SessionController sessionController) throws DynaWebservicesException {
		DynaGenericResponseBean responseBean = new DynaGenericResponseBean();
		try {
			ObjectLookupBean[] objects = requestBean.getObjects();
			if (objects != null) {
				int len = objects.length;
				// Each object is looked up and marked read in turn. An exception stops the loop,
				// and objects already marked stay read.
				for (int i = 0; i < len; i++) {
					GlobalObjectClientBean globalObject = this.lookupObject(sessionController, objects[i]);
					sessionController.setEventAssistanceEntryRead(globalObject.getId());
				}
			}
		} catch (Exception e) {
			handleException(e, responseBean);
		}
		return responseBean;
	}

	/**
	 * Implementierung des Markierens aller Items.
	 */
	public DynaGenericResponseBean eventAssistanceDeleteAllItemsImpl(DynaGenericRequestBean requestBean,
			WebServiceSessionBean wsSessionBean, SessionController sessionController) throws DynaWebservicesException {
		DynaGenericResponseBean responseBean = new DynaGenericResponseBean();
		try {
			sessionController.setEventAssistanceAllRead();
		} catch (Exception e) {
			handleException(e, responseBean);
		}
		return responseBean;
	}

	/**
	 * Implementierung des zu beobachtende Sonderobjekte des Benutzers setzen.
	 */
	public DynaGenericResponseBean eventAssistanceCreateUserControlObjectsImpl(
			EventAssistanceUserControlObjectRequestBean requestBean, WebServiceSessionBean wsSessionBean,
			SessionController sessionController) throws DynaWebservicesException {
		DynaGenericResponseBean responseBean = new DynaGenericResponseBean();
		try {
			// A null user lets the helpers below fall back to the logged-in user. A lookup that is
			// not a directory user fails the cast and goes to handleException.
			ObjectLookupBean userObject = requestBean.getUser();
			DirectoryUserObjectClientBean user = null;
			if (userObject != null) {
				user = (DirectoryUserObjectClientBean) this.lookupObject(sessionController, userObject);
			}
			ObjectLookupBean[] objects = requestBean.getObjects();
			if (objects != null) {
				int len = objects.length;
				for (int i = 0; i < len; i++) {
					GlobalObjectClientBean globalObject = this.lookupObject(sessionController, objects[i]);
					// Creates an entry only when none exists yet for this object and user, so
					// repeated requests do not produce duplicate watch entries.
					if (this.getObjectUserControl(sessionController, globalObject, user) == null) {
						this.createEventAssistanceUserControl(sessionController, globalObject, user);
					}
				}
			}
		} catch (Exception e) {
			handleException(e, responseBean);
		}
		return responseBean;
	}

	/**
	 * Implementierung für die zu beobachtende Sonderobjekte des Benutzers
	 * liefern.
	 */
	public BaseItemsResponseBean eventAssistanceGetUserControlObjectsImpl(
			EventAssistanceUserControlObjectRequestBean requestBean, WebServiceSessionBean wsSessionBean,
			SessionController sessionController) throws DynaWebservicesException {

		BaseItemsResponseBean responseBean = new BaseItemsResponseBean();
		try {
			ObjectLookupBean userObject = requestBean.getUser();
			DirectoryUserObjectClientBean user = null;
			if (userObject != null) {
				user = (DirectoryUserObjectClientBean) this.lookupObject(sessionController, userObject);
			} else {
				// Unlike the other user control methods, this one resolves the logged-in user
				// inline because it reads the profiles directly.
				user = sessionController.getLoginUser();
			}
			// Each "EventAssistance" profile entry's keyword is the watched object's id as written
			// by createEventAssistanceUserControl, so it is parsed back to a Long to load the
			// object.
			AppUserProfileObjectClientBean[] allApp = user.getApplicationUserProfiles("EventAssistance");
			Vector v = new Vector();
			if (allApp != null) {
				int len = allApp.length;
				for (int i = 0; i < len; i++) {
					// Here a single unparsable keyword or missing object aborts the whole request
					// into handleException, unlike the per-entry skipping in
					// eventAssistanceGetItemsImpl.
					GlobalObjectClientBean globalObject = sessionController
							.getGlobalObjectById(new Long(allApp[i].getAppKeyWord()));
					ItemBean itemBean = this.fillItemBean(globalObject, requestBean.getRequestAttributes(), null);
					v.addElement(itemBean);
				}

				if (v.size() > 0) {
					int lenV = v.size();
					ItemBean[] allItems = new ItemBean[lenV];
					for (int i = 0; i < lenV; i++) {
						allItems[i] = (ItemBean) v.elementAt(i);
					}
					responseBean.setItems(allItems);
					responseBean.setResultCount(lenV);
				}
			}

		} catch (Exception e) {
			handleException(e, responseBean);
		}
		return responseBean;
	}

	/**
	 * Implementierung des Löschens der zu beobachtende Sonderobjekte des
	 * Benutzers.
	 */
	public DynaGenericResponseBean eventAssistanceRemoveUserControlObjectsImpl(
			EventAssistanceUserControlObjectRequestBean requestBean, WebServiceSessionBean wsSessionBean,
			SessionController sessionController) throws DynaWebservicesException {
		DynaGenericResponseBean responseBean = new DynaGenericResponseBean();
		try {
			ObjectLookupBean userObject = requestBean.getUser();
			DirectoryUserObjectClientBean user = null;
			if (userObject != null) {
				user = (DirectoryUserObjectClientBean) this.lookupObject(sessionController, userObject);
			}
			ObjectLookupBean[] objects = requestBean.getObjects();
			if (objects != null) {
				int len = objects.length;
				for (int i = 0; i < len; i++) {
					GlobalObjectClientBean globalObject = this.lookupObject(sessionController, objects[i]);
					AppUserProfileObjectClientBean appObject = getObjectUserControl(sessionController, globalObject,
							user);
					// Objects that are not watched are skipped without error, so removing an
					// already removed object is harmless.
					if (appObject != null) {
						appObject.delete();
					}
				}
			}
		} catch (Exception e) {
			handleException(e, responseBean);
		}
		return responseBean;
	}

	/**
	 * Implementierung, ob ein Item ein UC Objekt ist.
	 */
	public EventAssistanceIsUserControlObjectResponseBean eventAssistanceIsUserControlObjectImpl(
			EventAssistanceIsUserControlObjectRequestBean requestBean, WebServiceSessionBean wsSessionBean,
			SessionController sessionController) throws DynaWebservicesException {

		EventAssistanceIsUserControlObjectResponseBean responseBean = new EventAssistanceIsUserControlObjectResponseBean();
		try {
			ObjectLookupBean userObject = requestBean.getUser();
			DirectoryUserObjectClientBean user = null;
			if (userObject != null) {
				user = (DirectoryUserObjectClientBean) this.lookupObject(sessionController, userObject);
			}
			ObjectLookupBean object = requestBean.getObject();
			GlobalObjectClientBean globalObject = this.lookupObject(sessionController, object);

			// The object counts as watched exactly when a matching "EventAssistance" profile entry
			// exists for the resolved user.
			AppUserProfileObjectClientBean appObject = getObjectUserControl(sessionController, globalObject, user);

			if (appObject != null) {
				responseBean.setIsUserControl(true);
			} else {
				responseBean.setIsUserControl(false);
			}

		} catch (Exception e) {
			handleException(e, responseBean);
		}
		return responseBean;
	}

	/**
	 * Es wird ein vorhandenes Objekt, das der Benutzer beobachten möchte,
	 * geliefert.
	 */
	private AppUserProfileObjectClientBean getObjectUserControl(SessionController sessionController,
			GlobalObjectClientBean clientBean, DirectoryUserObjectClientBean user) throws Exception {
		// A null user means the logged-in user, matching the fallback in
		// createEventAssistanceUserControl so both look at the same user's entries.
		user = user == null ? sessionController.getLoginUser() : user;
		// The keyword is the decimal object id. It must match the text written on creation, and ""
		// + id here equals "" + id.longValue() there.
		AppUserProfileObjectClientBean app = user.getApplicationUserProfile("EventAssistance", "" + clientBean.getId());
		return app;
	}

	/**
	 * Status, dass der Benutzer die Eventassistance bisher gesehen hat,
	 * speichern.
	 */
	@SuppressWarnings("unused")
	private void updateUserTimeStampOld(SessionController sessionController) throws Exception {
		// Writes the current time, in epoch milliseconds, to the same "webui" keyword that the
		// new-item checks read, so items updated after this call count as new.
		AppUserProfileObjectSessionFacade auposf = new AppUserProfileObjectSessionFacade(sessionController);
		auposf.setWithTransaction(true);
		DirectoryUserObjectClientBean user = sessionController.getLoginUser();
		AppUserProfileObjectClientBean aupocb = user.getApplicationUserProfile("webui",
				"valdator.roiwebui.EventAssistanceLastAccessTime");
		boolean create = true;
		if (aupocb != null) {
			// Binding the existing profile object makes the facade update it rather than create a
			// second entry under the same keyword.
			auposf.setGlobalObject(aupocb);
			create = false;
		} else {
			create = true;
		}

		// All values are set before create or update is called, and the same values are used on
		// both paths.
		auposf.setValue("" + new Date().getTime());
		auposf.setKeyword("valdator.roiwebui.EventAssistanceLastAccessTime");
		auposf.setApplication("webui");
		if (create) {
			auposf.create();
		} else {
			auposf.update();
		}
	}

	/**
	 * Setzt ein Objekt, das beobachtet werden soll.
	 *
	 * @param clientBean            ein GlobalObject-Objekt
	 *                                     {@link GlobalObjectClientBean}
	 */
	private void createEventAssistanceUserControl(SessionController sessionController,
			GlobalObjectClientBean clientBean, DirectoryUserObjectClientBean user) throws Exception {
		AppUserProfileObjectSessionFacade auposf = new AppUserProfileObjectSessionFacade(sessionController);
		auposf.setWithTransaction(true);
		auposf.setApplication("EventAssistance");
		auposf.setKeyword("" + clientBean.getId().longValue());
		// The value stays empty because the application and keyword alone identify a watched
		// object for the user.
		auposf.setValue("");
		auposf.setDirectoryUserObject(user == null ? sessionController.getLoginUser() : user);
		auposf.create();
	}

	/**
	 * Implementierung, ob neue Items in der Eventassistance vorhanden sind.
	 *
	 * <p>
	 * Besides the flag, this endpoint also returns the time, display text,
	 * object type text, action text and originator of the newest item.
	 * </p>
	 *
	 */
	public EventAssistanceHasNewItemsExtendedResponseBean eventAssistanceHasNewItemsExtendedImpl(
			final DynaGenericRequestBean requestBean, final WebServiceSessionBean wsSessionBean,
			final SessionController sessionController) throws DynaWebservicesException {
		EventAssistanceHasNewItemsExtendedResponseBean responseBean = new EventAssistanceHasNewItemsExtendedResponseBean();
		try {
			// As in eventAssistanceHasNewItemsImpl, only the newest entry decides. The extra
			// details below are filled only when it is newer than the stored access time.
			ArrayList all = sessionController.getEventAssistanceList(1);
			if (all != null && all.size() > 0) {
				// Any failure after this point is swallowed by the inner catch. Fields already
				// set, such as hasNewItems, stay in the response.
				final EventAssistanceBean eaBean = (EventAssistanceBean) all.get(0);
				try {
					GlobalObjectClientBean clientBean = sessionController.getGlobalObjectById(eaBean.getId());
					AppUserProfileObjectClientBean aupocb = sessionController.getLoginUser()
							.getApplicationUserProfile("webui", "valdator.roiwebui.EventAssistanceLastAccessTime");
					long lastAccessTime = 0;
					if (aupocb != null) {
						lastAccessTime = new Long(aupocb.getAppValue());
					}

					if (lastAccessTime < clientBean.getUpdateDate().getTime()) {
						responseBean.setHasNewItems(true);
						responseBean.setLastItemTime(clientBean.getUpdateDate().getTime());

						// Label.
						String displayName = clientBean.getDisplayName();
						if (displayName != null && displayName.startsWith("TEXTKEY:")) {
							// Strips the 8-character "TEXTKEY:" prefix so the rest of the display
							// name is used as a resource key in the text lookup below.
							displayName = displayName.substring(8);
						}

						// Fetch context-sensitive text.
						final WebResourcesHelper webResHelp = WebResourcesHelper.getInstance();
						final String objText = webResHelp.getText(wsSessionBean.getLocale(), displayName);
						responseBean.setLastItemText(objText);

						// Subtext.
						String classKey = "valdator.ngoswebservices.objecttext." + clientBean.getClassName().toUpperCase();
						String classText = webResHelp.getText(wsSessionBean.getLocale(), classKey);
						// The lookup returns the key itself when no text exists for it, so that
						// case falls back to the UNKNOWN object text.
						if (classText.equals(classKey)) {
							classText = webResHelp.getText(wsSessionBean.getLocale(),
									"valdator.ngoswebservices.objecttext.UNKNOWN");
						}
						responseBean.setLastItemObjectText(classText);

						// Who and what?
						String who = null;
						String actionText = null;
						String actionTextKey = null;

						if (clientBean instanceof MailObjectClientBean) {
							final MailObjectClientBean mailObject = (MailObjectClientBean) clientBean;
							// Inbox mail reports its first sender and other mail its first
							// recipient. An empty or missing address array leaves who null rather
							// than failing the request.
							if (mailObject.getMailStatus().equals("inbox")) {
								actionTextKey = "valdator.ngoswebservices.eventassistance.MailReceived";
								try {
									who = mailObject.getFromAddress()[0];
								} catch (Exception e) {
								}
							} else {
								actionTextKey = "valdator.ngoswebservices.eventassistance.MailSent";
								try {
									who = mailObject.getToAddress()[0];
								} catch (Exception e) {
								}
							}

							responseBean.setIsMail(true);
						} else {
							// Listener types other than create and update leave actionTextKey
							// null, which yields an empty action text below.
							if (eaBean.getType().equals("createObjectListener")) {
								actionTextKey = "valdator.ngoswebservices.eventassistance.StateCreated";
							} else if (eaBean.getType().equals("updateObjectListener")) {
								actionTextKey = "valdator.ngoswebservices.eventassistance.StateUpdated";
							}

							String fullName = null;
							try {
								// who is the locale-formatted full name of the last modifier. If
								// any step of that chain fails, who becomes an empty string.
								fullName = clientBean.getLastModifier().getInfoUserProfile().getFullName();
								who = webResHelp.getFullName(wsSessionBean.getLocale(), fullName);
							} catch (Exception e) {
								fullName = "";
								who = "";
							}
						}

						if (actionTextKey != null) {
							actionText = webResHelp.getText(wsSessionBean.getLocale(), actionTextKey);
						} else {
							actionText = "";
						}

						responseBean.setActionText(actionText);
						responseBean.setWho(who);
					} else {
						// Report already seen items as new if configured so.
						if (this.flashForSeen(sessionController)) {
							responseBean.setHasNewItems(true);
							responseBean.setLastItemTime(new Date().getTime());
						}
					}
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
			handleException(e, responseBean);
		}
		return responseBean;
	}

	/**
	 * Method to decide whether to flash this to the client or not. Depends
	 * solely on a MetaDb configuration property.
	 *
	 * @throws MetaDbException If the configuration could not be fetched.
	 */
	private boolean flashForSeen(final SessionController sessionController) throws MetaDbException {
		String[] value = sessionController.getMetaDbInstance()
				.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roi/control/eventassistance/FlashForSeen");
		// True only when the property has at least one value and the first value reads as "true"
		// ignoring case. For example, {"TRUE"} gives true, while {"yes"} or no value gives false.
		return value != null && value.length > 0 && Boolean.valueOf(value[0]);
	}
}
