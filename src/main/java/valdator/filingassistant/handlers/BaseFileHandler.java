package valdator.filingassistant.handlers;

import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.api.common.exceptions.server.ApiNotImplementedException;
import valdator.api.common.exceptions.usage.ApiInvalidParameterException;
import valdator.api.common.utils.Objects;
import valdator.filingassistant.common.FilingAssistantUtils;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.FolderObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.ServiceAuthInterface;
import valdator.roi.ejb.common.SessionController;

import java.util.List;

/**
 * Basis-Implementierung der Schnittstelle, auf der sich alle Handler stützen sollen.
 */
public class BaseFileHandler implements FileHandler {
	private static SessionController sessionControllerAdmin = null;
	private static Object syncObject = new Object();

    /**
     * Erstellt einen Administrations-Zugang, der im Bedarfsfall genutzt werden kann.
     *
     * @throws Exception
     */
    private static void connectAdmin() throws Exception {
        RoiProperties rp = new RoiProperties();
        CredentialObject credential = new CredentialObject();
        credential.setUserName(rp.getRoiSystemUser());
        credential.setModulInfo("BaseFileHandler");
        credential.setAuthInterface(new ServiceAuthInterface());
        sessionControllerAdmin = SessionController.connect(credential);
    }

    private static void isConnected() throws Exception {
        synchronized (syncObject) {
            // adminSessionController nur initial holen oder wenn er disconnected ist.
            if (sessionControllerAdmin == null) {
                connectAdmin();
            } else {
                try {
                    sessionControllerAdmin.reconnectIfNeeded();
                } catch (Exception e) { // Verbindung ist bereits definitiv gekillt
                    connectAdmin();
                }
            }
        }
    }

    private SessionController getSessionControllerAdmin() throws Exception {
        // Stellt vor dem Zurückgeben sicher, dass der Administrationszugang verbunden ist
        isConnected();
        return sessionControllerAdmin;
    }
    
    /**
     * Ablage über User-/Service-Interface ... deprecated
     *
     * @param sessionController Zugang für den ausführenden Benutzer
     * @param object Ablegendes Objekt
     * @param baseFolder Ordner, auf den das Eingangsverzeichnis zeigt
     * @param configuration
     * @param area
     * @param parameters Optionen
     * @param data Inhalt des Ablege-Dialogs
     */
    @Deprecated
    public void file(SessionController sessionController, SessionController sessionControllerAdmin, GlobalObjectClientBean object, FolderObjectClientBean baseFolder, String configuration, String area, PropertyMap parameters, PropertyMap data) 
			throws ApiException {
        throw new ApiNotImplementedException();
    }
    
    /**
     * Aktenneuanlage
     *
     * @param sessionController Zugang für den ausführenden Benutzer
     * @param baseFolder Ordner, auf den das Eingangsverzeichnis zeigt
     * @param sessionControllerAdmin Zugang für den Validatorendienst
     * @param parameters Optionen
     * @param data Inhalt des Ablege-Dialogs
     * @return Ziel der Aktenanlage, relativ zum Uploadverezeichnis
     */
    @Deprecated
    public String create(SessionController sessionController, SessionController sessionControllerAdmin, FolderObjectClientBean baseFolder, String configuration, String area, PropertyMap parameters, PropertyMap data) 
    			throws ApiException {
        throw new ApiNotImplementedException();
    }
    
    /**
     * Ablage - neue Schnittstelle
     */
    @Override
    public FileHandler.Response file(FileHandler.Request request, GlobalObjectClientBean object, String area) 
			throws ApiException {
    	// Ressourcen und Parameter entpacken und originale Methode aufrufen
		FileHandler.Response result = new FileHandler.Response();
		file(request.sessionController, request.sessionControllerAdmin, object, request.baseFolder, request.configuration, area, request.parameters, request.data);
		return result;
    }
    
    /**
     * Aktenneuanlage - neue Schnittstelle
     */
    @Override
    public FileHandler.Response create(FileHandler.Request request, String area) throws ApiException {
    	// Ressourcen und Parameter entpacken und originale Methode aufrufen
		String result = create(request.sessionController, request.sessionControllerAdmin, request.baseFolder, request.configuration, area, request.parameters, request.data);
		return new FileHandler.Response(result);
    }
    
