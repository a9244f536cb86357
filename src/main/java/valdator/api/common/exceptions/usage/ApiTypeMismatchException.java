package valdator.api.common.exceptions.usage;

import valdator.api.common.apidoc.ExceptionClass;
import valdator.api.common.exceptions.ApiException;

/**
 * The errorClass and errorCode here must stay equal to the 2 and 2 that every constructor passes
 * to super.
 */
@ExceptionClass(errorClass = 2, errorCode = 2, description = "Type mismatch")
public class ApiTypeMismatchException extends ApiException {
  /** serialVersionUID */
  private static final long serialVersionUID = 1L;

  /**
   *
   * @param message exception message
   */
  public ApiTypeMismatchException(final String message) {
    super(2, 2, message);
  }

  /**
   *
   * @param errorKey error key
   * @param message exception message
   */
  public ApiTypeMismatchException(final int errorKey, final String message) {
    super(2, 2, errorKey, message);
  }

  /**
   *
   * @param message exception message
   * @param cause exception cause
   */
  public ApiTypeMismatchException(final String message, final Throwable cause) {
    super(2, 2, message, cause);
  }
}
