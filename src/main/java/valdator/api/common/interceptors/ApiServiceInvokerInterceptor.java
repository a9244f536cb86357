/*
 * Wraps CXF service invocation so that each BaseRequest gets an API session. The session id comes
 * from the bean or the HTTP session, and ApiSessionFactory supplies the session and, when HTTP
 * auth is enabled, connects it. The operation then runs either directly or, when a transaction id
 * is given, on that transaction's executor while the request thread waits. Failures go through
 * handleFault, which rethrows for ServiceImpl endpoints and writes an error response for JAX-RS
 * endpoints. After the call, the request's callback is copied onto the response bean.
 */
package valdator.api.common.interceptors;

import valdator.api.common.Flags;
import valdator.api.common.beans.request.BaseRequest;
import valdator.api.common.beans.response.BaseResponse;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.authentication.ApiAuthenticationNeededException;
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.api.common.exceptions.usage.ApiNotFoundException;
import valdator.api.common.exceptions.usage.ApiTypeMismatchException;
import valdator.api.common.session.ApiSession;
import valdator.api.common.session.ApiSessionFactory;
import valdator.api.common.utils.Kerberos;
import valdator.api.common.utils.ResponseCodes;
import valdator.api.session.beans.request.EndTransactionRequest;
import valdator.api.session.beans.request.LogoutRequest;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.cxf.configuration.security.AuthorizationPolicy;
import org.apache.cxf.endpoint.Endpoint;
import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.interceptor.ServiceInvokerInterceptor;
import org.apache.cxf.jaxrs.JAXRSServiceImpl;
import org.apache.cxf.message.Exchange;
import org.apache.cxf.message.Message;
import org.apache.cxf.message.MessageContentsList;
import org.apache.cxf.message.MessageImpl;
import org.apache.cxf.service.Service;
import org.apache.cxf.service.ServiceImpl;
import org.apache.cxf.service.invoker.Invoker;

public class ApiServiceInvokerInterceptor extends ServiceInvokerInterceptor {
  /**
   * Invokes {@code Service} operation. Sets response back to the message
   * @param message the message
   * @throws Fault
   */
  @Override
  public void handleMessage(final Message message) throws Fault {
    final BaseRequest requestBean = ApiInterceptorUtils.getRequestBean(message);
    // Messages without a BaseRequest bean take the standard invoker path with no session handling.
    if (requestBean == null) {
      super.handleMessage(message);
      return;
    }

    String sessionId = requestBean.getSessionId();
    final String transactionId = requestBean.getTransactionId();

    HttpSession httpSession = null;
    final HttpServletRequest req = (HttpServletRequest)message.get("HTTP.REQUEST");
    if (req != null) {
      httpSession = req.getSession();
      requestBean.setHttpServletRequest(req);
    }

    // An id sent with the request wins; the HTTP session attribute is used only when that id is
    // null or empty.
    if ((sessionId == null || sessionId.length() <= 0) && httpSession != null) {
      sessionId = (String)httpSession.getAttribute("ApiSessionId");
    }

    if (Flags.isLogInvocations()) {
      System.out.println("ApiServiceInvokerInterceptor: API call - class=" + requestBean.getClass().getCanonicalName() + ", sessionId=" + sessionId + ", transactionId=" + transactionId);
    }

    // The network details are refreshed from the current request on every call, not only when the
    // session is created.
    final ApiSession session = ApiSessionFactory.getApiSession(sessionId);
    if (req != null) {
      session.setScheme(req.getScheme());
      session.setLocalAddr(req.getServerName());
      session.setLocalPort(req.getServerPort());
      session.setRemoteAddr(req.getRemoteAddr());
    }

    // authenticate if not already connected
    if (session.getSessionController() == null) {	
      if (req != null) {
        session.setLocale(req.getLocale());
      }

      if (Flags.isHttpAuth()) {
        // Kerberos is tried first. Basic-auth credentials from the AuthorizationPolicy are used
        // only when Kerberos yields no user, and with neither the session stays unconnected.
        final String username = Kerberos.authenticate(message);
        
        if (username == null) {
          final AuthorizationPolicy policy = message.get(AuthorizationPolicy.class);
          if (policy != null) {
            ApiSessionFactory.connectApiSession(session, policy.getUserName(), policy.getPassword());
          }
        } else {
          ApiSessionFactory.connectApiSession(session, username);
        }
      }
    }

    // For a one-way exchange no error is produced, but the operation is still skipped further
    // down.
    final boolean authenticationMissing = (session.getSessionController() == null) && (ApiSessionFactory.needsAuthentication(requestBean));
    if (authenticationMissing) {
      final Exchange exchange = message.getExchange();
      if (!exchange.isOneWay()) {
        handleFault(session, message, new Fault(new ApiAuthenticationNeededException()));
      }
    }

    // The session id is written back even when authentication is missing, so the client can retry
    // with the same session.
    requestBean.setSessionId(session.getSessionId());
    requestBean.setSession(session);
    if (httpSession != null) {
      httpSession.setAttribute("ApiSessionId", session.getSessionId());
    }

    // When authentication is present, the operation runs directly if the transaction id is null or
    // empty, or if the request ends a transaction or logs out; otherwise it runs on the
    // transaction's executor.
    if (authenticationMissing) {
      // the operation is not invoked without an authenticated session
    }
    else if ((transactionId == null) || (transactionId.length() <= 0) || (requestBean instanceof EndTransactionRequest) || (requestBean instanceof LogoutRequest)) {
      try {
        super.handleMessage(message);  // ohne Transaktion
      }
      catch(final Fault fault) {
        handleFault(session, message, fault);
      }
    }
    else {  // mit Transaktion
        // A request that needs no authentication but names a transaction reaches this point
        // unconnected and is refused here.
        if (session.getSessionController() == null) {
          throw new Fault(new SecurityException("You must be logged in to use transactions"));
        }
        handleMessageTransacted(message, session, transactionId);
    }
    
    // This runs after the invocation, so the callback lands on whatever response bean the
    // operation or handleFault left in the out message.
    if (requestBean.getCallback() != null) {
      final Message outMessage = ApiInterceptorUtils.getOutMessage(message);
      final BaseResponse responseBean = ApiInterceptorUtils.getResponseBean(outMessage);
      if (responseBean != null) {
        responseBean.setCallback(requestBean.getCallback());
      }
    }  
  }

