/*
 * Runs a configured JavaScript file to handle filing, creation and actions for an area. Each of
 * the four entry points reads the script path from the "js" config key, fails with a
 * missing-parameter error when it is absent, and hands a single object, a list of objects, or
 * neither to execJs. execJs loads the script through the admin session and binds sessions, request
 * data, config and resolved variables into a script engine context. It then runs the script and
 * copies the script's result and refresh values into the response. Script failures are turned into
 * API exceptions, and the engine context is released after the run whether it succeeds or fails.
 */
package valdator.filingassistant.handlers;

import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.authentication.ApiAccessDeniedException;
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.api.common.exceptions.usage.ApiMissingParameterException;
import valdator.api.common.utils.Objects;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.exception.RoiException;
import valdator.roi.scripting.EngineContext;

import java.util.List;
import java.util.Map;

import org.mozilla.javascript.RhinoException;

public class JSHandler extends BasicHandler {

	/* (non-Javadoc)
	 * @see valdator.filingassistant.handlers.BasicHandler#fileInternal(valdator.filingassistant.handlers.FileHandler.Request, valdator.roi.ejb.client.beans.GlobalObjectClientBean, java.lang.String, valdator.api.common.beans.common.PropertyMap)
	 */
	@Override
	public FileHandler.Response fileInternal(FileHandler.Request request, GlobalObjectClientBean object, String area, PropertyMap config) throws ApiException {
		String jsPath = config.getString("js");

		if(jsPath == null)
			throw new ApiMissingParameterException("Missing JS configuration for area " + area);

		// Filing passes the single object and no list; execJs may re-read that object through the
		// admin session.
		return execJs(request, object, null, jsPath, config);
	}

	/* (non-Javadoc)
	 * @see valdator.filingassistant.handlers.BasicHandler#createInternal(valdator.filingassistant.handlers.FileHandler.Request, java.lang.String, valdator.api.common.beans.common.PropertyMap)
	 */
	@Override
	public FileHandler.Response createInternal(FileHandler.Request request, String area, PropertyMap config) throws ApiException {
		String jsPath = config.getString("js");

		if(jsPath == null)
			throw new ApiMissingParameterException("Missing JS configuration for area " + area);

		// Creation has no existing object, so both object and objects are null inside the script.
		return execJs(request, null, null, jsPath, config);
	}

	/* (non-Javadoc)
	 * @see valdator.filingassistant.handlers.BasicHandler#actionInternal(valdator.filingassistant.handlers.FileHandler.Request, valdator.roi.ejb.client.beans.GlobalObjectClientBean, java.lang.String, java.lang.String, valdator.api.common.beans.common.PropertyMap)
	 */
	@Override
	public FileHandler.Response actionInternal(FileHandler.Request request, GlobalObjectClientBean object, String type, String name, PropertyMap config) throws ApiException {
		String jsPath = config.getString("js");

		if(jsPath == null)
			throw new ApiMissingParameterException("Missing JS configuration for action " + type + "/" + name);

		return execJs(request, object, null, jsPath, config);
	}

	/* (non-Javadoc)
	 * @see valdator.filingassistant.handlers.BasicHandler#actionInternal(valdator.filingassistant.handlers.FileHandler.Request, java.util.List, java.lang.String, java.lang.String, valdator.api.common.beans.common.PropertyMap)
	 */
	@Override
	public FileHandler.Response actionInternal(FileHandler.Request request, List<GlobalObjectClientBean> objects, String type, String name, PropertyMap config) throws ApiException {
		String jsPath = config.getString("js");

		if(jsPath == null)
			throw new ApiMissingParameterException("Missing JS configuration for action " + type + "/" + name);

		// Bulk actions bind the list as objects and leave object null.
		return execJs(request, null, objects, jsPath, config);
	}