	@Override
	public FileHandler.Response action(FileHandler.Request request, GlobalObjectClientBean object, String type, String name) 
			throws ApiException {
		throw new ApiNotImplementedException();
	}

	@Override
	public FileHandler.Response action(FileHandler.Request request, List<GlobalObjectClientBean> objects, String type, String name) 
			throws ApiException {
		throw new ApiNotImplementedException();
	}

	protected boolean isInUploadArea(SessionController sessionController, GlobalObjectClientBean object) throws ApiException {
		Long baseFolderId = null;
		try {
			baseFolderId = FilingAssistantUtils.getUserUploadsFolder(sessionController).getId();
		} catch (Exception ex) {
			// error -> baseFolderId == null -> return false
		}
		if (baseFolderId == null) {
			return false;
		}
			
		try {
		    return object.insideFolder(baseFolderId, true);
		} catch (Exception ex) {
			throw new ApiInternalServerErrorException("Could not determine location of object " + Objects.getId(object), ex);
		}
	}

	protected void removeFromUploads(SessionController sessionController, GlobalObjectClientBean object) throws Exception {
    	FilingAssistantUtils.removeFromUploads(sessionController, getSessionControllerAdmin(), object);
	}

    protected void removeFromParent(SessionController sessionController, GlobalObjectClientBean object, PropertyMap parameters) throws Exception {
    	PropertyMap context = parameters.getMap("context");
    	String parentFolderId = context.getString("id", null);
    	if (parentFolderId != null) {
			FolderObject parentFolder = (FolderObject)Objects.findObject(sessionController, parentFolderId);
			if (parentFolder instanceof FolderObjectClientBean) {
	    		parentFolder.remove(object);
			}
    	}
    }
    
	protected void add(FolderObjectClientBean folder, GlobalObjectClientBean object, String strategy) throws Exception {
		// Bei vorhandenem Objekt ggf. direkt/umbenannt/überschrieben hinzufügen
		if (strategy == null) {
			add(folder, object);
			return;
		}

		// --------------------------------------------------------------------
		// Prüfen auf Namenskonflikt
		// --------------------------------------------------------------------
		// Keine Namensgleichheit
		GlobalObjectClientBean other = folder.getItem(object.getName());
		if (other == null) {
			add(folder, object);
			return;
		}
		
		// Duplikat
		if (other.equals(object)) {
			inherit(folder, object);
			return;
		}
		
		// --------------------------------------------------------------------
		// Nicht-Duplikat, konkrete Strategie
		// --------------------------------------------------------------------
		// Umbenennen
		if ("rename".equals(strategy)) {
			String name = object.getName();
			String extension = "";
			int i = name.lastIndexOf(".");
			if (i >= 0) {
				extension = name.substring(i);
				name = name.substring(0, i);
			}
			
			i = 0;
			while (true) {
				String newName = name + " (" + ++i + ")" + extension; // We want to start with (1); i is incremented !before! use
				if (!folder.hasItem(newName)) {
					object.setName(newName);
					break;
				}
			}
			
			add(folder, object);
		
		// Überschreiben
		} else if ("overwrite".equals(strategy)) {
			((ContentInterface)other).setContent(((ContentInterface)object).getContentStream());
			if (object.parents().length <= 0) {
				SuperObjectClientBeanDefinition def = object.getNewDefinition(object.getSessionController());
				def.setSystemOption("SetExpirationDateInsteadOfDelete", "");
				object.delete(def);
			}

		// Ungültig
		} else {
			throw new ApiInvalidParameterException("Unknown conflict resolution strategy: " + strategy); 
		}
	}
	
	private void add(FolderObjectClientBean folder, GlobalObjectClientBean object) throws ApiException {
		try {
			folder.add(object);
		} catch (Exception ex) {
			ApiException.handle(ex);
		}
		inherit(folder, object);
	}
	
	private void inherit(FolderObjectClientBean folder, GlobalObjectClientBean object) throws ApiException {
		try {
			SuperObjectClientBeanDefinition def = object.getNewDefinition(object.getSessionController());
			def.setAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE, AttributeValue.newAttributeValueObject(folder.getAcl()));
			def.setSystemOption("leaveAclToObjectsWithThisAcl", "true");
			object.update(def);
		} catch (Exception e1) {
			throw new ApiInternalServerErrorException("Could not set the object's ACL", e1);
		}
	}
}
