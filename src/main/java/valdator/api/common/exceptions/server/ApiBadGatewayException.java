package valdator.api.common.exceptions.server;

import valdator.api.common.apidoc.ExceptionClass;
import valdator.api.common.exceptions.ApiException;

/**
 * The errorClass and errorCode here must stay equal to the 3 and 4 that every constructor passes
 * to super.
 */
@ExceptionClass(errorClass = 3, errorCode = 4, description = "Bad gateway")
public class ApiBadGatewayException extends ApiException {
  /** serialVersionUID */
  private static final long serialVersionUID = 1L;

  /**
   *
   * @param errorKey error key
   * @param message exception message
   */
  public ApiBadGatewayException(final int errorKey, final String message) {
    super(3, 4, errorKey, message);
  }
}
