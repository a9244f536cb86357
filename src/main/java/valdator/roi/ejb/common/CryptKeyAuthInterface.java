package valdator.roi.ejb.common;

/**
 * A class that may decrypt with a key of CRYPTKEYS (registered for the key in CRYPTKEYCLASSES),
 * while it says it is privileged.
 */
public interface CryptKeyAuthInterface {

   public boolean isPrivilegedForCrypting();
}
