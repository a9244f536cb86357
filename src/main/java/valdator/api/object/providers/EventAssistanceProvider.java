/*
 * Lists event assistance entries for the logged-in user as handlers that pair each entry's global
 * object with an action type and a lastSeen flag. gatherObjects reads the user's stored last
 * access time and may store a new one. It then gets the entry list through getBeans and walks it
 * from start, marking entries as read when their object is gone or, on request, inaccessible. The
 * private and seen filters apply until limit handlers are added. With caching on, getBeans keeps
 * the list and its lastSeen marker per API session under a cacheId returned in the metadata.
 */
package valdator.api.object.providers;

import valdator.api.common.apidoc.ApiDoc;
import valdator.api.common.apidoc.ApiDocExclude;
import valdator.api.common.apidoc.ApiDocModelParam;
import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.apidoc.ApiDocParams;
import valdator.api.common.apidoc.Category;
import valdator.api.common.apidoc.Groups;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.session.ApiSessionFactory;
import valdator.api.object.handlers.BeanHandler;
import valdator.api.object.handlers.ProxyHandler;
import valdator.api.object.handlers.SortableHandler;
import valdator.api.object.handlers.StaticDataHandler;
import valdator.commons.cache.GenericCache;
import valdator.commons.logging.Log;
import valdator.commons.tuple.Pair;
import valdator.commons.utils.Holder;
import valdator.roi.ejb.client.beans.AppUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.EventAssistanceBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.AppUserProfileObjectSessionFacade;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public class EventAssistanceProvider extends SortingProvider {

	@Override
	@ApiDoc(version = "1.0.0", group = Groups.OBJECT, category = Category.CORE_NOTE, summary = "list event notes", notes = "Get all event notes addressed to session user.", nickname = "ea", position = 0)
	@ApiDocParams(values = {
			@ApiDocParam(name = "provider", desc = "the provider", arrayTypes = "ea"),
			@ApiDocParam(name = "parameters", desc = "additional parameters to set", required = false, modelName = "EAParameters", params = {
					@ApiDocModelParam(name = "accessibleonly", desc = "<br />true: list notes of accessible objects only<br />false (default)", type = ApiDocModelParam.ReturnType.BOOLEAN),
					@ApiDocModelParam(name = "filterprivate", desc = "<br />null (default): show all, true: show only events for the user, false: show events for others", type = ApiDocModelParam.ReturnType.BOOLEAN),
					@ApiDocModelParam(name = "filterseen", desc = "<br />null/false (default): show all, true: show only not seen objects, false: show seen objects", type = ApiDocModelParam.ReturnType.BOOLEAN),
					@ApiDocModelParam(name = "filterclassnames", desc = "<br />list of classnames to filter, default all", type = ApiDocModelParam.ReturnType.ARRAY),
					@ApiDocModelParam(name = "updatelastaccesstime", desc = "<br />true: update the last access time of the user<br />false (default)", type = ApiDocModelParam.ReturnType.BOOLEAN),
					@ApiDocModelParam(name = "cache", desc = "<br />true:<br />cache the results. a cacheId will be returned in the meta-field. "
							+ "The cacheId can be used to identify that cached request<br />false (default)", type = ApiDocModelParam.ReturnType.BOOLEAN),
					@ApiDocModelParam(name = "cacheId", desc = "<br />the cacheId, that should be used to identify a previously performed request", type = ApiDocModelParam.ReturnType.STRING) }) })
	@ApiDocExclude(types = { "source", "query" })
	protected long gatherObjects(SessionController sessionController, String source, String query,
			SortingProviderContext providerContext, PropertyMap parameters, List<SortableHandler> result, int start, int limit)
					throws ApiException {
		boolean accessibleOnly = parameters.getBoolean("accessibleonly", false);
		boolean updateLastAccessTime = parameters.getBoolean("updatelastaccesstime", false);
		Boolean filterPrivate = parameters.getBoolean("filterprivate");
		Boolean filterSeen = parameters.getBoolean("filterseen");
		boolean cache = parameters.getBoolean("cache", false);
		String cacheId = parameters.getString("cacheId");
		try {
			// The last access time is stored as a string of epoch milliseconds in the webui
			// profile entry; with no entry it stays 0.
			long lastAccessTimeSeen = 0;
			AppUserProfileObjectClientBean aupocb = sessionController.getLoginUser().getApplicationUserProfile("webui", "valdator.roiwebui.EventAssistanceLastAccessTime");
			if (aupocb != null) {
				lastAccessTimeSeen = Long.parseLong(aupocb.getAppValue());
			}
			// The stored time is read before it is overwritten, so this request still compares
			// against the previous access.
			if (updateLastAccessTime) {
				updateUserTimeStamp(sessionController);
			}
			Pair<Holder<Long>, List<EventAssistanceBean>> pair = getBeans(sessionController, cache, cacheId, providerContext);
			Holder<Long> lastSeenId = pair.getFirst();
			List<EventAssistanceBean> eaBeans = pair.getSecond();
			if (eaBeans != null) {
				int numResults = 0;
				int len = eaBeans.size();
				// The index starts at start in the raw list, but only added handlers count toward
				// limit, so filtered entries do not shrink the page. For example, start 0 and
				// limit 2 with entry 0 filtered out yields entries 1 and 2.
				for (int i = start; i < len; i++) {
					EventAssistanceBean eaBean = eaBeans.get(i);
					Long eaId = eaBean.getId();
					GlobalObjectClientBean object = null;
					try {
						// A failed lookup is treated like a missing object, so the entry is marked
						// read.
						object = sessionController.getGlobalObjectById(eaId);
					} catch (Exception e) {
					}
					if (object == null) {
						sessionController.setEventAssistanceEntryRead(eaId);
					} else {
						if (accessibleOnly) {
							String folderPath = null;
							// An object with no folder path through its main object counts as
							// inaccessible; it is marked read and skipped.
							try {
								folderPath = object.getMainObject().getAnyFolderPath();
							} catch (Exception e) {
							}
							if (folderPath == null) {
								sessionController.setEventAssistanceEntryRead(eaId);
								continue;
							}
						}
						if (filterPrivate == null || object.belongsToUser() == filterPrivate.booleanValue()) {
							// The seen filter only applies to content objects and drops those
							// whose read state equals filterSeen, so true keeps unread objects and
							// false keeps read ones.
							if (filterSeen != null && object instanceof ContentInterface) {
								boolean hasRead = ((ContentInterface) object).hasUserRead();
								if (filterSeen.booleanValue() == hasRead) {
									continue;
								}
							}
							PropertyMap data = new PropertyMap();
							data.put("action", eaBean.getType());
							// The first added object modified before the last access time becomes
							// the lastSeen marker. The holder comes from getBeans, so with caching
							// a marker found on one page carries over to later pages of the same
							// cacheId.
							if (lastSeenId.value == null && object.getLastModifyDate().getTime() < lastAccessTimeSeen) {
								lastSeenId.value = eaId;
							} else {
								data.put("lastSeen", false);
							}
							// Only the entry whose id equals the marker gets lastSeen true, and
							// this value replaces any one put above.
							data.put("lastSeen", eaId.equals(lastSeenId.value));
							StaticDataHandler staticH = new StaticDataHandler(data);
							ProxyHandler ph = new ProxyHandler(BeanHandler.getHandler(sessionController, object, providerContext), staticH,
									providerContext);
							result.add(ph);
							if (++numResults >= limit) {
								break;
							}
						}
					}
				}
				// Returns the size of the whole entry list, not the number of handlers added after
				// filtering.
				return eaBeans.size();
			}
		} catch (Exception e) {
			// Don't block the whole request, if there is an error somewhere in the event assistance
			Log.error(e);
		}
		// Reached when the list is null or after an error was logged, so the caller sees an empty
		// result rather than an exception.
		return 0;
	}

	@SuppressWarnings("unchecked")
	private Pair<Holder<Long>, List<EventAssistanceBean>> getBeans(SessionController sessionController, boolean cache, String cacheId, SortingProviderContext providerContext) throws Exception {
		// Without caching, each call fetches a fresh list with an empty holder and reports no
		// cacheId.
		if (!cache) {
			return new Pair<Holder<Long>, List<EventAssistanceBean>>(new Holder<Long>(), sessionController.getEventAssistanceList(Integer.MAX_VALUE, null, null));
		}
		// The cache name includes the API session id, so a cacheId only resolves within the
		// session that created it.
		GenericCache gc = GenericCache.getInstance("eaCache_" + ApiSessionFactory.getApiSession(sessionController).getSessionId());
		if (cacheId != null) {
			Pair<Holder<Long>, List<EventAssistanceBean>> result = (Pair<Holder<Long>, List<EventAssistanceBean>>) gc.get(cacheId);
			// A hit returns the stored pair itself, holder included, and repeats the cacheId in
			// the metadata.
			if (result != null) {
				providerContext.putMeta("cacheId", cacheId);
				return result;
			}
		}
		// With no cacheId, or one that is not found, the list is fetched again and stored under a
		// new random UUID. That UUID replaces the given cacheId in the metadata.
		Pair<Holder<Long>, List<EventAssistanceBean>> result = new Pair<Holder<Long>, List<EventAssistanceBean>>(new Holder<Long>(),
				sessionController.getEventAssistanceList(Integer.MAX_VALUE, null, null));
		gc.put((cacheId = UUID.randomUUID().toString()), result);
		providerContext.putMeta("cacheId", cacheId);
		return result;
	}

	/**
	 * Stores the current epoch milliseconds as the webui last access profile value. It updates the
	 * existing profile entry, or creates one if the user has none.
	 */
	private void updateUserTimeStamp(SessionController sessionController) throws Exception {
		AppUserProfileObjectSessionFacade auposf = new AppUserProfileObjectSessionFacade(sessionController);
		auposf.setWithTransaction(true);
		AppUserProfileObjectClientBean aupocb = sessionController.getLoginUser().getApplicationUserProfile("webui", "valdator.roiwebui.EventAssistanceLastAccessTime");
		boolean create = true;
		if (aupocb != null) {
			auposf.setGlobalObject(aupocb);
			create = false;
		} else {
			create = true;
		}
		auposf.setValue(Long.toString((new Date()).getTime()));
		auposf.setKeyword("valdator.roiwebui.EventAssistanceLastAccessTime");
		auposf.setApplication("webui");
		if (create) {
			auposf.create();
		} else {
			auposf.update();
		}
	}

}
