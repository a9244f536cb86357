package valdator.api.eventassistance.impl;

import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.authentication.ApiAccessDeniedException;
import valdator.api.common.exceptions.usage.ApiNotFoundException;
import valdator.api.common.exceptions.usage.ApiTypeMismatchException;
import valdator.api.common.impl.BaseService;
import valdator.api.common.session.ApiSession;
import valdator.api.common.utils.Objects;
import valdator.api.eventassistance.beans.request.AddObjectsRequest;
import valdator.api.eventassistance.beans.request.CountRequest;
import valdator.api.eventassistance.beans.request.DeleteRequest;
import valdator.api.eventassistance.beans.request.RemoveRequest;
import valdator.api.eventassistance.beans.response.AddObjectsResponse;
import valdator.api.eventassistance.beans.response.CountResponse;
import valdator.api.eventassistance.beans.response.DeleteResponse;
import valdator.api.eventassistance.beans.response.RemoveResponse;
import valdator.api.eventassistance.service.EventAssistance;
import valdator.roi.ejb.client.beans.AppUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.EventAssistanceBean;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.ServiceAuthInterface;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.EventAssistanceHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.jws.WebService;

@WebService(endpointInterface = "valdator.api.eventassistance.service.EventAssistance")
public class EventAssistanceImpl extends BaseService implements EventAssistance {

	@Override
	public void init(SessionController sessionController, String metaDbPath) throws Exception {
	}

	@Override
	public CountResponse count(CountRequest baseRequest) throws ApiException {
		SessionController sessionController = baseRequest.getSessionController();
		CountResponse response = new CountResponse();

		try {
			long lastOpened = getLastEAListOpenTime(sessionController);
			final int ONE_LIMIT = 100;

			EACount eaCount = getLastEACount(baseRequest.getSession());
			long after = 0;
			if(lastOpened>=eaCount.timestamp) {
				eaCount.count = 0;
				after = lastOpened;
			}
			else {
				after = eaCount.timestamp;
			}

			eaCount.timestamp = new Date().getTime();

			int baseCount = eaCount.count;
			boolean done = false;
			while (!done) {
				eaCount.count = baseCount;
				List<EventAssistanceBean> eventAssistanceBeans = sessionController.getEventAssistanceList(ONE_LIMIT,
						null, after);
				done = true;
				if (eventAssistanceBeans == null || eventAssistanceBeans.isEmpty()) {
					break;
				}
				for(EventAssistanceBean eab : eventAssistanceBeans) {
					GlobalObjectClientBean globalObject = null;
					try {
						globalObject = sessionController.getGlobalObjectById(eab.getId()).getMainObject();
					}
					catch(Exception e) {
					}
					if(globalObject==null) {
						continue;
					}
					String anyFolderPath = null;
					try {
						anyFolderPath = globalObject.getAnyFolderPath();
					}catch(Exception e) {
					}
					if(anyFolderPath==null) {
						// darf nicht wahrgenommen werden
						sessionController.setEventAssistanceEntryRead(eab.getId());
						done = false;
						continue;
					}

					++eaCount.count;
					if(eaCount.count>=ONE_LIMIT) {
						done = true;
					}
				}
			}
			response.setCount(eaCount.count);
		} catch (Exception e) {
			ApiException.handle(e);
		}

		return response;
	}

	private long getLastEAListOpenTime(SessionController sessionController) throws Exception {
		AppUserProfileObjectClientBean aupocb = sessionController.getLoginUser().getApplicationUserProfile("webui", "valdator.roiwebui.EventAssistanceLastAccessTime");
		if(aupocb!=null) {
			return Long.parseLong(aupocb.getAppValue());
		}
		return 0;
	}


	private static class EACount {
		long timestamp;
		int count;
	}


	private EventAssistanceImpl.EACount getLastEACount(ApiSession session) {
		String key = EACount.class.getName();
		EACount eaCount = (EACount) session.get(key);
		if (eaCount == null) {
			eaCount = new EACount();
			session.put(key, eaCount);
		}
		return eaCount;
	}

	@Override
	public RemoveResponse remove(RemoveRequest baseRequest) throws ApiException {
		SessionController sessionController = baseRequest.getSessionController();
		try {
			for (String id : baseRequest.getEaIdList()) {
				sessionController.setEventAssistanceEntryRead(new Long(id));
			}
		} catch (Exception e) {
			ApiException.handle(e);
		}
		return new RemoveResponse();
	}

	@Override
	public RemoveResponse unRemovePost(RemoveRequest baseRequest) throws ApiException {
		SessionController sessionController = baseRequest.getSessionController();
		try {
			for (String id : baseRequest.getEaIdList()) {
				sessionController.setEventAssistanceEntryUnRead(new Long(id));
			}
		} catch (Exception e) {
			ApiException.handle(e);
		}
		return new RemoveResponse();
	}

	@Override
	@Deprecated
	public RemoveResponse removePost(RemoveRequest baseRequest) throws ApiException {
		return remove(baseRequest);
	}

