package valdator.api.common.exceptions.server;

import valdator.api.common.apidoc.ExceptionClass;
import valdator.api.common.exceptions.ApiException;

/**
 * The errorClass and errorCode here must stay equal to the 3 and 2 that every constructor passes
 * to super.
 */
@ExceptionClass(errorClass = 3, errorCode = 2, description = "Not implemented")
public class ApiNotImplementedException extends ApiException {
  /** serialVersionUID */
  private static final long serialVersionUID = 1L;

  /** default constructor */
  public ApiNotImplementedException() {
    super(3, 2, "Not implemented");
  }

  /**
   *
   * @param message exception message
   */
  public ApiNotImplementedException(final String message) {
    super(3, 2, message);
  }

  /**
   *
   * @param errorKey error key
   * @param message exception message
   */
  public ApiNotImplementedException(final int errorKey, final String message) {
    super(3, 2, errorKey, message);
  }

  /**
   *
   * @param message exception message
   * @param cause exception cause
   */
  public ApiNotImplementedException(final String message, final Throwable cause) {
    super(3, 2, message, cause);
  }
}
