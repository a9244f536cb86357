package valdator.api.common.exceptions.authentication;

import valdator.api.common.apidoc.ExceptionClass;
import valdator.api.common.exceptions.ApiException;

/**
 * The errorClass and errorCode here must stay equal to the 1 and 1 that every constructor passes
 * to super.
 */
@ExceptionClass(errorClass = 1, errorCode = 1, description = "Authentication needed")
public class ApiAuthenticationNeededException extends ApiException {
  /** serialVersionUID */
  private static final long serialVersionUID = 1L;

  /** default constructor */
  public ApiAuthenticationNeededException() {
    super(1, 1, "Authentication needed");
  }

  /**
   *
   * @param message exception message
   */
  public ApiAuthenticationNeededException(final String message) {
    super(1, 1, message);
  }

  /**
   *
   * @param errorKey error key
   * @param message exception message
   */
  public ApiAuthenticationNeededException(final int errorKey, final String message) {
    super(1, 1, errorKey, message);
  }

  /**
   *
   * @param message exception message
   * @param cause exception cause
   */
  public ApiAuthenticationNeededException(final String message, final Throwable cause) {
    super(1, 1, message, cause);
  }
}
