/*
 * Serves BaseResponse objects as JavaScript when the requested media type is
 * application/javascript. A Jackson JAX-RS provider renders the JSON, and this class can wrap that
 * JSON in a call to a client-named callback (JSONP). isWriteable and getSize ask Jackson as if the
 * type were application/json, and getSize adds the bytes of the wrapper. writeTo checks the
 * callback, sets the content type and writes "callback(", the JSON and ")" in that order.
 */
package valdator.api.common.providers;

import valdator.api.common.beans.response.BaseResponse;
import valdator.commons.logging.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

import org.codehaus.jackson.jaxrs.JacksonJaxbJsonProvider;

@Produces(value = "application/javascript")
@Provider
public class ApiJsonpProvider implements MessageBodyWriter<BaseResponse> {
	/**
	 * One Jackson provider is created per instance and reused for every response this writer
	 * handles.
	 */
	private final JacksonJaxbJsonProvider jsonProvider;

	public ApiJsonpProvider() {
		super();
		jsonProvider = new JacksonJaxbJsonProvider();
	}

	@Override
	public long getSize(BaseResponse value, Class<?> type, Type genericType, Annotation[] annotations,
			MediaType mediaType) {
		if (!supported(type, mediaType)) {
			return -1;
		}
		long size = jsonProvider.getSize(value, type, genericType, annotations, MediaType.APPLICATION_JSON_TYPE);
		// An unknown size (negative) stays -1. Otherwise the wrapper length is added, so with
		// callback "cb" a 10-byte body is reported as 14.
		return size < 0 ? -1 : size + paddingLen(value);
	}

	@Override
	public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
		if (!supported(type, mediaType)) {
			return false;
		}
		return jsonProvider.isWriteable(type, genericType, annotations, MediaType.APPLICATION_JSON_TYPE);
	}

	@Override
	public void writeTo(BaseResponse value, Class<?> type, Type genericType, Annotation[] annotations,
			MediaType mediaType, MultivaluedMap<String, Object> headers, OutputStream os)
			throws IOException, WebApplicationException {
		String callback = value.getCallback();
		// An invalid callback is rejected with 400 before any byte is written, so the client never
		// gets a half-written response.
		if (callback != null && !isValidCallback(callback)) {
			throw new WebApplicationException(Response.Status.BAD_REQUEST);
		}
		// putSingle replaces any Content-Type already in the header map.
		headers.putSingle("Content-Type", "application/javascript; charset=UTF-8");
		if (callback != null) {
			os.write(callback.getBytes("UTF-8"));
			os.write('('); //$NON-NLS-1$
		}

		// Unlike getSize and isWriteable, this passes the original application/javascript media
		// type on to Jackson.
		jsonProvider.writeTo(value, type, genericType, annotations, mediaType, headers, os);

		if (callback != null) {
			os.write(')'); //$NON-NLS-1$
		}
	}

	private boolean supported(Class<?> type, MediaType mediaType) {
		return BaseResponse.class.isAssignableFrom(type) && "application".equals(mediaType.getType()) //$NON-NLS-1$
				&& "javascript".equals(mediaType.getSubtype()); //$NON-NLS-1$
	}

	/**
	 * Accepts one or more Java identifiers joined by single dots. "a.b1" passes, but ".a", "a..b"
	 * and "a." fail. An empty string fails because atStart is still true at the end.
	 */
	private static boolean isValidCallback(String callback) {
		boolean atStart = true;
		for (int i = 0; i < callback.length(); i++) {
			char c = callback.charAt(i);
			if (c == '.') {
				if (atStart) {
					return false;
				}
				atStart = true;
			} else if ((atStart ? Character.isJavaIdentifierStart(c) : Character.isJavaIdentifierPart(c))
					&& !Character.isIdentifierIgnorable(c)) {
				atStart = false;
			} else {
				return false;
			}
		}
		return !atStart;
	}

	/**
	 * The result is the callback's UTF-8 byte count plus 2 for the parentheses. It is 0 when there
	 * is no callback, or when encoding fails, which is logged.
	 */
	private long paddingLen(BaseResponse value) {
		String callback = value.getCallback();
		if (callback != null) {
			try {
				return callback.getBytes("UTF-8").length + 2; //$NON-NLS-1$
			} catch (UnsupportedEncodingException e) {
				Log.error(e);
			}
		}
		return 0;
	}
}
