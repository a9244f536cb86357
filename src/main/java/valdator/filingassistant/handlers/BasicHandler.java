package valdator.filingassistant.handlers;

import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.api.common.exceptions.server.ApiNotImplementedException;
import valdator.api.common.utils.MetaDbToProperty;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Abstrakte Basis für alle Handler, die zusätzlich die Bundle-Informationen an
 * den Handler weiterreichen.
 */
public abstract class BasicHandler extends BaseFileHandler {
    /**
     * Ablage - neue Schnittstelle
     */
    @Override
    public FileHandler.Response file(FileHandler.Request request, GlobalObjectClientBean object, String area) 
			throws ApiException {
    	try {
            return fileInternal(request, object, area, new MetaDbToProperty(request.sessionControllerAdmin).getBundle(request.bundleBase).getMap());
    	} catch (ApiException ex) {
			throw ex;
    	} catch (Exception ex) {
			throw new ApiInternalServerErrorException("Bei der Ablage ist ein unbekannter Fehler aufgetreten", ex);
        }
    }
    
    /**
     * Aktenneuanlage - neue Schnittstelle
     */
    @Override
    public FileHandler.Response create(FileHandler.Request request, String area) throws ApiException {
    	try {
    		return createInternal(request, area, new MetaDbToProperty(request.sessionControllerAdmin).getBundle(request.bundleBase).getMap());
		} catch (ApiException ex) {
			throw ex;
    	} catch (Exception ex) {
			throw new ApiInternalServerErrorException("Bei der Aktenanlage ist ein unbekannter Fehler aufgetreten", ex);
        }
    }

    @Override
    public FileHandler.Response action(FileHandler.Request request, GlobalObjectClientBean object, String type, String name) 
			throws ApiException {
    	try {
    		return actionInternal(request, object, type, name, new MetaDbToProperty(request.sessionControllerAdmin).getBundle(request.bundleBase).getMap());
    	} catch (ApiException ex) {
			throw ex;
    	} catch (Exception ex) {
			throw new ApiInternalServerErrorException("Bei der Durchführung der Änderung ist ein unbekannter Fehler aufgetreten", ex);
        }
    }
    
    @Override
    public FileHandler.Response action(FileHandler.Request request, List<GlobalObjectClientBean> objects, String type, String name) 
			throws ApiException {
    	try {
    		return actionInternal(request, objects, type, name, new MetaDbToProperty(request.sessionControllerAdmin).getBundle(request.bundleBase).getMap());
    	} catch (ApiException ex) {
			throw ex;
    	} catch (Exception ex) {
			throw new ApiInternalServerErrorException("Bei der Durchführung der Änderung ist ein unbekannter Fehler aufgetreten", ex);
        }
    }

    /**
     * Ablage über User-/Service-Interface
     *
     * @param request Anfrage mit den notwendigen Informationen
     * @param object
     * @param area
     * @param config
     * @return Wenn nötig: ein Ausdruck, der direkt onClick-mäßig ausgeführt werden soll
     */
    public FileHandler.Response fileInternal(FileHandler.Request request, GlobalObjectClientBean object, String area, PropertyMap config) 
    			throws ApiException {
    	throw new ApiNotImplementedException();
    }

    /**
     * Aktenneuanlage
     *
     * @param request Anfrage mit den notwendigen Informationen
     * @param area
     * @param config
     */
    public FileHandler.Response createInternal(FileHandler.Request request, String area, PropertyMap config) throws ApiException {
        throw new ApiNotImplementedException();
    }
    
    /**
     * Durchführung von Aktionen
     *
     * @param request Anfrage mit den notwendigen Informationen
     * @param object Objekt, für das die Aktion ausgeführt werden soll
     * @param type
     * @param name Index der Aktionen
     * @param config
     */
	public FileHandler.Response actionInternal(FileHandler.Request request, GlobalObjectClientBean object, String type, String name, PropertyMap config) 
			throws ApiException {
		throw new ApiNotImplementedException();
	}
	
    /**
     * Durchführung von Aktionen
     *
     * @param request Anfrage mit den notwendigen Informationen
     * @param objects Objekte, für die die Aktion ausgeführt werden soll
     * @param type
     * @param name Index der Aktionen
     * @param config
     */
	public FileHandler.Response actionInternal(FileHandler.Request request, List<GlobalObjectClientBean> objects, String type, String name, PropertyMap config) 
			throws ApiException {
		throw new ApiNotImplementedException();
	}
	
	protected Map<String, Object> getAllVariables(SessionController sessionController, PropertyMap data, PropertyMap context) throws ApiException {
		return getAllVariables(sessionController, data, context, false);
	}

	protected Map<String, Object> getAllVariables(SessionController sessionController, PropertyMap data, PropertyMap context, boolean raw) throws ApiException {
		Map<String, Object> result = new HashMap<String, Object>();
    	// Alle Variablen einlesen
		mergeMap(result, context, raw);
		mergeMap(result, data, raw);
		return result;
	}

    /**
     * Choosing either raw variables or just the string representation.
     * 
     * Note: Maybe the interface should be changed to always use raw, as the
     * getString() method sometimes does funny things to the variables (yes, I am
     * talking about dates and byte-arrays). If something has to change for the
     * receiving modules, can be added to them.
     * 
     * @param result HashMap to receive the data
     * @param data PropertyMap of data to be merged into result
     * @param raw raw data? or just strings?
     */
	private void mergeMap(Map<String, Object> result, PropertyMap data, boolean raw) {
		for (Map.Entry<String, Property> entry : data.entrySet()) {
			if (raw) {
				result.put(entry.getKey(), Property.unwrap(entry.getValue()));
				
			} else {
				Property value = entry.getValue();
				if (value instanceof PropertyArray) {
					PropertyArray valueArray = (PropertyArray)value;
					value = valueArray.get(0);
				}
				
				if (value != null) {
					result.put(entry.getKey(), value.getString());
				}
			}
		}
	}
}
