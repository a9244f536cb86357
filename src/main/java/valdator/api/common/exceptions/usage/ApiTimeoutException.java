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
}
