package valdator.api.client.common;

import org.apache.cxf.jaxrs.client.WebClient;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.transports.http.configuration.HTTPClientPolicy;

/**
 * Creates the CXF WebClient of an ApiClient and sets its timeouts (milliseconds).
 */
public final class WebClientFactory {

	private WebClientFactory() {
	}

	public static WebClient create(String baseAddress, long connectionTimeout, long receiveTimeout) {
		WebClient webClient = WebClient.create(baseAddress);
		connectionTimeout(webClient, connectionTimeout);
		receiveTimeout(webClient, receiveTimeout);
		return webClient;
	}

	public static void connectionTimeout(WebClient webClient, long connectionTimeout) {
		policy(webClient).setConnectionTimeout(connectionTimeout);
	}

	public static void receiveTimeout(WebClient webClient, long receiveTimeout) {
		policy(webClient).setReceiveTimeout(receiveTimeout);
	}

	private static HTTPClientPolicy policy(WebClient webClient) {
		HTTPConduit conduit = WebClient.getConfig(webClient).getHttpConduit();
		HTTPClientPolicy policy = conduit.getClient();
		if (policy == null) {
			policy = new HTTPClientPolicy();
			conduit.setClient(policy);
		}
		return policy;
	}
}
