/*
 * Restores an object's state from a stored history object, with the restore performed as this
 * handler's update operation. The handler wraps the object whose id it is given. update reads the
 * history object's id from data, lets ChangeHistoryUtils restore the target from it inside a
 * RoiTransactionHandler bracket, and then returns the requested properties.
 */
package valdator.api.object.handlers;

import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.utils.Objects;
import valdator.api.object.providers.ProviderContext;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.ChangeHistoryUtils;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;

import java.util.Collection;

public class RestoreHistoryObjectHandler extends GlobalObjectHandler {
	/**
	 * The no-argument constructor registers this class with BeanHandler as the handler for
	 * GlobalObjectClientBean.
	 */
	public RestoreHistoryObjectHandler() {
		BeanHandler.registerHandler(GlobalObjectClientBean.class, RestoreHistoryObjectHandler.class);
	}

	public RestoreHistoryObjectHandler(SessionController sessionController, Object object,
			ProviderContext providerContext) {
		super(sessionController, object, providerContext);
	}

	@Override
	public ObjectHandler getHandler(SessionController sessionController, String id) throws ApiException {
		if (id != null && !id.isEmpty()) {
			// The object is resolved eagerly and cast to GlobalObjectClientBean. An empty or null
			// id gives a handler with no object.
			GlobalObjectClientBean obj = (GlobalObjectClientBean) Objects.findObject(sessionController, id);
			return new RestoreHistoryObjectHandler(sessionController, obj, null);
		} else
			return new RestoreHistoryObjectHandler(sessionController, null, null);
	}

	@Override
	public PropertyMap update(PropertyMap data, Collection<String> properties) throws ApiException {
		try (RoiTransactionHandler rth = new RoiTransactionHandler()) {
			rth.begin();
			// "historyobject" must hold a numeric id. If it is absent, the null default makes
			// Long.parseLong throw, and the exception surfaces through ApiException.get.
			String historyObjectId = data.getString("historyobject", null);
			GlobalObjectClientBean histObject = this.sessionController
					.getGlobalObjectById(Long.parseLong(historyObjectId));
			ChangeHistoryUtils chu = new ChangeHistoryUtils(this.sessionController);
			chu.restoreHistoryObject(this.globalObject, histObject);
			// The properties are read after end() has closed the transaction bracket, so they
			// reflect the restored state.
			rth.end();
			return this.getWithId(properties);
		} catch (Exception e) {
			throw ApiException.get(e);
		}
	}
}
