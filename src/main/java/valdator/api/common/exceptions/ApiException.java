/*
 * Defines the unchecked base exception for API errors, which carries an error class, code and key
 * alongside the message, and the factories that build its subtypes. getInstance rebuilds a typed
 * subtype from the three numbers, while get converts any Throwable, passing ApiException instances
 * through and mapping RoiException error codes onto API subtypes. handle and the deprecated
 * aliases rethrow whatever get produces. toJson renders the same fields as a failure body, using
 * the field names BaseResponse declares.
 */
package valdator.api.common.exceptions;

import valdator.api.common.exceptions.authentication.ApiAccessDeniedException;
import valdator.api.common.exceptions.authentication.ApiAuthenticationNeededException;
import valdator.api.common.exceptions.server.ApiBadGatewayException;
import valdator.api.common.exceptions.server.ApiGatewayTimeoutException;
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.api.common.exceptions.server.ApiNotImplementedException;
import valdator.api.common.exceptions.server.ApiUnknownErrorException;
import valdator.api.common.exceptions.usage.ApiConflictException;
import valdator.api.common.exceptions.usage.ApiInvalidParameterException;
import valdator.api.common.exceptions.usage.ApiMissingParameterException;
import valdator.api.common.exceptions.usage.ApiNotFoundException;
import valdator.api.common.exceptions.usage.ApiTimeoutException;
import valdator.api.common.exceptions.usage.ApiTypeMismatchException;
import valdator.roi.exception.RoiException;

/**
 * Exception class for all API specific errors.
 * 
 */
public abstract class ApiException extends RuntimeException {

    /** the serial version UID */
    private static final long serialVersionUID = 1L;

    /**
     * Class, code and key stay mutable through the setters after construction.
     */
    private int errorClass;

    private int errorCode;

    private int errorKey;

    /**
     * Constructors without a key argument delegate with errorKey 0, so getErrorKey returns 0
     * unless setErrorKey is called later.
     */
    public ApiException(int errorClass, int errorCode, String message) {
        this(errorClass, errorCode, 0, message);
    }

    public ApiException(int errorClass, int errorCode, int errorKey, String message) {
        super(message);
        this.errorClass = errorClass;
        this.errorCode = errorCode;
        this.errorKey = errorKey;
    }

    public ApiException(int errorClass, int errorCode, Throwable cause) {
        this(errorClass, errorCode, 0, cause);
    }

    /**
     * The message is read from the cause, so cause must be non-null; a null cause throws
     * NullPointerException here.
     */
    public ApiException(int errorClass, int errorCode, int errorKey, Throwable cause) {
        super(cause.getMessage(), cause);
        this.errorClass = errorClass;
        this.errorCode = errorCode;
        this.errorKey = errorKey;
    }

    public ApiException(int errorClass, int errorCode, String message, Throwable cause) {
        this(errorClass, errorCode, 0, message, cause);
    }

    /**
     * The text handed to RuntimeException is built by chain, so getMessage includes the cause's
     * message in parentheses whenever it differs.
     */
    public ApiException(int errorClass, int errorCode, int errorKey, String message, Throwable cause) {
        super(chain(message, cause), cause);
        this.errorClass = errorClass;
        this.errorCode = errorCode;
        this.errorKey = errorKey;
    }

    public void setErrorClass(int errorClass) {
        this.errorClass = errorClass;
    }

