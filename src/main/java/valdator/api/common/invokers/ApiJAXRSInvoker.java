package valdator.api.common.invokers;

import org.apache.cxf.jaxrs.JAXRSInvoker;

/**
 * Invoker of the API's RESTful services. It is called by the ApiServiceInvokerInterceptor, directly
 * or on the executor of a transaction; faults of an operation go back to that interceptor, which
 * turns them into error responses.
 */
public class ApiJAXRSInvoker extends JAXRSInvoker {
}
