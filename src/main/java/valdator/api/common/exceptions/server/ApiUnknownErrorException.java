package valdator.api.common.exceptions.server;

import valdator.api.common.apidoc.ExceptionClass;
import valdator.api.common.exceptions.ApiException;

/**
 * The errorClass and errorCode here must stay equal to the 3 and 3 that every constructor passes
 * to super.
 */
@ExceptionClass(errorClass = 3, errorCode = 3, description = "Unknown error")
public class ApiUnknownErrorException extends ApiException {
  /** serialVersionUID */
  private static final long serialVersionUID = 1L;

  /**
   *
   * @param errorKey error key
   * @param message exception message
   */
  public ApiUnknownErrorException(final int errorKey, final String message) {
    super(3, 3, errorKey, message);
  }

  /**
   *
   * @param message exception message
   * @param cause exception cause
   */
  public ApiUnknownErrorException(final String message, final Throwable cause) {
    super(3, 3, message, cause);
  }
}
