package valdator.roi.ejb.common;

import java.io.Serializable;

/**
 * A credential manager the users can be given (DIRECTORYUSEROBJECT.CREDENTIALMANAGER): its name and
 * class.
 */
public class CredentialConfig implements Serializable {

   private static final long serialVersionUID = 1L;

   private String name;
   private String className;

   public CredentialConfig(String name, String className) {
      this.name = name;
      this.className = className;
   }

   public String getName() {
      return name;
   }

   public String getClassName() {
      return className;
   }
}
