/*
 * Runs in the PRE_STREAM phase and replaces a failed BaseResponse with the Response that
 * ResponseCodes builds for it. This happens only for JAX-RS endpoints, and only when no status, or
 * status 200, has been set yet.
 */
package valdator.api.common.interceptors;

import valdator.api.common.beans.response.BaseResponse;
import valdator.api.common.utils.ResponseCodes;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.cxf.endpoint.Endpoint;
import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.jaxrs.JAXRSServiceImpl;
import org.apache.cxf.message.Exchange;
import org.apache.cxf.message.Message;
import org.apache.cxf.message.MessageContentsList;
import org.apache.cxf.phase.AbstractPhaseInterceptor;
import org.apache.cxf.phase.Phase;
import org.apache.cxf.service.Service;

public class ApiResponseCodeInterceptor extends AbstractPhaseInterceptor<Message> {
  public ApiResponseCodeInterceptor() {
    super(Phase.PRE_STREAM);
  }

  @Override
  public void handleMessage(final Message message) throws Fault {
    final Integer oldResponse = (Integer) message.get(Message.RESPONSE_CODE);
    // A status other than 200 that was set earlier is kept as it is, and the bean is not checked.
    if ((oldResponse == null) || oldResponse.equals(HttpServletResponse.SC_OK)) {
      final BaseResponse responseBean = ApiInterceptorUtils.getResponseBean(message);
      if ((responseBean != null) && (!responseBean.isSuccess())) {
        {
          final Exchange exchange = message.getExchange();
          
          final Endpoint ep = exchange.get(Endpoint.class);
          final Class<? extends Service> serviceClass = ep.getService().getClass();
          // The class is compared exactly, so subclasses of JAXRSServiceImpl and plain ServiceImpl
          // endpoints keep their content unchanged.
          if (serviceClass.equals(JAXRSServiceImpl.class)) {
            // Replacing the content list makes the writer serialize the built Response instead of
            // the bean.
            message.setContent(List.class, new MessageContentsList(ResponseCodes.buildResponse(responseBean)));
          }
        }
      }
    }
  }
}
