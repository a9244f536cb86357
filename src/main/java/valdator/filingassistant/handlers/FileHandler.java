package valdator.filingassistant.handlers;

import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;

import java.util.List;

public interface FileHandler {
	public static class Request {
        public SessionController sessionController;
        public SessionController sessionControllerAdmin;
        public FolderObjectClientBean baseFolder;
        public String configuration;
        public String bundleBase;
        public PropertyMap parameters;
        public PropertyMap data;

        public Request(SessionController sessionController, SessionController sessionControllerAdmin, FolderObjectClientBean baseFolder, String configuration, String bundleBase, PropertyMap parameters, PropertyMap data) {
        	this.sessionController = sessionController;
        	this.sessionControllerAdmin = sessionControllerAdmin;
        	this.baseFolder = baseFolder;
        	this.configuration = configuration;
        	this.bundleBase = bundleBase;
        	this.parameters = parameters;
        	this.data = data;
        }
	}
	
	public static class Response {
		public String result;
		public PropertyArray refresh;
		
		public Response() {
			// Nothing to fill in
		}
		
		public Response(String result) {
			this.result = result;
		}
		
		public Response(String result, PropertyArray refresh) {
			this.result = result;
			this.refresh = refresh;
		}
	}

	/**
     * Ablage über User-/Service-Interface
     *
     * @param request Sessions, Eingangsverzeichnis, Eintrag aus der Konfigurationsdatei, Parameter und Optionen der Ablage
     * @param object
     * @param area
     * @return Wenn nötig: ein Ausdruck, der direkt onClick-mäßig ausgeführt werden soll
     */
    Response file(Request request, GlobalObjectClientBean object, String area) throws ApiException;

    /**
     * Aktenneuanlage
     *
     * @param request Sessions, Eingangsverzeichnis, Parameter und Optionen der Aktenanlage
     * @param area
     * @return Objekt-ID der neuen Akte
     */
    Response create(Request request, String area) throws ApiException;
    
    /**
     * Durchführung von Aktionen
     *
     * @param request Sessions, Eingangsverzeichnis, Eintrag aus der Konfigurationsdatei, Parameter und Optionen der Ablage
     * @param object
     * @param type
     * @param name Name der Aktion
     * @return Wenn nötig: ein Ausdruck, der direkt onClick-mäßig ausgeführt werden soll
     */
	Response action(Request request, GlobalObjectClientBean object, String type, String name) throws ApiException;

	/**
     * Durchführung von Aktionen
     *
     * @param request Sessions, Eingangsverzeichnis, Eintrag aus der Konfigurationsdatei, Parameter und Optionen der Ablage
     * @param objects
     * @param type
     * @param name Name der Aktion
     * @return Wenn nötig: ein Ausdruck, der direkt onClick-mäßig ausgeführt werden soll
     */
	Response action(Request request, List<GlobalObjectClientBean> objects, String type, String name) throws ApiException;
}
