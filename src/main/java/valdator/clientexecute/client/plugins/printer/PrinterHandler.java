/*
 * Relays one IPP request from a client socket to the print service on localhost port 631. It reads
 * a single chunk of the request and posts it with IPP headers to the path named by globalAction.
 * It then copies the service's response bytes back to the socket.
 */
package valdator.clientexecute.client.plugins.printer;

import valdator.clientexecute.client.beans.ClientExecuteRequestBean;
import valdator.commons.http.HTTPUtils;
import valdator.commons.string.StringUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Hashtable;

public class PrinterHandler{ 
	public void doFunction(final String sessionId, final String url, ClientExecuteRequestBean requestBean, final String redirectUrl, Socket socket, final BufferedReader bStream, final Hashtable orgParameters, final String globalAction) throws Throwable {
		char[] charBuf = new char[125];
		int charsRead = bStream.read(charBuf);
		String request = null;
		System.err.println("Read: " + charsRead);
		// At most 125 chars are taken, and a read of -1 at end of stream becomes an empty request
		// through Math.max, giving a Content-Length of 0.
		request = new String(charBuf, 0, Math.max(charsRead, 0)); 
		StringUtils stringUtils = new StringUtils();
		char[] ctrl = new char[1];
		ctrl[0] = 3;
		String ctrlString = new String(ctrl);
		System.err.println(request);
		byte[] bytes = request.getBytes();
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		HTTPUtils httpUtils = new HTTPUtils();
		Hashtable headers = new Hashtable();
		headers.put("Content-Type","application/ipp");
		headers.put("User-Agent","Internet Print Provider");
		headers.put("Host","printserver.example:631");
		headers.put("Content-Length","" + bytes.length);
		headers.put("Connection","Keep-Alive");
		headers.put("Cache-Control","no-cache");
		// forward the IPP request to the local print service
		InputStream inStream = httpUtils.sendGetStream(bais, bytes.length, "http://localhost:631/" + globalAction, headers);
		OutputStream outStream = socket.getOutputStream();
		
		try {
			byte[] buffer = new byte[10240];
			while (true) {
				int len = inStream.read(buffer, 0, 10240);
				String responseText = new String(buffer);
				System.err.println(responseText);
				System.err.println("read: " + len);
				// The check comes after the debug print, so a final read of -1 or 0 ends the loop
				// before anything is written.
				if (len <= 0)break;
				outStream.write(buffer, 0, len);
			}
		}
		catch (Exception e) {
			e.printStackTrace(System.err);
		}
		// Both streams are closed after the loop, whether it ended normally or through a caught
		// exception.
		outStream.close();
		inStream.close();
    }
}
