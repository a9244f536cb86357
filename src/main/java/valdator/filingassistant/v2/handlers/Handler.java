/*
 * Base for the filing-assistant handlers. Request bundles the per-call inputs, and shared helpers
 * run the "jsInit" script and turn sent data into typed values keyed by metadata field name. The
 * PropertyMap convert rejects missing data, expands "_fields" stubs into full field descriptions,
 * translates underscore-prefixed values and converts values of known fields. map then renames
 * known fields to their mapped names so the values can be written onto objects. Field definitions
 * are fetched from Metadata again on each call.
 */
package valdator.filingassistant.v2.handlers;

import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.beans.common.PropertyString;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.api.common.exceptions.usage.ApiInvalidParameterException;
import valdator.filingassistant.v2.common.ScriptCache;
import valdator.metadatadesigner.common.Metadata;
import valdator.roi.ejb.common.BaseObject;
import valdator.roi.ejb.common.FolderObject;
import valdator.roi.ejb.common.SessionController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract public class Handler {

	/**
	 * Immutable bundle handed to every handler method; sessionControllerAdmin serves steps that
	 * need admin rights, and config carries settings and script sources.
	 */
	public static class Request {
		
		public final SessionController sessionController;
		public final SessionController sessionControllerAdmin;
		public final FolderObject folder;
		public final PropertyMap data;
		public final PropertyMap config;
		public final FolderObject source; // may be null
		
		public Request(SessionController sessionController, SessionController sessionControllerAdmin, FolderObject folder, PropertyMap data, PropertyMap config, FolderObject source) {
			this.sessionController = sessionController;
			this.sessionControllerAdmin = sessionControllerAdmin;
			this.folder = folder;
			this.data = data;
			this.config = config;
			this.source = source;
		}
		
		/**
		 * For calls without a source folder; source is left null.
		 */
		public Request(SessionController sessionController, SessionController sessionControllerAdmin, FolderObject folder, PropertyMap data, PropertyMap config) {
			this(sessionController, sessionControllerAdmin, folder, data, config, null);
		}
	}
	
	public PropertyMap init(final Request request, List<BaseObject> objects) {
		
		
		// The script receives the raw request data, not the converted map.
		Property raw = Property.valueOf(ScriptCache.eval(request.sessionController, request.sessionControllerAdmin, request.folder, request.data, objects, request.config.getString("jsInit")));
		// A map result goes through the generic convert with the admin session and is wrapped back
		// into a PropertyMap; a null result yields an empty map, and any other type is rejected.
		if (raw instanceof PropertyMap) {
			return Property.valueOf(convert(request.sessionControllerAdmin, (PropertyMap)raw)).getMap();
		}
		if (raw == null) return new PropertyMap();
		
		throw new ApiInvalidParameterException("Invalid init script return type " + raw.getClass().getName() + ": " + raw );
		
	}
	
	/**
	 * Keys that match a metadata field get that field's conversion, other values are kept as they
	 * are, and every key is stored in its toString form.
	 */
	protected static Map<String,Object> convert( final SessionController sessionController, final Map<?,?> data ) {
		Map<String,Object> converted = new HashMap<String, Object>();
		Map<String,Metadata.Field> fields = Metadata.getFieldsMap(sessionController);
		for (Map.Entry<?, ?> entry : data.entrySet()) {
			Object key = entry.getKey();
			Object value = entry.getValue();
			Metadata.Field field = fields.get(key);
			if (field!=null) value = field.convert(value);
			converted.put(key.toString(), value);
		}
		return converted;		
	}
	
	
	protected static Map<String,Object> convert( final SessionController sessionController, final PropertyMap sent ) throws ApiException {

		if (sent==null) throw new ApiInvalidParameterException("No data sent");

		Map<String,Metadata.Field> allFields = Metadata.getFieldsMap(sessionController);
		Map<String,Object> data = new HashMap<String, Object>();
		
		for (Map.Entry<String, Property> entry : sent.entrySet()) {
			String key = entry.getKey();
			Property value = entry.getValue();
		
			// "_fields" must hold an array, and each entry becomes a full set of field properties.
			if ("_fields".equals(key)) {
				data.put(key, enrich(allFields, value.getArray()));
			}
			else if (key.startsWith("_")) {
				data.put(key, Property.unwrap(translate(sessionController, value)));
			}
			else {
				Metadata.Field field = allFields.get(key);
				
				// Unknown keys keep their raw object, and a null value stays null.
				if (field == null) {
					// Ignorieren  => das ist vlt. ein mapped fieldname
					data.put(key, value == null ? null : value.getObject());
					continue;
				}
				else  {
					try {
						
						data.put(key, field.convert(value));
						
					} catch (Exception e) {
						// The error names the key whose conversion failed.
						throw new ApiInternalServerErrorException("Error while converting metadata '" + key + "'", ApiException.get(e));
					}
				}
			}
		}
		
		return data;
		
	}
	
	/**
	 * Keys without a field are dropped. For example, {"title": "x", "_mode": "y"} becomes a single
	 * entry, "x", stored under the title field's mapped name.
	 */
	protected static PropertyMap map( final SessionController sessionController, final Map<String,Object> data ) throws ApiException {
		
		Map<String,Metadata.Field> allFields = Metadata.getFieldsMap(sessionController);
		PropertyMap mapped = new PropertyMap();
		
		for (Map.Entry<String, Object> entry : data.entrySet()) {
			String key = entry.getKey();
			Metadata.Field field = allFields.get(key);
		
			if ( field == null ) continue;
			
			try {
				mapped.put(field.getMappedName(), entry.getValue());
			} catch (Exception e) {
				throw new ApiInternalServerErrorException("Error while mapping metadata '" + key + "'", ApiException.get(e));
			}
		}
		return mapped;
	}

	/**
	 * Walks strings, arrays and maps recursively. The string "_label.save" becomes the translation
	 * of "label.save"; strings without the prefix and all other property types come back as they
	 * are.
	 */
	private static Property translate(SessionController sessionController, final Property prop) {
		if (prop instanceof PropertyString) {
			
			String value = prop.getString();
			
			if (value.startsWith("_")) {
				return new PropertyString(sessionController.translate(value.substring(1)));
			}
			
		}
		else if (prop instanceof PropertyArray) {
			PropertyArray array = (PropertyArray)prop;
			PropertyArray result = new PropertyArray(array.size());

			for (Property elem : array) {
				result.add(translate(sessionController, elem));
			}
			
			return result;
		}
		else if (prop instanceof PropertyMap) {

			PropertyMap map = (PropertyMap) prop;
			PropertyMap result = new PropertyMap();
			
			for (Map.Entry<String, Property> entry : map.entrySet()) {
				result.put(entry.getKey(), translate(sessionController, entry.getValue()));
			}

			return result;
			
		}
		
		return prop;
	}

	/**
	 * The output keeps the order of the stubs.
	 */
	private static Property enrich( Map<String,Metadata.Field> allFields, final PropertyArray fields ) {
		PropertyArray result = new PropertyArray(fields.size());
		for (Property stub : fields) {
			result.add(enrichField(allFields, stub));
		}
		return result;
	}
	
	/**
	 * A stub is either a field name string or a map with a "name" entry. For a map, the stub's
	 * entries are laid over the field's properties, so the stub can override any of them. An
	 * unknown name raises ApiInvalidParameterException.
	 */
	private static Property enrichField(Map<String, Metadata.Field> allFields, final Property stub) {
		if (stub instanceof PropertyMap) {
			PropertyMap stubMap = (PropertyMap)stub;
			Metadata.Field field = allFields.get(stubMap.getString("name"));
			if (field == null) {
				throw new ApiInvalidParameterException("Unknown metadata field " + stubMap.getString("name") + " in " + stub.toString());
			}

			PropertyMap result = field.getProperties();
			
			result.putAll(stubMap);

			return result;
		}
		
		Metadata.Field field = allFields.get(stub.getString());
		
		if (field == null) {				
			throw new ApiInvalidParameterException("Unknown metadata field " + stub.getString());
		}
		
		return field.getProperties();
		
	}
}
