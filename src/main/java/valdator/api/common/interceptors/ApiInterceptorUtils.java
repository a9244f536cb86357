package valdator.api.common.interceptors;

import valdator.api.common.beans.request.BaseRequest;
import valdator.api.common.beans.response.BaseResponse;

import java.util.List;

import javax.ws.rs.core.Response;

import org.apache.cxf.message.Message;

public final class ApiInterceptorUtils {
  private ApiInterceptorUtils() {
    // do nothing because all methods are static
  }

  /**
   * get the in-message
   * @param message message
   * @return in-message
   */
  public static Message getInMessage(final Message message) {
    return message.getExchange().getInMessage();
  }

  /**
   * get the out-message
   * @param message message
   * @return out-message
   */
  public static Message getOutMessage(final Message message) {
    return message.getExchange().getOutMessage();
  }

  /**
   * get the request bean
   * @param message message
   * @return request bean
   */
  public static BaseRequest getRequestBean(final Message message) {
    // The content list is searched first, and the first BaseRequest found wins. The single Object
    // content is only a fallback.
    final List<?> contentList = (List<?>) message.getContent(List.class);
    if (contentList != null) {
      for (final Object contentObj : contentList) {
        if (contentObj instanceof BaseRequest) {
          return((BaseRequest) contentObj);
        }
      }
    }
    final Object contentObj = message.getContent(Object.class);
    if (contentObj instanceof BaseRequest) {
      return((BaseRequest) contentObj);
    }
    // Returns null when the message carries no request bean.
    return(null);
  }

  /**
   * get the response bean
   * @param message message
   * @return response bean
   */
  public static BaseResponse getResponseBean(final Message message) {
    // The first match in list order wins. A JAX-RS Response is unwrapped when its entity is a
    // BaseResponse.
    final List<?> contentList = (List<?>) message.getContent(List.class);
    if (contentList != null) {
      for (final Object contentObj : contentList) {
        if (contentObj instanceof BaseResponse) {
          return((BaseResponse) contentObj);
        }
        else if (contentObj instanceof Response) {
          final Object entity = ((Response) contentObj).getEntity();
          if (entity instanceof BaseResponse) {
            return((BaseResponse) entity);
          }
        }
      }
    }
    // Object content is checked only when the list holds no match. Returns null if nothing
    // matches.
    final Object contentObj = message.getContent(Object.class);
    if (contentObj instanceof BaseResponse) {
      return((BaseResponse) contentObj);
    }
    return(null);
  }
}
