package valdator.roi.ejb.common;

import java.io.Serializable;

/**
 * The authentication of the server's own services: a credential with it logs in without a
 * password.
 */
public class ServiceAuthInterface implements ClassBasedAuthInterface, Serializable {

   private static final long serialVersionUID = 1L;

   public boolean isClassBasedAuthActive() {
      return true;
   }
}
