/*
 * Rewrites a JSON request body into a form-urlencoded body before the request is dispatched.
 * handleRequest checks the content type, and convert reads the body with getString, parses it into
 * a Property and joins that property's map entries into key=value pairs using encodeURIComponent.
 * setString then swaps in the new body, and both the message content type and the content-type
 * header are switched to form encoding. handleRequest returns null on every path, so the request
 * always continues.
 */
package valdator.api.common.filters;

import valdator.commons.logging.Log;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.cxf.jaxrs.ext.RequestHandler;
import org.apache.cxf.jaxrs.model.ClassResourceInfo;
import org.apache.cxf.message.Message;

public class ApiRequestConversionFilter implements RequestHandler {
	@Override
	public Response handleRequest(Message m, ClassResourceInfo resourceClass) {
		// The match is exact string equality, so a type such as "application/json; charset=UTF-8"
		// is not converted.
		if (MediaType.APPLICATION_JSON.equals(m.get(Message.CONTENT_TYPE))) {
			final String encoding = (String)m.get(Message.ENCODING) != null ? (String)m.get(Message.ENCODING) : "UTF-8";
			final String converted = convert(m, encoding);
			// Null means the body did not parse into a map, and the request goes on with its
			// original JSON body, which convert has already restored.
			if (converted == null) {
				return(null);
			}
			try {
				setString(m, converted, encoding);
				// Both the message property and the protocol header are changed, so later readers
				// of either one see form content.
				m.put(Message.CONTENT_TYPE, MediaType.APPLICATION_FORM_URLENCODED);
				
				@SuppressWarnings("unchecked")
				Map<String, List<String>> headers =
						(Map<String, List<String>>) m.get(Message.PROTOCOL_HEADERS);
				List<String> typeHeader = headers.get("content-type");
				if (typeHeader != null) {
					typeHeader.clear();
					typeHeader.add(MediaType.APPLICATION_FORM_URLENCODED);
				}				
			} catch (Exception e) {
				// If the failure came after setString, this re-reads the replaced stream and logs
				// the converted text.
				Log.error("Could not convert content: " + getString(m, encoding), e);
			}
		}
		return null;
	}

	private static String convert(Message m, String encoding) {
		String message = getString(m, encoding);
		
		if (message == null) {
			return(null);
		}
		// Reading the body drained the stream, so it is put back as fresh bytes before parsing;
		// otherwise a failed conversion would leave an empty body.
		m.setContent(InputStream.class, new java.io.ByteArrayInputStream(message.getBytes(java.nio.charset.Charset.forName(encoding))));
		
		valdator.api.common.beans.common.Property prop = valdator.api.common.beans.common.Property.fromString(message);
		if (prop == null) {
			return(null);
		}
		
		valdator.api.common.beans.common.PropertyMap map = prop.getMap();

		if (map == null) {
			return(null);
		}

		StringBuilder out = new StringBuilder();
		boolean isFirst = true;
		for (Map.Entry<String, valdator.api.common.beans.common.Property> entry : map.entrySet()) {
			if (isFirst) {
				isFirst = false;
			} else {
				out.append("&");
			}
			valdator.api.common.beans.common.Property value  = entry.getValue();
			// A null entry value is sent as an empty value, giving "key=".
			String content = "";
			if (value != null) {
				// When the value has no string form, its toString text is encoded instead.
				content = value.getString();
				if (content == null) {
					content = value.toString();
				}
			}
			out.append(encodeURIComponent(entry.getKey(), encoding) + "=" + encodeURIComponent(content, encoding));
		}

		return(out.toString());
	}
	
	private static String getString(Message m, String encoding) {
		// Closing the scanner closes the content stream, so callers must set new content
		// afterwards; an empty body yields "".
		try (Scanner scanner = new Scanner(m.getContent(InputStream.class), encoding)) {
			// read the whole stream as one token
			scanner.useDelimiter("\\A");
			return scanner.hasNext() ? scanner.next() : "";			
		}
	}
	
	private static void setString(Message m, String str, String encoding) throws UnsupportedEncodingException {
				m.setContent(InputStream.class, new java.io.ByteArrayInputStream(str.getBytes(encoding)));
	}
	
	private static String encodeURIComponent(String str, String encoding) {
		String result = null;
		try {
			// The form encoding is adjusted, so "a b!" becomes "a+b%21" from URLEncoder and then
			// "a%20b!".
			result = URLEncoder.encode(str, encoding)
			       .replaceAll("\\+", "%20")
			       .replaceAll("\\%21", "!")
			       .replaceAll("\\%27", "'")
			       .replaceAll("\\%28", "(")
			       .replaceAll("\\%29", ")")
			       .replaceAll("\\%7E", "~");
			
		} catch (UnsupportedEncodingException e) {
			// For an unknown encoding name, the text is returned unencoded.
			result = str;
		}

		return result;
	}
}
