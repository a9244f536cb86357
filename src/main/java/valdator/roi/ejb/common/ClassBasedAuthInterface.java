package valdator.roi.ejb.common;

/**
 * A class of the server that logs in as the system user without a password: the credential
 * carries an instance of it (in this JVM only), and the login accepts it while it answers true.
 */
public interface ClassBasedAuthInterface {

   public boolean isClassBasedAuthActive();
}
