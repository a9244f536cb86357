package valdator.roi.ejb.common;

import java.io.Serializable;

/**
 * The backend information of an object together with the backend settings configured for it
 * (BackendHandlerInterface.getDetailedBackendInformation).
 */
public class DetailedBackendInformationBean implements Serializable {

   private static final long serialVersionUID = 1L;
}