	@Override
	public AddObjectsResponse add(AddObjectsRequest request) throws ApiException {
		SessionController sessionController = request.getSessionController();
		DirectoryUserObjectClientBean user;
		String userIdOrName = request.getUser();
		if(userIdOrName==null || userIdOrName.isEmpty()) {
			// wenn nicht vorhanden, wird für sessionuser ausgeführt
		}
		else {
			user = doAs(sessionController, userIdOrName);
			try {
				sessionController = getNewSessionController(sessionController, user);
			}catch(Exception e) {
				ApiException.handle(e);
			}
		}

		PropertyArray objectIds = request.getObjectIds();
		EventAssistanceHelper eaHelper = new EventAssistanceHelper(sessionController);

		if(objectIds!=null && !objectIds.isEmpty()) {
			for(Property objectId : objectIds) {
				String id = objectId.getString();
				if(id!=null) {
					GlobalObjectClientBean go = (GlobalObjectClientBean) Objects.findObject(sessionController, id);
					try {
						eaHelper.storeToAppUserProfile("EventAssistance", go.getEventAssistanceObject().getId().toString(), "ExcludeFromEventAssistance");
					} catch (Exception e) {
						ApiException.handle(e);
					}
				}
				else {
					throw new ApiTypeMismatchException("Type of object ids has to be string");
				}
			}
		}

		PropertyArray excludeObjectIds = request.getExcludeObjectIds();
		if(excludeObjectIds!=null && !excludeObjectIds.isEmpty()) {
			for(Property objectId : excludeObjectIds) {
				String id = objectId.getString();
				if(id!=null) {
					GlobalObjectClientBean go = (GlobalObjectClientBean) Objects.findObject(sessionController, id);
					try {
						eaHelper.storeToAppUserProfile("ExcludeFromEventAssistance",go.getEventAssistanceObject().getId().toString(),"EventAssistance");
					} catch (Exception e) {
						ApiException.handle(e);
					}
				}
				else {
					throw new ApiTypeMismatchException("Type of excludeobject ids has to be string");
				}
			}
		}

		try {
			eaHelper.updateEAService();
		} catch (Exception e) {
			ApiException.handle(e);
		}

		return new AddObjectsResponse();
	}

	@Override
	public DeleteResponse deleteObjects(DeleteRequest request) throws ApiException {
		SessionController sessionController = request.getSessionController();
		DirectoryUserObjectClientBean user;

		String userIdOrName = request.getDoAs();
		try {
			if(userIdOrName!=null && !userIdOrName.isEmpty()) {
				user = doAs(sessionController, userIdOrName);
				sessionController = getNewSessionController(sessionController, user);
			}
			else {
				user = sessionController.getLoginUser();
			}
			AppUserProfileObjectClientBean[] eventAssistanceAppUp = null;
			AppUserProfileObjectClientBean[] excludeFromEventAssistanceAppUp = null;
			try {
				eventAssistanceAppUp = user.getApplicationUserProfiles("EventAssistance");
				excludeFromEventAssistanceAppUp = user.getApplicationUserProfiles("ExcludeFromEventAssistance");
			} catch (Exception e) {
				ApiException.handle(e);
			}

			PropertyArray objectIds = request.getObjectIds();
			ArrayList<String> removeList= new ArrayList<String>();

			if(objectIds!=null && !objectIds.isEmpty()) {
				for(Property objectId : objectIds) {
					String id = objectId.getString();
					if(id!=null) {
						removeList.add(id);
					}
					else {
						throw new ApiTypeMismatchException("Type of object ids has to be string");
					}
				}
			}
			try (RoiTransactionHandler rth = new RoiTransactionHandler()) {
				rth.begin();
				if(eventAssistanceAppUp!=null && eventAssistanceAppUp.length>0) {
					for(AppUserProfileObjectClientBean profile : eventAssistanceAppUp) {
						String id = profile.getAppKeyWord();
						if(removeList.contains(id)) {
							profile.delete();
						}
					}
				}
				if(excludeFromEventAssistanceAppUp!=null && excludeFromEventAssistanceAppUp.length>0) {
					for(AppUserProfileObjectClientBean profile : excludeFromEventAssistanceAppUp) {
						String id = profile.getAppKeyWord();
						if(removeList.contains(id)) {
							profile.delete();
						}
					}
				}
				rth.end();
			} catch (Exception e) {
				ApiException.handle(e);
			}
			return new DeleteResponse();
		}catch (Exception e) {
			ApiException.handle(e);
			return null;
		}
	}

	/*
	 * Holt DirectoryUserObjectClientBean anhand des user-namens oder der id.
	 * Ist 'userNameOrId' leer, wird der 'loginUser' zurückgegeben; wird kein user gefunden, wird ApiNotFoundException geworfen.
	 */
	private DirectoryUserObjectClientBean doAs(SessionController sessionController, String userNameOrId)
			throws ApiException {
		DirectoryUserObjectClientBean user = null;
		if (userNameOrId != null && !userNameOrId.isEmpty()) {
			try {
				user = sessionController.getUserByName(userNameOrId);
			} catch (Exception e) {
				// nicht gefunden, Suche per id folgt
			}
			if (user == null) {
				try {
					user = (DirectoryUserObjectClientBean) sessionController
							.getGlobalObjectById(Long.parseLong(userNameOrId));
				} catch (Exception e) {
					// nicht gefunden, wird unten behandelt
				}
			}
			if (user == null) {
				throw new ApiNotFoundException("User not found");
			}
		}
		if (user == null) {
			try {
				user = sessionController.getLoginUser();
			} catch (Exception e) {
				ApiException.handle(e);
			}
		}

		return user;
	}

	private SessionController getNewSessionController(SessionController sessionController,
			DirectoryUserObjectClientBean user) throws Exception {
		if (sessionController.isAdminEnabled()) {
			CredentialObject credential = new CredentialObject();
			credential.setUserName(user.getName());
			credential.setModulInfo("EventAssistanceService");
			credential.setAuthInterface(new ServiceAuthInterface());
			return SessionController.connect(credential);
		} else {
			throw new ApiAccessDeniedException();
		}
	}
}