  /**
   * Builds a task that repeats the standard invoke-and-store-result steps, hands it to the
   * executor bound to transactionId, and blocks until the task finishes.
   */
  private void handleMessageTransacted(final Message message, final ApiSession session, final String transactionId) {
    final Exchange exchange = message.getExchange();
    final Endpoint endpoint = exchange.get(Endpoint.class);
    final Service service = endpoint.getService();
    final Invoker invoker = service.getInvoker();

    final Runnable invocation = new Runnable() {
      @Override
      public void run() {
        final Exchange runableEx = message.getExchange();
        Object result;
        try {
          // A Fault inside the task goes to handleFault on the executor thread; if handleFault
          // rethrows it, get() later reports it.
          result = invoker.invoke(runableEx, getInvokee(message));
        }
        catch (final Fault fault) {
          handleFault(session, message, fault);
          return;
        }
          
        if (!exchange.isOneWay()) {
          final Endpoint ep = exchange.get(Endpoint.class);
  
          Message outMessage = runableEx.getOutMessage();
  
          // If no out message exists yet, one is created through the endpoint binding and attached
          // to the exchange.
          if (outMessage == null) {
            outMessage = new MessageImpl();
            outMessage.setExchange(exchange);
            outMessage = ep.getBinding().createMessage(outMessage);
            exchange.setOutMessage(outMessage);
          }
          copyJaxwsProperties(message, outMessage);
          if (result != null) {
            MessageContentsList resList = null;
            // The result's shape decides how it is stored: a MessageContentsList is kept as is, a
            // List or an array is wrapped, and any other object is stored as single content. For
            // example, Object[]{bean} becomes a one-element list.
            if (result instanceof MessageContentsList) {
              resList = (MessageContentsList)result;
            }
            else if (result instanceof List) {
              resList = new MessageContentsList((List<?>)result);
            }
            else if (result.getClass().isArray()) {
              resList = new MessageContentsList((Object[])result);
            }
            else {
              outMessage.setContent(Object.class, result);
            }
            if (resList != null) {
              outMessage.setContent(List.class, resList);
            }
          }
        }
      }
    };
    
    Executor executor;
    try {
      executor = session.getTransactionExecutor(transactionId);
    }
    catch (final ApiException e) {
      // A lookup error becomes an error response and the task never runs, whereas an unknown id
      // (null executor) is thrown below as ApiNotFoundException.
      handleFault(session, message, new Fault(e));
     return;
    }
    if (executor == null) {
      throw new Fault(new ApiNotFoundException("Transaction not found: " + transactionId));
    }
    // done() must take the task's monitor to notify. The request thread holds that monitor from
    // execute until wait releases it, so the notification cannot be lost. If execute runs the task
    // inline, isDone is already true and no wait happens.
    final FutureTask<Object> futureTask = new FutureTask<Object>(invocation, null) {
      // Notify nach Beendigung
      @Override
      protected void done() {
        super.done();
        synchronized (this) {
          notifyAll();
        }
      }
    };
    synchronized (futureTask) {
     // Weiterreichen und auf Beendigung warten
      executor.execute(futureTask);
      if (!futureTask.isDone()) {
        try {
          futureTask.wait();
        } catch (final InterruptedException e) {
          // do nothing
        } 
      }
      try {
        // get rethrows whatever the task threw: runtime exceptions such as a rethrown Fault come
        // out unchanged, and other causes are wrapped in a Fault.
        futureTask.get();
      } catch (final InterruptedException e) {
        throw new Fault(e);
      } catch (final ExecutionException e) {
        final Throwable cause = e.getCause();
        if (cause instanceof RuntimeException) {
          throw (RuntimeException)cause;
        }
        throw new Fault(cause);
      }
    }
  }