    public int getErrorClass() {
        return errorClass;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getErrorKey() {
        return errorKey;
    }

    public void setErrorKey(int errorKey) {
        this.errorKey = errorKey;
    }

    /**
     * Builds the JSON by hand with success fixed to false; only the message is escaped, since the
     * three numbers are ints. A null message yields "message":"null", because escapeJson returns
     * null and concatenation prints it as null.
     */
    public String toJson() {
        return "{\"success\":false,\"errorClass\":" + errorClass + ",\"errorCode\":" + errorCode + ",\"errorKey\":" + errorKey + ",\"message\":\"" + escapeJson(getMessage()) + "\"}";
    }

    // escapes a value for use inside a JSON string literal; null stays null
    private static String escapeJson(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Quote and backslash would end or break the string literal, so each gets a leading
            // backslash.
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Maps the numeric triple back to a typed subtype, keeping errorKey and message; error classes
     * with no case, such as 0 or 4, reach the final return and yield ApiUnknownErrorException.
     */
    public static ApiException getInstance(int errorClass, int errorCode, int errorKey, String message) {
        // codes not matched in one error class fall through to the next class
        switch (errorClass) {
        case 1:
            switch (errorCode) {
            case 1:
                return new ApiAuthenticationNeededException(errorKey, message);
            case 2:
                return new ApiAccessDeniedException(errorKey, message);
            }
        // This case is also reached from class 1 when its code matched nothing: class 1 with code
        // 3 falls through to here and yields ApiMissingParameterException.
        case 2:
            switch (errorCode) {
            case 1:
                return new ApiNotFoundException(errorKey, message);
            case 2:
                return new ApiTypeMismatchException(errorKey, message);
            case 3:
                return new ApiMissingParameterException(errorKey, message);
            case 4:
                return new ApiInvalidParameterException(errorKey, message);
            case 5:
                return new ApiConflictException(errorKey, message);
            case 6:
                return new ApiTimeoutException(errorKey, message);
            }
        // Class 2 with code 7 likewise falls into this switch, matches no case and leaves for the
        // generic fallback below.
        case 3:
            switch (errorCode) {
            case 1:
                return new ApiInternalServerErrorException(errorKey, message);
            case 2:
                return new ApiNotImplementedException(errorKey, message);
            case 3:
                return new ApiUnknownErrorException(errorKey, message);
            case 4:
                return new ApiBadGatewayException(errorKey, message);
            case 5:
                return new ApiGatewayTimeoutException(errorKey, message);
            }
        }
        return new ApiUnknownErrorException(errorKey, message);
    }

    /**
     * Appends the cause's message in parentheses only when it exists and differs: message "Save
     * failed" with a cause message of "disk full" gives "Save failed (disk full)". Identical text
     * is not repeated, and a null cause returns the message unchanged.
     */
    private final static String chain(String message, Throwable cause) {
        if (cause != null) {
            String causeMessage = cause.getMessage();
            if ((causeMessage != null) && !causeMessage.equals(message)) {
                return message + " (" + causeMessage + ")";
            }
        }
        return message;
    }

    /**
     * An ApiException comes back as the same instance, not wrapped, so its class, code and key
     * survive. A RoiException is mapped by its error code and wrapped with its getErrorMessage
     * text, keeping the original as cause.
     */
    public static ApiException get(Throwable t) {
        if (t instanceof ApiException) {
            return (ApiException) t;
        }
        if (t instanceof RoiException) {
            RoiException re = (RoiException) t;
            switch (re.getErrorCode()) {
            case 3:
                return new ApiNotImplementedException(re.getErrorMessage(), t);
            case 20:
                return new ApiAccessDeniedException(re.getErrorMessage(), t);
            case 21:
                return new ApiAccessDeniedException(re.getErrorMessage(), t);
            case 22:
                return new ApiAccessDeniedException(re.getErrorMessage(), t);
            case 23:
                return new ApiAccessDeniedException(re.getErrorMessage(), t);
            case 24:
                return new ApiAccessDeniedException(re.getErrorMessage(), t);
            case 30:
                return new ApiAccessDeniedException(re.getErrorMessage(), t);
            case 31:
                return new ApiAccessDeniedException(re.getErrorMessage(), t);
            case 32:
                return new ApiAuthenticationNeededException(re.getErrorMessage(), t);
            case 33:
                return new ApiAuthenticationNeededException(re.getErrorMessage(), t);
            case 34:
                return new ApiAccessDeniedException(re.getErrorMessage(), t);
            case 70:
                return new ApiConflictException(re.getErrorMessage(), t);
            case 71:
                return new ApiInternalServerErrorException(re.getErrorMessage(), t);
            case 100:
                return new ApiNotFoundException(re.getErrorMessage(), t);
            case 101:
                return new ApiNotFoundException(re.getErrorMessage(), t);
            case 102:
                return new ApiNotFoundException(re.getErrorMessage(), t);
            case 103:
                return new ApiNotFoundException(re.getErrorMessage(), t);
            case 104:
                return new ApiAccessDeniedException(re.getErrorMessage(), t);
            case 106:
                return new ApiAccessDeniedException(re.getErrorMessage(), t);
            case 108:
                return new ApiInvalidParameterException(re.getErrorMessage(), t);
            case 109:
                return new ApiInvalidParameterException(re.getErrorMessage(), t);
            case 112:
                return new ApiNotFoundException(re.getErrorMessage(), t);
            case 113:
                return new ApiInvalidParameterException(re.getErrorMessage(), t);
            case 200:
                return new ApiConflictException(re.getErrorMessage(), t);
            case 201:
                return new ApiNotFoundException(re.getErrorMessage(), t);
            case 202:
                return new ApiConflictException(re.getErrorMessage(), t);
            case 203:
                return new ApiConflictException(re.getErrorMessage(), t);
            case 204:
                return new ApiAccessDeniedException(re.getErrorMessage(), t);
            case 300:
                return new ApiConflictException(re.getErrorMessage(), t);
            case 301:
                return new ApiNotFoundException(re.getErrorMessage(), t);
            case 302:
                return new ApiInvalidParameterException(re.getErrorMessage(), t);
            case 305:
                return new ApiAccessDeniedException(1, re.getErrorMessage(), t);
            case 400:
                return new ApiConflictException(re.getErrorMessage(), t);
            case 402:
                return new ApiConflictException(re.getErrorMessage(), t);
            case 500:
                return new ApiGatewayTimeoutException(re.getErrorMessage(), t);
            // Codes 2000 through 2012 all map to access denied, except 2007 and 2008, which are
            // handled just below as invalid parameters.
            case 2000:
            case 2001:
            case 2002:
            case 2003:
            case 2004:
            case 2005:
            case 2006:
            case 2009:
            case 2010:
            case 2011:
            case 2012:
                return new ApiAccessDeniedException(re.getErrorMessage(), t);

            case 2007:
            case 2008:
                return new ApiInvalidParameterException(re.getErrorMessage(), t);
            // Unlisted codes, for example 105 or 303, still wrap the RoiException as an unknown
            // error that carries its message.
            default:
                return new ApiUnknownErrorException(re.getErrorMessage(), t);
            }
        }
        // Any other throwable, such as a plain RuntimeException, becomes an unknown error with a
        // fixed message and t kept as cause.
        return new ApiUnknownErrorException("Unknown exception", t);
    }

    /**
     * Never returns normally: it always throws the result of get, so an incoming ApiException is
     * rethrown unchanged.
     */
    public static void handle(Exception e) throws ApiException {
        throw get(e);
    }

    /**
     * Kept as an alias that delegates to get.
     */
    @Deprecated
    public static ApiException getException(Exception e) {
        return get(e);
    }

    /**
     * Alias for handle, so it too always throws.
     */
    @Deprecated
    public static void handleException(Exception e) throws ApiException {
        handle(e);
    }

}
