package valdator.api.common.exceptions.server;

import valdator.api.common.apidoc.ExceptionClass;
import valdator.api.common.exceptions.ApiException;

/**
 * The errorClass and errorCode here must stay equal to the 3 and 5 that every constructor passes
 * to super.
 */
@ExceptionClass(errorClass = 3, errorCode = 5, description = "Gateway timeout")
public class ApiGatewayTimeoutException extends ApiException {
  /** serialVersionUID */
  private static final long serialVersionUID = 1L;

  /**
   *
   * @param message exception message
   */
  public ApiGatewayTimeoutException(final String message) {
    super(3, 5, message);
  }

  /**
   *
   * @param errorKey error key
   * @param message exception message
   */
  public ApiGatewayTimeoutException(final int errorKey, final String message) {
    super(3, 5, errorKey, message);
  }

  /**
   *
   * @param message exception message
   * @param cause exception cause
   */
  public ApiGatewayTimeoutException(final String message, final Throwable cause) {
    super(3, 5, message, cause);
  }
}
