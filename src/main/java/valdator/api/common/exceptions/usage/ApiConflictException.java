package valdator.api.common.exceptions.usage;

import valdator.api.common.apidoc.ExceptionClass;
import valdator.api.common.exceptions.ApiException;

/**
 * The errorClass and errorCode here must stay equal to the 2 and 5 that every constructor passes
 * to super.
 */
@ExceptionClass(errorClass = 2, errorCode = 5, description = "Conflict")
public class ApiConflictException extends ApiException {
  /** serialVersionUID */
  private static final long serialVersionUID = 1L;

  /**
   *
   * @param message exception message
   */
  public ApiConflictException(final String message) {
    super(2, 5, message);
  }

  /**
   *
   * @param errorKey error key
   * @param message exception message
   */
  public ApiConflictException(final int errorKey, final String message) {
    super(2, 5, errorKey, message);
  }

  /**
   *
   * @param message exception message
   * @param cause exception cause
   */
  public ApiConflictException(final String message, final Throwable cause) {
    super(2, 5, message, cause);
  }
}
