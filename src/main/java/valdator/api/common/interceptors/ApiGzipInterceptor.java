package valdator.api.common.interceptors;

import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.message.Message;
import org.apache.cxf.transport.common.gzip.GZIPOutInterceptor;

/**
 * Compresses only responses that carry a BaseResponse bean, either directly or as the entity of a
 * JAX-RS Response; all other outgoing messages pass through uncompressed.
 */
public class ApiGzipInterceptor extends GZIPOutInterceptor {
  @Override
  public void handleMessage(final Message message) throws Fault {
    if (ApiInterceptorUtils.getResponseBean(message) != null) {
      super.handleMessage(message);
    }
  }
}
