package valdator.api.common.exceptions.usage;

import valdator.api.common.apidoc.ExceptionClass;
import valdator.api.common.exceptions.ApiException;

/**
 * The errorClass and errorCode here must stay equal to the 2 and 1 that every constructor passes
 * to super.
 */
@ExceptionClass(errorClass = 2, errorCode = 1, description = "Not found")
public class ApiNotFoundException extends ApiException {
  /** serialVersionUID */
  private static final long serialVersionUID = 1L;

  /**
   *
   * @param message exception message
   */
  public ApiNotFoundException(final String message) {
    super(2, 1, message);
  }

  /**
   *
   * @param errorKey error key
   * @param message exception message
   */
  public ApiNotFoundException(final int errorKey, final String message) {
    super(2, 1, errorKey, message);
  }

  /**
   *
   * @param message exception message
   * @param cause exception cause
   */
  public ApiNotFoundException(final String message, final Throwable cause) {
    super(2, 1, message, cause);
  }
}
