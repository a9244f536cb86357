/*
 * Holds constants for remote error keys and their numeric codes.
 */
package valdator.ngos.dynawebservices.client.common;

public class WebServiceErrorKeys
{
  public static final String REMOTEEXCEPTIONOFFSET = "valdator.ngos.dynawebservices.remote.exception.";
  public static final int DATATYPE_NOT_SUPPORTED_CODE = 6011;
  /**
   * Equals REMOTEEXCEPTIONOFFSET followed by the key name, and pairs with code 6011.
   */
  public static final String DATATYPE_NOT_SUPPORTED = "valdator.ngos.dynawebservices.remote.exception.DatatypeNotSupported";
}
