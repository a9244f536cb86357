package valdator.api.common.exceptions.authentication;

import valdator.api.common.apidoc.ExceptionClass;
import valdator.api.common.exceptions.ApiException;

/**
 * The errorClass and errorCode here must stay equal to the 1 and 2 that every constructor passes
 * to super.
 */
@ExceptionClass(errorClass = 1, errorCode = 2, description = "Access denied")
public class ApiAccessDeniedException extends ApiException {
  /** serialVersionUID */
  private static final long serialVersionUID = 1L;

  /** default constructor */
  public ApiAccessDeniedException() {
    super(1, 2, "Access denied");
  }

  /**
   *
   * @param message exception message
   */
  public ApiAccessDeniedException(final String message) {
    super(1, 2, message);
  }

  /**
   *
   * @param errorKey error key
   * @param message exception message
   */
  public ApiAccessDeniedException(final int errorKey, final String message) {
    super(1, 2, errorKey, message);
  }

  /**
   *
   * @param message exception message
   * @param cause exception cause
   */
  public ApiAccessDeniedException(final String message, final Throwable cause) {
    super(1, 2, message, cause);
  }

  /**
   *
   * @param errorKey error key
   * @param message exception message
   * @param cause exception cause
   */
  public ApiAccessDeniedException(final int errorKey, final String message, final Throwable cause) {
    super(1, 2, errorKey, message, cause);
  }
}
