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

  /** default constructor */
  public ApiBadGatewayException() {
    super(3, 4, "Bad gateway");
  }

  /**
   *
   * @param message exception message
   */
  public ApiBadGatewayException(final String message) {
    super(3, 4, message);
  }

  /**
   *
   * @param errorKey error key
   * @param message exception message
   */
  public ApiBadGatewayException(final int errorKey, final String message) {
    super(3, 4, errorKey, message);
  }

  /**
   *
   * @param message exception message
   * @param cause exception cause
   */
  public ApiBadGatewayException(final String message, final Throwable cause) {
    super(3, 4, message, cause);
  }

  /**
   *
   * @param errorKey error key
   * @param message exception message
   * @param cause exception cause
   */
  public ApiBadGatewayException(final int errorKey, final String message, final Throwable cause) {
    super(3, 4, errorKey, message, cause);
  }
}
