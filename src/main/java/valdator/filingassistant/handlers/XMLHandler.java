/*
 * Files, creates and runs actions by filling a stored XML template with request variables and
 * letting the platform parser create objects from it under a target folder. Each entry point picks
 * a base folder (the request's own, or by default the folder whose id is context's mainobj_id),
 * turns the configured path into a target folder through getTargetFolder, and passes that folder
 * to parseXml. Filing additionally moves the filed object into the target folder before parsing
 * and exposes its id to the template as the id variable. parseXml escapes string variables for XML
 * before substitution and returns the string form of the first created object, or null.
 */
package valdator.filingassistant.handlers;

import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.common.PropertyBoolean;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.api.common.exceptions.usage.ApiMissingParameterException;
import valdator.api.common.utils.Objects;
import valdator.commons.string.StringConverterUtils;
import valdator.roi.common.utils.TemplateUtil;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.exception.RoiException;
import valdator.roi.parser.common.CreateRoiObjectsFromParseObject;
import valdator.roi.parser.common.RoiXMLParser;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XMLHandler extends BasicHandler {

	/* (non-Javadoc)
	 * @see valdator.filingassistant.handlers.BasicHandler#fileInternal(valdator.filingassistant.handlers.FileHandler.Request, valdator.roi.ejb.client.beans.GlobalObjectClientBean, java.lang.String, valdator.api.common.beans.common.PropertyMap)
	 */
	@Override
	public FileHandler.Response fileInternal(FileHandler.Request request, GlobalObjectClientBean object, String area, PropertyMap config) throws ApiException {
		SessionController sessionController = request.sessionController;
		SessionController sessionControllerAdmin = request.sessionControllerAdmin;
		FolderObjectClientBean baseFolder = request.baseFolder;
		PropertyMap parameters = request.parameters;
		PropertyMap data = request.data;
		// With refile set, moveToTargetFolder takes the object out of parentFolder; otherwise it
		// removes it from the uploads.
		boolean reFile = parameters.getBoolean("refile", false);
		PropertyMap context = parameters.getMap("context");
		// parentFolder is always loaded from context's mainobj_id, even when useAreaBaseFolder
		// keeps the request's base folder, because it is the folder a refiled object is taken out
		// of.
		FolderObjectClientBean parentFolder = (FolderObjectClientBean) Objects.findObject(sessionControllerAdmin, new Long(context.getString("mainobj_id")));
		Map<String, Object> variables = getAllVariables(sessionController, data, context);
		String path = config.getString("path");
		String xmlFile = config.getString("xml");
		// useAreaBaseFolder defaults to false and addToDestinationFolder to true; getBoolean also
		// accepts them as strings.
		boolean useAreaBaseFolder = getBoolean(config, "useAreaBaseFolder", false);
		boolean addToDestinationFolder = getBoolean(config, "addToDestinationFolder", true);
		// Handed unchanged to add whenever the object is placed in the target folder.
		String conflict = config.getString("conflict");

		if(xmlFile == null)
			throw new ApiMissingParameterException("Missing XML configuration for area " + area);

		if(!useAreaBaseFolder)
			baseFolder = parentFolder;

		FolderObjectClientBean targetFolder = getTargetFolder(sessionControllerAdmin, baseFolder, variables, path);

		// The target path has already been created at this point, so a failed move leaves that
		// path in place but creates no template objects.
		moveToTargetFolder(sessionController, object, parentFolder, targetFolder, addToDestinationFolder, reFile, conflict);

		// Added after getTargetFolder, so the object's id replaces any id variable for the
		// template only; the path was already resolved with the earlier values.
		variables.put("id", Objects.getIdOrThrow(object).toString());

		return new FileHandler.Response(parseXml(sessionControllerAdmin, xmlFile, variables, targetFolder));
	}

	/* (non-Javadoc)
	 * @see valdator.filingassistant.handlers.BasicHandler#createInternal(valdator.filingassistant.handlers.FileHandler.Request, java.lang.String, valdator.api.common.beans.common.PropertyMap)
	 */
	@Override
	public FileHandler.Response createInternal(FileHandler.Request request, String area, PropertyMap config) throws ApiException {
		SessionController sessionController = request.sessionController;
		SessionController sessionControllerAdmin = request.sessionControllerAdmin;
		FolderObjectClientBean baseFolder = request.baseFolder;
		PropertyMap parameters = request.parameters;
		PropertyMap data = request.data;
		PropertyMap context = parameters.getMap("context");
		Map<String, Object> variables = getAllVariables(sessionController, data, context);
		String path = config.getString("path");
		String xmlFile = config.getString("xml");
		boolean useAreaBaseFolder = getBoolean(config, "useAreaBaseFolder", false);

		if(xmlFile == null)
			throw new ApiMissingParameterException("Missing XML configuration for area " + area);

		if(!useAreaBaseFolder)
			baseFolder = (FolderObjectClientBean) Objects.findObject(sessionControllerAdmin, new Long(context.getString("mainobj_id")));

		FolderObjectClientBean targetFolder = getTargetFolder(sessionControllerAdmin, baseFolder, variables, path);

		return new FileHandler.Response(parseXml(sessionControllerAdmin, xmlFile, variables, targetFolder));
	}

	/* (non-Javadoc)
	 * @see valdator.filingassistant.handlers.BasicHandler#actionInternal(valdator.filingassistant.handlers.FileHandler.Request, valdator.roi.ejb.client.beans.GlobalObjectClientBean, java.lang.String, java.lang.String, valdator.api.common.beans.common.PropertyMap)
	 */
	@Override
	public FileHandler.Response actionInternal(FileHandler.Request request, GlobalObjectClientBean object, String type, String name, PropertyMap config) throws ApiException {
		SessionController sessionController = request.sessionController;
		SessionController sessionControllerAdmin = request.sessionControllerAdmin;
		FolderObjectClientBean baseFolder = request.baseFolder;
		PropertyMap parameters = request.parameters;
		PropertyMap data = request.data;
		PropertyMap context = parameters.getMap("context");
		Map<String, Object> variables = getAllVariables(sessionController, data, context);
		String path = config.getString("path");
		String xmlFile = config.getString("xml");
		boolean useAreaBaseFolder = getBoolean(config, "useAreaBaseFolder", false);

		if(xmlFile == null)
			throw new ApiMissingParameterException("Missing XML configuration for action " + type + "/" + name);

		if(!useAreaBaseFolder)
			baseFolder = (FolderObjectClientBean) Objects.findObject(sessionControllerAdmin, new Long(context.getString("mainobj_id")));

		/// Mache aus der Session einen Admin-Session
		// Ausnahme: restricted ist gesetzt
		SessionController sessionControllerWork;
		// In restricted mode the base folder is re-read through the user session, so path creation
		// and XML object creation both run on that session; file and create always use the admin
		// session.
		if(config.getBoolean("restricted", false)) {
			sessionControllerWork = sessionController;
			baseFolder = (FolderObjectClientBean) Objects.findObject(sessionControllerWork, Objects.getIdOrThrow(baseFolder));
		}
		else {
			sessionControllerWork = sessionControllerAdmin;
		}

		FolderObjectClientBean targetFolder = getTargetFolder(sessionControllerWork, baseFolder, variables, path);

		return new FileHandler.Response(parseXml(sessionControllerWork, xmlFile, variables, targetFolder));
	}

	protected String parseXml(SessionController sessionControllerAdmin, String xmlFile, Map<String, Object> variables, FolderObjectClientBean targetFolder) throws ApiException {
		ContentInterface ci = (ContentInterface) Objects.findObject(sessionControllerAdmin, xmlFile);

		try {
			// The template is always decoded as ISO-8859-15, whatever encoding it was stored in.
			String xml = StringConverterUtils.toString(ci.getContentStream(), "ISO-8859-15");
			// Placeholders are filled from an escaped copy, so a value like a<b lands in the XML
			// as a&lt;b and cannot break the markup; the variables map itself stays unescaped.
			xml = TemplateUtil.fillTemplate(escapeXmlValues(variables), xml);
			RoiXMLParser parser = new RoiXMLParser(sessionControllerAdmin);
			parser.setXmlString(xml);
			CreateRoiObjectsFromParseObject create = new CreateRoiObjectsFromParseObject(sessionControllerAdmin, targetFolder);
			List<AttributeValue> result = create.create(parser.parse());

			// Only the first created value is reported; an empty or null result list, a null entry
			// or a null object all give null.
			if(result != null && result.size() > 0) {
				AttributeValue av = result.get(0);
				if(av != null) {
					Object obj = av.getObject();
					if(obj != null)
						return obj.toString();
				}
			}
			return null;
		}
		catch(ApiException ex) {
			throw ex;
		}
		catch(RoiException ex) {
			// For error code 1 the nested exception becomes the cause instead of the RoiException
			// itself; every other code keeps the RoiException as cause.
			if(ex.getErrorCode() != 1) {
				throw new ApiInternalServerErrorException("Konnte XML-Datei " + xmlFile + " nicht ausf\u00ef\u00bf\u00bdhren", ex);
			}
			else {
				throw new ApiInternalServerErrorException("Konnte XML-Datei " + xmlFile + " nicht ausf\u00ef\u00bf\u00bdhren", ex.getNestedException());
			}
		}
		catch(Exception ex) {
			throw new ApiInternalServerErrorException("Konnte XML-Datei " + xmlFile + " nicht ausf\u00ef\u00bf\u00bdhren", ex);
		}
	}

	/**
	 * Every ${key} in path is replaced literally by its value: the key is quoted as a regex and
	 * the value as a replacement, so characters like $ or \ are not interpreted. For example, path
	 * "${x}/in" with x = "12" becomes "12/in". Variables with null values leave their placeholder
	 * untouched. A null or blank path returns baseFolder as is; otherwise createFullpath builds
	 * the path below baseFolder.
	 */
	protected FolderObjectClientBean getTargetFolder(SessionController sessionController, FolderObjectClientBean baseFolder, Map<String, Object> data, String path) throws ApiException {
		if(path != null) {
			for(Map.Entry<String, Object> entry : data.entrySet()) {
				String key = entry.getKey();
				String value = (String) entry.getValue();

				if(value != null) {
					path = path.replaceAll("\\$\\{" + Pattern.quote(key) + "\\}", Matcher.quoteReplacement(value));
				}
			}
		}

		RoiFileSystem rfs = new RoiFileSystem(sessionController);

		try {
			if(path == null || path.trim().length() <= 0) {
				return baseFolder;
			}
			else {
				return rfs.createFullpath(path, baseFolder, null);
			}
		}
		catch(Exception ex) {
			// The message shows the path after substitution together with the base folder id.
			throw new ApiInternalServerErrorException("Konnte den Pfad " + path + " unterhalb von Ordner " + Objects.getId(baseFolder) + " nicht anlegen", ex);
		}
	}

	/**
	 * With refile and addToDestinationFolder the object moves from parentFolder to targetFolder,
	 * and nothing happens when the two are equal. With refile alone it is only removed from
	 * parentFolder. Without refile it is first removed from the uploads and then added to
	 * targetFolder when addToDestinationFolder is set.
	 */
	private void moveToTargetFolder(SessionController sessionController, GlobalObjectClientBean object, FolderObjectClientBean parentFolder, FolderObjectClientBean targetFolder, boolean addToDestinationFolder, boolean reFile, String conflict) throws ApiException {
		boolean sameFolder = targetFolder.equals(parentFolder);

		try {
			if(reFile) {
				if(addToDestinationFolder) {
					if(!sameFolder) {
						parentFolder.removeItem(object);
						add(targetFolder, object, conflict);
					}
				}
				else {
					parentFolder.removeItem(object);
				}
			}
			else {
				removeFromUploads(sessionController, object);
				if(addToDestinationFolder) {
					add(targetFolder, object, conflict);
				}
			}
		}
		catch(Exception ex) {
			throw new ApiInternalServerErrorException("Could not move the object", ex);
		}
	}

	/**
	 * Returns a new map in the same iteration order; non-string values pass through unchanged and
	 * the input map is not modified.
	 */
	private static Map<String, Object> escapeXmlValues(Map<String, Object> variables) {
		Map<String, Object> escaped = new LinkedHashMap<String, Object>();
		for(Map.Entry<String, Object> entry : variables.entrySet()) {
			Object value = entry.getValue();
			if(value instanceof String)
				value = escapeXml((String) value);
			escaped.put(entry.getKey(), value);
		}
		return escaped;
	}

	/**
	 * Replaces the five XML special characters with entities, e.g. a & "b" becomes a &amp;
	 * &quot;b&quot;; every other character is copied as is.
	 */
	private static String escapeXml(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for(int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch(c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * A missing key gives the default and a boolean property is used directly; anything else goes
	 * through Boolean.parseBoolean on its string form, so only "true" in any letter case yields
	 * true, while "yes" or "1" yield false.
	 */
	private boolean getBoolean(PropertyMap configurations, String key, boolean defaultValue) {
		Property value = configurations.get(key);
		if (value == null) {
			return defaultValue;
		}
		if (value instanceof PropertyBoolean) {
			return value.getBoolean();
		}
		return Boolean.parseBoolean(value.getString());
	}
}
