package valdator.api.common.factories;

import org.apache.cxf.jaxws.support.JaxWsServiceFactoryBean;

/**
 * JAX-WS service factory of the API: as ApiJAXRSServiceFactoryBean, the SOAP services are invoked
 * by the ApiServiceInvokerInterceptor on the bus instead of the plain ServiceInvokerInterceptor.
 */
public class ApiJaxWsServiceFactoryBean extends JaxWsServiceFactoryBean {

  @Override
  protected void initializeDefaultInterceptors() {
    super.initializeDefaultInterceptors();
    ApiJAXRSServiceFactoryBean.removeServiceInvoker(getService().getInInterceptors());
  }
}