	private FileHandler.Response execJs(FileHandler.Request request, GlobalObjectClientBean object, List<GlobalObjectClientBean> objects, String jsPath, PropertyMap config) throws ApiException {
		SessionController sessionController = request.sessionController;
		SessionController sessionControllerAdmin = request.sessionControllerAdmin;
		FolderObjectClientBean baseFolder = request.baseFolder;
		String configuration = request.configuration;
		PropertyMap parameters = request.parameters;
		PropertyMap data = request.data;
		// The script is always looked up with the admin session, whatever the restricted flag
		// says.
		ContentInterface script = (ContentInterface) Objects.findObject(sessionControllerAdmin, jsPath);

		final PropertyMap context = parameters.getMap("context");
		final PropertyMap meta = parameters.getMap("meta");
		// Built before the session choice below, so variables always come from the user session.
		final Map<String,Object> variables = getAllVariables(sessionController, data, context, true);

		/// Mache aus der Session einen Admin-Session
		// Ausnahme: restricted ist gesetzt
		SessionController sessionControllerWork;
		if(config.getBoolean("restricted", false)) {
			sessionControllerWork = sessionController;
		}
		else {
			sessionControllerWork = sessionControllerAdmin;
			if(object != null) {
				Long id = Objects.getIdOrThrow(object);
				// Re-reads the object by id through the admin session, so the script gets an
				// instance loaded by that session rather than the caller's.
				object = (GlobalObjectClientBean) Objects.findObject(sessionControllerWork, id);
			}
		}

		// folder stays null when context has no usable id or the lookup fails; the exception is
		// swallowed so a missing folder does not stop the script.
		Object folder = null;
		try {
			folder = Objects.findObject(sessionControllerWork, context.getString("id"));
		}
		catch(Exception ex) {
			// ignore
		}

		// The engine is built on the user session even when sessionControllerWork is the admin
		// one; the work session only decides which object instance and folder get bound.
		final EngineContext engineContext = new EngineContext(false, sessionController);
		engineContext.put("builtIn", new BuiltIn(sessionController, sessionControllerAdmin, parameters));
		engineContext.put("sessionController", sessionController);
		engineContext.put("sc", sessionController);
		engineContext.put("sessionControllerAdmin", sessionControllerAdmin);
		engineContext.put("sca", sessionControllerAdmin);
		engineContext.put("object", object);
		engineContext.put("objects", objects);
		engineContext.put("baseFolder", baseFolder);
		engineContext.put("configuration", configuration);
		engineContext.put("parameters", Property.unwrap(parameters));
		engineContext.put("meta", Property.unwrap(meta));
		engineContext.put("data", Property.unwrap(data));
		engineContext.put("config", Property.unwrap(config));
		engineContext.put("context", Property.unwrap(context));
		engineContext.put("folder", folder);
		engineContext.put("variables", variables);
		// Each variable is also bound under its own name, so a script can read a value either
		// through variables or directly by its key.
		for(Map.Entry<String, Object> entry : variables.entrySet())
			engineContext.put(entry.getKey(), entry.getValue());

		try {
			engineContext.exec(script);

			final FileHandler.Response response = new FileHandler.Response();
			// The script reports back by assigning top-level result and refresh; when either
			// evaluates to null the matching response field is left unset.
			Object result = engineContext.eval("this.result");
			if(result != null)
				response.result = result.toString();
			Object refresh = engineContext.eval("this.refresh");
			if(refresh != null)
				response.refresh = Property.valueOf(refresh).getArray();
			return response;
		}
		catch(Exception ex) {
			Throwable cause = ex.getCause();
			// Wir wollen eigentlich eine API-Exception werfen ...
			if(cause instanceof RoiException) {
				RoiException roiException = (RoiException) cause;

				switch(roiException.getErrorCode()) {
					case 21: throw new ApiAccessDeniedException("Zugriff verweigert"+getPostfix(ex));
				}
			}
			String message = ex.getMessage();
			// With a non-empty message, an ApiException cause is rethrown as is so it keeps its
			// specific type; any other cause is wrapped with the message kept.
			if(message !=null && !message.isEmpty()) {
				if (cause instanceof ApiException)
					throw (ApiException)cause;
				else if(cause != null)
					throw new ApiInternalServerErrorException(message, cause);
				else
					throw new ApiInternalServerErrorException(message);
			}
			// A null or empty message falls back to a fixed text with the original exception as
			// cause.
			throw new ApiInternalServerErrorException("Error running script", ex);
		}
		finally {
			engineContext.release();
		}
	}

	private String getPostfix(Exception ex) {
		if(ex instanceof RhinoException) {
			RhinoException re = (RhinoException)ex;
			return " ("+re.sourceName()+"#"+re.lineNumber()+")";
		}
		return "";
	}

	/**
	 * Bound into scripts as builtIn so script code can call these BasicHandler helpers with the
	 * request's sessions already set; isInUploadArea and removeFromUploads run on the user
	 * session, removeFromParent on the admin session with the request parameters.
	 */
	public class BuiltIn {
		private final SessionController sessionController;
		private final SessionController sessionControllerAdmin;
		private final PropertyMap parameters;

		public BuiltIn(SessionController sessionController, SessionController sessionControllerAdmin, PropertyMap parameters) {
			super();
			this.sessionController = sessionController;
			this.sessionControllerAdmin = sessionControllerAdmin;
			this.parameters = parameters;
		}

		public void isInUploadArea(GlobalObjectClientBean object) throws ApiException {
			JSHandler.this.isInUploadArea(sessionController, object);
		}

		public void removeFromUploads(GlobalObjectClientBean object) throws Exception {
			JSHandler.this.removeFromUploads(sessionController, object);
		}

		public void removeFromParent(GlobalObjectClientBean object) throws Exception {
			JSHandler.this.removeFromParent(sessionControllerAdmin, object, parameters);
		}
	}
}
