package valdator.api.common.factories;

import java.util.ArrayList;
import java.util.List;

import org.apache.cxf.interceptor.Interceptor;
import org.apache.cxf.interceptor.ServiceInvokerInterceptor;
import org.apache.cxf.jaxrs.JAXRSServiceFactoryBean;
import org.apache.cxf.message.Message;

/**
 * JAX-RS service factory of the API: the services get the default interceptors without the plain
 * ServiceInvokerInterceptor, because the ApiServiceInvokerInterceptor on the bus invokes the
 * operations (with session and transaction handling) in its place.
 */
public class ApiJAXRSServiceFactoryBean extends JAXRSServiceFactoryBean {

  @Override
  protected void initializeDefaultInterceptors() {
    super.initializeDefaultInterceptors();
    removeServiceInvoker(getService().getInInterceptors());
  }

  static void removeServiceInvoker(List<Interceptor<? extends Message>> interceptors) {
    List<Interceptor<? extends Message>> invokers = new ArrayList<Interceptor<? extends Message>>();
    for (Interceptor<? extends Message> interceptor : interceptors) {
      if (interceptor.getClass().equals(ServiceInvokerInterceptor.class)) {
        invokers.add(interceptor);
      }
    }
    interceptors.removeAll(invokers);
  }
}
