/*
 * Serves configuration handlers over the REST API. init reads handler names and class names from
 * the metadb and creates one instance per name; afterwards the map is only read. list reports
 * every registered handler with the caller's access flag. load and save check the "config" access
 * identifier, then pass the session, admin session controller, node and parameters to the named
 * handler; save does this inside a transaction. Calling list, load or save before init finds an
 * empty map, so list is empty and load or save give not found once access passes.
 */
package valdator.api.config.impl;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.beans.request.BaseRequest;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.authentication.ApiAccessDeniedException;
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.api.common.exceptions.usage.ApiNotFoundException;
import valdator.api.common.impl.BaseService;
import valdator.api.config.beans.request.ListRequest;
import valdator.api.config.beans.request.LoadRequest;
import valdator.api.config.beans.request.SaveRequest;
import valdator.api.config.beans.response.ListResponse;
import valdator.api.config.beans.response.LoadResponse;
import valdator.api.config.beans.response.SaveResponse;
import valdator.api.config.handlers.ConfigHandler;
import valdator.api.config.service.Config;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.ParameterAccessIdentifierHelper;

import java.util.HashMap;
import java.util.Map;

public class ConfigImpl extends BaseService implements Config {

	private static final String METADB_HANDLERS = "Handlers";

	/**
	 * Keyed by the metadb entry name, which is also the name clients use in the URL; a repeated
	 * name keeps the last instance put.
	 */
	private final Map<String, ConfigHandler> handlers = new HashMap<>();

	@Override
	public void init(final SessionController sessionController,
			final String metaDbPath) throws Exception {

		// read handlers from metadb
		final MetaDb metaDb = sessionController.getMetaDbInstance();

		// No separator is added, so metaDbPath must end with one: "A/" gives "A/Handlers" and
		// entry keys such as "A/Handlers/mail".
		final String[] handlerNames = metaDb.listSimplePropertyEntry(metaDbPath
				+ METADB_HANDLERS);
		if (handlerNames != null) {
			for (final String handlerName : handlerNames) {
				try {
					// Only the first value is used; an empty value array throws inside this try
					// and the handler is skipped.
					final String handlerClassName = metaDb
							.getSimplePropertyValue(metaDbPath
									+ METADB_HANDLERS + "/" + handlerName)[0];

					@SuppressWarnings("unchecked")
					final Class<ConfigHandler> handlerClass = (Class<ConfigHandler>) Class
							.forName(handlerClassName);

					// newInstance needs an accessible no-argument constructor; any failure lands
					// in the catches below and only this handler is skipped.
					this.handlers.put(handlerName, handlerClass.newInstance());

				} catch (final NoClassDefFoundError err) {
					System.err.println("Config Service: could not load handler "
							+ handlerName);
					err.printStackTrace();
				} catch (final Exception e) {
					System.err.println("Config Service: could not load handler "
							+ handlerName);
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public ListResponse list(final ListRequest request) throws ApiException {

		final ListResponse response = new ListResponse();

		final PropertyArray handlers = new PropertyArray();

		// HashMap order, so handlers are listed in no fixed order; one failing access check aborts
		// the whole list.
		for (final String handlerName : this.handlers.keySet()) {
			final PropertyMap handler = new PropertyMap();
			handler.put("name", handlerName);
			handler.put("access", hasAccess(request, handlerName));
			handlers.add(handler);
		}

		response.setHandlers(handlers);

		return response;
	}

	@Override
	public LoadResponse load(final LoadRequest request, final String handler,
			String node) throws ApiException {
		// Access is checked before the lookup, so a caller without the identifier gets access
		// denied even for an unknown handler.
		checkAccess(request, handler);

		final LoadResponse response = new LoadResponse();

		// "root" and "wrapper" both reach the handler as null; save below maps only "root".
		if ("root".equals(node) || "wrapper".equals(node)) {
			node = null;
		}

		response.setData(getHandler(handler).load(request.getSession(),
				request.getSessionControllerAdmin(), node,
				request.getParameters()));

		return response;
	}

	@Override
	public SaveResponse save(final SaveRequest request, final String handler,
			String node) throws ApiException {
		checkAccess(request, handler);

		final SaveResponse response = new SaveResponse();

		if ("root".equals(node)) {
			node = null;
		}

		// try-with-resources closes rth even when save throws; end() is reached only when the
		// handler returns normally.
		try (final RoiTransactionHandler rth = new RoiTransactionHandler()) {
			rth.begin();
			response.setData(getHandler(handler).save(request.getSession(),
					request.getSessionControllerAdmin(), node,
					request.getParameters(), request.getData()));
			rth.end();
		} catch (final ApiException e) {
			throw e;
		} catch (final Exception e) {
			throw new ApiInternalServerErrorException(
					"Could not save configuration", e);
		}

		return response;
	}

	private ConfigHandler getHandler(final String handlerName)
			throws ApiException {
		final ConfigHandler handler = this.handlers.get(handlerName);
		// A missing name, including null, gives not found.
		if (handler == null) {
			throw new ApiNotFoundException("Handler " + handlerName
					+ " not found");
		} else {
			return handler;
		}
	}

	private void checkAccess(final BaseRequest request, final String handlerName)
			throws ApiException {
		if (!hasAccess(request, handlerName)) {
			throw new ApiAccessDeniedException();
		}
	}

	private boolean hasAccess(final BaseRequest request,
			final String handlerName) throws ApiException {
		final SessionController sessionController = request
				.getSessionController();
		try {
			final ParameterAccessIdentifierHelper paiH = ParameterAccessIdentifierHelper
					.getInstance(sessionController);
			// The identifier is "config" plus the handler name, e.g. handler "mail" checks
			// "configmail"; any failure becomes an internal server error.
			return paiH.getHasIdentifier("config" + handlerName);
		} catch (final Exception e) {
			throw new ApiInternalServerErrorException(
					"Could not check user access", e);
		}
	}

}