  /**
   * Converts every cause into an ApiException: ClassCastException becomes
   * ApiTypeMismatchException, a missing cause becomes a plain ApiInternalServerErrorException, and
   * any other cause is wrapped. The result is rethrown for ServiceImpl endpoints or written as a
   * response for JAX-RS endpoints; for other service classes the method simply returns.
   */
  private static void handleFault(final ApiSession apiSession, final Message message, final Fault fault) throws Fault {
    Throwable cause = fault.getCause();
    Fault f = fault;
    if (!(cause instanceof ApiException)) {
      if (cause instanceof ClassCastException) {
        cause = new ApiTypeMismatchException("Wrong object type", cause);
      }
      else if (cause == null) {
         cause = new ApiInternalServerErrorException();
      }
      else {
        cause = new ApiInternalServerErrorException(cause);
      }
      f = new Fault(cause);
    }
    final Exchange exchange = message.getExchange();

    final Endpoint ep = exchange.get(Endpoint.class);
    final Class<? extends Service> serviceClass = ep.getService().getClass();
    if (serviceClass.equals(ServiceImpl.class)) {
      throw f;
    }
    else if (serviceClass.equals(JAXRSServiceImpl.class)) {
      // The cast holds because of the mapping above, which leaves only ApiException causes.
      final ApiException apiException = (ApiException)cause;
      // The recorded exception is cleared, so the error response set below is handled as normal
      // output.
      exchange.put(Exception.class, null);

      Message outMessage = exchange.getOutMessage();

      if (outMessage == null) {
        outMessage = new MessageImpl();
        outMessage.setExchange(exchange);
        outMessage = ep.getBinding().createMessage(outMessage);
        exchange.setOutMessage(outMessage);
      }
      copyJaxwsProperties(message, outMessage);
      outMessage.setContent(List.class, new MessageContentsList(ResponseCodes.buildResponse(apiSession, apiException)));
      if (Flags.isLogExceptions()) {
        // The printed trace is that of the converted cause, not of the original fault.
        cause.printStackTrace();
      }
    }
  }

  private static Object getInvokee(final Message message) {
    // The parameter list is preferred, and the single object content is used only when there is no
    // list.
    Object invokee = message.getContent(List.class);
    if (invokee == null) {
      invokee = message.getContent(Object.class);
    }
    return invokee;
  }

  private static void copyJaxwsProperties(final Message inMsg, final Message outMsg) {
    // These five WSDL properties are copied so the out message carries the same operation metadata
    // as the request.
    outMsg.put(Message.WSDL_OPERATION, inMsg.get(Message.WSDL_OPERATION));
    outMsg.put(Message.WSDL_SERVICE, inMsg.get(Message.WSDL_SERVICE));
    outMsg.put(Message.WSDL_INTERFACE, inMsg.get(Message.WSDL_INTERFACE));
    outMsg.put(Message.WSDL_PORT, inMsg.get(Message.WSDL_PORT));
    outMsg.put(Message.WSDL_DESCRIPTION, inMsg.get(Message.WSDL_DESCRIPTION));
  }
}
