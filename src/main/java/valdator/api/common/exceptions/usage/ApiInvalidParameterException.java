package valdator.api.common.exceptions.usage;

import valdator.api.common.apidoc.ExceptionClass;
import valdator.api.common.exceptions.ApiException;

/**
 * The errorClass and errorCode here must stay equal to the 2 and 4 that every constructor passes
 * to super. Change both places together.
 */
@ExceptionClass(errorClass = 2, errorCode = 4, description = "Parameter(s) invalid")
public class ApiInvalidParameterException extends ApiException {
  /** serialVersionUID */
  private static final long serialVersionUID = 1L;

  /** default constructor */
  public ApiInvalidParameterException() {
    super(2, 4, "Parameter(s) invalid");
  }

  /**
   *
   * @param message exception message
   */
  public ApiInvalidParameterException(final String message) {
    super(2, 4, message);
  }

  /**
   *
   * @param errorKey error key
   * @param message exception message
   */
  public ApiInvalidParameterException(final int errorKey, final String message) {
    // errorKey is passed on to ApiException along with the fixed class 2 and code 4.
    super(2, 4, errorKey, message);
  }

  /**
   *
   * @param message exception message
   * @param cause exception cause
   */
  public ApiInvalidParameterException(final String message, final Throwable cause) {
    super(2, 4, message, cause);
  }
}
