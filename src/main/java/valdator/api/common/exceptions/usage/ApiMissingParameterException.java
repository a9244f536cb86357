/*
 * Signals that required request parameters were absent, always reported as error class 2 and code
 * 3. Each constructor passes that fixed pair to ApiException, together with a default text, a
 * caller's message, or an error key plus message.
 */
package valdator.api.common.exceptions.usage;

import valdator.api.common.apidoc.ExceptionClass;
import valdator.api.common.exceptions.ApiException;

/**
 * The annotation repeats the class, code and description that the constructors pass, so a change
 * to one must be made to the other too.
 */
@ExceptionClass(errorClass = 2, errorCode = 3, description = "Parameter(s) missing")
public class ApiMissingParameterException extends ApiException {
  /** serialVersionUID */
  private static final long serialVersionUID = 1L;

  /** default constructor */
  public ApiMissingParameterException() {
    super(2, 3, "Parameter(s) missing");
  }

  /**
   *
   * @param message exception message
   */
  public ApiMissingParameterException(final String message) {
    super(2, 3, message);
  }

  /**
   *
   * @param errorKey error key
   * @param message exception message
   */
  public ApiMissingParameterException(final int errorKey, final String message) {
    super(2, 3, errorKey, message);
  }
}
