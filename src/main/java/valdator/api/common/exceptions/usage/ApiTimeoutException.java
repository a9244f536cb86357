package valdator.api.common.exceptions.usage;

import valdator.api.common.apidoc.ExceptionClass;
import valdator.api.common.exceptions.ApiException;

/**
 * The errorClass and errorCode here must stay equal to the 2 and 6 that every constructor passes
 * to super.
 */
@ExceptionClass(errorClass = 2, errorCode = 6, description = "Timeout")
public class ApiTimeoutException extends ApiException {
  /** serialVersionUID */
  private static final long serialVersionUID = 1L;

  /** default constructor */
  public ApiTimeoutException() {
    super(2, 6, "Timeout");
  }

  /**
   *
   * @param message exception message
   */
  public ApiTimeoutException(final String message) {
    super(2, 6, message);
  }

  /**
   *
   * @param errorKey error key
   * @param message exception message
   */
  public ApiTimeoutException(final int errorKey, final String message) {
    super(2, 6, errorKey, message);
  }

  /**
   *
   * @param message exception message
   * @param cause exception cause
   */
  public ApiTimeoutException(final String message, final Throwable cause) {
    super(2, 6, message, cause);
  }

  /**
   *
   * @param errorKey error key
   * @param message exception message
   * @param cause exception cause
   */
  public ApiTimeoutException(final int errorKey, final String message, final Throwable cause) {
    super(2, 6, errorKey, message, cause);
  }
}
