package valdator.api.common.exceptions.server;

import valdator.api.common.apidoc.ExceptionClass;
import valdator.api.common.exceptions.ApiException;

/**
 * The errorClass and errorCode here must stay equal to the 3 and 1 that every constructor passes
 * to super.
 */
@ExceptionClass(errorClass = 3, errorCode = 1, description = "Internal server error")
public class ApiInternalServerErrorException extends ApiException {
  /** serialVersionUID */
  private static final long serialVersionUID = 1L;

  /** default constructor */
  public ApiInternalServerErrorException() {
    super(3, 1, "Internal server error");
  }

  /**
   *
   * @param message exception message
   */
  public ApiInternalServerErrorException(final String message) {
    super(3, 1, message);
  }

  /**
   *
   * @param errorKey error key
   * @param message exception message
   */
  public ApiInternalServerErrorException(final int errorKey, final String message) {
    super(3, 1, errorKey, message);
  }

  /**
   *
   * @param message exception message
   * @param cause exception cause
   */
  public ApiInternalServerErrorException(final String message, final Throwable cause) {
    super(3, 1, message, cause);
  }

  /**
   *
   * @param cause exception cause
   */
  public ApiInternalServerErrorException(final Throwable cause) {
    super(3, 1, cause);
  }
}
