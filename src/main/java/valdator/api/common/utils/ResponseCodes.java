/*
 * Turns API errors into JAX-RS responses: an ApiException's class, code, key and translated
 * message fill a BaseResponse, whose error class and code select the HTTP status. When Flags
 * enables HTTP auth, an UNAUTHORIZED result is passed to Kerberos.initiate instead of being built
 * as a plain response.
 */
package valdator.api.common.utils;

import valdator.api.common.Flags;
import valdator.api.common.beans.response.BaseResponse;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.session.ApiSession;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.core.Response;

public final class ResponseCodes
{
    private ResponseCodes()
    {
    }

    public static Response buildResponse(final ApiSession apiSession, final ApiException apiException)
    {
        final BaseResponse responseBean = new BaseResponse();
        responseBean.setError(
            apiException.getErrorClass(),
            apiException.getErrorCode(),
            apiException.getErrorKey(),
            translate(apiSession, apiException.getMessage()));
        return buildResponse(responseBean);
    }

    public static Response buildResponse(final BaseResponse responseBean)
    {
        final Response.Status status = get(responseBean);

        if (Flags.isHttpAuth() && status.equals(Response.Status.UNAUTHORIZED))
        {
            return Kerberos.initiate(responseBean);
        }

        return Response
            .status(status)
            .entity(responseBean)
            .build();
    }

    /**
     * Class 1: code 1 gives 401, any other 403. Class 2: code 1 gives 404, 5 gives 409, others
     * 400. Class 3: code 2 gives 501, 4 gives 502, 5 gives 504, others 500. Any other class gives
     * 500; e.g. (2, 5) yields CONFLICT.
     */
    public static Response.Status get(final int errorClass, final int errorCode)
    {
        switch (errorClass)
        {
        case 1:
            switch (errorCode)
            {
            case 1:
                return Response.Status.UNAUTHORIZED;
            case 2:
                return Response.Status.FORBIDDEN;
            default:
                return Response.Status.FORBIDDEN;
            }
        case 2:
            switch (errorCode)
            {
            case 1:
                return Response.Status.NOT_FOUND;
            case 5:
                return Response.Status.CONFLICT;
            default:
                return Response.Status.BAD_REQUEST;
            }
        case 3:
            switch (errorCode)
            {
            case 2:
                return Response.Status.NOT_IMPLEMENTED;
            case 4:
                return Response.Status.BAD_GATEWAY;
            case 5:
                return Response.Status.GATEWAY_TIMEOUT;
            default:
                return Response.Status.INTERNAL_SERVER_ERROR;
            }
        default:
            return Response.Status.INTERNAL_SERVER_ERROR;
        }
    }

    public static Response.Status get(final BaseResponse baseResponse)
    {
        return get(baseResponse.getErrorClass(), baseResponse.getErrorCode());
    }

    public static Response.Status get(final ApiException apiException)
    {
        return get(apiException.getErrorClass(), apiException.getErrorCode());
    }

    /**
     * Marks translatable keys: an underscore followed by letters, digits and dots, such as
     * "_param.id".
     */
    private static Pattern pattern = Pattern.compile("_[A-Za-z0-9.]+");

    /**
     * Each match without its underscore goes to session.translate. An unchanged result resumes
     * scanning after the key; otherwise every occurrence is replaced and scanning resumes after
     * the inserted text, so translations are not rescanned. The matcher is rebuilt because the
     * message changes, e.g. "Missing _param.id" becomes "Missing parameter id".
     */
    private static String translate(final ApiSession session, String message)
    {
        if (session == null || message == null)
            return message;

        Matcher m = pattern.matcher(message);
        int i = 0;

        while (m.find(i))
        {
            String key = m.group();
            String value = key.substring(1);
            String translated = session.translate(value);

            if (translated.equals(value))
            {
                i = m.start() + key.length();
            }
            else
            {
                message = message.replace(key, translated);
                i = m.start() + translated.length();
            }

            m = pattern.matcher(message);
        }

        return message;
    }
}
