package valdator.roi.ejb.common;

import java.io.Serializable;

/**
 * What a backend driver tells about itself (BackendDriver.getBackendInfo).
 */
public class BackendInfo implements Serializable {

   private static final long serialVersionUID = 1L;
}
